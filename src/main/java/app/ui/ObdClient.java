/*
 * Talks to an ELM327-style OBD-II adapter over a classic Bluetooth RFCOMM serial link and turns
 * its text replies into a JSON snapshot. readVehicleData opens the socket, resets and configures
 * the adapter, then walks the pids table in order. For each entry it sends the request through
 * sendCommand, extracts the data bytes with parsePidResponse and passes them to the entry's
 * decoder. It ends with a mode 03 request decoded by parseDtcCodes. Requests go strictly one at a
 * time, because each sendCommand call reads until the prompt that ends its own reply.
 * isBluetoothEnabled and getPairedDevices are standalone adapter queries.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import screen.SnapshotFormatter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import kotlin.text.Charsets;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public abstract class ObdClient {

    /**
     * Well-known Serial Port Profile UUID, used to open the RFCOMM channel; it is assigned in the
     * static block at the end of the class.
     */
    public static final UUID sppUuid;

    /**
     * Requests queried by readVehicleData, in list order. Each ResolvedItem holds a four-character
     * request: the mode in its first two hex digits and the PID in its last two. It also holds the
     * label used as key in both result objects, and a decoder that is invoked with the data bytes
     * and whose result is cast to Number.
     */
    public static final List pids;

    static {
        pids = CollectionsKt.listOf(new ResolvedItem[]{
            new ResolvedItem("0105", "temperatura_motore", new SnapshotFormatter(29)),
            new ResolvedItem("010C", "giri_motore", new ValueDecoder(2)),
            new ResolvedItem("010D", "velocita_kmh", new ValueDecoder(3)),
            new ResolvedItem("012F", "carburante_pct", new ValueDecoder(4)),
            new ResolvedItem("0142", "batteria_v", new ValueDecoder(5)),
            new ResolvedItem("0104", "carico_motore_pct", new ValueDecoder(6)),
            new ResolvedItem("010F", "temperatura_aria", new ValueDecoder(7)),
            new ResolvedItem("011F", "motore_acceso_da_s", new ValueDecoder(8)),
            new ResolvedItem("0121", "km_con_spia", new ValueDecoder(9)),
            new ResolvedItem("0131", "km_da_azzeramento", new ValueDecoder(0)),
            new ResolvedItem("01A6", "km", new ValueDecoder(1))
        });
    }

    /**
     * Returns false rather than throwing when the system service is not a BluetoothManager or it
     * has no adapter, so a phone without Bluetooth reads as disabled.
     */
    public static boolean isBluetoothEnabled(Context context) {
        Object systemService = context.getApplicationContext().getSystemService("bluetooth");
        BluetoothAdapter adapter = null;
        BluetoothManager bluetoothManager = systemService instanceof BluetoothManager ? (BluetoothManager) systemService : null;
        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }
        if (adapter != null) {
            if (adapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs each bonded device's name, or its address when the name is null, with its address. An
     * empty list comes back when there is no adapter. Any Throwable raised while reading bonded
     * devices is caught, so the caller gets no exception from that step.
     */
    public static List getPairedDevices(Context context) {
        Object systemService = context.getApplicationContext().getSystemService("bluetooth");
        BluetoothAdapter adapter = null;
        BluetoothManager bluetoothManager = systemService instanceof BluetoothManager ? (BluetoothManager) systemService : null;
        List list = EmptyList.INSTANCE;
        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }
        if (adapter != null) {
            Object result;
            try {
                Iterable iterableBondedDevices = adapter.getBondedDevices();
                Intrinsics.checkNotNullExpressionValue(iterableBondedDevices, "getBondedDevices(...)");
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterableBondedDevices, 10));
                for (Object obj : iterableBondedDevices) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) obj;
                    String name = bluetoothDevice.getName();
                    if (name == null) {
                        name = bluetoothDevice.getAddress();
                    }
                    String address = bluetoothDevice.getAddress();
                    arrayList2.add(new e9.e_2(name, address));
                }
                result = arrayList2;
            } catch (Throwable th) {
                result = w8.a_2.h(th);
            }
            // on failure the empty list is returned
            if (!(result instanceof e9.f)) {
                list = (List) result;
            }
        }
        return list;
    }

    // Returns the data bytes that follow the echoed mode (+0x40) and PID bytes, or null.
    public static int[] parsePidResponse(String str, String str2) {
        // Upper-casing lets the keyword checks and the hex matching below work on one case; for
        // example, 41 0c becomes 41 0C.
        String upperCase = str.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        // SEARCHING is blanked out because its letters E, A and C are hex digits. Splitting it on
        // non-hex runs would otherwise leave the token EA among the data bytes.
        String strReplace = StringsKt.replace(StringsKt.replace(upperCase, "SEARCHING...", " ", false), "SEARCHING", " ", false);
        // Error replies give null before any parsing, since they too contain hex-letter pairs (NO
        // DATA yields DA) that could pass as bytes.
        if (!StringsKt.contains(strReplace, "NO DATA", false) && !StringsKt.contains(strReplace, "UNABLE", false) && !StringsKt.contains(strReplace, "ERROR", false) && !StringsKt.contains(strReplace, "STOPPED", false)) {
            // Splitting on runs of non-hex characters turns spaces, colons and line breaks into
            // separators; with no separator at all, the whole reply becomes one token.
            Pattern patternCompile = Pattern.compile("[^0-9A-F]+");
            Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
            Matcher matcher = patternCompile.matcher(strReplace);
            Iterable parts;
            if (!matcher.find()) {
                parts = CollectionsKt.listOf(strReplace.toString());
            } else {
                ArrayList arrayList = new ArrayList(10);
                int end = 0;
                do {
                    arrayList.add(strReplace.subSequence(end, matcher.start()).toString());
                    end = matcher.end();
                } while (matcher.find());
                arrayList.add(strReplace.subSequence(end, strReplace.length()).toString());
                parts = arrayList;
            }
            ArrayList arrayList2 = new ArrayList();
            for (Object obj : parts) {
                // Only two-character tokens count as bytes, so a frame index such as 0 from 0: or
                // a three-character token such as 7E8 is dropped here.
                if (((String) obj).length() == 2) {
                    arrayList2.add(obj);
                }
            }
            // str2 must have at least four characters or substring throws. The echoed mode is the
            // request mode plus 0x40: for 010C, 0x01 + 64 = 65, formatted as 41, and the PID to
            // match is 0C.
            String strSubstring = str2.substring(0, 2);
            Intrinsics.checkNotNullExpressionValue(strSubstring, "substring(...)");
            String strSubstring2 = str2.substring(2, 4);
            Intrinsics.checkNotNullExpressionValue(strSubstring2, "substring(...)");
            CharsKt.checkRadix(16);
            String str3 = String.format("%02X", Arrays.copyOf(new Object[]{Integer.valueOf(Integer.parseInt(strSubstring, 16) + 64)}, 1));
            // Only the first token equal to the echoed mode is taken as the reply header.
            int iIndex = -1;
            Iterator it = arrayList2.iterator();
            int i2 = 0;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (Intrinsics.areEqual((String) it.next(), str3)) {
                    iIndex = i2;
                    break;
                }
                i2++;
            }
            // Worked case: reply 41 0C 1A F8 for 010C gives tokens 41, 0C, 1A, F8. The header is
            // at 0 and the next token matches 0C, so dropping two leaves [26, 248]. Every later
            // token is kept, including any further reply in the same text.
            if (iIndex >= 0 && iIndex + 1 < arrayList2.size()) {
                // A header followed by a different PID means the reply is not for this request.
                if (!Intrinsics.areEqual(arrayList2.get(iIndex + 1), strSubstring2)) {
                    return null;
                }
                List listDrop = CollectionsKt.drop(arrayList2, iIndex + 2);
                // A header and PID with no data bytes also give null, so callers receive either
                // null or a non-empty array.
                if (listDrop.isEmpty()) {
                    return null;
                }
                ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(listDrop, 10));
                Iterator it2 = listDrop.iterator();
                while (it2.hasNext()) {
                    CharsKt.checkRadix(16);
                    arrayList3.add(Integer.valueOf(Integer.parseInt((String) it2.next(), 16)));
                }
                int[] iArr = new int[arrayList3.size()];
                Iterator it3 = arrayList3.iterator();
                int i3 = 0;
                while (it3.hasNext()) {
                    iArr[i3] = ((Number) it3.next()).intValue();
                    i3++;
                }
                return iArr;
            }
            // Reached when no echoed mode was found or when it was the last token.
            return null;
        }
        return null;
    }

    // Decodes the byte pairs after the mode 03 reply header "43" into trouble codes such as P0123.
    public static List parseDtcCodes(String str) {
        String upperCase = str.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        // Only NO DATA and UNABLE are rejected here; other text goes through the same hex-token
        // split as parsePidResponse.
        if (!StringsKt.contains(upperCase, "NO DATA", false) && !StringsKt.contains(upperCase, "UNABLE", false)) {
            Pattern patternCompile = Pattern.compile("[^0-9A-F]+");
            Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
            Matcher matcher = patternCompile.matcher(upperCase);
            Iterable parts;
            if (!matcher.find()) {
                parts = CollectionsKt.listOf(upperCase.toString());
            } else {
                ArrayList arrayList = new ArrayList(10);
                int end = 0;
                do {
                    arrayList.add(upperCase.subSequence(end, matcher.start()).toString());
                    end = matcher.end();
                } while (matcher.find());
                arrayList.add(upperCase.subSequence(end, upperCase.length()).toString());
                parts = arrayList;
            }
            ArrayList arrayList2 = new ArrayList();
            for (Object obj : parts) {
                if (((String) obj).length() == 2) {
                    arrayList2.add(obj);
                }
            }
            int iIndex = -1;
            Iterator it = arrayList2.iterator();
            int i2 = 0;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (Intrinsics.areEqual((String) it.next(), "43")) {
                    iIndex = i2;
                    break;
                }
                i2++;
            }
            // A reply without the 43 header decodes to an empty list rather than null.
            if (iIndex < 0) {
                return EmptyList.INSTANCE;
            }
            // Over CAN a count byte follows "43" (then an odd number of bytes follows, or the reply
            // comes in numbered frames "0: …"): it is skipped.
            boolean can = (arrayList2.size() - iIndex) % 2 == 0 || upperCase.contains("0:");
            // Example: 43 01 01 33 gives four tokens with the header at 0; 4 - 0 is even, so two
            // tokens are skipped and the pair 01 33 remains. 43 01 33 00 00 gives five tokens, an
            // odd count, so only the header is skipped.
            List listDrop = CollectionsKt.drop(arrayList2, iIndex + (can ? 2 : 1));
            ArrayList arrayList3 = new ArrayList();
            int i3 = 0;
            // Tokens are consumed in pairs, and a trailing unpaired token is ignored.
            while (i3 + 1 < listDrop.size()) {
                CharsKt.checkRadix(16);
                int i4 = Integer.parseInt((String) listDrop.get(i3), 16);
                CharsKt.checkRadix(16);
                int i5 = Integer.parseInt((String) listDrop.get(i3 + 1), 16);
                i3 += 2;
                // An all-zero pair is skipped and yields no code.
                if (i4 != 0 || i5 != 0) {
                    // the two top bits select the system letter
                    char c = (char) (i4 >> 6);
                    char c2 = c != 0 ? c != 1 ? c != 2 ? 'U' : 'B' : 'C' : 'P';
                    // The next two bits give the first digit; the low nibble and the second byte
                    // give the remaining three hex digits. 01 33 gives P, (0x01 >> 4) & 3 = 0, 1
                    // and 33, so P0133. C1 23 has top bits 3, hence U, then 0, 1 and 23, so U0123.
                    arrayList3.add(String.format("%c%d%01X%02X", Arrays.copyOf(new Object[]{Character.valueOf(c2), Integer.valueOf((i4 >> 4) & 3), Integer.valueOf(i4 & 15), Integer.valueOf(i5)}, 4)));
                }
            }
            return arrayList3;
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Runs a whole session against the adapter at the given Bluetooth address. It returns decoded
     * values keyed by label, an optional codici_errore entry, and, under _grezzi, the raw reply
     * text of each request that parsed. Missing or disabled Bluetooth throws RuntimeException
     * before any socket exists, while connect or stream failures propagate after the socket is
     * closed.
     */
    public static JSONObject readVehicleData(Context context, String str) throws IOException, InterruptedException, JSONException {
        BluetoothAdapter adapter;
        Object systemService = context.getApplicationContext().getSystemService("bluetooth");
        BluetoothManager bluetoothManager = systemService instanceof BluetoothManager ? (BluetoothManager) systemService : null;
        if (bluetoothManager == null || (adapter = bluetoothManager.getAdapter()) == null) {
            throw new RuntimeException("Questo telefono non ha il Bluetooth");
        }
        if (!adapter.isEnabled()) {
            throw new RuntimeException("Il Bluetooth e' spento");
        }
        // getRemoteDevice throws IllegalArgumentException when str is not a valid Bluetooth
        // address string.
        BluetoothDevice remoteDevice = adapter.getRemoteDevice(str);
        UUID uuid = sppUuid;
        BluetoothSocket rfcommSocketToServiceRecord = remoteDevice.createRfcommSocketToServiceRecord(uuid);
        try {
            try {
                // Discovery is cancelled before connecting because an ongoing scan slows RFCOMM
                // connections; a failure here is caught so it does not prevent the connect.
                adapter.cancelDiscovery();
            } catch (Throwable th) {
                w8.a_2.h(th);
            }
            rfcommSocketToServiceRecord.connect();
            OutputStream outputStream = rfcommSocketToServiceRecord.getOutputStream();
            InputStream inputStream = rfcommSocketToServiceRecord.getInputStream();
            // Setup must come before the queries. ATZ resets the adapter, ATE0 turns off echo so
            // replies hold only the answer, ATL0 turns off extra line feeds, and ATSP0 selects
            // automatic protocol detection. The reset and protocol steps get the longer 6000 ms
            // timeout, and none of these replies is checked.
            sendCommand(outputStream, inputStream, "ATZ", 6000L);
            sendCommand(outputStream, inputStream, "ATE0", 4000L);
            sendCommand(outputStream, inputStream, "ATL0", 4000L);
            sendCommand(outputStream, inputStream, "ATSP0", 6000L);
            JSONObject jSONObject = new JSONObject();
            JSONObject jSONObject2 = new JSONObject();
            Iterator it = pids.iterator();
            while (it.hasNext()) {
                ResolvedItem resolvedItem = (ResolvedItem) it.next();
                Object objSendCommand;
                try {
                    // A failed request only leaves that label out, unless the link is lost or the
                    // thread is interrupted. The remaining PIDs are still queried.
                    objSendCommand = sendCommand(outputStream, inputStream, resolvedItem.id, 4000L);
                } catch (IOException | InterruptedException e) {
                    throw e;
                } catch (Throwable th3) {
                    objSendCommand = w8.a_2.h(th3);
                }
                // A result of type e9.f counts as no reply, and this label is then skipped.
                if (objSendCommand instanceof e9.f) {
                    objSendCommand = null;
                }
                String str2 = (String) objSendCommand;
                if (str2 != null) {
                    int[] pidResponse = parsePidResponse(str2, resolvedItem.id);
                    // The raw text is stored only after the reply parses to at least one data
                    // byte, and it stays stored even when the decoder then fails or returns null.
                    if (pidResponse != null && pidResponse.length >= 1) {
                        jSONObject2.put(resolvedItem.label, str2);
                        Object objInvoke;
                        try {
                            objInvoke = (Number) resolvedItem.payload.invoke(pidResponse);
                        } catch (Throwable th2) {
                            objInvoke = w8.a_2.h(th2);
                        }
                        if (objInvoke instanceof e9.f) {
                            objInvoke = null;
                        }
                        Number num = (Number) objInvoke;
                        if (num != null) {
                            // batteria_v keeps its fractional part as a double; every other value
                            // is truncated to an int by intValue.
                            if (resolvedItem.label.equals("batteria_v")) {
                                jSONObject.put(resolvedItem.label, num.doubleValue());
                            } else {
                                jSONObject.put(resolvedItem.label, num.intValue());
                            }
                        }
                    }
                }
            }
            Object objParseDtcCodes;
            try {
                // Mode 03 asks for stored trouble codes and gets 6000 ms. Any failure here,
                // including an IOException, leaves the code list empty instead of aborting the
                // result.
                objParseDtcCodes = parseDtcCodes(sendCommand(outputStream, inputStream, "03", 6000L));
            } catch (Throwable th4) {
                objParseDtcCodes = w8.a_2.h(th4);
            }
            List listEmptyList = EmptyList.INSTANCE;
            if (objParseDtcCodes instanceof e9.f) {
                objParseDtcCodes = listEmptyList;
            }
            List list = (List) objParseDtcCodes;
            // codici_errore is added only when at least one code was decoded.
            if (!list.isEmpty()) {
                jSONObject.put("codici_errore", f9.k_2.P(list, ", ", null, null, null, 62));
            }
            jSONObject.put("_grezzi", jSONObject2);
            // The socket is closed on success as well, and a failing close does not discard the
            // collected result.
            try {
                rfcommSocketToServiceRecord.close();
            } catch (Throwable th5) {
                w8.a_2.h(th5);
            }
            return jSONObject;
        } catch (Throwable th6) {
            // A failure anywhere after the socket was created closes it, ignoring any error from
            // close, and then rethrows the original error.
            if (rfcommSocketToServiceRecord != null) {
                try {
                    rfcommSocketToServiceRecord.close();
                } catch (Throwable th7) {
                    w8.a_2.h(th7);
                }
            }
            throw th6;
        }
    }

    // Sends one command and reads the reply until the '>' prompt or the timeout.
    public static final String sendCommand(OutputStream outputStream, InputStream inputStream, String str, long j) throws IOException, InterruptedException {
        // ELM-style adapters end a command at the carriage return, so one is appended before
        // sending.
        byte[] bytes = (str + "\r").getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        outputStream.write(bytes);
        outputStream.flush();
        StringBuilder sb = new StringBuilder();
        // The timeout j becomes a deadline counted from just after the write, so it bounds the
        // whole reply rather than the gap between bytes.
        long jCurrentTimeMillis = System.currentTimeMillis() + j;
        while (System.currentTimeMillis() < jCurrentTimeMillis) {
            // read is called only when bytes are available, so it does not block past the
            // deadline; otherwise the loop polls every 20 ms.
            if (inputStream.available() <= 0) {
                Thread.sleep(20L);
            } else {
                int i = inputStream.read();
                if (i < 0) {
                    break;
                }
                // The > prompt marks the end of the reply and is left out of the result.
                if (((char) i) == '>') {
                    break;
                }
                sb.append((char) i);
            }
        }
        // Reaching the deadline returns whatever has arrived, possibly an empty string, rather
        // than throwing.
        String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        // Line breaks become spaces so multi-line replies form a single line; for example, 41 0C
        // 1A F8 followed by two carriage returns becomes 41 0C 1A F8.
        return StringsKt.trim(StringsKt.replace(StringsKt.replace(string, "\r", " ", false), "\n", " ", false)).toString();
    }

    static {
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        Intrinsics.checkNotNullExpressionValue(uuid, "fromString(...)");
        sppUuid = uuid;
    }
}
