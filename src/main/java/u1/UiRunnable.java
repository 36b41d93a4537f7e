package u1;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import app.ui.AssistantToolsKt;
import app.ui.ModelCatalog;
import app.ui.ModelInfo;
import app.ui.TextSetter;
import kotlin.jvm.functions.Function1;

/**
 * Kinds 1 (chat settings) and 3 (settings): takes the model list read for a media type, keeps the
 * models that pass filter and lets the user pick one into modelField.
 */
public final class UiRunnable implements Runnable {
    public final Object result;
    public final Function1 filter;
    public final Activity activity;
    public final String verbPhrase;
    public final EditText modelField;
    public final int kind;

    public UiRunnable(Object result, Function1 filter, Activity activity, String verbPhrase, EditText modelField, int kind) {
        this.result = result;
        this.filter = filter;
        this.activity = activity;
        this.verbPhrase = verbPhrase;
        this.modelField = modelField;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Throwable error = e9.g_2.a(result);
        if (error != null) {
            AssistantToolsKt.showToast(activity, "Non riesco a leggere i modelli: " + error.getMessage());
            return;
        }
        ArrayList<ModelInfo> models = new ArrayList<>();
        for (Object model : (List) result) {
            if (Boolean.TRUE.equals(filter.invoke(model))) models.add((ModelInfo) model);
        }
        if (models.isEmpty()) {
            AssistantToolsKt.showToast(activity, "Non ci sono modelli che " + verbPhrase);
            return;
        }
        ModelCatalog.showPicker(activity, models, new TextSetter(modelField, 2));
    }
}
