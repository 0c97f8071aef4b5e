/*
 * Shows the call history of one number and the actions available on it. onCreate reads the name
 * and number from the launching intent, fills the header and avatar from the device contacts, and
 * binds the number's call log rows from DBHandler through setupAdapter. While the activity lives,
 * a broadcast on the package-scoped call-log action runs setupAdapter again. The call buttons go
 * through the current adapter or the video utilities, chat opens ChatAdvancedActivity, and an
 * unknown number gets an add-contact row whose result refreshes the header. Collapsing the app bar
 * shrinks the avatar and shows the toolbar title once the bar is fully collapsed.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.CallLogItem;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.ui.adapters.NativeCallLogDetailsAdapter;
import com.telvalin.mosipc5auto.utils.CircleImageView;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.MyExceptionHandler;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

public class NativeCallLogsDetailsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView nameView, numberView, toolbarTitle;
    RelativeLayout audioCallLayout, videoCallLayout, chatLayout,addContactLayout;
    CircleImageView avatarView;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    LinearLayoutManager layoutManager;
    NativeCallLogDetailsAdapter adapter;
    /**
     * setupAdapter replaces this on each reload with the list the database returns for
     * contactNumber.
     */
    private ArrayList<CallLogItem> callLogs = new ArrayList<>();
    private String contactName="",contactNumber="";
    private Context context;
    private String logTag = "NAtiveCallLogsDetailsActivity";
    private int nameOffsetX, requestCode;
    LinearLayout optionsLayout;
    View dividerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nativecall_logs_details);

        // Replaces the process-wide default uncaught-exception handler with one built from this
        // activity and its class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, NativeCallLogsDetailsActivity.class));

        appBarLayout = (AppBarLayout) findViewById(R.id.call_logs_appBarLayout);
        toolbarTitle = (TextView) findViewById(R.id.call_logs_toolbar_title);
        nameView = (TextView) findViewById(R.id.call_logs_details_name_tv);
        numberView = (TextView) findViewById(R.id.calllogs_details_number_tv);
        recyclerView = (RecyclerView) findViewById(R.id.call_logs_details_recycler_view);
        audioCallLayout = (RelativeLayout) findViewById(R.id.call_log_details_audio_call_layout);
        videoCallLayout = (RelativeLayout) findViewById(R.id.call_log_details_video_call_layout);
        chatLayout = (RelativeLayout) findViewById(R.id.call_log_details_chat_layout);
        avatarView = (CircleImageView) findViewById(R.id.call_logs_contact_details_avathar);
        toolbar = (Toolbar) findViewById(R.id.call_logs_toolbar);
        addContactLayout = (RelativeLayout) findViewById(R.id.add_contact_layout);
        optionsLayout = (LinearLayout) findViewById(R.id.call_logs_options_layout);
        dividerView = findViewById(R.id.call_logs_divider_view_two);

        setSupportActionBar(toolbar);

        // Selecting the text views lets them scroll as a marquee when the layout gives them that
        // ellipsize mode.
        numberView.setSelected(true);
        nameView.setSelected(true);
        toolbarTitle.setSelected(true);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, which replaces the empty defaults.
        // contactNumber is the key for every lookup, call and chat below.
        contactName = intent.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NAME);
        contactNumber = intent.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER);

        toolbarTitle.setText(contactName);

            context = this;

            // With a contact photo, the bitmap gets a white border of the _3dp dimension. Without
            // one, the default drawable is set as the background instead.
            Bitmap bitmap = ContactMethodHelper.getContactImage(NativeCallLogsDetailsActivity.this, contactNumber);
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
                avatarView.setBorderColor(getResources().getColor(R.color.white));
                avatarView.setBorderWidth((int) getResources().getDimension(R.dimen._3dp));
            } else {
                avatarView.setBackgroundResource(R.drawable.avathar);
            }

            layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);

            nameView.setText(contactName);
            numberView.setText(contactNumber);

            // An empty name means the number is not among the device contacts, so the number is
            // shown as the name and the add-contact row appears. equals is called on the result,
            // so getContactName must not return null.
            String name = ContactMethodHelper.getContactName(contactNumber,context);
            if (name.equals("")) {
                nameView.setText(contactNumber);
                addContactLayout.setVisibility(View.VISIBLE);
            }else {
                addContactLayout.setVisibility(View.GONE);
            }

            // Numbers that are not app contacts lose the call and chat options and the divider
            // that goes with them.
            if (!ContactMethodHelper.isAppContact(contactNumber))
            {
                optionsLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }

            // Loads the number's call logs and binds them; the update receiver does the same again.
            setupAdapter();

            // Opens the system insert-contact screen prefilled with this number. onActivityResult
            // recognises its return by requestCode.
            addContactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber);
                    startActivityForResult(intent, requestCode);
                }
            });
        // The action is the package name followed by the callback constant, so only broadcasts
        // built the same way reach callLogUpdateReceiver. onDestroy removes this registration.
        context.registerReceiver(callLogUpdateReceiver, new IntentFilter(context.getPackageName() + Constants.CALL_LOG_UPDATE_CALLBACK_ACTION));


            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            nameOffsetX = (int) nameView.getX();

            // Collapsing moves verticalOffset from 0 down to minus the total scroll range, and
            // this listener maps that movement onto the avatar size and the title's visibility.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {

                    // Posting defers the view changes to a later turn of the UI thread's message
                    // queue instead of running them inside the listener callback.
                    NativeCallLogsDetailsActivity.this.appBarLayout.post(new Runnable() {
                        @Override
                        public void run() {

                            // Example: with a scroll range of 300, an offset of -150 gives 1 +
                            // (-150/300) = 0.5, and -300 gives 0, which shrinks the avatar to
                            // nothing.
                            Float scale = 1 + ((float) verticalOffset / appBarLayout.getTotalScrollRange());

                            avatarView.animate().scaleX(scale).scaleY(scale).setDuration(0).start();

                            // True only at full collapse, when the offset's magnitude equals the
                            // scroll range. In any other position the title hides and the name
                            // view is selected again so it keeps scrolling.
                            if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {

                                toolbarTitle.setVisibility(View.VISIBLE);

                            } else {

                                toolbarTitle.setVisibility(View.GONE);
                                nameView.setSelected(true);

                            }

                        }
                    });
                }
            });

            audioCallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the adapter's makeCall; setupAdapter has already created the
                    // adapter before any listener is attached.
                    adapter.makeCall(contactNumber, Constants.MEDIA_TYPE_AUDIO);
                }
            });

            videoCallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SipConstants.IS_SDK_VIDEO_ENABLED)
                    {
                        Utils.makeVideoCall(contactNumber,getApplicationContext());
                    }
                    else {
                            adapter.makeCall(contactNumber, Constants.MEDIA_TYPE_VIDEO);

                    }
                }
            });

            chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(context, ChatAdvancedActivity.class);
                    intent1.putExtra("contactNumber",contactNumber);
                    intent1.putExtra("contactName",contactName);
                    context.startActivity(intent1);
                }
            });
    }

    private void setupAdapter()
    {
        // Builds a new adapter on every call instead of refreshing the old one. The audio, video
        // and onResume paths then use the newest adapter.
        callLogs = DBHandler.getInstance(context).getCallLogItemsOnGivenNumber(contactNumber);
        adapter = new NativeCallLogDetailsAdapter(context, callLogs);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (callLogUpdateReceiver != null) {
            // The receiver field is assigned when the activity is constructed, so this check
            // passes and the registration from onCreate is removed.
            context.unregisterReceiver(callLogUpdateReceiver);
        }
    }

    private BroadcastReceiver callLogUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // Empties the list before the new query replaces it. Any exception from the reload
                // is only printed, so a failed reload does not end the activity.
                callLogs.clear();
                setupAdapter();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        // Refreshes the bound rows each time the activity returns to the foreground; onCreate sets
        // adapter before this first runs.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {



        // The result code is not checked, and the contacts lookup alone decides the outcome. After
        // a cancelled insert the number stays shown and the add row stays visible. After a saved
        // contact, its name replaces the number, the add row hides and the photo is reloaded.
        if (requestCode == this.requestCode)
        {
            String name = ContactMethodHelper.getContactName(contactNumber,context);
            if (name.equals("")) {
                nameView.setText(contactNumber);
                toolbarTitle.setText(contactNumber);
            }
            else {
                nameView.setText(name);
                toolbarTitle.setText(name);
                addContactLayout.setVisibility(View.GONE);
            }

            Bitmap bitmap = ContactMethodHelper.getContactImage(context, contactNumber);
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            } else {
                avatarView.setBackgroundResource(R.drawable.avathar);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
