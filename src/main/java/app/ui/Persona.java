/*
 * Immutable record with eight fields. ChatTask builds it from a follow check and a directory
 * lookup. toJson writes each field under its own field name, equals compares all eight, and
 * toString lists them in declaration order.
 */
package app.ui;

import org.json.JSONObject;

import app.runner.TextFormat;
import app.text.TextFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class Persona {

    public final String id;
    public final String nome;
    public final String sito;
    public final int suoWpUserId;
    public final String odooBase;
    public final String deviceId;
    public final String chiavePubblica;
    public final String impronta;

    public Persona(String id, String nome, String sito, int suoWpUserId, String odooBase, String deviceId, String chiavePubblica, String impronta) {
        // Only nome is checked for null; the other strings may be null.
        Intrinsics.checkNotNullParameter(nome, "nome");
        this.id = id;
        this.nome = nome;
        this.sito = sito;
        this.suoWpUserId = suoWpUserId;
        this.odooBase = odooBase;
        this.deviceId = deviceId;
        this.chiavePubblica = chiavePubblica;
        this.impronta = impronta;
    }

    public final JSONObject toJson() {
        try {
            // JSONObject.put with a null value removes the key instead of storing null, so null
            // fields are missing from the output. The checked JSONException is rethrown unchecked.
            return new JSONObject().put("id", this.id).put("nome", this.nome).put("sito", this.sito).put("suoWpUserId", this.suoWpUserId).put("odooBase", this.odooBase).put("deviceId", this.deviceId).put("chiavePubblica", this.chiavePubblica).put("impronta", this.impronta);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Persona)) return false;
        Persona other = (Persona) obj;
        if (!Intrinsics.areEqual(this.id, other.id)) return false;
        if (!Intrinsics.areEqual(this.nome, other.nome)) return false;
        if (!Intrinsics.areEqual(this.sito, other.sito)) return false;
        if (this.suoWpUserId != other.suoWpUserId) return false;
        if (!Intrinsics.areEqual(this.odooBase, other.odooBase)) return false;
        if (!Intrinsics.areEqual(this.deviceId, other.deviceId)) return false;
        if (!Intrinsics.areEqual(this.chiavePubblica, other.chiavePubblica)) return false;
        // Two Personas are equal only when all eight fields match; nulls match each other through
        // areEqual.
        if (Intrinsics.areEqual(this.impronta, other.impronta)) return true;
        return false;
    }

    @Override
    public final int hashCode() {
        // hashCode is called directly on id and impronta, so both must be non-null here. The
        // middle fields are folded through TextFormat.mix and mixInt, with 31 passed at each step.
        int result = this.id.hashCode();
        int mix = TextFormat.mix(result * 31, 31, this.nome);
        return this.impronta.hashCode() + TextFormat.mix(TextFormat.mix(TextFormat.mix(TextFormat.mixInt(this.suoWpUserId, TextFormat.mix(mix, 31, this.sito), 31), 31, this.odooBase), 31, this.deviceId), 31, this.chiavePubblica);
    }

    @Override
    public final String toString() {
        // Output follows the form Persona(id=..., nome=..., ...), and a null field prints as null.
        StringBuilder sb = TextFormat.buildString("Persona(id=", this.id, ", nome=", this.nome, ", sito=");
        sb.append(this.sito);
        sb.append(", suoWpUserId=");
        sb.append(this.suoWpUserId);
        sb.append(", odooBase=");
        TextFormatter.appendAll(sb, this.odooBase, ", deviceId=", this.deviceId, ", chiavePubblica=");
        sb.append(this.chiavePubblica);
        sb.append(", impronta=");
        sb.append(this.impronta);
        sb.append(")");
        return sb.toString();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable propagates unchanged. The declared return value is never produced;
        // callers write throw sneakyThrow(t) only to satisfy the compiler.
        throw (T) thrown;
    }
}
