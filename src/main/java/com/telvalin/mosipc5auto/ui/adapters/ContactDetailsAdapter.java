/*
 * Lists the phone numbers of one contact, each with an icon chosen by number type, and acts on a
 * tap. In pick mode 1, every tap hands the number back to the hosting activity as its result and
 * finishes it. Otherwise, a number that ContactMethodHelper.isAppContact rejects is handed back
 * the same way, and an app contact opens a dialog offering an audio or video call. Calls go
 * through makeCall, which drops taps within 1000 ms of the last accepted one and routes "911" to
 * an alert. The context is cast to Activity on every tap, so it must be one.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipMethodHelper;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

public class ContactDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<ContactDetails> contactDetails = new ArrayList<>();
    /**
     * 1 selects pick mode. Any other value lets app contacts be called from the row.
     */
    public int pickMode;
    public long lastClickTime = 0;
    /**
     * Set by the row click handler before showCallOptionsDialog can run, and read by the dialog's
     * video button. makeCall builds its own provider instead.
     */
    public PreferenceProvider preferenceProvider;
    public String TAG = "ContactDetailsAdapter";

    public ContactDetailsAdapter(Context context, ArrayList<ContactDetails> contactDetails, int pickMode) {
        this.context = context;
        this.contactDetails = contactDetails;
        this.pickMode = pickMode;
    }

    @Override

    public int getItemCount() {
        return this.contactDetails.size();
    }

    /**
     * lastClickTime is stamped before dialing, so a failed call still blocks a second tap for 1000
     * ms. For example, taps at 2000 ms and 2400 ms give 400 < 1000, and the second is dropped. The
     * number is saved as "lastdialnumber" for 911 and for any status other than
     * MAKE_CALL_ERROR_CODE.
     */
    public void makeCall(String number, int mediaType) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        PreferenceProvider preferenceProvider = new PreferenceProvider(context);
        int status;
        if (number.equalsIgnoreCase("911")) {
            SipMethodHelper.showAlert(context, preferenceProvider, number, mediaType);
        } else {
            status = SipMethodHelper.makeCall(context, preferenceProvider, number, mediaType);
            if (status == SipConstants.MAKE_CALL_ERROR_CODE) {
                return;
            }
        }
        preferenceProvider.setStringValue("lastdialnumber", number);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactDetailsViewHolder viewHolder = (ContactDetailsViewHolder) holder;
        ContactDetails details = this.contactDetails.get(position);
        viewHolder.numberText.setText(details.getContactNumber());
        // The listener captures this position's details, and each bind installs a new one, so a
        // recycled row acts on the number it now shows.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceProvider = new PreferenceProvider(context);
                // Pick mode returns the number under the "PhoneNumber" extra, while the path below
                // uses the selected_number string resource as its key. The caller must read the
                // key that matches its mode.
                if (pickMode == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("PhoneNumber", details.getContactNumber());
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    // finishAfterTransition exists from API 21 and plays any return transition
                    // first. Older versions simply finish.
                    if (Build.VERSION.SDK_INT >= 21)
                        ((Activity) context).finishAfterTransition();
                    else ((Activity) context).finish();
                } else {
                    if (ContactMethodHelper.isAppContact(details.getContactNumber())) {
                        showCallOptionsDialog(details.getContactNumber());
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(context.getResources().getString(R.string.selected_number), details.getContactNumber());
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    }
                }
            }
        });
        int type = details.getContactType();
        // Types 1, 2, 3 and 5 have their own drawables. Type 7 and every other value share the
        // generic others icon.
        switch (type) {
            case 1:
                viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_home);
                break;
            case 2:
                viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_mobile);
                break;
            case 3:
                viewHolder.typeIcon.setBackgroundResource(R.drawable.other_no);
                break;
            case 5:
                viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_fax);
                break;
            case 7:
                viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_others_icon);
                break;
            default:
                viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_others_icon);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contact_details_numbers, parent, false);
        return new ContactDetailsViewHolder(view, parent.getContext());
    }

    public class ContactDetailsViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public TextView numberText;
        public ImageView typeIcon;

        public ContactDetailsViewHolder(View view, Context context) {
            super(view);
            itemLayout = view.findViewById(R.id.contacts_details_item_parent_layout);
            numberText = view.findViewById(R.id.contact_details_number_tv);
            typeIcon = view.findViewById(R.id.contact_details_type);
        }
    }

    public final void showCallOptionsDialog(String number) {
        // A plain Dialog with no title, a transparent window background so the layout's own shape
        // shows, and window animations taken from the given style. It is cancelable, so back
        // dismisses it without a call.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_call_options);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
        TextView audio, video;
        audio = dialog.findViewById(R.id.call_option_audio);
        video = dialog.findViewById(R.id.call_option_video);
        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons dismiss before calling, so the dialog closes even when makeCall's
                // guard drops the tap.
                dialog.dismiss();
                makeCall(number, Constants.MEDIA_TYPE_AUDIO);
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With SDK video enabled, the call goes through Utils.makeVideoCall, unless
                // checkAppNumber returns true for the stored sip_username and this number, in
                // which case the same-number error toast is shown instead. This path skips
                // makeCall's guard and its 911 handling. Otherwise makeCall places a video-type
                // call.
                if (SipConstants.IS_SDK_VIDEO_ENABLED) {
                    if (!MethodHelper.checkAppNumber(preferenceProvider.getStringValue("sip_username"), number)) {
                        Utils.makeVideoCall(number, context);
                    } else {
                        Toast.makeText(context, context.getString(R.string.call_not_allowed_same_number_error), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    makeCall(number, Constants.MEDIA_TYPE_VIDEO);
                }

            }
        });

        dialog.show();
    }


}
