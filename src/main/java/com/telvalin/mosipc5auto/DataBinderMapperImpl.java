/*
 * Gives the data binding library the binding object for an inflated layout, checking that the root
 * view's tag matches before building it.
 */
package com.telvalin.mosipc5auto;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telvalin.mosipc5auto.databinding.CallLogItemBindingImpl;

/**
 * The app's layouts with data binding and their binding classes: item_call_log, whose root is
 * tagged "layout/item_call_log_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.item_call_log) {
            if ("layout/item_call_log_0".equals(view.getTag())) {
                return new CallLogItemBindingImpl(bindingComponent, view);
            }
            // The tag check keeps a view from another layout from being bound as item_call_log; a
            // mismatch fails at once.
            throw new IllegalArgumentException("The tag for item_call_log is invalid. Received: " + view.getTag());
        }
        // Null tells the caller this mapper has no binding for that layout id.
        return null;
    }
}
