// Stand-in for an OpenAI-compatible model endpoint (OpenRouter, OpenAI, Groq, llama.cpp...): the
// models it is configured with, each with what it takes in, listed at GET {endpoint}/models for
// the key it holds. The endpoint the app is given is endpoint(), i.e. url() + "/v1".
package stubs;

import java.util.ArrayList;
import java.util.List;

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

    public ModelEndpoint(String key) {
        this.key = key;
        route("/v1/models", this::models);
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
}
