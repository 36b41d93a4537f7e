package app.ui;

/**
 * Route result: the phrase goes to chat; reason says which stage of ChatRouter chose it.
 */
public final class ChatNavigation extends RouteResult {
    public final Chat chat;
    public final String phrase;
    public final String reason;

    public ChatNavigation(Chat chat, String phrase, String reason) {
        this.chat = chat;
        this.phrase = phrase;
        this.reason = reason;
    }
}
