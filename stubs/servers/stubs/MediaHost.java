// Stand-in for a web server hosting media that a chat's answer may link to: the files it is given
// (an M3U playlist, a stream), served by GET at their paths; any other path is 404.
package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaHost extends StubServer {
    /** path -> {content type, body}. */
    private final Map<String, String[]> files = new ConcurrentHashMap<>();

    public MediaHost() {
        route("/", r -> {
            String[] file = files.get(r.path);
            return file == null || !r.method.equals("GET") ? new Reply(404, "text/plain", "not found") : new Reply(200, file[0], file[1]);
        });
    }

    /** Serves body at path; returns the file's address. */
    public String put(String path, String contentType, String body) {
        files.put(path, new String[] {contentType, body});
        return url() + path;
    }
}
