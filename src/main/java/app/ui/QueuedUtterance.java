package app.ui;

/** One utterance waiting in SpeechQueue: when it was heard, for which chat, its text and image. */
public final class QueuedUtterance {
    public final long time;
    public final String chatId;
    public final String text;
    /** Path of an image sent with it, or null. */
    public final String attachment;

    public QueuedUtterance(long time, String chatId, String text, String attachment) {
        this.time = time;
        this.chatId = chatId;
        this.text = text;
        this.attachment = attachment;
    }
}
