/*
 * Data binding class for the item_call_log layout, holding final references to its fifteen views
 * so a call log row can be filled without repeated findViewById lookups. The static inflate and
 * bind factories resolve a concrete binding through ViewDataBinding using either the default
 * component or one passed in. The constructor only stores the views it receives; its subclass
 * decides which view goes into which field.
 */
package com.telvalin.mosipc5auto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.utils.CircleImageView;

public abstract class CallLogItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout callLogOptionsLayout;

  @NonNull
  public final LinearLayout callLogsInfoLayout;

  @NonNull
  public final ConstraintLayout calllogcalllayout;

  @NonNull
  public final ImageView calllogcalltypeimg;

  @NonNull
  public final TextView calllogcalltypetv;

  @NonNull
  public final CircleImageView calllogcontactimg;

  @NonNull
  public final TextView calllogcontactname;

  @NonNull
  public final TextView calllogcontactnumber;

  @NonNull
  public final ConstraintLayout calllogparentlayout;

  @NonNull
  public final TextView calllogtimestamp;

  @NonNull
  public final LinearLayout contactsoptionslayout;

  @NonNull
  public final ImageView dialpadaudiocallimg;

  @NonNull
  public final ImageView dialpadchatimg;

  @NonNull
  public final LinearLayout dialpadoptionslayout;

  @NonNull
  public final ImageView dialpadvideocallimg;

  /**
   * _localFieldCount is the number of observable fields the binding tracks; the subclass passes 0
   * because the layout has no bound expressions.
   */
  public CallLogItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout callLogOptionsLayout, LinearLayout callLogsInfoLayout,
      ConstraintLayout calllogcalllayout, ImageView calllogcalltypeimg, TextView calllogcalltypetv,
      CircleImageView calllogcontactimg, TextView calllogcontactname, TextView calllogcontactnumber,
      ConstraintLayout calllogparentlayout, TextView calllogtimestamp,
      LinearLayout contactsoptionslayout, ImageView dialpadaudiocallimg, ImageView dialpadchatimg,
      LinearLayout dialpadoptionslayout, ImageView dialpadvideocallimg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callLogOptionsLayout = callLogOptionsLayout;
    this.callLogsInfoLayout = callLogsInfoLayout;
    this.calllogcalllayout = calllogcalllayout;
    this.calllogcalltypeimg = calllogcalltypeimg;
    this.calllogcalltypetv = calllogcalltypetv;
    this.calllogcontactimg = calllogcontactimg;
    this.calllogcontactname = calllogcontactname;
    this.calllogcontactnumber = calllogcontactnumber;
    this.calllogparentlayout = calllogparentlayout;
    this.calllogtimestamp = calllogtimestamp;
    this.contactsoptionslayout = contactsoptionslayout;
    this.dialpadaudiocallimg = dialpadaudiocallimg;
    this.dialpadchatimg = dialpadchatimg;
    this.dialpadoptionslayout = dialpadoptionslayout;
    this.dialpadvideocallimg = dialpadvideocallimg;
  }

  /**
   * Inflates item_call_log into root when attachToRoot is true; otherwise root only supplies
   * layout parameters.
   */
  @NonNull
  public static CallLogItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the row is neither attached nor given parent layout parameters
   * until an adapter adds it.
   */
  @NonNull
  public static CallLogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view already inflated from item_call_log instead of inflating a new one.
   */
  public static CallLogItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the three-argument inflate but with an explicit binding component, which may be null.
   */
  @Deprecated
  @NonNull
  public static CallLogItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CallLogItemBinding>inflateInternal(inflater, R.layout.item_call_log, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static CallLogItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CallLogItemBinding>inflateInternal(inflater, R.layout.item_call_log, null, false, component);
  }

  /**
   * The result of the generic bind is cast to this type, so the view must come from item_call_log.
   */
  @Deprecated
  public static CallLogItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (CallLogItemBinding)bind(component, view, R.layout.item_call_log);
  }
}
