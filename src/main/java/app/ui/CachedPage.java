package app.ui;

/**
 * A page kept in the cache by SowayUtils.writeCachedPage: when it was stored (ms), its body, and
 * the ETag and Last-Modified validators ("" when the server sent none).
 */
public final class CachedPage {
    public final long timestamp;
    public final String body;
    public final String etag;
    public final String lastModified;

    public CachedPage(long timestamp, String body, String etag, String lastModified) {
        this.timestamp = timestamp;
        this.body = body;
        this.etag = etag;
        this.lastModified = lastModified;
    }
}
