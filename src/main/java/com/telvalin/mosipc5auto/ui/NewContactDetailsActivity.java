/*
 * Shows one contact with its phone numbers and actions to call it, video call it, chat or edit it.
 * The launching intent supplies a contacts-provider id, a name, a number and a separation flag.
 * setupContactList lists every number stored under the id, or builds a single row from the intent
 * when there is no id. The edit button opens the system contact editor, and its result makes
 * updateContactView redo the name, list and photo lookups, with a delay on one device model
 * through refreshRunnable. Video calls and chat are refused with a toast when checkAppNumber
 * matches the stored sip_username, and leaving goes through the exit transition.
 */
package com.telvalin.mosipc5auto.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.ui.adapters.ContactDetailsAdapter;
import com.telvalin.mosipc5auto.utils.CircleImageView;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.MyExceptionHandler;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

public class NewContactDetailsActivity extends AppCompatActivity {

    TextView nameView;
    RelativeLayout audioCallLayout, videoCallLayout, chatLayout;
    CircleImageView avatarView;
    RecyclerView recyclerView;
    ContactDetailsAdapter adapter;
    ImageView backButton, editButton;
    private ArrayList<ContactDetails> contactDetails = new ArrayList<>();
    private String contactId = "",contactName="",contactNumber = "";
    private Context context;
    private Handler handler = new Handler();
    /**
     * requestCode tags the edit-contact request. contactSeparation comes from the intent, hides
     * the call and chat options when it equals 1, and is passed to every ContactDetailsAdapter.
     */
    private int requestCode = 1, contactSeparation;
    LinearLayout optionsLayout;
    LinearLayoutManager layoutManager;
    View dividerView;
    PreferenceProvider preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Content transitions must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView. Older versions configure no transition.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_details1);

        context = this;
        preferences = new PreferenceProvider(NewContactDetailsActivity.this);

        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, ContactDetailsActivity.class));

        nameView = (TextView) findViewById(R.id.contact_details_name_tv);
        audioCallLayout = (RelativeLayout) findViewById(R.id.audio_call_layout);
        videoCallLayout = (RelativeLayout) findViewById(R.id.video_call_layout);
        chatLayout = (RelativeLayout) findViewById(R.id.chat_layout);
        recyclerView = (RecyclerView) findViewById(R.id.contact_details_recycler_view);
        avatarView = (CircleImageView) findViewById(R.id.contact_details_avathar);
        optionsLayout = (LinearLayout) findViewById(R.id.options_layout);
        dividerView = findViewById(R.id.divider_view_two);
        backButton = (ImageView)findViewById(R.id.img_back);
        editButton = (ImageView)findViewById(R.id.img_edit_contact);

        Intent intent = getIntent();

        contactId = intent.getStringExtra(Constants.INTENT_CONTACT_DETAILS_ID);
        contactName = intent.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NAME);
        contactNumber = intent.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER);
        contactSeparation = intent.getIntExtra(Constants.INTENT_CONTACT_SEPARATION, 0);

        nameView.setText(contactName);

        // Without a contacts-provider id there is nothing to edit, so the edit button hides. This
        // also keeps onEditClicked from ever receiving an empty id.
        if (contactId == null || contactId.length() == 0)
        {
            editButton.setVisibility(View.GONE);
        }

        if (contactSeparation == 1)
        {
            optionsLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        Bitmap bitmap = ContactMethodHelper.getContactImage(context, contactNumber);
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
            avatarView.setBorderColor(getResources().getColor(R.color.white));
            avatarView.setBorderWidth((int) getResources().getDimension(R.dimen._3dp));
        } else {
            avatarView.setBackgroundResource(R.drawable.avathar);
        }

        layoutManager = new LinearLayoutManager(NewContactDetailsActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // This check and the separation flag can each hide the options on their own.
        if (!ContactMethodHelper.isAppContact(contactNumber))
        {
            optionsLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        setupContactList();

        backButton.setOnClickListener(v -> onBackClicked(v));
        editButton.setOnClickListener(v -> onEditClicked(v));

        audioCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.makeCall(contactNumber, Constants.MEDIA_TYPE_AUDIO);
            }
        });

        videoCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (SipConstants.IS_SDK_VIDEO_ENABLED)
                {
                    // When checkAppNumber matches the stored sip_username against this number, a
                    // toast is shown instead of a video call. On this screen the check runs only
                    // on the SDK video path, not before adapter.makeCall.
                    if (!MethodHelper.checkAppNumber(preferences.getStringValue("sip_username"),contactNumber)) {
                        Utils.makeVideoCall(contactNumber,context);
                    }
                    else {
                        Toast.makeText(context,context.getString(R.string.call_not_allowed_same_number_error),Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    adapter.makeCall(contactNumber, Constants.MEDIA_TYPE_VIDEO);
                }

            }
        });

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Chat has the same guard, read through a new PreferenceProvider instead of the
                // preferences field.
                PreferenceProvider preferenceProvider = new PreferenceProvider(context);

                if (!MethodHelper.checkAppNumber(preferenceProvider.getStringValue("sip_username"),contactNumber)) {

                    Intent intent1 = new Intent(context, ChatAdvancedActivity.class);
                    intent1.putExtra("contactNumber", contactNumber);
                    intent1.putExtra("contactName", contactName);
                    context.startActivity(intent1);
                }
                else {

                    Toast.makeText(context,context.getString(R.string.chat_not_allowed_same_number_error),Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    private void onBackClicked(View v)
    {
        onBackPressed();
    }

    private void onEditClicked(View view)
    {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The id must be a numeric contact row id, because Long.parseLong throws on anything else.
        // It becomes the last path segment of the contacts URI handed to the editor.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
    }

    public void finishActivity() {
        supportFinishAfterTransition();
    }

    /**
     * Removing pending copies first means that when several refreshes are queued, the first one to
     * run cancels the rest, so only one update happens.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(refreshRunnable);

            updateContactView();
        }
    };

    /**
     * Reads the name, the number list and the photo again after an edit. The name is set exactly
     * as returned, so an empty lookup leaves the name view blank.
     */
    private void updateContactView() {
        String name = ContactMethodHelper.getContactName(contactNumber,context);
        nameView.setText(name);
        setupContactList();

        Bitmap bitmap = ContactMethodHelper.getContactImage(context, contactNumber);
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        } else {
            avatarView.setBackgroundResource(R.drawable.avathar);
        }
    }

    private void setupContactList() {
        // With an id, every number stored for that contact is listed. An empty result closes the
        // screen through the exit transition instead of showing an empty list.
        if (contactId != null && contactId.length() > 0) {

            contactDetails = ContactMethodHelper.getMultipleNumbers(NewContactDetailsActivity.this, contactId);

            if (contactDetails.size() > 0) {
                adapter = new ContactDetailsAdapter(NewContactDetailsActivity.this, contactDetails,contactSeparation);
                recyclerView.setAdapter(adapter);

            } else {
                finishActivity();
            }

        } else {

            // Without an id, one entry built from the intent's name and number is the only row the
            // adapter gets.
            ContactDetails contact = new ContactDetails();
            contact.setContactNumber(contactNumber);
            contact.setContactName(contactName);
            contactDetails.add(contact);
            adapter = new ContactDetailsAdapter(NewContactDetailsActivity.this, contactDetails,contactSeparation);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == this.requestCode) {
            // On this one device model the refresh waits 500 ms before reading the contacts again.
            // Every other model refreshes at once.
            if (android.os.Build.MODEL.equals("SM-G532F")) {
                handler.postDelayed(refreshRunnable, 500);
            }
            else {
                updateContactView();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled and closes through supportFinishAfterTransition. The
        // system back key and the back image both leave this way.
        setResult(Activity.RESULT_CANCELED);
        finishActivity();
    }
}
