package app.ui;

import kotlin.jvm.functions.Function0;

/** The "cancelled" check of a voice turn: true once something newer was said (a later turn). */
public final class TurnCallback implements Function0 {
    public final int turn;
    public final boolean voice;

    public TurnCallback(int turn, boolean voice) {
        this.turn = turn;
        this.voice = voice;
    }

    @Override
    public Object invoke() {
        return SpeechQueue.turnCounter != this.turn;
    }
}
