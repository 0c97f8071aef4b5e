/*
 * Shows the call history for one number passed in the launching intent, along with the contact's
 * name and photo and actions to call, video call, chat or save the number as a contact. onCreate
 * binds the views, fills the header from contact lookups and then loads rows from DBHandler into a
 * CallLogDetailsAdapter through loadCallLogDetails. The same method runs again whenever a call log
 * update broadcast arrives, replacing both the list and the adapter. The collapsing app bar scales
 * the avatar and swaps the large name for the toolbar title.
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
import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.ui.adapters.CallLogDetailsAdapter;
import com.telvalin.mosipc5auto.utils.CircleImageView;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.MyExceptionHandler;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

public class CallLogsDetailsActivity extends AppCompatActivity {

    public RecyclerView callLogsRecyclerView;

    public LinearLayoutManager layoutManager;

    public CallLogDetailsAdapter callLogAdapter;

    public DBHandler dbHandler;

    /**
     * Holds the database rows for contactNumber; each reload replaces this list rather than
     * refilling it.
     */
    public ArrayList<CallLogDetails> callLogDetails = new ArrayList<>();

    public Context activityContext;

    public String contactName = "";

    public String contactNumber = "";

    public TextView numberTextView;

    public TextView nameTextView;

    public TextView toolbarTitle;

    public String LOG_TAG = "CallLogsDetailsActivity";

    public CircleImageView avatarImage;

    public RelativeLayout audioCallLayout;

    public RelativeLayout videoCallLayout;

    public Toolbar toolbar;

    public RelativeLayout chatLayout;

    /**
     * Never assigned, so it keeps the int default of 0, and that is the request code used for the
     * insert-contact screen.
     */
    public int contactRequestCode;

    public RelativeLayout addContactLayout;

    public AppBarLayout appBarLayout;

    public int nameOffsetX;

    public LinearLayout optionsLayout;

    public View dividerView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_details);

        // Replaces the default uncaught exception handler for every thread of the process, not
        // just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(CallLogsDetailsActivity.this, CallLogsDetailsActivity.class));

        appBarLayout = findViewById(R.id.call_logs_appBarLayout);
        toolbarTitle = findViewById(R.id.call_logs_toolbar_title);

        nameTextView = findViewById(R.id.call_logs_details_name_tv);
        numberTextView = findViewById(R.id.calllogs_details_number_tv);
        callLogsRecyclerView = findViewById(R.id.call_logs_details_recycler_view);

        audioCallLayout = findViewById(R.id.call_log_details_audio_call_layout);
        videoCallLayout = findViewById(R.id.call_log_details_video_call_layout);
        chatLayout = findViewById(R.id.call_log_details_chat_layout);
        avatarImage = findViewById(R.id.call_logs_contact_details_avathar);
        toolbar = findViewById(R.id.call_logs_toolbar);
        addContactLayout = findViewById(R.id.add_contact_layout);
        optionsLayout = findViewById(R.id.call_logs_options_layout);

        dividerView = findViewById(R.id.call_logs_divider_view_two);

        setSupportActionBar(toolbar);

        numberTextView.setSelected(true);
        nameTextView.setSelected(true);
        toolbarTitle.setSelected(true);

        Intent intent = getIntent();
        // Both extras are read without defaults; the name is shown as given, and the number is the
        // key for every lookup below.
        contactName = intent.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NAME);
        contactNumber = intent.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER);
        toolbarTitle.setText(contactName);

        activityContext = this;
        dbHandler = DBHandler.getInstance(this);

        // When the contact has a photo, it gets a white border of the _3dp dimension; otherwise
        // the generic avatar drawable is set as the background.
        Bitmap bitmap = ContactMethodHelper.getContactImage(activityContext, contactNumber);
        if (bitmap != null) {
            avatarImage.setImageBitmap(bitmap);
            avatarImage.setBorderColor(getResources().getColor(R.color.white));
            avatarImage.setBorderWidth((int) getResources().getDimension(R.dimen._3dp));
        } else avatarImage.setBackgroundResource(R.drawable.avathar);

        layoutManager = new LinearLayoutManager(activityContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogsRecyclerView.setHasFixedSize(true);
        callLogsRecyclerView.setLayoutManager(layoutManager);

        nameTextView.setText(contactName);
        numberTextView.setText(contactNumber);

        // When the contact lookup yields an empty name, the number becomes the display name and
        // the add-contact button is shown; a known contact hides the button.
        if(ContactMethodHelper.getContactName(contactNumber, activityContext).equals("")) {
            nameTextView.setText(contactNumber);
            addContactLayout.setVisibility(View.VISIBLE);
        }
        else
            addContactLayout.setVisibility(View.GONE);


        // The call, video and chat options and their divider are hidden unless ContactMethodHelper
        // reports the number as an app contact.
        if (!ContactMethodHelper.isAppContact(contactNumber)) {
            optionsLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        loadCallLogDetails();

        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system insert-contact screen prefilled with this number; the result
                // comes back to onActivityResult under contactRequestCode.
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE,contactNumber);
                 startActivityForResult(intent,contactRequestCode);
            }
        });

        // The action is the package name followed by CALL_LOG_UPDATE_CALLBACK_ACTION, so a sender
        // must build the same string; onDestroy undoes this registration.
        activityContext.registerReceiver(callLogUpdateReceiver, new IntentFilter(
                activityContext.getPackageName() +
                        Constants.CALL_LOG_UPDATE_CALLBACK_ACTION));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallLogsDetailsActivity.this.finish();
            }
        });

        nameOffsetX = (int)nameTextView.getX();

        // Scale the avatar with the collapsing app bar and show the toolbar title once fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                // The scale and visibility changes are posted to the app bar, so they run in a
                // later main-thread message instead of inside the callback.
                CallLogsDetailsActivity.this.appBarLayout.post(new Runnable() {
                    public void run() {
                        // verticalOffset runs from 0 when expanded to minus the scroll range when
                        // collapsed; with a range of 300, an offset of -150 gives a scale of 0.5
                        // and -300 gives 0, shrinking the avatar away.
                        Float percent = 1 + (float) verticalOffset / appBarLayout.getTotalScrollRange();

                        avatarImage.animate().scaleX(percent).scaleY(percent).setDuration(0).start();

                        // The title appears only at full collapse, when the absolute offset
                        // exactly equals the range; at any other offset it is hidden and the name
                        // view is selected again.
                        if ((Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange()) == 0) {
                            toolbarTitle.setVisibility(View.VISIBLE);
                        } else {
                            toolbarTitle.setVisibility(View.GONE);
                            nameTextView.setSelected(true);
                        }
                    }
                });
            }
        });

        audioCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter that places the call is created by loadCallLogDetails earlier in
                // onCreate.
                callLogAdapter.makeCall(contactNumber, Constants.MEDIA_TYPE_AUDIO);
            }
        });

        videoCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With SDK video enabled, the call goes through Utils.makeVideoCall with the
                // application context; otherwise the adapter places it with the video media type.
                if(SipConstants.IS_SDK_VIDEO_ENABLED){
                    Utils.makeVideoCall(contactNumber,getApplicationContext());
                }else{
                    callLogAdapter.makeCall(contactNumber, Constants.MEDIA_TYPE_VIDEO);
                }
            }
        });

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chat screen receives the number and the name read from the launching intent,
                // not a name found later by onActivityResult.
                Intent intent = new Intent(activityContext, ChatAdvancedActivity.class);
                intent.putExtra("contactNumber", contactNumber);
                intent.putExtra("contactName", contactName);
                activityContext.startActivity(intent);

            }
        });
    }

    /**
     * Queries the database for this number and builds a fresh adapter over the result, so the
     * recycler view shows the latest list; dbHandler and contactNumber must be set before it is
     * called.
     */
    public final void loadCallLogDetails() {
        callLogDetails = dbHandler.getCallLogDetailsOnGivenNumber(contactNumber);
        callLogAdapter = new CallLogDetailsAdapter(activityContext, callLogDetails);
        callLogsRecyclerView.setAdapter(callLogAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is assigned when the activity is constructed, and unregistering it
        // here pairs with the registration in onCreate.
        if(callLogUpdateReceiver!=null)
            activityContext.unregisterReceiver(callLogUpdateReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code under this request code, including a cancelled insert, and
        // rereads the name and photo so a newly saved contact shows at once.
        if(requestCode == contactRequestCode)
        {
            String name = ContactMethodHelper.getContactName(contactNumber,activityContext);
            // An empty name puts the number in both the header and the title and leaves the add
            // button visible; a found name is shown in both places and hides the button.
            if(name.equals("")) {
                nameTextView.setText(contactNumber);
                toolbarTitle.setText(contactNumber);
            }
            else {
                nameTextView.setText(name);
                toolbarTitle.setText(name);
                addContactLayout.setVisibility(View.GONE);
            }

            Bitmap bitmap = ContactMethodHelper.getContactImage(activityContext, contactNumber);
            if (bitmap != null) {
                avatarImage.setImageBitmap(bitmap);
            } else
                avatarImage.setBackgroundResource(R.drawable.avathar);

        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * On each call log update it empties the current list and then reloads, which builds a new
     * adapter; exceptions are printed rather than thrown.
     */
    public BroadcastReceiver callLogUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                callLogDetails.clear();
                loadCallLogDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        // The adapter is created in onCreate, which runs before onResume, so this refresh picks up
        // any changes made to its list while the activity was paused.
        callLogAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
