// Stand-in for Play Services' legacy Places AutocompletePrediction (not served).
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

/**
 * Stand-in for Play Services' legacy Places AutocompletePrediction (not served): one suggested
 * place as a primary text (the first line of the address) and a secondary text (the rest). A
 * given style is applied to the whole text.
 */
public class AutocompletePrediction implements Freezable<AutocompletePrediction> {

    private final String primaryText;
    private final String secondaryText;

    public AutocompletePrediction(String primaryText, String secondaryText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public CharSequence getFullText(CharacterStyle style) {
        return styled(secondaryText.length() > 0 ? primaryText + ", " + secondaryText : primaryText, style);
    }

    public CharSequence getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style);
    }

    public CharSequence getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, style);
    }

    private static CharSequence styled(String text, CharacterStyle style) {
        if (style == null) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(CharacterStyle.wrap(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public AutocompletePrediction freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
