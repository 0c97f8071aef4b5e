/*
 * Data-binding adapters that map three boolean layout attributes onto a view: one sets its
 * selected state, and two set its visibility.
 */
package com.telvalin.mosipc5auto.utils;

import android.view.View;

import androidx.databinding.BindingAdapter;

public class CustomBindingUtil {
    @BindingAdapter("customSelection")
    public static void setISelection(View view, boolean isSelected) {
        view.setSelected(isSelected);
    }

    /**
     * False gives INVISIBLE, which keeps the view's space in the layout, while customVisibility
     * uses GONE, which frees it.
     */
    @BindingAdapter("customInVisible")
    public static void setInVisibility(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @BindingAdapter("customVisibility")
    public static void setVisibility(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
