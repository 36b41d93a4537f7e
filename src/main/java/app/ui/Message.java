package app.ui;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Immutable message record. equals, hashCode and toString all cover the same nine fields.
 */
public final class Message {
    public final long id;
    public final long timestamp;
    public final boolean fromMe;
    public final String text;
    public final String type;
    public final String path;
    public final String mime;
    public final int envelopeId;
    public final boolean delivered;

    public Message(long id, long timestamp, boolean fromMe, String text, String type, String path, String mime,
            int envelopeId, boolean delivered) {
        this.id = id;
        this.timestamp = timestamp;
        this.fromMe = fromMe;
        this.text = text;
        this.type = type;
        this.path = path;
        this.mime = mime;
        this.envelopeId = envelopeId;
        this.delivered = delivered;
    }

    // I bit accesi nella maschera tengono il valore originale.
    public static Message copy(Message message, int envelopeId, int mask) {
        long id = message.id;
        long timestamp = message.timestamp;
        boolean fromMe = message.fromMe;
        String text = message.text;
        String type = message.type;
        String path = message.path;
        String mime = message.mime;
        // Bit 0x80 keeps the old envelopeId. Without it the envelopeId argument replaces it. All
        // other fields are copied unchanged.
        int newEnvelopeId = (mask & 0x80) != 0 ? message.envelopeId : envelopeId;
        // Bit 0x100 keeps the old delivered flag. Without it the copy is marked delivered, so mask
        // 0x80 keeps envelopeId but forces delivered to true.
        boolean newDelivered = (mask & 0x100) != 0 ? message.delivered : true;
        return new Message(id, timestamp, fromMe, text, type, path, mime, newEnvelopeId, newDelivered);
    }

    public final JSONObject toJson() {
        try {
            // The JSON keys are the Italian names (quando, daMe, testo, tipo, percorso, bustaId,
            // consegnato), not the field names. Readers of this JSON must use these keys.
            return new JSONObject().put("id", id).put("quando", timestamp).put("daMe", fromMe).put("testo", text)
                    .put("tipo", type).put("percorso", path).put("mime", mime).put("bustaId", envelopeId)
                    .put("consegnato", delivered);
        } catch (Throwable thrown) {
            // Rethrows the original exception unwrapped, including a checked JSONException.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        if (id != other.id) {
            return false;
        }
        if (timestamp != other.timestamp) {
            return false;
        }
        if (fromMe != other.fromMe) {
            return false;
        }
        if (!Objects.equals(text, other.text)) {
            return false;
        }
        if (!Objects.equals(type, other.type)) {
            return false;
        }
        if (!Objects.equals(path, other.path)) {
            return false;
        }
        if (!Objects.equals(mime, other.mime)) {
            return false;
        }
        if (envelopeId != other.envelopeId) {
            return false;
        }
        return delivered == other.delivered;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with a multiplier of 31 at each step. These are
        // the same fields that equals compares.
        int result = Long.hashCode(id) * 31;
        result = (Long.hashCode(timestamp) + result) * 31;
        result = (Boolean.hashCode(fromMe) + result) * 31;
        result = (text.hashCode() + result) * 31;
        result = (type.hashCode() + result) * 31;
        result = (path.hashCode() + result) * 31;
        result = (mime.hashCode() + result) * 31;
        result = (Integer.hashCode(envelopeId) + result) * 31;
        return Boolean.hashCode(delivered) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Messaggio(id=");
        builder.append(id);
        builder.append(", quando=");
        builder.append(timestamp);
        builder.append(", daMe=");
        builder.append(fromMe);
        builder.append(", testo=").append(text).append(", tipo=").append(type);
        builder.append(", percorso=").append(path).append(", mime=").append(mime);
        return builder.append(", bustaId=").append(envelopeId).append(", consegnato=").append(delivered).append(")")
                .toString();
    }

    /**
     * Bit 0x10 forces type to "testo", 0x20 blanks path and 0x40 blanks mime. envelopeId starts at
     * 0 and delivered at false. For example, mask 0x30 gives type "testo" and an empty path.
     */
    public Message(long id, long timestamp, boolean fromMe, String text, String type, String path, String mime,
            int mask) {
        this(id, timestamp, fromMe, text, (mask & 0x10) != 0 ? "testo" : type, (mask & 0x20) != 0 ? "" : path,
                (mask & 0x40) != 0 ? "" : mime, 0, false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
