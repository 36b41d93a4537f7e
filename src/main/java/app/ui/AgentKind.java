package app.ui;

/** The two background voice jobs: TEMPO fills the wait with a short phrase, FA is the work being done. */
public enum AgentKind {
    TEMPO,
    FA
}
