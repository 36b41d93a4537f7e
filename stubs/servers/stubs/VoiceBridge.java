// Stand-in for the server voice bridge (an xtts-api-server): POST /tts_to_audio/ with
// {"text", "speaker_wav", "language"} answers a WAV (16-bit mono, 24 kHz, as XTTS renders) whose
// length follows the text, spoken by one of the speakers it is configured with; a blank speaker
// is its default (the first), an unknown one is refused. It keeps what it was asked to say.
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class VoiceBridge extends StubServer {
    /** One request it rendered. */
    public static final class Utterance {
        public final String text;
        public final String speaker;
        public final String language;

        Utterance(String text, String speaker, String language) {
            this.text = text;
            this.speaker = speaker;
            this.language = language;
        }
    }

    private static final int RATE = 24000;
    /** Milliseconds of speech per character of text. */
    private static final int MS_PER_CHAR = 60;

    public final List<String> speakers;
    public final List<Utterance> said = new CopyOnWriteArrayList<>();

    public VoiceBridge(String... speakers) {
        this.speakers = List.of(speakers);
        route("/tts_to_audio/", this::ttsToAudio);
    }

    private Reply ttsToAudio(Request request) throws Exception {
        if (!request.method.equals("POST")) {
            return json(405, new JSONObject().put("detail", "Method Not Allowed"));
        }
        JSONObject body = request.json();
        String text = body.optString("text");
        String speaker = body.optString("speaker_wav");
        if (text.isBlank()) {
            return json(422, new JSONObject().put("detail", "text is required"));
        }
        if (speaker.isBlank()) {
            speaker = speakers.get(0);
        } else if (!speakers.contains(speaker)) {
            return json(400, new JSONObject().put("detail", "speaker " + speaker + " not found"));
        }
        said.add(new Utterance(text, speaker, body.optString("language")));
        return new Reply(200, "audio/wav", "").bytes(wav(text.length() * MS_PER_CHAR * RATE / 1000));
    }

    /** A WAV of the given number of samples: a low tone, as a stand-in for the voice. */
    private static byte[] wav(int samples) {
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            pcm.putShort((short) (3000 * Math.sin(2 * Math.PI * 180 * i / RATE)));
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(head.array());
        out.writeBytes(pcm.array());
        return out.toByteArray();
    }

    /** The length in milliseconds of a WAV this bridge made, read from its header. */
    public static long durationMs(byte[] wav) {
        ByteBuffer head = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        return head.getInt(40) * 1000L / head.getInt(28);
    }
}
