/*
 * Holds two shared AgentState objects, one for AgentKind.TEMPO and one for AgentKind.FA. It also
 * holds a read-only set of short Italian filler replies and a helper that clears an agent's
 * progress.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class FillerWords {
    public static final AgentState tempoState = new AgentState(AgentKind.TEMPO);
    public static final AgentState faState = new AgentState(AgentKind.FA);
    // Parole di riempimento: da sole non chiedono niente.
    public static final Set fillerSet;

    static {
        new ArrayList<>();
        // Entries are lowercase, and accented and apostrophe spellings appear separately, such as
        // "gia" and "già". Two-word phrases like "va bene" are single entries.
        fillerSet = SetsKt.setOf(new String[]{"ok", "okay", "oq", "si", "si'", "s\u00ec", "no", "eh", "mh", "mhm", "ah",
                "oh", "boh", "beh", "ecco", "allora", "certo", "esatto", "appunto", "va bene", "vabbe", "vabb\u00e8",
                "d'accordo", "giusto", "perfetto", "capito", "bene", "gia", "gi\u00e0", "hmm", "uhm", "aspetta",
                "niente"});
    }

    /**
     * Non tiene traccia di che si stava facendo prima.
     */
    public static void reset(AgentState s) {
        // Clears active, step and result only, so reason and startedAt keep their last values.
        s.active = false;
        s.step = "";
        s.result = "";
    }
}
