/*
 * Forwards an incoming-call launch to AudioCallActivity. The call id and contact number come from
 * the intent that started or last reached this activity, and they are copied into a new launch
 * intent along with fixed markers for an incoming conference call. onCreate, onNewIntent and
 * onResume each repeat the same launch. As a result, a newly arriving intent triggers it from both
 * onNewIntent and the onResume that follows.
 */
package com.telvalin.mosipc5auto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;

import com.telvalin.mosipc5auto.R;

public class NotificationDummyActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        setContentView(R.layout.activity_empty_layout);
        Intent notificationIntent = new Intent(this, AudioCallActivity.class);

        // A missing callID arrives as -1, and a missing ContactNum becomes the text "null" after
        // the string concatenation below.
        int callId = getIntent().getIntExtra("callID", -1);
        String contactNum = getIntent().getStringExtra("ContactNum");

        notificationIntent.putExtra("ISCall", "income");
        notificationIntent.putExtra("ContactNum", contactNum + "");
        notificationIntent.putExtra("callID", callId);
        notificationIntent.putExtra("conference_call", "conference_call");
        // NEW_TASK lets the call screen be started from this plain Activity in a task of its own.
        // The MAIN action and LAUNCHER category are set on the intent as well.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(notificationIntent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Intent notificationIntent = new Intent(this, AudioCallActivity.class);

        // getIntent() still returns the first intent unless setIntent is called, so it is set
        // above: the new call's extras are read here and by the onResume that follows.
        int callId = getIntent().getIntExtra("callID", -1);
        String contactNum = getIntent().getStringExtra("ContactNum");

        notificationIntent.putExtra("ISCall", "income");
        notificationIntent.putExtra("ContactNum", contactNum + "");
        notificationIntent.putExtra("callID", callId);
        notificationIntent.putExtra("conference_call", "conference_call");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(notificationIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so each return to this
        // activity launches the call screen again.
        Intent notificationIntent = new Intent(this, AudioCallActivity.class);

        int callId = getIntent().getIntExtra("callID", -1);
        String contactNum = getIntent().getStringExtra("ContactNum");

        notificationIntent.putExtra("ISCall", "income");
        notificationIntent.putExtra("ContactNum", contactNum + "");
        notificationIntent.putExtra("callID", callId);
        notificationIntent.putExtra("conference_call", "conference_call");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(notificationIntent);
    }
}
