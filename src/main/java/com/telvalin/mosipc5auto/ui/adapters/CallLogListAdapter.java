/*
 * Binds paged call-log rows to a list and turns taps into calls or a details screen. The paging
 * base class compares each new page with DIFF_CALLBACK, onCreateViewHolder inflates the row
 * binding, and bindView fills in the name, number, count, date and direction icon, then wires up
 * the click handlers. makeCall and the row's details click share lastClickTime, so a tap on either
 * within 1000 ms of an accepted tap on the other is dropped. A 911 attempt, or a call that does
 * not return the error code, stores the number under the "lastdialnumber" preference.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.databinding.CallLogItemBinding;
import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.model.CallLogItem;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipMethodHelper;
import com.telvalin.mosipc5auto.ui.NativeCallLogsDetailsActivity;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

public class CallLogListAdapter extends PagedListAdapter<CallLogItem, RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<CallLogDetails> details = new ArrayList<>();
    /**
     * Elapsed-realtime milliseconds of the last accepted tap. elapsedRealtime ignores wall-clock
     * changes, so a clock change cannot stretch or skip the 1000 ms window.
     */
    public long lastClickTime = 0;

    /**
     * Rows count as the same item when their ids match, so a reloaded page keeps each row in place
     * and rebinds it only when CallLogItem.equals reports changed content.
     */
    public static DiffUtil.ItemCallback<CallLogItem> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<CallLogItem>() {

                @Override
                public boolean areItemsTheSame(@NonNull CallLogItem oldItem, @NonNull CallLogItem newItem) {
                    return oldItem.getId() == newItem.getId();
                }

                @Override
                public boolean areContentsTheSame(@NonNull CallLogItem oldItem, @NonNull CallLogItem newItem) {
                    return oldItem.equals(newItem);
                }
            };

    public CallLogListAdapter(Context context) {
        super(DIFF_CALLBACK);
        this.context = context;
    }

    /**
     * lastClickTime is stamped before dialing, so even a failed call blocks the next tap for a
     * second. For example, an accepted tap at 5000 ms and another at 5600 ms give 600 < 1000, and
     * the second one returns early. "911", matched ignoring case, goes to showAlert instead of
     * being dialed directly.
     */
    public void makeCall(String number, int mediaType) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        PreferenceProvider preferenceProvider = new PreferenceProvider(context);
        int status;
        if (number.equalsIgnoreCase("911")) {
            SipMethodHelper.showAlert(context,preferenceProvider,number,mediaType);
        } else {
            status = SipMethodHelper.makeCall(context, preferenceProvider, number,mediaType);
            if (status == SipConstants.MAKE_CALL_ERROR_CODE) {
                return;
            }
        }
        preferenceProvider.setStringValue("lastdialnumber", number);
    }

    /**
     * The cast holds because onCreateViewHolder builds only CallLogItemViewHolder, whatever the
     * viewType.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CallLogItemViewHolder) holder).bindView(getItem(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent's context so it takes the parent's theme, and not
        // attached, because RecyclerView adds the view itself.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        CallLogItemBinding binding = CallLogItemBinding.inflate(layoutInflater, parent, false);
        return new CallLogListAdapter.CallLogItemViewHolder(binding);
    }

    public class CallLogItemViewHolder extends RecyclerView.ViewHolder {

        public CallLogItemBinding binding;
        public ArrayList<CallLogItem> items = new ArrayList<CallLogItem>();

        public final String TAG = "CallLogAdapter";

        public CallLogItemViewHolder(CallLogItemBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }


        /**
         * Each bind sets every listener again, which replaces those of the item the recycled
         * holder showed before. The listeners capture data, so a tap acts on the item now shown.
         */
        public void bindView(CallLogItem data) {
            // For a count of 3 this suffix renders " (3)" in the font colour. It goes through
            // Html.fromHtml together with the name or number, which are escaped so that they show
            // as plain text.
            String grayText = "<font color=#1153AF> (" + data.getCount() + ")</font>";
            // Selecting the text views lets a marquee ellipsize, if the layout sets one, scroll
            // long names and numbers.
            binding.calllogcontactname.setSelected(true);
            binding.calllogcontactnumber.setSelected(true);
            binding.calllogtimestamp.setText(MethodHelper.getDateForCallLogs(data.getCallDate(), context));
            // A null or empty name makes the number the title and puts the unknown label on the
            // number line. A non-empty name becomes the title, with the number below it.
            if (data.getContactName() == null || data.getContactName().length() <= 0) {
                binding.calllogcontactname.setText(Html.fromHtml(TextUtils.htmlEncode(data.getContactNumber()) + grayText));
                binding.calllogcontactnumber.setText(R.string.unknown);
            } else {
                binding.calllogcontactnumber.setText(data.getContactNumber());
                binding.calllogcontactname.setText(Html.fromHtml(TextUtils.htmlEncode(data.getContactName()) + grayText));
            }
            // 1 shows outgoing, 2 incoming and 3 missed, each with an audio or video icon by media
            // type. 4 shows its label and no icon. Other values change neither view.
            switch (data.getDirection()) {
                case 1:
                    binding.calllogcalltypetv.setText(R.string.call_type_outgoing);
                    if (data.getMediaType() == Constants.MEDIA_TYPE_AUDIO) {
                        binding.calllogcalltypeimg.setBackgroundResource(R.drawable.ic_outgoing_call);
                    } else {
                        binding.calllogcalltypeimg.setBackgroundResource(R.drawable.ic_outgoing_call_video);
                    }
                    break;
                case 2:
                    binding.calllogcalltypetv.setText(R.string.call_type_incoming);
                    if (data.getMediaType() == Constants.MEDIA_TYPE_AUDIO) {
                        binding.calllogcalltypeimg.setBackgroundResource(R.drawable.ic_incoming_call);
                    } else {
                        binding.calllogcalltypeimg.setBackgroundResource(R.drawable.ic_incoming_call_video);
                    }
                    break;
                case 3:
                    binding.calllogcalltypetv.setText(R.string.call_type_missed);
                    if (data.getMediaType() == Constants.MEDIA_TYPE_AUDIO) {
                        binding.calllogcalltypeimg.setBackgroundResource(R.drawable.ic_missed_call);
                    } else {
                        binding.calllogcalltypeimg.setBackgroundResource(R.drawable.ic_missed_call_video);
                    }
                    break;
                case 4:
                    binding.calllogcalltypetv.setText(R.string.call_type_rejected);
                    // Resource id 0 clears any icon a recycled holder still shows from an earlier
                    // row.
                    binding.calllogcalltypeimg.setBackgroundResource(0);
                    break;
            }
            // Opens the details screen for this name and number. FLAG_ACTIVITY_NEW_TASK is needed
            // when context is not an Activity, and the constructor accepts any Context.
            binding.calllogcalllayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    Intent i = new Intent(context, NativeCallLogsDetailsActivity.class);
                    i.putExtra(Constants.INTENT_CONTACT_DETAILS_NAME, data.getContactName());
                    i.putExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER, data.getContactNumber());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });

            // Audio rows redial through makeCall. Video rows go to Utils.makeVideoCall when
            // IS_SDK_VIDEO_ENABLED is set, and to makeCall with the video media type otherwise.
            // The Utils path skips makeCall's 1000 ms guard and its 911 handling.
            binding.calllogparentlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getMediaType() == Constants.MEDIA_TYPE_AUDIO) {
                        makeCall(data.getContactNumber(), Constants.MEDIA_TYPE_AUDIO);
                    } else {
                        if (SipConstants.IS_SDK_VIDEO_ENABLED) {
                            Utils.makeVideoCall(data.getContactNumber(), itemView.getContext());
                        } else {
                            makeCall(data.getContactNumber(), Constants.MEDIA_TYPE_VIDEO);
                        }
                    }
                }
            });

            // Returning false leaves the long press unconsumed, so this listener takes no action
            // on it.
            binding.calllogparentlayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
    }

    /**
     * Loads the slide_up animation from resources and plays it once on the given view.
     */
    public void setFadeAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        view.startAnimation(anim);
    }
}
