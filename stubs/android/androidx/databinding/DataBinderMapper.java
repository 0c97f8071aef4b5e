/*
 * Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which
 * the registry does not serve. Only the members the app's checked-in binding classes call.
 */
package androidx.databinding;

import android.view.View;

/**
 * Maps a layout id to the binding of that layout; the app's DataBinderMapperImpl (what the
 * data-binding compiler generates) implements it.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
