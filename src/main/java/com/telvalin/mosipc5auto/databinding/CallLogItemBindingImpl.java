/*
 * Concrete binding for item_call_log: a static table maps view ids to slots of the array that
 * mapBindings fills from the inflated view tree, and the constructor hands each slot to the
 * matching field. The layout has no variables or expressions, so the dirty-flag methods only track
 * whether a rebind is pending, and executeBindings just clears that flag.
 */
package com.telvalin.mosipc5auto.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.utils.CircleImageView;

public class CallLogItemBindingImpl extends CallLogItemBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.calllogcontactimg, 1);
        sViewsWithIds.put(R.id.call_logs_info_layout, 2);
        sViewsWithIds.put(R.id.calllogcontactname, 3);
        sViewsWithIds.put(R.id.calllogcontactnumber, 4);
        sViewsWithIds.put(R.id.calllogcalltypeimg, 5);
        sViewsWithIds.put(R.id.calllogcalltypetv, 6);
        sViewsWithIds.put(R.id.dialpadoptionslayout, 7);
        sViewsWithIds.put(R.id.contactsoptionslayout, 8);
        sViewsWithIds.put(R.id.dialpadchatimg, 9);
        sViewsWithIds.put(R.id.dialpadvideocallimg, 10);
        sViewsWithIds.put(R.id.dialpadaudiocallimg, 11);
        sViewsWithIds.put(R.id.call_log_options_layout, 12);
        sViewsWithIds.put(R.id.calllogtimestamp, 13);
        sViewsWithIds.put(R.id.calllogcalllayout, 14);
    }

    public CallLogItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 slots cover the root plus the fourteen views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    public CallLogItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[12]
            , (LinearLayout) bindings[2]
            , (ConstraintLayout) bindings[14]
            , (ImageView) bindings[5]
            , (TextView) bindings[6]
            , (CircleImageView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[13]
            , (LinearLayout) bindings[8]
            , (ImageView) bindings[11]
            , (ImageView) bindings[9]
            , (LinearLayout) bindings[7]
            , (ImageView) bindings[10]
            );
        // Clears the tag the layout gave the root view now that mapBindings has read it;
        // setRootTag then links the root to this binding.
        this.calllogparentlayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Marks the binding dirty and schedules a rebind; locking on this keeps the flag consistent
     * with hasPendingBindings and executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any variable id and stores nothing, since the layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with all bits set; the constructor's invalidateAll lowers it to 0x1 and
     * executeBindings resets it to 0.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
