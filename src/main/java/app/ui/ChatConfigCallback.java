/*
 * Turns a Boolean result into a follow update for one channel key. Mode 0 passes the value as the
 * first flag to SowayUtils.updateFollow and leaves the second null; any other mode does the
 * reverse.
 */
package app.ui;

import com.telravan.assistant.odoo.SeguitiActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChatConfigCallback implements Function1 {

    public final SeguitiActivity activity;
    public final ChannelInfo host;
    public final int mode;

    public ChatConfigCallback(SeguitiActivity activity, ChannelInfo host, int mode) {
        this.activity = activity;
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        Boolean bool = (Boolean) obj;
        Object unit = Unit.INSTANCE;
        ChannelInfo channelInfo = this.host;
        SeguitiActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // getClass() throws NullPointerException for a null Boolean, so updateFollow is
                // never reached with both flags null.
                bool.getClass();
                SowayUtils.updateFollow(activity, channelInfo.key, bool, null);
                return unit;
            default:
                bool.getClass();
                SowayUtils.updateFollow(activity, channelInfo.key, null, bool);
                return unit;
        }
    }
}
