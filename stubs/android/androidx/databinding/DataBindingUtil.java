/*
 * Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which
 * the registry does not serve. Only the members the app's checked-in binding classes call.
 */
package androidx.databinding;

import android.view.View;

/**
 * Finds the binding of an inflated layout through the app's generated mapper,
 * &lt;application package&gt;.DataBinderMapperImpl.
 */
public class DataBindingUtil {
    private static DataBindingComponent sDefaultComponent = null;

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    static ViewDataBinding bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        try {
            String mapperName = root.getContext().getPackageName() + ".DataBinderMapperImpl";
            DataBinderMapper mapper = (DataBinderMapper) Class.forName(mapperName).newInstance();
            return mapper.getDataBinder(bindingComponent, root, layoutId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no data binding mapper for " + root.getContext().getPackageName(), e);
        }
    }
}
