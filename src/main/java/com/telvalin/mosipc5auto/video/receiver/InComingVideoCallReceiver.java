package com.telvalin.mosipc5auto.video.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ca.wrapper.CSCall;
import com.ca.wrapper.CSClient;
import com.telvalin.mosipc5auto.model.VideoCallInfoModel;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.video.ui.VideoCallActivity;
import com.telvalin.mosipc5auto.video.utils.Utils;

/**
 * Turns an incoming video call broadcast into the call screen by handing the received intent to
 * Utils.startCall.
 */
public class InComingVideoCallReceiver extends BroadcastReceiver {

    public CSCall csCall;
    public CSClient csClient;

    public InComingVideoCallReceiver() {
        csCall = new CSCall();
        csClient = new CSClient();
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        VideoCallInfoModel videoCallInfoModel = MethodHelper.getVideoCallObject(intent);
        final Intent nvideocallintent = new Intent(context, VideoCallActivity.class);
        nvideocallintent.putExtra("secondcall", false);
        nvideocallintent.putExtra("isinitiatior", false);
        nvideocallintent.putExtra("sDstMobNu", videoCallInfoModel.getsDstMobNu());
        nvideocallintent.putExtra("callactive", videoCallInfoModel.getCallActive());
        nvideocallintent.putExtra("callType", videoCallInfoModel.getCallType());
        nvideocallintent.putExtra("srcnumber", videoCallInfoModel.getSrcNumber());
        nvideocallintent.putExtra("callid", videoCallInfoModel.getCallid());
        nvideocallintent.putExtra("callstarttime", videoCallInfoModel.getCallStartTime());
        // The received intent is passed on, and startCall reads "sDstMobNu", "callid", "srcnumber"
        // and the other extras from it. false marks this as a first call, not a second one.
        Utils.startCall(context, intent, false);
    }
}
