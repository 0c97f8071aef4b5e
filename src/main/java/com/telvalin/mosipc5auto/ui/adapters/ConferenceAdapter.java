/*
 * Shows one row per call leg of a conference: the contact name and photo looked up by number,
 * colours and a status chosen from the leg's state, and a live call timer for confirmed legs.
 * onBindViewHolder reads a CallInfo by position from the list the caller passed in.
 * ConferenceViewHolder caches the row's views plus the runnable that currently drives its timer.
 * The timer runs on the timer view's message queue, and each rebind replaces that runnable, so
 * only the leg most recently bound to a holder updates its text.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.CallInfo;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.video.utils.Utils;

import net.gotev.sipservice.SipService;

import java.util.ArrayList;

public class ConferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public ArrayList<CallInfo> callInfos = new ArrayList<>();

    public ConferenceAdapter(Context context, ArrayList<CallInfo> callInfos) {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so the rows follow its contents once
        // the caller notifies the adapter.
        this.callInfos = callInfos;
    }

    @Override
    public int getItemCount() {
        return this.callInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConferenceViewHolder viewHolder = (ConferenceViewHolder) holder;
        CallInfo info = this.callInfos.get(position);

        viewHolder.nameText.setSelected(true);
        viewHolder.numberText.setSelected(Boolean.TRUE);
        viewHolder.statusText.setSelected(Boolean.TRUE);

        viewHolder.numberText.setText(info.getCallContactNumber());
        // Both lookups run on every bind. A missing photo falls back to an avatar picked by the
        // row position, and an empty name shows "UnKnown".
        String name = ContactMethodHelper.getContactName(info.getCallContactNumber(), context);
        Bitmap bitmap = ContactMethodHelper.getContactImage(context, info.getCallContactNumber());

        if (bitmap != null)
            viewHolder.iconImage.setImageBitmap(bitmap);
        else viewHolder.iconImage.setImageResource(Utils.getContactAvathar(position));

        if (name.equals(""))
            viewHolder.nameText.setText("UnKnown");
        else {
            viewHolder.nameText.setText(name);
        }
        final long startTime;
        // The timer of the leg this holder showed before stops at its next tick.
        viewHolder.timerUpdater = null;

        // The checks run in order, so a leg that is both network-switched and on hold shows
        // "Reconnecting..". Only a confirmed leg in neither state shows the timer.
        if (info.isNetworkSwitched()) {
            viewHolder.detailsView.setBackgroundResource(R.color.conference_screen_incall);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.call_status_color));
            viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.call_status_color));
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.call_status_color));
            viewHolder.timerText.setVisibility(View.GONE);
            viewHolder.statusText.setText("Reconnecting..");
        } else if (info.isCallOnHold()) {
            viewHolder.detailsView.setBackgroundResource(R.color.conference_screen_onhold);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.statusText.setText("In Hold");
            viewHolder.timerText.setVisibility(View.GONE);

        } else {
            viewHolder.detailsView.setBackgroundResource(R.color.conference_screen_incall);
            if (info.getCallState() == SipService.CALL_STATE_CONFIRMED) {
                viewHolder.statusText.setText("In Call");
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.call_status_color));
                viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.call_status_color));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.call_status_color));
                viewHolder.timerText.setTextColor(context.getResources().getColor(R.color.call_status_color));
                viewHolder.timerText.setVisibility(View.VISIBLE);
                // startTime is final so the runnable can capture it. It is treated as milliseconds
                // on the System.currentTimeMillis clock.
                startTime = info.getCallStartTime();
                // Posted on the timer view: each tick reschedules itself 1000 ms later while the
                // row is attached, waits while it is detached (so leaving the screen ends it), and
                // ends once the holder is bound again.
                viewHolder.timerUpdater = new Runnable() {
                    @Override
                    public void run() {
                        // Identity check: a rebind replaces or clears timerUpdater, so an older
                        // instance finds a different value and does not post itself again.
                        if (viewHolder.timerUpdater != this) return;
                        final long currentTime = System.currentTimeMillis();
                        // Integer division drops the fraction. A start at 10,000 ms and a tick at
                        // 75,900 ms give 65,900 / 1000 = 65 seconds for convertSecondsToHMmSs.
                        final long timeDiff = (currentTime - startTime) / 1000;
                        viewHolder.timerText.setText(MethodHelper.convertSecondsToHMmSs(timeDiff));
                        viewHolder.timerText.postDelayed(this, 1000);
                    }
                };
                // The first tick runs as soon as the queue reaches it, so the time appears without
                // waiting a full second.
                viewHolder.timerText.post(viewHolder.timerUpdater);
            } else {
                viewHolder.statusText.setText("");
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.call_status_color));
                viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.call_status_color));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.call_status_color));
                viewHolder.timerText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conference_screen_details_layout, parent, false);
        return new ConferenceViewHolder(view, parent.getContext());
    }

    /**
     * Looks up the row's views once per inflation, so binds do not repeat findViewById.
     */
    public class ConferenceViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout detailsView;
        public TextView timerText;
        public TextView nameText;
        public TextView numberText;
        public TextView statusText;
        public ImageView iconImage;
        // The running call timer of the bound leg, if any
        public Runnable timerUpdater;

        public ConferenceViewHolder(View view, Context context) {
            super(view);
            detailsView = view.findViewById(R.id.conference_adapter_details_view);
            timerText = view.findViewById(R.id.conference_adapter_screen_timer);
            nameText = view.findViewById(R.id.conference_adapter_name_tv);
            numberText = view.findViewById(R.id.conference_adapter_number_tv);
            statusText = view.findViewById(R.id.conference_adapter_status_tv);
            iconImage = view.findViewById(R.id.conference_adapter_icon_img);
        }
    }

}
