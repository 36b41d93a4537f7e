package screen;

import java.util.Map;

import kotlin.text.MatchResult;

import app.ui.AbbreviationExpander;
import kotlin.jvm.functions.Function1;

/**
 * One-argument functions chosen by kind (R8 merged their lambda classes):
 * 15, 16, 17 = whether a model takes audio, images, video;
 * 18 = a line of a post as a paragraph; 20 = a chat's id; 29 = OBD coolant temperature;
 * 27 = an abbreviation key as it goes into the alternation (unquoted);
 * 28 = a matched abbreviation replaced by its expansion.
 */
public final class SnapshotFormatter implements Function1 {
    public final int kind;

    public SnapshotFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object arg) {
        switch (this.kind) {
            case 15:
                return ((app.ui.ModelInfo) arg).acceptsAudio();
            case 16:
                return ((app.ui.ModelInfo) arg).acceptsImage();
            case 17:
                return ((app.ui.ModelInfo) arg).acceptsVideo();
            case 18:
                // One line of a post's text as a paragraph of its "content".
                return "<p>" + arg + "</p>";
            case 20:
                // A ready chat in the switchboard's catalogue key.
                return ((app.ui.Chat) arg).id;
            case 29:
                // OBD PID 0105, coolant temperature: A - 40 degrees.
                return ((int[]) arg)[0] - 40;
            case 27:
                return (String) arg;
            case 28:
                String word = ((MatchResult) arg).getValue();
                Object expansion = ((Map) AbbreviationExpander.abbreviations).get(word);
                return expansion != null ? (String) expansion : word;
            default:
                throw new IllegalStateException("SnapshotFormatter kind " + this.kind);
        }
    }
}
