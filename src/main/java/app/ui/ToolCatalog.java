/*
 * Builds the list of tools the assistant can see across its connections, describes or runs a
 * single tool, and reshapes some tool replies before returning them. Each connection's type
 * ordinal picks the source. Ordinals 2 and 3 read a manifest through SowayUtils, ordinal 4 uses
 * the phone's own ToolDispatcher specs, and any other ordinal uses calls made with the
 * connection's base URL and token. collectTools, toolNames and describeTool share that dispatch,
 * and execute routes calls the same way, rewriting ordinal 2 and 3 replies that carry error codes
 * or long entity lists. The ranking of entities relies on similarityScore, wordScore, tokenize and
 * isCloseMatch together with the shared synonyms map.
 */
package app.ui;

import android.content.Context;

import app.runner.HashUtils;
import app.ui.builders.TextBuilder;
import app.ui.collections.CollectionOps;
import app.ui.collections.MapFactory;
import app.ui.core.BuiltInTool;
import app.ui.core.Failure;
import app.ui.core.Pair2;
import app.ui.core.ResultUtils;
import app.ui.rangeutils.RangeUtils;
import app.ui.ranges.IntIterator;
import app.ui.ranges.IntRange;
import app.ui.results.ErrorHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/**
 * Holds only static members and shared constants; no instance state is created or kept.
 */
public abstract class ToolCatalog {
    /**
     * Maps Italian search words to English words that may appear in entity ids or names. wordScore
     * looks words up here exactly, and for words of five letters or more that are not keys it also
     * matches keys by prefix or near spelling. Built once at class load, and every key is
     * lowercase, matching the lowercased search words that execute passes in.
     */
    public static final Object synonyms = MapFactory.mapOf(new Pair2[]{
            new Pair2("condizionatore", CollectionsKt.listOf(new String[]{"climate", "conditioner", "ac"})),
            new Pair2("condizionatori", CollectionsKt.listOf(new String[]{"climate", "conditioner"})),
            new Pair2("climatizzatore", CollectionsKt.listOf(new String[]{"climate", "conditioner"})),
            new Pair2("casa", CollectionsKt.listOf(new String[]{"home", "homeassistant", "house"})),
            new Pair2("luce", CollectionsKt.listOf(new String[]{"light", "lights"})),
            new Pair2("luci", CollectionsKt.listOf(new String[]{"light", "lights"})),
            new Pair2("temperatura", CollectionsKt.listOf(new String[]{"temperature", "climate", "sensor"})),
            new Pair2("sensore", CollectionsKt.listOf("sensor")),
            new Pair2("sensori", CollectionsKt.listOf("sensor")),
            new Pair2("interruttore", CollectionsKt.listOf("switch")),
            new Pair2("presa", CollectionsKt.listOf(new String[]{"switch", "plug"})),
            new Pair2("entita", CollectionsKt.listOf(new String[]{"entities", "entity"})),
            new Pair2("entità", CollectionsKt.listOf(new String[]{"entities", "entity"})),
            new Pair2("dispositivo", CollectionsKt.listOf("device")),
            new Pair2("dispositivi", CollectionsKt.listOf(new String[]{"device", "devices"})),
            new Pair2("spegni", CollectionsKt.listOf(new String[]{"off", "turn"})),
            new Pair2("accendi", CollectionsKt.listOf(new String[]{"on", "turn"})),
            new Pair2("stanza", CollectionsKt.listOf(new String[]{"room", "area"})),
            new Pair2("scena", CollectionsKt.listOf("scene")),
            new Pair2("contatto", CollectionsKt.listOf(new String[]{"partner", "contact"})),
            new Pair2("contatti", CollectionsKt.listOf(new String[]{"partner", "contacts"})),
            new Pair2("cliente", CollectionsKt.listOf(new String[]{"partner", "customer"})),
            new Pair2("clienti", CollectionsKt.listOf(new String[]{"partner", "customers"})),
            new Pair2("preventivo", CollectionsKt.listOf("quotation")),
            new Pair2("preventivi", CollectionsKt.listOf(new String[]{"quotation", "quotations"})),
            new Pair2("fattura", CollectionsKt.listOf("invoice")),
            new Pair2("fatture", CollectionsKt.listOf(new String[]{"invoice", "invoices"})),
            new Pair2("ordine", CollectionsKt.listOf("order")),
            new Pair2("ordini", CollectionsKt.listOf(new String[]{"order", "orders"})),
            new Pair2("prodotto", CollectionsKt.listOf("product")),
            new Pair2("prodotti", CollectionsKt.listOf(new String[]{"product", "products"})),
            new Pair2("magazzino", CollectionsKt.listOf(new String[]{"stock", "picking"})),
            new Pair2("pagamento", CollectionsKt.listOf(new String[]{"payment", "pay"})),
            new Pair2("progetto", CollectionsKt.listOf("project")),
            new Pair2("attivita", CollectionsKt.listOf(new String[]{"task", "activity"})),
            new Pair2("compito", CollectionsKt.listOf("task")),
            new Pair2("compiti", CollectionsKt.listOf(new String[]{"task", "tasks"})),
            new Pair2("memoria", CollectionsKt.listOf("memory")),
            new Pair2("ricerca", CollectionsKt.listOf(new String[]{"search", "rag"})),
            new Pair2("cassa", CollectionsKt.listOf("pos")),
            new Pair2("abbonamento", CollectionsKt.listOf("subscription")),
            new Pair2("palestra", CollectionsKt.listOf("gym")),
            new Pair2("socio", CollectionsKt.listOf("member")),
            new Pair2("soci", CollectionsKt.listOf("members")),
            new Pair2("prenotazione", CollectionsKt.listOf("booking")),
            new Pair2("prenotazioni", CollectionsKt.listOf(new String[]{"booking", "bookings"})),
            new Pair2("messaggio", CollectionsKt.listOf("message")),
            new Pair2("messaggi", CollectionsKt.listOf(new String[]{"message", "messages"})),
            new Pair2("posta", CollectionsKt.listOf(new String[]{"email", "mail"})),
            new Pair2("email", CollectionsKt.listOf("mail")),
            new Pair2("documento", CollectionsKt.listOf(new String[]{"document", "pdf"})),
            new Pair2("allegato", CollectionsKt.listOf("attachment")),
            new Pair2("articolo", CollectionsKt.listOf(new String[]{"post", "article"})),
            new Pair2("pagina", CollectionsKt.listOf("page")),
            new Pair2("utente", CollectionsKt.listOf("user")),
            new Pair2("utenti", CollectionsKt.listOf(new String[]{"user", "users"})),
            new Pair2("schermata", CollectionsKt.listOf(new String[]{"screenshot", "screen"})),
            new Pair2("schermo", CollectionsKt.listOf("screen")),
            new Pair2("telefono", CollectionsKt.listOf("phone")),
            new Pair2("sveglia", CollectionsKt.listOf("alarm")),
            new Pair2("appuntamento", CollectionsKt.listOf(new String[]{"appointment", "calendar", "meeting"}))});

    static {
        SetsKt.setOf(new String[]{"user_code", "token", "api_key", "bearer", "apikey", "access_token"});
    }

    /**
     * Calls the connection with its token. If the token has expired it is refreshed once,
     * the updated connection is stored and the call is repeated.
     */
    public static Object callWithTokenRefresh(Connection c, Function2 call) {
        // The refresh-and-retry path exists only when AssistantHelpers.appContext is set, because
        // storing the updated connection and reporting an auth failure both need it. Without a
        // context the call runs once and any exception goes straight to the caller.
        Context context = AssistantHelpers.appContext;
        if (context != null) {
            Intrinsics.checkNotNullParameter(c, "f");
            // The old refresh token is captured before the first call, so it can be sent if that
            // call throws MessageException, and kept if the refresh reply carries no new one.
            String refreshToken = c.mcpRefresh;
            String baseUrl = c.baseUrl;
            try {
                // Only MessageException triggers a refresh; any other exception from the first
                // call propagates unchanged.
                return call.invoke(baseUrl, c.mcpToken);
            } catch (MessageException expired) {
                Object refreshed;
                try {
                    // Any throwable from the refresh request is turned into a Failure value, so a
                    // network error here ends in the same auth-failure path as an unusable reply
                    // instead of escaping.
                    refreshed = AssistantHelpers.requestTokenRefresh(baseUrl, c.clientId, c.clientSecret, refreshToken);
                } catch (Throwable th) {
                    refreshed = ErrorHandler.createFailure(th);
                }
                // A Failure becomes null, which reports the auth failure and rethrows the original
                // MessageException, so callers see the first error, not the refresh error.
                JSONObject response = (JSONObject) (refreshed instanceof Failure ? null : refreshed);
                if (response == null) {
                    AssistantHelpers.reportAuthFailure(context, c, expired);
                    throw expired;
                }
                String accessToken = response.optString("access_token");
                // optString yields an empty string for a missing key, so a reply without
                // access_token counts as a failed refresh.
                if (accessToken.length() == 0) {
                    AssistantHelpers.reportAuthFailure(context, c, expired);
                    throw expired;
                }
                String newRefreshToken = response.optString("refresh_token");
                // Keeps the previous refresh token when the server does not rotate it; a reply
                // holding only an access_token leaves the stored refresh token as it was.
                if (newRefreshToken.length() != 0) {
                    refreshToken = newRefreshToken;
                }
                // Builds a copy of c, passing the new access token and the chosen refresh token.
                Connection updated = Connection.copy(c, null, null, null, accessToken, refreshToken, null, null, null,
                        null, null, 0, 0L, null, 49103);
                // The updated connection is stored before the retry, so later calls start with the
                // fresh token even if the retry fails.
                AssistantHelpers.upsertConnection(context, updated);
                // The retry is not guarded: a second failure propagates to the caller and no
                // further refresh is tried.
                return call.invoke(updated.baseUrl, updated.mcpToken);
            }
        }
        Intrinsics.checkNotNullParameter(c, "f");
        return call.invoke(c.baseUrl, c.mcpToken);
    }

    /**
     * Collects the enabled tools of every connection (restricted to the chat's sources when a chat is
     * given) and adds the built-in phone tools that are not already present.
     */
    public static ArrayList collectTools(ArrayList connections, Chat chat) {
        // Output keeps the order of the connections, and the two built-in entries are appended at
        // the end.
        ArrayList out = new ArrayList();
        Iterator it = connections.iterator();
        while (it.hasNext()) {
            Connection con = (Connection) it.next();
            try {
                ArrayList raw;
                // The type ordinal selects the tool source: 2 or 3 read the manifest, 4 lists the
                // phone's own specs, and anything else asks the remote side through
                // callWithTokenRefresh.
                int ordinal = con.type.ordinal();
                if (ordinal == 2 || ordinal == 3) {
                    raw = ToolCatalog.parseToolSchemas(con);
                } else if (ordinal != 4) {
                    raw = ToolCatalog.fetchRemoteTools(con);
                } else {
                    raw = ToolCatalog.localTools(con);
                }
                Collection filtered = new ArrayList();
                Iterator it2 = raw.iterator();
                while (it2.hasNext()) {
                    Object element = it2.next();
                    String nome = ((FeedEntry) element).nome;
                    Intrinsics.checkNotNullParameter(nome, "nome");
                    List list = con.grantedAccess;
                    // A null grantedAccess list means no restriction; otherwise only tools named
                    // in it pass. With grantedAccess ["a"], a tool "a" is kept and "b" is dropped.
                    if (list != null ? list.contains(nome) : true) {
                        filtered.add(element);
                    }
                }
                Set fonte = null;
                if (chat != null) {
                    // A null set from toolsForSource adds no further filter, and so does a null
                    // chat; a non-null set narrows the list to the names it contains.
                    fonte = AssistantHelpers.toolsForSource(chat, con.id);
                }
                Collection list2 = filtered;
                if (fonte != null) {
                    Collection filtered2 = new ArrayList();
                    Iterator it3 = list2.iterator();
                    while (it3.hasNext()) {
                        Object element2 = it3.next();
                        if (fonte.contains(((FeedEntry) element2).nome)) {
                            filtered2.add(element2);
                        }
                    }
                    list2 = filtered2;
                }
                CollectionsKt.addAll(out, list2);
            } catch (Throwable th) {
                ErrorHandler.createFailure(th);
            }
        }
        // The two built-in entries offered with every list: the cross-conversation memory tool and
        // the chat switchboard. Each carries its name, description and argument hint as its first,
        // second and third values.
        Collection fakes = CollectionsKt.listOf(new BuiltInTool[]{
                new BuiltInTool("memoria-degli-strumenti", "LA TUA MEMORIA fra una conversazione e l'altra. Chiamala per PRIMA, sempre, prima di scegliere qualsiasi altro strumento: ti dice se una richiesta come questa ha gia' funzionato e con quali argomenti.", "action fra: cosa-somiglia, cosa-ho-capito-su-questo-tool, lista-i-tool-salvati-in-memoria"),
                new BuiltInTool("centralino-delle-chat", "Le altre chat di questo telefono: quali sono, cosa sanno fare, e come mandare una richiesta a quella giusta. Serve solo al centralino.", "action fra: elenca-chat, entra-in-chat, dove-sono")
        });
        Iterator it4 = fakes.iterator();
        fakesLoop:
        while (it4.hasNext()) {
            BuiltInTool spec = (BuiltInTool) it4.next();
            String nome2 = (String) spec.first;
            String cosaFa = (String) spec.second;
            // A built-in entry is skipped when any collected tool already has the same name, so a
            // connection exposing one of these names takes its place.
            if (!out.isEmpty()) {
                Iterator it5 = out.iterator();
                while (it5.hasNext()) {
                    boolean found = Intrinsics.areEqual(((FeedEntry) it5.next()).nome, nome2);
                    if (found) {
                        continue fakesLoop;
                    }
                }
            }
            // Only the first 90 characters of the description are stored, so a 200-character text
            // keeps 90. The entry is attributed to id "memoria" and name "questo telefono" rather
            // than to a connection.
            String tags = StringsKt.take(cosaFa, 90);
            out.add(new FeedEntry("memoria", "questo telefono", ConnectionType.TELEFONO, nome2, "", tags));
        }
        return out;
    }

    public static ArrayList fetchRemoteTools(Connection c) {
        // Goes through callWithTokenRefresh so an expired token is refreshed once. The result is
        // cast to JSONArray, so a reply of another type throws ClassCastException to the caller.
        JSONArray arr = (JSONArray) ToolCatalog.callWithTokenRefresh(c, new TokenReadFunction(0));
        IntRange range = RangeUtils.until(0, arr.length());
        ArrayList destination = new ArrayList();
        Iterator iterator = range.iterator();
        while (true) {
            IntIterator it = (IntIterator) iterator;
            // Walks indexes from 0 up to the array length, so an empty array yields an empty list.
            if (!it.hasMore) {
                return destination;
            }
            JSONObject item = arr.optJSONObject(it.nextInt());
            FeedEntry entry;
            // Elements that are not JSON objects are skipped rather than failing the whole list.
            if (item == null) {
                entry = null;
            } else {
                String name = item.optString("name");
                // Description capped at 70 characters; a missing name or description becomes an
                // empty string through optString.
                entry = new FeedEntry(c.id, c.name, c.type, name, StringsKt.take(item.optString("description"), 70));
            }
            if (entry != null) {
                destination.add(entry);
            }
        }
    }

    public static ArrayList localTools(Connection c) {
        // Every entry from ToolDispatcher.buildToolSpecs becomes one entry attributed to
        // connection c, with the same 70-character description cap as remote tools.
        ArrayList collection = ToolDispatcher.buildToolSpecs();
        ArrayList out = new ArrayList(CollectionsKt.collectionSizeOrDefault(collection, 10));
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            BuiltInTool spec = (BuiltInTool) it.next();
            String str = (String) spec.first;
            String str2 = (String) spec.second;
            String cosaFa = StringsKt.take(str2, 70);
            out.add(new FeedEntry(c.id, c.name, c.type, str, cosaFa));
        }
        return out;
    }

    public static ArrayList parseToolSchemas(Connection c) throws UnsupportedEncodingException, JSONException {
        // Errors from the manifest call are not caught here: collectTools swallows them per
        // connection, while toolNames lets them reach its caller.
        JSONObject manifest = SowayUtils.toolsManifest(c);
        JSONArray toolbox = manifest.optJSONArray("tool");
        // A manifest without a "tool" array yields an empty list instead of an error.
        if (toolbox == null) {
            toolbox = new JSONArray();
        }
        IntRange range = RangeUtils.until(0, toolbox.length());
        ArrayList destination = new ArrayList();
        Iterator iterator = range.iterator();
        while (true) {
            IntIterator it = (IntIterator) iterator;
            if (!it.hasMore) {
                return destination;
            }
            JSONObject item = toolbox.optJSONObject(it.nextInt());
            FeedEntry entry;
            if (item == null) {
                entry = null;
            } else {
                JSONArray metodi = item.optJSONArray("metodi");
                // Method names are joined with commas through JsonStringMapper; without a "metodi"
                // array the string is empty.
                String metodiStr = metodi != null ? CollectionOps.joinToString(RangeUtils.until(0, metodi.length()), ",", null, null, new JsonStringMapper(metodi, 0), 30) : "";
                String id = c.id;
                String conName = c.name;
                ConnectionType conType = c.type;
                String nome = item.optString("nome");
                Intrinsics.checkNotNullExpressionValue(nome, "optString(...)");
                // Joins methods and route with a space and trims, so a missing "metodi" gives just
                // the route: "" plus " " plus "/items" becomes "/items".
                String path = StringsKt.trim(metodiStr + " " + item.optString("percorso")).toString();
                String natura = item.optString("titolo");
                Intrinsics.checkNotNullExpressionValue(natura, "optString(...)");
                // Unlike the other sources, the fifth value here is the method and route text and
                // the sixth is the tool's "titolo".
                entry = new FeedEntry(id, conName, conType, nome, path, natura);
            }
            if (entry != null) {
                destination.add(entry);
            }
        }
    }

    /**
     * Execute a tool by name. Returns a string result of the tool call.
     */
    public static String execute(Connection c, String nome, JSONObject args) throws UnsupportedEncodingException, InterruptedException, JSONException {
        Intrinsics.checkNotNullParameter(c, "f");
        Intrinsics.checkNotNullParameter(nome, "nome");
        Intrinsics.checkNotNullParameter(args, "args");
        // A tool switched off in grantedAccess returns an explanatory message instead of throwing,
        // so it reaches the caller as the tool's answer; a null list allows every name.
        List list = c.grantedAccess;
        if (list != null ? !list.contains(nome) : false) {
            return HashUtils.concat5("Lo strumento \"", nome, "\" e' spento su ", c.name, ": riaccendilo da Connetti.");
        }
        // Same ordinal dispatch as collectTools; only the ordinal 2 and 3 branch below
        // post-processes the reply.
        int ordinal = c.type.ordinal();
        if (ordinal != 2 && ordinal != 3) {
            if (ordinal == 4) {
                Context context = AssistantHelpers.appContext;
                // A missing app context and a null result from runTool both give the same
                // phone-unreachable text.
                if (context != null) {
                    String result = ToolDispatcher.runTool(context, nome, args);
                    if (result != null) {
                        return result;
                    }
                }
                return "Il telefono non e' raggiungibile da qui.";
            }
            // Other types call the remote tool directly with the stored token and 90000 as the
            // last argument. This path does not use callWithTokenRefresh, so an expired token is
            // not refreshed here.
            return McpClient.callTool(c.baseUrl, c.mcpToken, nome, args, 90000);
        }
        String text = SowayUtils.callToolApi(c, nome, args);
        String problemText = null;
        // Error detection is limited to short replies: at most 900 characters and containing the
        // quoted key "code". A longer reply is never treated as an error here, even if it carries
        // a code.
        if (text.length() <= 900 && StringsKt.contains(text, "\"code\"", false)) {
            Object parsed;
            try {
                parsed = new JSONObject(text);
            } catch (Throwable th) {
                // Text that does not parse as a JSON object is left as it is.
                parsed = ErrorHandler.createFailure(th);
            }
            JSONObject problema = (JSONObject) (parsed instanceof Failure ? null : parsed);
            if (problema != null) {
                String codeRaw = problema.optString("code");
                Intrinsics.checkNotNull(codeRaw);
                // A blank code is not treated as an error, and the original text stays.
                if (!StringsKt.isBlank(codeRaw)) {
                    // The message falls back to the code itself, so {"code":"rest_forbidden"} with
                    // no message yields "ERRORE dal sito: rest_forbidden".
                    String message = problema.optString("message", codeRaw);
                    // Hint choice, first match wins. A code containing missing_action, or a
                    // message mentioning "action" in any case, gets the action-argument hint.
                    // Otherwise forbidden or unauthorized in the code gets the credentials hint,
                    // rest_no_route the missing-route hint, and anything else the retry-once hint.
                    // Code "rest_forbidden" with message "Sorry" therefore gets the credentials
                    // hint.
                    String suggerimento = StringsKt.contains(codeRaw, "missing_action", false) ? "Rifai la chiamata mettendo \"action\" negli argomenti. Per l'elenco delle entita': action=\"get-entities\" con cerca=\"parola\". Per accendere o spegnere: action=\"control-entity\" con domain, service e entity_id." : !StringsKt.contains(message, "action", true) ? (StringsKt.contains(codeRaw, "forbidden", false) || StringsKt.contains(codeRaw, "unauthorized", false) ? "Le credenziali non bastano per questa rotta: prova un'altra azione." : StringsKt.contains(codeRaw, "rest_no_route", false) ? "Questa rotta non esiste su questo sito: cerca con cerca_strumenti cosa c'e' davvero." : "Correggi gli argomenti e riprova una volta sola.") : "Rifai la chiamata mettendo \"action\" negli argomenti. Per l'elenco delle entita': action=\"get-entities\" con cerca=\"parola\". Per accendere o spegnere: action=\"control-entity\" con domain, service e entity_id.";
                    Intrinsics.checkNotNull(message);
                    problemText = HashUtils.concat4("ERRORE dal sito: ", message, "\n", suggerimento);
                }
            }
        }
        // An error rewrite skips the slimming below. The rewritten text still reaches the search
        // fallback, but its JSON parse fails on this plain text, so it is returned unchanged.
        if (problemText != null) {
            text = problemText;
        } else if (text.length() >= 8000) {
            Object parsed;
            try {
                parsed = new JSONObject(text);
            } catch (Throwable th) {
                parsed = ErrorHandler.createFailure(th);
            }
            JSONObject partial = (JSONObject) (parsed instanceof Failure ? null : parsed);
            if (partial != null) {
                JSONArray entities = partial.optJSONArray("entities");
                if (entities != null) {
                    // The filter word comes from the first non-blank argument among cerca, search,
                    // filtro and nome, in that order.
                    Iterable searchKeys = CollectionsKt.listOf(new String[]{"cerca", "search", "filtro", "nome"});
                    ArrayList candidates = new ArrayList();
                    for (Object element : searchKeys) {
                        String value = args.optString((String) element);
                        Intrinsics.checkNotNull(value);
                        if (StringsKt.isBlank(value)) {
                            value = null;
                        }
                        if (value != null) {
                            candidates.add(value);
                        }
                    }
                    String cerca = (String) CollectionsKt.firstOrNull(candidates);
                    String needle;
                    if (cerca != null) {
                        needle = cerca.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(needle, "toLowerCase(...)");
                    } else {
                        needle = null;
                    }
                    List cercaParole;
                    if (needle != null) {
                        // Splits on anything outside lowercase letters, digits and the listed
                        // accented vowels, then drops pieces of two characters or less. "Luce
                        // studio-notte" lowercases and splits into luce, studio and notte, while
                        // "tv di sala" keeps only sala.
                        Pattern compile = Pattern.compile("[^a-z0-9àèéìòù]+");
                        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                        Matcher matcher = compile.matcher(needle);
                        List pieces;
                        if (!matcher.find()) {
                            pieces = CollectionsKt.listOf(needle.toString());
                        } else {
                            ArrayList split = new ArrayList(10);
                            int lastStart = 0;
                            do {
                                split.add(needle.subSequence(lastStart, matcher.start()).toString());
                                lastStart = matcher.end();
                            } while (matcher.find());
                            split.add(needle.subSequence(lastStart, needle.length()).toString());
                            pieces = split;
                        }
                        ArrayList words = new ArrayList();
                        Iterator it3 = pieces.iterator();
                        while (it3.hasNext()) {
                            Object next = it3.next();
                            if (((String) next).length() > 2) {
                                words.add(next);
                            }
                        }
                        cercaParole = words;
                    } else {
                        cercaParole = EmptyList.INSTANCE;
                    }
                    ArrayList punteggiate = new ArrayList();
                    int scartate = 0;
                    int count = entities.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject ent = entities.optJSONObject(i);
                        if (ent != null) {
                            String idx = ent.optString("entity_id");
                            JSONObject attributes = ent.optJSONObject("attributes");
                            String nome2;
                            if (attributes == null || (nome2 = attributes.optString("friendly_name")) == null) {
                                nome2 = "";
                            }
                            // Each row keeps only entity_id, state and, when non-blank, the
                            // friendly name as "nome"; every other attribute is dropped.
                            JSONObject riga = new JSONObject().put("entity_id", idx)
                                    .put("state", ent.optString("state"));
                            if (!StringsKt.isBlank(nome2)) {
                                riga.put("nome", nome2);
                            }
                            // If no usable word survives (no search argument, or only short
                            // words), every entity is kept with score 1 in its original order. In
                            // the short-words case the note below still reports a filter with 0
                            // discarded.
                            if (cercaParole.isEmpty()) {
                                punteggiate.add(new Pair2(1.0d, riga));
                            } else {
                                Intrinsics.checkNotNull(idx);
                                double v = ToolCatalog.similarityScore(idx, nome2, cercaParole);
                                // A score of zero means no word matched; such entities are left
                                // out and counted in scartate for the note.
                                if (v <= 0.0d) {
                                    scartate++;
                                } else {
                                    punteggiate.add(new Pair2(v, riga));
                                }
                            }
                        }
                    }
                    JSONArray filtrate = new JSONArray();
                    if (cercaParole.isEmpty()) {
                        for (Object item : punteggiate) {
                            filtrate.put(((Pair2) item).second);
                        }
                    } else {
                        Iterator it5 = punteggiate.iterator();
                        Double best;
                        if (!it5.hasNext()) {
                            best = null;
                        } else {
                            double value = ((Number) ((Pair2) it5.next()).first).doubleValue();
                            while (it5.hasNext()) {
                                value = Math.max(value, ((Number) ((Pair2) it5.next()).first).doubleValue());
                            }
                            best = value;
                        }
                        // When search words exist but no entity scored, best is null and miglior
                        // stays 0, so kept is empty and an empty list is returned.
                        double miglior = best != null ? best.doubleValue() : 0.0d;
                        ArrayList kept = new ArrayList();
                        Iterator it6 = punteggiate.iterator();
                        while (it6.hasNext()) {
                            Object element = it6.next();
                            // Keeps entities scoring at least half the best: scores 1.0, 0.7 and
                            // 0.45 give a threshold of 0.5, keeping the first two.
                            if (((Number) ((Pair2) element).first).doubleValue() >= miglior * 0.5d) {
                                kept.add(element);
                            }
                        }
                        // Survivors are ordered by SortComparator(3), and at most 40 are returned.
                        Iterator it7 = CollectionsKt.take(CollectionsKt.sortedWith(kept, new SortComparator(3)), 40).iterator();
                        while (it7.hasNext()) {
                            filtrate.put(((Pair2) it7.next()).second);
                        }
                    }
                    // Rebuilds the reply with the kept rows, how many are shown ("mostrate")
                    // against the original total ("totali"), and a note. The note either names the
                    // filter and the discarded count or suggests adding cerca.
                    text = new JSONObject().put("entities", filtrate).put("mostrate", filtrate.length()).put("totali", entities.length()).put("nota", needle != null ? "filtrate per \"" + needle + "\" (" + scartate + " scartate). Attributi rimossi." : "Elenco alleggerito: solo id, stato e nome. Per restringere, rifai la richiesta aggiungendo cerca=\"parola\".").toString();
                    Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                }
            }
        }
        // Reached only on the ordinal 2 and 3 path, and applies only when the action argument is
        // exactly "search".
        if (Intrinsics.areEqual(args.optString("action"), "search")) {
            // The query comes from the first non-blank of query, search, cerca, text and nome.
            Iterable queryKeys = CollectionsKt.listOf(new String[]{"query", "search", "cerca", "text", "nome"});
            ArrayList candidates = new ArrayList();
            for (Object element : queryKeys) {
                String value = args.optString((String) element);
                Intrinsics.checkNotNull(value);
                if (StringsKt.isBlank(value)) {
                    value = null;
                }
                if (value != null) {
                    candidates.add(value);
                }
            }
            String query = (String) CollectionsKt.firstOrNull(candidates);
            if (query != null) {
                Object parsed;
                try {
                    parsed = new JSONObject(text);
                } catch (Throwable th) {
                    parsed = ErrorHandler.createFailure(th);
                }
                JSONObject result = (JSONObject) (parsed instanceof Failure ? null : parsed);
                if (result != null) {
                    JSONArray found = result.optJSONArray("entities");
                    // A missing "entities" array counts as -1, so the fallback runs only when the
                    // array exists and is empty.
                    if ((found != null ? found.length() : -1) == 0) {
                        // The exact search found nothing: fetch every entity and rank them by similarity.
                        Object fetched;
                        try {
                            // Asks the same tool for up to 2000 entities through the get-entities
                            // action. Any failure in the call or in parsing leaves the original
                            // empty result in place.
                            JSONObject request = new JSONObject().put("action", "get-entities").put("limit", 2000);
                            Intrinsics.checkNotNull(request);
                            String raw = SowayUtils.callToolApi(c, nome, request);
                            fetched = new JSONObject(raw).optJSONArray("entities");
                        } catch (Throwable th) {
                            fetched = ErrorHandler.createFailure(th);
                        }
                        JSONArray arrayTutto = (JSONArray) (fetched instanceof Failure ? null : fetched);
                        if (arrayTutto != null) {
                            String lowered = query.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");
                            // Same word rules as the slimming filter: lowercase, split on
                            // non-letters, keep words longer than two characters. A query made
                            // only of short words skips the fallback.
                            Pattern compile = Pattern.compile("[^a-z0-9àèéìòù]+");
                            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                            Matcher matcher = compile.matcher(lowered);
                            Iterable pieces;
                            if (!matcher.find()) {
                                pieces = CollectionsKt.listOf(lowered.toString());
                            } else {
                                ArrayList split = new ArrayList(10);
                                int lastStart = 0;
                                do {
                                    split.add(lowered.subSequence(lastStart, matcher.start()).toString());
                                    lastStart = matcher.end();
                                } while (matcher.find());
                                split.add(lowered.subSequence(lastStart, lowered.length()).toString());
                                pieces = split;
                            }
                            ArrayList words = new ArrayList();
                            for (Object piece : pieces) {
                                if (((String) piece).length() > 2) {
                                    words.add(piece);
                                }
                            }
                            if (!words.isEmpty()) {
                                ArrayList scored = new ArrayList();
                                int length = arrayTutto.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject ent = arrayTutto.optJSONObject(i);
                                    if (ent != null) {
                                        String idx = ent.optString("entity_id");
                                        JSONObject attributes = ent.optJSONObject("attributes");
                                        String nome2;
                                        if (attributes == null || (nome2 = attributes.optString("friendly_name")) == null) {
                                            nome2 = "";
                                        }
                                        Intrinsics.checkNotNull(idx);
                                        // Entities scoring zero are dropped outright here; no
                                        // discarded count is kept.
                                        double score = ToolCatalog.similarityScore(idx, nome2, words);
                                        if (score > 0.0d) {
                                            JSONObject riga = new JSONObject().put("entity_id", idx).put("state", ent.optString("state"));
                                            if (!StringsKt.isBlank(nome2)) {
                                                riga.put("nome", nome2);
                                            }
                                            scored.add(new Pair2(score, riga));
                                        }
                                    }
                                }
                                if (!scored.isEmpty()) {
                                    Iterator it = scored.iterator();
                                    // Cannot throw, since scored was just checked to be non-empty.
                                    if (!it.hasNext()) {
                                        throw new NoSuchElementException();
                                    }
                                    double best = ((Number) ((Pair2) it.next()).first).doubleValue();
                                    while (it.hasNext()) {
                                        best = Math.max(best, ((Number) ((Pair2) it.next()).first).doubleValue());
                                    }
                                    ArrayList kept = new ArrayList();
                                    int size = scored.size();
                                    int i = 0;
                                    while (i < size) {
                                        Object element = scored.get(i);
                                        i++;
                                        // Same half-of-best cut as in the slimming filter.
                                        if (((Number) ((Pair2) element).first).doubleValue() >= best * 0.5d) {
                                            kept.add(element);
                                        }
                                    }
                                    // At most 15 candidates are kept, ordered by
                                    // SortComparator(5).
                                    Iterable top = CollectionsKt.take(CollectionsKt.sortedWith(kept, new SortComparator(5)), 15);
                                    JSONArray similar = new JSONArray();
                                    for (Object element : top) {
                                        similar.put(((Pair2) element).second);
                                    }
                                    // The reply is replaced only when some entity scored;
                                    // otherwise the site's empty result is returned as it was. The
                                    // new reply sets success, gives the number shown as total,
                                    // echoes the query and tells the model to check names before
                                    // acting.
                                    text = new JSONObject().put("success", true).put("entities", similar)
                                            .put("total", similar.length()).put("query", query)
                                            .put("nota",
                                            "La ricerca esatta del sito non aveva trovato niente. Queste sono le entita' che ci somigliano di piu' (i nomi in Home Assistant possono contenere refusi o essere scritti diversamente). Controlla il nome prima di agire.")
                                            .toString();
                                    Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                                }
                            }
                        }
                    }
                }
            }
        }
        return text;
    }

    /**
     * Returns a short summary of the connected site: built from the backend manifest
     * (site name, url, plugin version and role) for site connections, otherwise the raw
     * response capped at 4000 characters. Empty on failure.
     */
    public static String siteSummary(Connection c) {
        Object result;
        try {
            // Every step is inside the try, so any failure, whether from the manifest, the call or
            // the cast, returns an empty string.
            int ordinal = c.type.ordinal();
            if (ordinal == 2 || ordinal == 3) {
                JSONObject m = SowayUtils.toolsManifest(c);
                JSONObject ruolo = m.optJSONObject("ruolo");
                JSONObject sito = m.optJSONObject("sito");
                // With no "sito" object these values are null and appear as the text "null" in the
                // summary; with no "ruolo" the role name reads "null" and the closing text is
                // empty.
                String nome = sito != null ? sito.optString("nome") : null;
                String url = sito != null ? sito.optString("url") : null;
                String versionePlugin = sito != null ? sito.optString("versione_plugin") : null;
                String ruoloNome = ruolo != null ? ruolo.optString("nome") : null;
                String cosaPuoiFare;
                if (ruolo == null || (cosaPuoiFare = ruolo.optString("cosa_puoi_fare")) == null) {
                    cosaPuoiFare = "";
                }
                result = "Sito WordPress \"" + nome + "\" (" + url + "), plugin " + versionePlugin + ". Ruolo: " + ruoloNome + ". " + cosaPuoiFare;
            } else {
                // Other types invoke TokenReadFunction(1) directly with the stored token, without
                // the refresh-and-retry of callWithTokenRefresh, and keep the first 4000
                // characters.
                result = StringsKt.take((String) new TokenReadFunction(1).invoke(c.baseUrl, c.mcpToken), 4000);
            }
        } catch (Throwable th3) {
            result = ErrorHandler.createFailure(th3);
        }
        return (String) (result instanceof Failure ? "" : result);
    }

    /** Return all tool names for a connection */
    public static ArrayList toolNames(Connection c) throws UnsupportedEncodingException, JSONException {
        ArrayList tools;
        // Same source dispatch as collectTools, but without the grantedAccess or chat filters and
        // without catching errors, so a failing source throws to the caller.
        int ordinal = c.type.ordinal();
        if (ordinal != 2 && ordinal != 3) {
            if (ordinal == 4) {
                tools = ToolCatalog.localTools(c);
            } else {
                tools = ToolCatalog.fetchRemoteTools(c);
            }
        } else {
            tools = ToolCatalog.parseToolSchemas(c);
        }
        ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(tools, 10));
        Iterator it = tools.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            // Names come out in the source's order, and duplicates are kept.
            names.add(((FeedEntry) item).nome);
        }
        return names;
    }

    /**
     * Ritorna la descrizione COMPLETA dello strumento dalla fonte:
     * metodo, percorso, titolo, e ogni parametro con tipo, obbligatorio
     * e descrizione.
     */
    public static String describeTool(Connection c, String nome) throws JSONException {
        Intrinsics.checkNotNullParameter(c, "f");
        String fonte = c.name;
        Intrinsics.checkNotNullParameter(nome, "nome");
        int ordinal = c.type.ordinal();
        if (ordinal == 2 || ordinal == 3) {
            Object result;
            try {
                // Errors while reading the tool card are captured and described in the returned
                // text instead of thrown.
                result = SowayUtils.toolParameters(c, nome);
            } catch (Throwable th) {
                result = ErrorHandler.createFailure(th);
            }
            Throwable throwable = ResultUtils.exceptionOrNull(result);
            if (throwable == null) {
                JSONObject tool = (JSONObject) result;
                JSONArray params = tool.optJSONArray("parametri");
                if (params == null) {
                    params = new JSONArray();
                }
                // A card with no parameters and a blank url is treated as no card at all; a card
                // with a url but no parameters is still described.
                if (params.length() == 0) {
                    String url = tool.optString("url");
                    Intrinsics.checkNotNullExpressionValue(url, "optString(...)");
                    if (StringsKt.isBlank(url)) {
                        return HashUtils.concat5("La fonte ", fonte, " non ha restituito nessuna scheda per \"", nome, "\" (risposta vuota o credenziali scadute). NON inventare i parametri: dillo e basta.");
                    }
                }
                StringBuilder sb = TextBuilder.of(nome, " — ");
                sb.append(tool.optString("titolo"));
                sb.append("\nmetodo: ");
                JSONArray metodi = tool.optJSONArray("metodi");
                String metodo;
                // optString returns "" for a missing index, so "POST" is used only when the
                // "metodi" array is absent; an empty array gives an empty method.
                if (metodi == null || (metodo = metodi.optString(0)) == null) {
                    metodo = "POST";
                }
                sb.append(metodo);
                sb.append("  ");
                sb.append(tool.optString("url"));
                sb.append("\nil codice utente e il token li mette l'app: non chiederli e non inventarli.\n");
                if (params.length() == 0) {
                    sb.append("La fonte non elenca parametri per questa rotta. Se la chiamata senza argomenti fallisce, NON tirare a indovinare: riferisci l'errore cosi' com'e'.");
                } else {
                    sb.append("parametri:\n");
                    int count = params.length();
                    // Each parameter line reads "  - name (type[, obbligatorio]) description",
                    // with the type defaulting to "string"; listed allowed values follow on an
                    // indented line. {"nome":"id","tipo":"integer","obbligatorio":true} becomes "
                    // - id (integer, obbligatorio) ".
                    for (int i = 0; i < count; i++) {
                        JSONObject p = params.optJSONObject(i);
                        // Entries that are not objects are skipped.
                        if (p != null) {
                            sb.append("  - ");
                            sb.append(p.optString("nome"));
                            sb.append(" (");
                            sb.append(p.optString("tipo", "string"));
                            sb.append(p.optBoolean("obbligatorio") ? ", obbligatorio" : "");
                            sb.append(") ");
                            sb.append(p.optString("descrizione"));
                            sb.append('\n');
                            JSONArray valori = p.optJSONArray("valori");
                            if (valori != null) {
                                sb.append("      valori: ");
                                sb.append(CollectionOps.joinToString(RangeUtils.until(0, valori.length()), ", ", null, null,
                                        new JsonStringMapper(valori, 1), 30));
                                sb.append('\n');
                            }
                        }
                    }
                }
                result = sb.toString();
                Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
            } else {
                String message = throwable.getMessage();
                String dettaglio = null;
                if (message != null) {
                    // The error detail keeps at most the first 160 characters of the exception
                    // message.
                    dettaglio = StringsKt.take(message, 160);
                }
                result = HashUtils.builder5("Non sono riuscito a leggere la scheda di \"", nome, "\" da ", fonte, ": ").append(dettaglio).append("\nNON provare a indovinare i parametri: senza scheda non puoi sapere quali sono. Di' che la fonte non risponde, e se l'errore parla di credenziali di' che va rifatto l'accesso a ").append(fonte).append(" da Connetti.").toString();
            }
            return (String) result;
        } else if (ordinal == 4) {
            // The first spec whose name equals nome is used. It is returned as JSON, with the
            // spec's third value under "parametri".
            ArrayList tolti = ToolDispatcher.buildToolSpecs();
            Iterator it = tolti.iterator();
            Object obj = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object element = it.next();
                if (Intrinsics.areEqual(((BuiltInTool) element).first, nome)) {
                    obj = element;
                    break;
                }
            }
            BuiltInTool t = (BuiltInTool) obj;
            if (t == null) {
                return HashUtils.concat3("Su questo telefono non esiste uno strumento \"", nome, "\".");
            }
            String json = new JSONObject().put("nome", t.first).put("cosa_fa", t.second).put("parametri", t.third).put("dove_gira", "su questo telefono, senza rete").toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            return json;
        } else {
            // Other types fetch the full tool list through callWithTokenRefresh and scan it for
            // the first object whose "name" equals nome.
            JSONArray tools = (JSONArray) ToolCatalog.callWithTokenRefresh(c, new TokenReadFunction(2));
            int i = 0;
            int len = tools.length();
            while (i < len) {
                JSONObject t2 = tools.optJSONObject(i);
                if (t2 == null || !Intrinsics.areEqual(t2.optString("name"), nome)) {
                    i++;
                } else {
                    StringBuilder sb2 = TextBuilder.of(nome, " — ");
                    sb2.append(t2.optString("description"));
                    sb2.append('\n');
                    JSONObject schema = t2.optJSONObject("inputSchema");
                    JSONObject props = schema != null ? schema.optJSONObject("properties") : null;
                    JSONArray reqArr = schema != null ? schema.optJSONArray("required") : null;
                    Set required;
                    // Required names become a set, so a parameter is marked obbligatorio only when
                    // the schema's "required" array lists it; with no array, none are.
                    if (reqArr != null) {
                        IntRange range = RangeUtils.until(0, reqArr.length());
                        ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                        Iterator it2 = range.iterator();
                        while (true) {
                            IntIterator indexes = (IntIterator) it2;
                            if (!indexes.hasMore) {
                                break;
                            }
                            names.add(reqArr.optString(indexes.nextInt()));
                        }
                        required = CollectionsKt.toSet(names);
                    } else {
                        required = EmptySet.INSTANCE;
                    }
                    // A schema with no properties, or no inputSchema at all, is described as
                    // having no parameters.
                    if (props == null || props.length() == 0) {
                        sb2.append("nessun parametro.");
                    } else {
                        sb2.append("parametri:\n");
                        // Parameters appear in the JSONObject's key iteration order; property
                        // values that are not objects are skipped.
                        Iterator<String> keys = props.keys();
                        Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
                        while (keys.hasNext()) {
                            String k2 = keys.next();
                            JSONObject prop = props.optJSONObject(k2);
                            if (prop == null) {
                                continue;
                            }
                            sb2.append("  - ");
                            sb2.append(k2);
                            sb2.append(" (");
                            sb2.append(prop.optString("type", "string"));
                            sb2.append(required.contains(k2) ? ", obbligatorio" : "");
                            sb2.append(") ");
                            sb2.append(prop.optString("description"));
                            sb2.append('\n');
                            JSONArray enm = prop.optJSONArray("enum");
                            if (enm != null) {
                                sb2.append("      valori: ");
                                sb2.append(CollectionOps.joinToString(RangeUtils.until(0, enm.length()), ", ", null, null,
                                        new JsonStringMapper(enm, 2), 30));
                                sb2.append('\n');
                            }
                        }
                    }
                    String h = sb2.toString();
                    Intrinsics.checkNotNullExpressionValue(h, "toString(...)");
                    return h;
                }
            }
            // Reached when no tool matches, including when the fetched list is empty.
            return HashUtils.concat5("Strumento '", nome, "' non trovato su ", fonte, ".");
        }
    }

    /**
     * Quanto un'entita' somiglia alle parole cercate: somma dei punteggi sul nome
     * leggibile, oppure su quello tecnico pesato 0.6, e vince il piu' alto.
     */
    public static double similarityScore(String entityId, String friendlyName, List cercata) {
        // No search words means every entity matches fully, the same keep-all rule execute applies
        // to an empty word list.
        if (cercata.isEmpty()) {
            return 1.0d;
        }
        // A blank friendly name contributes nothing, leaving only the weighted id score.
        boolean blank = StringsKt.isBlank(friendlyName);
        double b = 0.0d;
        double a;
        if (blank) {
            a = 0.0d;
        } else {
            ArrayList nameWords = tokenize(friendlyName);
            Iterator it = cercata.iterator();
            a = 0.0d;
            while (it.hasNext()) {
                a += wordScore((String) it.next(), nameWords);
            }
        }
        // The technical id is scored too and weighted 0.6 at the end. Take the words luce and
        // studio, friendly name "Studio" and id "light.studio_notte": the name gives 0 plus 1.0,
        // so 1.0. The id gives 0.55 for light (a synonym of luce) plus 1.0 for studio, so 1.55,
        // times 0.6 is 0.93. The result is 1.0.
        ArrayList idWords = tokenize(entityId);
        Iterator it2 = cercata.iterator();
        while (it2.hasNext()) {
            b += wordScore((String) it2.next(), idWords);
        }
        // Scores add up over words, so a result can exceed 1 when several words match; callers
        // only compare results against each other.
        return Math.max(a, b * 0.6d);
    }

    /**
     * Quanto questa parola "sa di" quella cercata? 0 = niente, 1 = esattamente.
     * Qualche ponte semantico dalla tabella dei sinonimi, trovato anche per
     * prefisso o refuso: "temperatura" riconduce a "temperature" e
     * "climatizzatore" a "climate".
     */
    public static double wordScore(String cercata, List words) {
        Intrinsics.checkNotNullParameter(cercata, "cercata");
        // Exact key lookup first: "luci" gets light and lights directly.
        List syns = (List) ((Map) synonyms).get(cercata);
        if (syns == null) {
            // Words shorter than five letters that are not keys get no synonyms and are matched
            // only as they stand.
            if (cercata.length() >= 5) {
                Iterator it = ((Map) synonyms).entrySet().iterator();
                Object match = null;
                while (true) {
                    if (!it.hasNext()) {
                        match = null;
                        break;
                    } else {
                        Object element = it.next();
                        String key = (String) ((Map.Entry) element).getKey();
                        // Prefix match in either direction, for keys of five letters or more:
                        // "sensoristica" starts with the key "sensori" and so borrows "sensor".
                        // The first matching entry in the map's iteration order wins.
                        if (key.length() >= 5 && (StringsKt.startsWith(key, cercata, false) || StringsKt.startsWith(cercata, key, false))) {
                            match = element;
                            break;
                        }
                    }
                }
                Map.Entry entry = (Map.Entry) match;
                if (entry != null) {
                    syns = (List) entry.getValue();
                } else {
                    Iterator it2 = ((Map) synonyms).entrySet().iterator();
                    Object match2 = null;
                    while (true) {
                        if (!it2.hasNext()) {
                            match2 = null;
                            break;
                        } else {
                            Object element2 = it2.next();
                            String key2 = (String) ((Map.Entry) element2).getKey();
                            // The last resort is a near spelling of a key, within the distance
                            // isCloseMatch allows.
                            if (key2.length() >= 5 && ToolCatalog.isCloseMatch(key2, cercata)) {
                                match2 = element2;
                                break;
                            }
                        }
                    }
                    Map.Entry entry2 = (Map.Entry) match2;
                    syns = entry2 != null ? (List) entry2.getValue() : null;
                    if (syns == null) {
                        syns = EmptyList.INSTANCE;
                    }
                }
            } else {
                syns = EmptyList.INSTANCE;
            }
        }
        // The search word itself is always a variant, appended after its synonyms.
        List varianti = CollectionsKt.plus(syns, cercata);
        double migliore = 0.0d;
        Iterator it3 = words.iterator();
        while (it3.hasNext()) {
            String candidato = (String) it3.next();
            Iterator it4 = varianti.iterator();
            while (true) {
                if (!it4.hasNext()) {
                    break;
                }
                String v = (String) it4.next();
                // For each candidate and variant, the first rule that holds gives the score: equal
                // to the search word 1.0; equal to a synonym 0.55; candidate starts with a variant
                // of four or more letters 0.7; variant starts with a candidate of four or more
                // letters 0.7; candidate contains such a variant 0.65; both four or more letters
                // and close in spelling 0.45; otherwise 0. So "lights" against the variant "light"
                // scores 0.7, more than an exact synonym match.
                double punteggio = Intrinsics.areEqual(candidato, v) ? Intrinsics.areEqual(v, cercata) ? 1.0d : 0.55d : (v.length() < 4 || !StringsKt.startsWith(candidato, v, false)) ? (candidato.length() < 4 || !StringsKt.startsWith(v, candidato, false)) ? (v.length() < 4 || !StringsKt.contains(candidato, v, false)) ? (candidato.length() < 4 || v.length() < 4 || !ToolCatalog.isCloseMatch(candidato, v)) ? 0.0d : 0.45d : 0.65d : 0.7d : 0.7d;
                if (punteggio > migliore) {
                    migliore = punteggio;
                }
                // 1.0 is the ceiling, so both loops stop as soon as an exact match is found.
                if (migliore >= 1.0d) {
                    break;
                }
            }
            if (migliore >= 1.0d) {
                break;
            }
        }
        // Returns the best single score over all candidate words, not a sum.
        return migliore;
    }

    /** Le parole di un nome tecnico: "light.studio_notte" va letta a pezzi. */
    public static ArrayList<String> tokenize(String s) {
        String str = s;
        Intrinsics.checkNotNullExpressionValue(str, "s");
        // First splits on any run of characters other than letters, digits and the listed accented
        // vowels: "light.studio_notte" gives light, studio and notte.
        Pattern compile = Pattern.compile("[^a-zA-Z0-9àèéìòùÀÈÉÌÒÙ]+");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        Matcher matcher = compile.matcher(str);
        Iterable pieces;
        if (!matcher.find()) {
            pieces = CollectionsKt.listOf(str.toString());
        } else {
            ArrayList split = new ArrayList(10);
            int lastStart = 0;
            do {
                split.add(str.subSequence(lastStart, matcher.start()).toString());
                lastStart = matcher.end();
            } while (matcher.find());
            split.add(str.subSequence(lastStart, str.length()).toString());
            pieces = split;
        }
        ArrayList destination = new ArrayList();
        for (Object element : pieces) {
            String pezzo = (String) element;
            // Each piece is then split where a lowercase letter or digit is followed by an
            // uppercase ASCII letter, and lowercased. "LivingRoom" gives living and room, while
            // "HTTPServer" stays whole as httpserver.
            Pattern compile2 = Pattern.compile("(?<=[a-z0-9])(?=[A-Z])");
            Intrinsics.checkNotNullExpressionValue(compile2, "compile(...)");
            Intrinsics.checkNotNullParameter(pezzo, "input");
            Matcher matcher2 = compile2.matcher(pezzo);
            Collection d;
            if (!matcher2.find()) {
                d = CollectionsKt.listOf(pezzo.toString().toLowerCase(Locale.ROOT));
            } else {
                ArrayList parts = new ArrayList(10);
                int start = 0;
                do {
                    parts.add(pezzo.subSequence(start, matcher2.start()).toString().toLowerCase(Locale.ROOT));
                    start = matcher2.end();
                } while (matcher2.find());
                parts.add(pezzo.subSequence(start, pezzo.length()).toString().toLowerCase(Locale.ROOT));
                d = parts;
            }
            if (d.isEmpty()) {
                d = CollectionsKt.listOf(pezzo.toLowerCase(Locale.ROOT));
            }
            CollectionsKt.addAll(destination, d);
        }
        // Blank pieces, such as the empty string a leading separator leaves in "_studio", are
        // removed.
        ArrayList filtered = new ArrayList();
        for (Object element2 : destination) {
            if (!StringsKt.isBlank((String) element2)) {
                filtered.add(element2);
            }
        }
        return filtered;
    }

    /**
     * Un refuso e' vicino se la distanza di Levenshtein non supera 1
     * (parole fino a 6 lettere) o 2 (parole piu' lunghe).
     */
    public static boolean isCloseMatch(String s, String b) {
        // The bound depends on the longer word: up to six letters allows one edit, longer words
        // allow two.
        int maxDist = Math.max(s.length(), b.length()) <= 6 ? 1 : 2;
        // A length gap above the bound already needs more edits than allowed, so the table is
        // skipped and false returned.
        if (Math.abs(s.length() - b.length()) <= maxDist) {
            int size = b.length() + 1;
            // Single-row Levenshtein: row holds the distances from the first i characters of s to
            // each prefix of b. diagonal keeps the previous row's value at j-1 before that value
            // is overwritten.
            int[] row = new int[size];
            for (int j = 0; j < size; j++) {
                row[j] = j;
            }
            int length = s.length();
            for (int i = 1; i <= length; i++) {
                int diagonal = row[0];
                row[0] = i;
                int length2 = b.length();
                for (int j = 1; j <= length2; j++) {
                    int above = row[j];
                    // Takes the cheapest of deletion, insertion and substitution, where
                    // substitution is free when the characters match.
                    row[j] = Math.min(above + 1, Math.min(row[j - 1] + 1, diagonal + (s.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1)));
                    diagonal = above;
                }
            }
            // "temperatura" and "temperature" have bound 2 and distance 1, so true; "luce" and
            // "lago" have bound 1 and distance 3, so false.
            if (row[b.length()] <= maxDist) {
                return true;
            }
        }
        return false;
    }
}
