/*
 * Keeps a list of the running SIP calls, other than call id 5, in step with the SIP layer.
 * loadCalls refills conferenceCalls from SipManager on create and on every call state broadcast,
 * and it closes the screen once nothing is left. The split button opens a dialog whose
 * ShowCallListAdapter is handed this activity and a copy of the calls. updateCallInfo, the
 * ConferenceSplitInterface method, receives the picked call, holds the rest, makes it SipManager's
 * current call and opens AudioCallActivity. The end button asks SipService to hang up each listed
 * call, and the static Constants.IS_DIALOG_OPEN flag keeps a second split dialog from opening.
 */
package com.telvalin.mosipc5auto.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.interfaces.ConferenceSplitInterface;
import com.telvalin.mosipc5auto.model.CallInfo;
import com.telvalin.mosipc5auto.sip.SipManager;
import com.telvalin.mosipc5auto.ui.adapters.ConferenceAdapter;
import com.telvalin.mosipc5auto.ui.adapters.ShowCallListAdapter;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.SipHelper;

import net.gotev.sipservice.SipService;

import java.util.ArrayList;

/**
 * The merged SIP calls, one row each. Split picks one call from a dialog: it stays active, the
 * others are held, and the audio call screen shows it. End all hangs up every call.
 */
public class ConferenceCallActivity extends AppCompatActivity implements ConferenceSplitInterface, View.OnClickListener {

    // Call picked in the split dialog; -1 before any pick
    public static int splitDialogSelectedCallID = -1;

    public RecyclerView conferenceList;
    public ConferenceAdapter conferenceAdapter;
    /**
     * Shared by reference with conferenceAdapter, so loadCalls clears and refills this same list
     * instead of assigning a new one; a new list would leave the adapter showing its old rows.
     */
    public ArrayList<CallInfo> conferenceCalls = new ArrayList<>();
    public Dialog splitDialog;

    /**
     * Registered with LocalBroadcastManager for SipService.ACTION_CALL_STATE in onCreate and
     * unregistered in onDestroy; any state change rebuilds the list and may close the screen.
     */
    public BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCalls();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_call);
        conferenceList = findViewById(R.id.conference_recycler_view);
        conferenceList.setLayoutManager(new LinearLayoutManager(this));
        conferenceAdapter = new ConferenceAdapter(this, conferenceCalls);
        conferenceList.setAdapter(conferenceAdapter);
        findViewById(R.id.conference_split_btn).setOnClickListener(this);
        findViewById(R.id.conference_end_btn).setOnClickListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(callStateReceiver, new IntentFilter(SipService.ACTION_CALL_STATE));
        // The first load runs after the receiver is registered; with no calls it finishes the
        // activity straight from onCreate, and onDestroy still unregisters the receiver.
        loadCalls();
    }

    /**
     * Lists the running SIP calls (not the SDK video call, id 5); none left closes the screen.
     */
    public void loadCalls() {
        conferenceCalls.clear();
        for (CallInfo info : SipManager.getCallListInfo()) {
            if (info.getCallId() != 5) {
                conferenceCalls.add(info);
            }
        }
        conferenceAdapter.notifyDataSetChanged();
        if (conferenceCalls.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.conference_split_btn) {
            showSplitDialog();
        } else if (v.getId() == R.id.conference_end_btn) {
            for (CallInfo info : conferenceCalls) {
                SipService.hangUpCall(info.getCallId());
            }
        }
    }

    public void showSplitDialog() {
        // Returns without opening anything while the static flag says a dialog is showing; this
        // dialog's dismiss listener clears it again.
        if (Constants.IS_DIALOG_OPEN) {
            return;
        }
        splitDialog = new Dialog(this);
        splitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        splitDialog.setContentView(R.layout.dialog_show_call_list);
        RecyclerView callList = splitDialog.findViewById(R.id.show_call_list_recycler_view);
        callList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets a copy, so a loadCalls refresh while the dialog is open changes the
        // conference rows but not the dialog's.
        callList.setAdapter(new ShowCallListAdapter(this, new ArrayList<>(conferenceCalls), splitDialog));
        splitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Constants.IS_DIALOG_OPEN = false;
            }
        });
        Constants.IS_DIALOG_OPEN = true;
        splitDialog.show();
    }

    /**
     * The picked call (already taken off hold by the dialog) is split out: every other call is
     * held and the audio call screen shows the picked one.
     */
    @Override
    public void updateCallInfo(CallInfo callInfo) {
        for (CallInfo info : conferenceCalls) {
            // Calls are compared by id, so the picked call is left alone even when it is a
            // different CallInfo object; calls already on hold are skipped so no second hold
            // request is sent.
            if (info.getCallId() != callInfo.getCallId() && !info.isCallOnHold()) {
                SipHelper.getInstance(this).holdCall(this, info.getCallId(), true);
            }
        }
        // The current call is set before AudioCallActivity starts, and this screen finishes
        // afterwards so back does not return to the conference list.
        SipManager.setCurrentCallInfo(callInfo);
        Intent callIntent = new Intent(this, AudioCallActivity.class);
        callIntent.putExtra("ISCall", "outgoing");
        callIntent.putExtra("ContactNum", callInfo.getCallContactNumber());
        callIntent.putExtra("callID", callInfo.getCallId());
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callStateReceiver);
        super.onDestroy();
    }
}
