/*
 * Lists the call-log entries of one contact, each with a timestamp, a call type label and colour,
 * and an icon for the direction and media type. Tapping an entry calls the number again, using
 * audio or video to match the entry. makeCall ignores taps that come less than a second after the
 * last one and sends "911" to an alert instead of dialing. Other numbers are dialed through
 * SipMethodHelper, and the number is saved as the last dialed unless the call returns the error
 * code.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.CallLogItem;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipMethodHelper;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

public class NativeCallLogDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final String TAG = "CallLogDetailsAdapter";
    public Context context;
    /**
     * Replaced by the constructor's list, which is kept by reference.
     */
    public ArrayList<CallLogItem> callLogs = new ArrayList<>();

    public NativeCallLogDetailsAdapter(Context context, ArrayList<CallLogItem> callLogs) {
        this.context = context;
        this.callLogs = callLogs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_nativecall_logs_details, parent, false);
        RecyclerView.ViewHolder viewHolder = new CallLogDetailsViewHolder(viewItem, parent.getContext());
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CallLogDetailsViewHolder viewHolder = (CallLogDetailsViewHolder) holder;
        final CallLogItem item = callLogs.get(position);
        // The date comes from the call date and the time of day from the timestamp, joined as
        // "date, time".
        viewHolder.timestampText.setText(MethodHelper.getDateForRecords(item.getCallDate()) + ", " + MethodHelper.getTimeForCallLogs(item.getTimeStamp(), context));
        // direction 3 is a missed call
        if (item.getDirection() == 3) {
            // The colour is set on every bind so that a recycled row does not keep the missed-call
            // colour.
            viewHolder.callTypeText.setTextColor(context.getResources().getColor(R.color.missed_call_color));
        } else {
            viewHolder.callTypeText.setTextColor(context.getResources().getColor(R.color.black));
        }
        // directions: 1 outgoing, 2 incoming, 3 missed, 4 rejected
        switch (item.getDirection()) {
            case 2:
                viewHolder.callTypeText.setText(R.string.call_type_incoming);

                // Any media type other than audio gets the video icon.
                if (item.getMediaType() == Constants.MEDIA_TYPE_AUDIO) {
                    viewHolder.callTypeIcon.setBackgroundResource(R.drawable.ic_incoming_call);
                } else {
                    viewHolder.callTypeIcon.setBackgroundResource(R.drawable.ic_incoming_call_video);
                }
                break;
            case 1:
                viewHolder.callTypeText.setText(R.string.call_type_outgoing);
                if (item.getMediaType() == Constants.MEDIA_TYPE_AUDIO) {
                    viewHolder.callTypeIcon.setBackgroundResource(R.drawable.ic_outgoing_call);
                } else {
                    viewHolder.callTypeIcon.setBackgroundResource(R.drawable.ic_outgoing_call_video);
                }
                break;
            case 3:
                viewHolder.callTypeText.setText(R.string.call_type_missed);
                if (item.getMediaType() == Constants.MEDIA_TYPE_AUDIO)   {
                    viewHolder.callTypeIcon.setBackgroundResource(R.drawable.ic_missed_call);
                } else {
                    viewHolder.callTypeIcon.setBackgroundResource(R.drawable.ic_missed_call_video);
                }
                break;
            // Rejected calls show no icon. Direction values outside 1 to 4 change neither the text
            // nor the icon.
            case 4:
                viewHolder.callTypeText.setText(R.string.call_type_rejected);
                viewHolder.callTypeIcon.setBackgroundResource(0);
                break;
        }
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video setting is read at the moment of the click; the SDK video path skips
                // makeCall, so it has no tap throttle and does not save the last dialed number.
                if (item.getMediaType() == Constants.MEDIA_TYPE_AUDIO) {
                    makeCall(item.getContactNumber(), Constants.MEDIA_TYPE_AUDIO);
                } else {
                    if (SipConstants.IS_SDK_VIDEO_ENABLED) {
                        Utils.makeVideoCall(item.getContactNumber(), context);
                    } else {
                        makeCall(item.getContactNumber(), Constants.MEDIA_TYPE_VIDEO);
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    /**
     * Elapsed-realtime milliseconds of the last accepted call, kept per adapter instance; starting
     * at 0 lets the first tap through once the device has been up for more than a second.
     */
    public long lastCallTime = 0;

    public void makeCall(String number, int mediaType) {
         /*
         * Handle rapid call clicks
         */
        if ((SystemClock.elapsedRealtime() - lastCallTime) < 1000L) {
            return;
        }
        // The time is recorded before dialing, so even a call that fails blocks another tap for
        // one second.
        lastCallTime = SystemClock.elapsedRealtime();

        PreferenceProvider preferenceProvider = new PreferenceProvider(context);
        int status;

        // "911" shows an alert instead of dialing directly, and it still reaches the save of the
        // last dialed number below.
        if (number.equalsIgnoreCase("911")) {
            SipMethodHelper.showAlert(context, preferenceProvider, number, mediaType);
        } else {
            status = SipMethodHelper.makeCall(context, preferenceProvider, number, mediaType);
            // When the call returns the error code, the method returns early and the last dialed
            // number keeps its old value.
            if (status == SipConstants.MAKE_CALL_ERROR_CODE) {
                return;
            }
        }

        preferenceProvider.setStringValue("lastdialnumber", number);
    }

    public class CallLogDetailsViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout parentLayout;
        public ImageView callTypeIcon;
        public TextView callTypeText;
        public TextView durationText;
        public TextView timestampText;

        /**
         * Looks up the row's views once; durationText is found here, but onBindViewHolder never
         * sets it.
         */
        public CallLogDetailsViewHolder(View itemView, Context context) {
            super(itemView);
            parentLayout = (ConstraintLayout) itemView.findViewById(R.id.call_log_details_item_parent_layout);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.call_log_details_call_type_iv);
            callTypeText = (TextView) itemView.findViewById(R.id.call_log_details_call_type_tv);
            durationText = (TextView) itemView.findViewById(R.id.call_log_details_duration_tv);
            timestampText = (TextView) itemView.findViewById(R.id.call_log_details_timestamp_tv);
        }
    }
}
