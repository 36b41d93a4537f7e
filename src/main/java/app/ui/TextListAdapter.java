/*
 * An ArrayAdapter that shows each item in the platform's one-line list row and then restyles the
 * row's TextView with the theme text colour, a 14 sp size and padding. The styling is applied on
 * every getView call because rows passed back as convertView are reused.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;


import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class TextListAdapter extends ArrayAdapter {

    public final Activity activity;

    public TextListAdapter(Activity activity, ArrayList items) {
        super(activity, android.R.layout.simple_list_item_1, items);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "padre");
        // The superclass creates or reuses the row and fills it with the item's toString text.
        View rowView = super.getView(position, convertView, parent);
        Intrinsics.checkNotNullExpressionValue(rowView, "getView(...)");

        // A row that is not a TextView is returned unstyled.
        TextView textView = (TextView) (rowView instanceof TextView ? rowView : null);
        if (textView != null) {
            textView.setTextColor(AppTheme.colorText);
            // setTextSize with a float value is in scaled pixels, so the size follows the user's
            // font scale.
            textView.setTextSize(14.0f);

            Activity context = this.activity;
            // The padding values 6 and 10 go through dpToPx for the horizontal and vertical sides.
            int paddingLeft = ModelCatalog.dpToPx(context, 6);
            int paddingTop = ModelCatalog.dpToPx(context, 10);
            int paddingRight = ModelCatalog.dpToPx(context, 6);
            int paddingBottom = ModelCatalog.dpToPx(context, 10);
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        return rowView;
    }
}
