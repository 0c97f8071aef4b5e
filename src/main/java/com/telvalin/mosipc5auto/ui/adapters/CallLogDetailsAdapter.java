/*
 * Binds one contact's call history entries to RecyclerView rows showing date and time, duration,
 * and call type with an icon. Tapping a row calls the number back using that entry's media type.
 * Audio calls and video calls without the SDK path go through makeCall, which applies a one-second
 * debounce with mLastClickTime. makeCall also sends "911" to an alert and records the last dialled
 * number unless the call returns the error code. The list given to the constructor is only read,
 * never changed here.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipMethodHelper;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

import static com.telvalin.mosipc5auto.sip.SipConstants.IS_SDK_VIDEO_ENABLED;
import static com.telvalin.mosipc5auto.utils.Constants.MEDIA_TYPE_AUDIO;

public class CallLogDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final String TAG = "CallLogDetailsAdapter";

    public Context context;
    /**
     * Replaced by the constructor's list reference, so the adapter shows exactly the caller's list
     * object.
     */
    public ArrayList<CallLogDetails> callLogs = new ArrayList<>();
    /**
     * Elapsed-realtime milliseconds of the last accepted call request; a request within 1000 ms of
     * it is dropped.
     */
    public long mLastClickTime = 0;

    public CallLogDetailsAdapter(Context context, ArrayList<CallLogDetails> callLogs) {
        this.context = context;
        this.callLogs = callLogs;
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    /**
     * A tap at 3000 ms after one accepted at 2500 ms gives a 500 ms gap and is ignored. The number
     * "911" goes to SipMethodHelper.showAlert instead of a direct call.
     */
    public void makeCall(String number, int mediaType) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        PreferenceProvider preferenceProvider = new PreferenceProvider(context);

        if (number.equalsIgnoreCase("911")) {
            SipMethodHelper.showAlert(context, preferenceProvider, number, mediaType);
        } else if (SipMethodHelper.makeCall(context, preferenceProvider, number, mediaType) == SipConstants.MAKE_CALL_ERROR_CODE) {
            return;
        }

        // Reached for "911" and for calls without the error code, so only a failed ordinary call
        // leaves the stored number unchanged.
        preferenceProvider.setStringValue("lastdialnumber", number);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_call_logs_details, parent, false);
        return new CallLogDetailsViewHolder(view, parent.getContext());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only CallLogDetailsViewHolder.
        CallLogDetailsViewHolder viewHolder = (CallLogDetailsViewHolder) holder;
        CallLogDetails callLog = callLogs.get(position);

        // Joins the record date and the call log time with a comma, both from the same timestamp.
        viewHolder.timestampText.setText(MethodHelper.getDateForRecords(callLog.getTimeStamp()) + ", "
                + MethodHelper.getTimeForCallLogs(callLog.getTimeStamp(), context));

        // The duration is shown as the stored string, with no formatting here.
        viewHolder.durationText.setText(callLog.getDuration());


        // Missed calls, type 3, get the missed colour and all others black; both branches set a
        // colour so recycled rows do not keep the previous one.
        if (callLog.getCallType() == 3) {
            viewHolder.callTypeText.setTextColor(context.getResources().getColor(R.color.missed_call_color));
        } else {
            viewHolder.callTypeText.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Type codes are 1 outgoing, 2 incoming, 3 missed, 4 rejected; any other value sets
        // neither text nor icon, so a recycled row keeps its old ones.
        switch (callLog.getCallType()) {
            case 1:
                // outgoing call
                viewHolder.callTypeText.setText(R.string.call_type_outgoing);
                if (callLog.getMediaType() == MEDIA_TYPE_AUDIO) {
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_outgoing_call);
                } else {
                    // outgoing video call
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_outgoing_call_video);
                }
                break;
            case 2:
                // incoming call
                viewHolder.callTypeText.setText(R.string.call_type_incoming);
                if (callLog.getMediaType() == MEDIA_TYPE_AUDIO) {
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_incoming_call);
                } else {
                    // incoming video call
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_incoming_call_video);
                }
                break;
            case 3:
                // missed call
                viewHolder.callTypeText.setText(R.string.call_type_missed);
                if (callLog.getMediaType() == MEDIA_TYPE_AUDIO) {
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_missed_call);
                } else {
                    // missed video call
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_missed_call_video);
                }
                break;
            case 4:
                // rejected call
                viewHolder.callTypeText.setText(R.string.call_type_rejected);
                // Resource id 0 clears the background, so a rejected call shows no icon.
                viewHolder.callTypeImage.setBackgroundResource(0);
                break;
        }

        // Recreated on each bind so the captured entry matches the row. With the SDK video path,
        // Utils.makeVideoCall is called directly and skips makeCall's debounce and 911 handling.
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callLog.getMediaType() == MEDIA_TYPE_AUDIO) {
                    makeCall(callLog.getContactNumber(), MEDIA_TYPE_AUDIO);
                } else if (IS_SDK_VIDEO_ENABLED) {
                    Utils.makeVideoCall(callLog.getContactNumber(), context);
                } else {
                    makeCall(callLog.getContactNumber(), Constants.MEDIA_TYPE_VIDEO);
                }

            }
        });
    }

    /**
     * Finds each row's views once when it is inflated, so binding only sets values.
     */
    public class CallLogDetailsViewHolder extends RecyclerView.ViewHolder {
        public ImageView callTypeImage;
        public TextView callTypeText;
        public TextView timestampText;
        public TextView durationText;
        public ConstraintLayout parentLayout;


        public CallLogDetailsViewHolder(@NonNull View itemView, Context context) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.call_log_details_item_parent_layout);
            callTypeImage = itemView.findViewById(R.id.call_log_details_call_type_iv);
            callTypeText = itemView.findViewById(R.id.call_log_details_call_type_tv);
            durationText = itemView.findViewById(R.id.call_log_details_duration_tv);
            timestampText = itemView.findViewById(R.id.call_log_details_timestamp_tv);
        }
    }
}
