package app.ui;

/** The state of one background voice job: whether it runs, since when, why, its step and its result. */
public final class AgentState {
    public final AgentKind kind;
    public volatile boolean active;
    public String step = "";
    public String result = "";
    public long startedAt;
    public String reason = "";

    public AgentState(AgentKind kind) {
        this.kind = kind;
    }
}
