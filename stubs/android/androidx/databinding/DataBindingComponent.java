/*
 * Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which
 * the registry does not serve. Only the members the app's checked-in binding classes call.
 */
package androidx.databinding;

/**
 * The component handed to bindings; this app declares no binding adapters that need one.
 */
public interface DataBindingComponent {
}
