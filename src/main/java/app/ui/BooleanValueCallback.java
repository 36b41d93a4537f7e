package app.ui;

import android.webkit.ValueCallback;

import com.telravan.assistant.odoo.PortaleActivity;

public final class BooleanValueCallback implements ValueCallback {
    // The received value is not used.
    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        // A value of any other type would make this cast throw.
        Boolean result = (Boolean) value;
    }
}
