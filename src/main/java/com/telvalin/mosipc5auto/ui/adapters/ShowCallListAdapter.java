/*
 * Lists calls inside a selection dialog, where tapping a row picks that call. The tap stores the
 * call id in ConferenceCallActivity.splitDialogSelectedCallID and calls sipHelper.holdCall for
 * that call with false. It then passes the CallInfo to the hosting context through
 * ConferenceSplitInterface, dismisses the dialog and clears Constants.IS_DIALOG_OPEN. The context
 * must implement ConferenceSplitInterface, or the constructor's cast throws ClassCastException.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.interfaces.ConferenceSplitInterface;
import com.telvalin.mosipc5auto.model.CallInfo;
import com.telvalin.mosipc5auto.sip.SipManager;
import com.telvalin.mosipc5auto.ui.ConferenceCallActivity;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.SipHelper;

import java.util.ArrayList;

public class ShowCallListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public Context context;
    public ArrayList<CallInfo> callInfos = new ArrayList<>();
    public Dialog splitDialog;
    public ConferenceSplitInterface splitListener;
    public SipHelper sipHelper;

    public ShowCallListAdapter(Context context, ArrayList<CallInfo> callList,Dialog dialog) {
        this.context = context;
        // The caller's list is used directly, so the row count follows that list.
        this.callInfos = callList;
        this.splitDialog = dialog;
        this.splitListener = (ConferenceSplitInterface) this.context;
        this.sipHelper = SipHelper.getInstance(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_call_list_layout, parent, false);
        return new CallItemViewHolder(v, parent.getContext());
    }

    @Override
    public int getItemCount() {
        return callInfos.size();
    }

    public class CallItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView numberView,nameView;
        public CallItemViewHolder(View itemView, Context context) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.show_call_list_layout);
            numberView = itemView.findViewById(R.id.call_list_info_number_tv);
            nameView = itemView.findViewById(R.id.call_list_info_name_tv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CallItemViewHolder viewHolder = (CallItemViewHolder) holder;
        CallInfo callInfo = callInfos.get(position);
        viewHolder.nameView.setSelected(true);
        viewHolder.numberView.setSelected(true);
        viewHolder.numberView.setText(callInfo.getCallContactNumber());
        // An empty contact name means no saved contact, so the row shows "UnKnown" beside the
        // number.
        String contName = ContactMethodHelper.getContactName(callInfo.getCallContactNumber(),context);
        if(contName.equals("")){
            viewHolder.nameView.setText("UnKnown");
        }else {
            viewHolder.nameView.setText(contName);
        }
        // The CallInfo travels with the view as its tag, so a tap reads the call bound to this
        // holder at tap time, even after the holder is rebound.
        viewHolder.numberView.setTag(callInfo);
       viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               CallInfo info = (CallInfo) viewHolder.numberView.getTag();
               SipManager.getCallInfoFromCallList(info.getCallId()).getCallContactNumber();
               ConferenceCallActivity.splitDialogSelectedCallID = info.getCallId();
               // false is passed as the hold flag for the chosen call, and the call is then
               // reported to the host through updateCallInfo.
               sipHelper.holdCall(context,info.getCallId(),false);
               splitListener.updateCallInfo(info);
               // dismiss dialog
               try {
                   // The field and the global flag are cleared only when the dialog was showing.
                   // Later taps through this adapter find splitDialog null and skip the dismissal.
                   if (splitDialog != null && splitDialog.isShowing()) {
                       splitDialog.dismiss();
                       splitDialog = null;
                       Constants.IS_DIALOG_OPEN = false;
                   }
               } catch (Exception exc) {
                   exc.printStackTrace();
               }
           }
       });
    }
}
