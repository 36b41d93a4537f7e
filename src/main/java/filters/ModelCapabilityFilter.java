package filters;

import app.ui.ModelInfo;
import kotlin.jvm.functions.Function1;

/**
 * Whether a model takes a kind of input, by kind: 8 audio, 9 images, 10 video (R8 merged the
 * lambda classes).
 */
public final class ModelCapabilityFilter implements Function1 {
    public final int kind;

    public ModelCapabilityFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object arg) {
        ModelInfo model = (ModelInfo) arg;
        switch (this.kind) {
            case 8:
                return model.acceptsAudio();
            case 9:
                return model.acceptsImage();
            default:
                return model.acceptsVideo();
        }
    }
}
