/*
 * Holds one agent step: the thought, the chosen action, the tool, its JSON arguments and the
 * response. It gives value equality over all five fields, a hash built from the same fields and a
 * text form with Italian labels.
 */
package app.ui;

import app.util.HashUtils;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class AgentStep {
    public final String thought;
    public final String action;
    public final String tool;
    public final JSONObject arguments;
    public final String response;

    public AgentStep(String thought, String action, String tool, String response, JSONObject arguments) {
        // Only arguments is checked, and a null there throws at construction under the name
        // "argomenti". The four strings are stored as given.
        Intrinsics.checkNotNullParameter(arguments, "argomenti");
        this.thought = thought;
        this.action = action;
        this.tool = tool;
        this.arguments = arguments;
        this.response = response;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AgentStep)) {
            return false;
        }
        AgentStep agentStep = (AgentStep) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise delegates to equals, so the
        // fields are compared in declaration order and the first mismatch ends the check.
        return Intrinsics.areEqual(this.thought, agentStep.thought) && Intrinsics.areEqual(this.action, agentStep.action) && Intrinsics.areEqual(this.tool, agentStep.tool) && Intrinsics.areEqual(this.arguments, agentStep.arguments) && Intrinsics.areEqual(this.response, agentStep.response);
    }

    @Override
    public final int hashCode() {
        // Starts from thought's hash times 31, folds in action and then tool through
        // HashUtils.hashStep with factor 31, adds the arguments hash, multiplies by 31 and adds
        // response's hash.
        return this.response.hashCode() + ((this.arguments.hashCode() + HashUtils.hashStep(HashUtils.hashStep(this.thought.hashCode() * 31, 31, this.action), 31, this.tool)) * 31);
    }

    @Override
    public final String toString() {
        // HashUtils.startBuilder receives the opening label, thought, the action label, action and
        // the tool label. The remaining fields are appended here in the order of the declared
        // fields.
        StringBuilder builder = HashUtils.startBuilder("Passo(pensiero=", this.thought, ", azione=", this.action, ", strumento=");
        builder.append(this.tool);
        builder.append(", argomenti=");
        builder.append(this.arguments);
        builder.append(", risposta=");
        return builder.append(this.response).append(")").toString();
    }
}
