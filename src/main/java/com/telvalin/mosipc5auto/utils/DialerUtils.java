/*
 * Sets up dialer keypad buttons by tagging each button view with a key code, attaching click
 * listeners and writing the key's label into its text view. The overloads that take an id first
 * find the button inside a parent view, then hand off to the versions that take the view. On two
 * listed device models, the button is also shrunk to a fixed square and its label font reduced
 * before the text is set. The zero key uses its own text view id and a smaller font than the other
 * keys.
 */
package com.telvalin.mosipc5auto.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvalin.mosipc5auto.R;

public class DialerUtils {
    /**
     * Key codes stored as view tags so a shared click listener can tell buttons apart; each digit
     * maps to its own value, and the codes skip 12 to 14 before the delete key.
     */
    public static final int TAG_0 = 0;
    public static final int TAG_1 = 1;
    public static final int TAG_2 = 2;
    public static final int TAG_3 = 3;
    public static final int TAG_4 = 4;
    public static final int TAG_5 = 5;
    public static final int TAG_6 = 6;
    public static final int TAG_7 = 7;
    public static final int TAG_8 = 8;
    public static final int TAG_9 = 9;
    public static final int TAG_STAR = 10;
    public static final int TAG_SHARP = 11;
    public static final int TAG_DELETE = 15;

    /**
     * Set dialer button text
     */
    public static void setDialerTextButton(Context ctx, View v,
                                           String dialerText, String accessibilityText, int tag,
                                           OnClickListener onClickListener, OnLongClickListener onLongClickListener) {
        // The int is autoboxed to an Integer, which listeners can read back with getTag to learn
        // which key was pressed.
        v.setTag(tag);
        v.setOnClickListener(onClickListener);
        // A null long-click listener leaves any listener already on the view in place rather than
        // clearing it.
        if (onLongClickListener != null)
            v.setOnLongClickListener(onLongClickListener);

        String model = android.os.Build.MODEL;
        // Build.MODEL is compared exactly, so any other model string keeps the size from the
        // layout.
        if (model.equals("GT-I9060I") || model.equals("GT-I9100")) {
            // getLayoutParams returns null before the view has a parent layout, so this branch
            // expects the button to be inflated inside one.
            ViewGroup.LayoutParams params = v.getLayoutParams();

            // getDimension returns pixels already scaled for screen density, and the cast
            // truncates, so 52.5 becomes 52.
            params.height = (int) ctx.getResources().getDimension(R.dimen._35dp);
            params.width = (int) ctx.getResources().getDimension(R.dimen._35dp);

            // Reassigning the params applies the new size. The text size is given in pixels
            // because getDimension has already scaled the value.
            v.setLayoutParams(params);

            ((TextView) v.findViewById(R.id.dialer_digits_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources()
                    .getDimension(R.dimen.text_20sp));
        }
        ((TextView) v.findViewById(R.id.dialer_digits_tv)).setText(dialerText);
    }

    /**
     * Set 0 dialer button text
     */
    public static void setDialerZeroTextButton(Context ctx, View v,
                                               String dialerText, String accessibilityText, int tag,
                                               OnClickListener onClickListener, OnLongClickListener onLongClickListener) {
        // Same steps as the other keys, but the label lives in dialer_zero_digits_tv and the
        // reduced font comes from text_18sp.
        v.setTag(tag);
        v.setOnClickListener(onClickListener);
        if (onLongClickListener != null)
            v.setOnLongClickListener(onLongClickListener);

        String model = android.os.Build.MODEL;
        if (model.equals("GT-I9060I") || model.equals("GT-I9100")) {
            ViewGroup.LayoutParams params = v.getLayoutParams();

            params.height = (int) ctx.getResources().getDimension(R.dimen._35dp);
            params.width = (int) ctx.getResources().getDimension(R.dimen._35dp);

            v.setLayoutParams(params);

            ((TextView) v.findViewById(R.id.dialer_zero_digits_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources()
                    .getDimension(R.dimen.text_18sp));

        }
        ((TextView) v.findViewById(R.id.dialer_zero_digits_tv)).setText(dialerText);
    }

    public static void setDialerTextButton(Context ctx, View v, int id,
                                           String dialerText, String accessibilityText, int tag,
                                           OnClickListener onClickListener, OnLongClickListener onLongClickListener) {
        // findViewById returns null when no child has this id, and the delegate then throws a
        // NullPointerException on setTag.
        View view = v.findViewById(id);
        setDialerTextButton(ctx, view, dialerText, accessibilityText, tag, onClickListener, onLongClickListener);
    }

    public static void setDialerZeroTextButton(Context ctx, View v, int id,
                                               String dialerText, String accessibilityText, int tag,
                                               OnClickListener onClickListener, OnLongClickListener onLongClickListener) {
        View view = v.findViewById(id);
        setDialerZeroTextButton(ctx, view, dialerText, accessibilityText, tag, onClickListener, onLongClickListener);
    }
}
