// Stand-in for an OpenAI-compatible model endpoint (OpenRouter, OpenAI, Groq, llama.cpp...): the
// models it is configured with, each with what it takes in, listed at GET {endpoint}/models for
// the key it holds; and POST {endpoint}/chat/completions, streamed (SSE) or not. No model runs
// here: a reply is computed from the request. It repeats what the user last wrote; when the
// request offers tools and that message names some of them, each followed by its arguments as a
// JSON object, it calls them one per round, in the order named, and then answers with the last
// tool's result. A streamed reply also sends a line of reasoning. It takes no response_format (a
// JSON schema is refused, as many servers do). unavailable makes the next requests answer 503,
// empty makes the next answers empty. The endpoint the app is given is endpoint(), i.e. url() + "/v1".
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelEndpoint extends StubServer {
    /** One model: its id, the kinds of input it takes ("text", "image", "audio", "video") and its context. */
    public static final class Model {
        public final String id;
        public final List<String> input;
        public final int contextLength;

        Model(String id, List<String> input, int contextLength) {
            this.id = id;
            this.input = input;
            this.contextLength = contextLength;
        }
    }

    /** The API key it accepts; blank accepts any, as a local server does. */
    public final String key;
    public final List<Model> models = new ArrayList<>();
    /** The bodies of the chat completion requests received, in order. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** How many of the next chat completion requests answer 503, as a server still loading its model. */
    public volatile int unavailable;
    /** How many of the next answers say nothing: a stream that closes without data, or an empty message. */
    public volatile int empty;

    public ModelEndpoint(String key) {
        this.key = key;
        route("/v1/models", this::models);
        route("/v1/chat/completions", this::completions);
    }

    /** The address to type as the endpoint. */
    public String endpoint() {
        return url() + "/v1";
    }

    /** Adds a model taking text and the given other inputs. */
    public ModelEndpoint model(String id, String... otherInputs) {
        List<String> input = new ArrayList<>();
        input.add("text");
        input.addAll(List.of(otherInputs));
        models.add(new Model(id, input, 131072));
        return this;
    }

    /** The user's last message in the last chat completion request received. */
    public JSONObject lastUserMessage() throws Exception {
        JSONArray messages = requests.get(requests.size() - 1).getJSONArray("messages");
        for (int i = messages.length() - 1; ; i--) {
            if (messages.getJSONObject(i).getString("role").equals("user")) {
                return messages.getJSONObject(i);
            }
        }
    }

    /** Refuses a request without the key, as the hosted endpoints do; null when it may go on. */
    protected Reply refused(Request request) throws Exception {
        if (key.isEmpty() || key.equals(request.bearer())) {
            return null;
        }
        return json(401, new JSONObject().put("error", new JSONObject()
                .put("message", "Invalid API key").put("type", "invalid_request_error")));
    }

    private Reply models(Request request) throws Exception {
        Reply refused = refused(request);
        if (refused != null) {
            return refused;
        }
        if (!request.method.equals("GET") || !request.path.equals("/v1/models")) {
            return json(404, new JSONObject().put("error", new JSONObject().put("message", "Not found")));
        }
        JSONArray data = new JSONArray();
        for (Model m : models) {
            data.put(new JSONObject().put("id", m.id).put("object", "model")
                    .put("context_length", m.contextLength)
                    .put("architecture", new JSONObject()
                            .put("input_modalities", new JSONArray(m.input))
                            .put("output_modalities", new JSONArray().put("text"))));
        }
        return json(200, new JSONObject().put("object", "list").put("data", data));
    }

    private synchronized Reply completions(Request request) throws Exception {
        Reply refused = refused(request);
        if (refused != null) {
            return refused;
        }
        if (!request.method.equals("POST") || !request.path.equals("/v1/chat/completions")) {
            return json(404, new JSONObject().put("error", new JSONObject().put("message", "Not found")));
        }
        JSONObject body = request.json();
        requests.add(body);
        String model = body.optString("model");
        if (models.stream().noneMatch(m -> m.id.equals(model))) {
            return error(404, "The model `" + model + "` does not exist");
        }
        if (unavailable > 0) {
            unavailable--;
            return error(503, "Model is loading, retry later");
        }
        if (body.has("response_format")) {
            return error(400, "response_format is not supported by this server");
        }
        boolean stream = body.optBoolean("stream");
        if (empty > 0) {
            empty--;
            return stream ? new Reply(200, "text/event-stream", "")
                    : json(200, completion(new JSONObject().put("role", "assistant").put("content", ""), "stop"));
        }
        JSONArray messages = body.optJSONArray("messages") == null ? new JSONArray() : body.optJSONArray("messages");
        int lastUser = -1;
        for (int i = 0; i < messages.length(); i++) {
            if ("user".equals(messages.getJSONObject(i).optString("role"))) {
                lastUser = i;
            }
        }
        String said = lastUser < 0 ? "" : textOf(messages.getJSONObject(lastUser))
                // the time the app puts before a message is not what the user wrote
                .replaceFirst("^\\[[^\\]]*\\]\\s*", "");
        List<String[]> named = namedCalls(said, body.optJSONArray("tools"));
        List<String> results = new ArrayList<>();
        for (int i = lastUser + 1; i < messages.length(); i++) {
            if ("tool".equals(messages.getJSONObject(i).optString("role"))) {
                results.add(messages.getJSONObject(i).optString("content"));
            }
        }
        JSONObject message = new JSONObject().put("role", "assistant");
        String thought;
        if (results.size() < named.size()) {
            String[] call = named.get(results.size());
            message.put("content", JSONObject.NULL).put("tool_calls", new JSONArray().put(new JSONObject()
                    .put("id", "call_" + requests.size()).put("type", "function")
                    .put("function", new JSONObject().put("name", call[0]).put("arguments", call[1]))));
            thought = "Mi chiede " + call[0] + ": lo chiamo.";
        } else if (!named.isEmpty()) {
            message.put("content", results.get(results.size() - 1));
            thought = "Ho il risultato di " + named.get(named.size() - 1)[0] + ".";
        } else {
            message.put("content", said);
            thought = "Ripeto quello che ha scritto.";
        }
        String finish = message.has("tool_calls") ? "tool_calls" : "stop";
        if (!stream) {
            return json(200, completion(message, finish));
        }
        StringBuilder sse = new StringBuilder();
        chunk(sse, new JSONObject().put("role", "assistant").put("reasoning_content", thought), null);
        if (message.has("tool_calls")) {
            JSONObject call = message.getJSONArray("tool_calls").getJSONObject(0);
            JSONObject function = call.getJSONObject("function");
            String arguments = function.getString("arguments");
            int half = arguments.length() / 2;
            chunk(sse, new JSONObject().put("tool_calls", new JSONArray().put(new JSONObject().put("index", 0)
                    .put("id", call.getString("id")).put("type", "function")
                    .put("function", new JSONObject().put("name", function.getString("name")).put("arguments", arguments.substring(0, half))))), null);
            chunk(sse, new JSONObject().put("tool_calls", new JSONArray().put(new JSONObject().put("index", 0)
                    .put("function", new JSONObject().put("arguments", arguments.substring(half))))), null);
        } else {
            Matcher words = Pattern.compile("\\S*\\s*").matcher(message.getString("content"));
            while (words.find()) {
                if (!words.group().isEmpty()) {
                    chunk(sse, new JSONObject().put("content", words.group()), null);
                }
            }
        }
        chunk(sse, new JSONObject(), finish);
        sse.append("data: [DONE]\n\n");
        return new Reply(200, "text/event-stream", sse.toString());
    }

    /** The calls of offered tools that text names, in its order: name and arguments (a JSON object). */
    private static List<String[]> namedCalls(String text, JSONArray tools) throws Exception {
        TreeMap<Integer, String[]> found = new TreeMap<>();
        for (int t = 0; tools != null && t < tools.length(); t++) {
            String name = tools.getJSONObject(t).getJSONObject("function").getString("name");
            Matcher at = Pattern.compile("\\b" + Pattern.quote(name) + "\\s*(?=\\{)").matcher(text);
            while (at.find()) {
                String arguments = objectAt(text, at.end());
                if (arguments != null) {
                    found.put(at.start(), new String[] {name, arguments});
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    /** The JSON object that starts at from, or null. */
    private static String objectAt(String text, int from) {
        int depth = 0;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
            if (depth == 0) {
                try {
                    return new JSONObject(text.substring(from, i + 1)).toString();
                } catch (Exception notJson) {
                    return null;
                }
            }
        }
        return null;
    }

    private static String textOf(JSONObject message) {
        JSONArray parts = message.optJSONArray("content");
        if (parts == null) {
            return message.optString("content");
        }
        for (int i = 0; i < parts.length(); i++) {
            if ("text".equals(parts.optJSONObject(i).optString("type"))) {
                return parts.optJSONObject(i).optString("text");
            }
        }
        return "";
    }

    private JSONObject completion(JSONObject message, String finish) throws Exception {
        return new JSONObject().put("id", "chatcmpl-" + requests.size()).put("object", "chat.completion")
                .put("choices", new JSONArray().put(new JSONObject().put("index", 0).put("message", message)
                        .put("finish_reason", finish)));
    }

    private void chunk(StringBuilder sse, JSONObject delta, String finish) throws Exception {
        JSONObject choice = new JSONObject().put("index", 0).put("delta", delta).put("finish_reason", finish == null ? JSONObject.NULL : finish);
        sse.append("data: ").append(new JSONObject().put("id", "chatcmpl-" + requests.size())
                .put("object", "chat.completion.chunk").put("choices", new JSONArray().put(choice))).append("\n\n");
    }

    private static Reply error(int code, String message) throws Exception {
        return json(code, new JSONObject().put("error", new JSONObject().put("message", message)));
    }
}
