/*
 * Shows one contact's details screen. It reads an id, name, number and separation flag from the
 * launching intent, then fills the header, avatar and a list of numbers, and wires the audio,
 * video, chat and edit actions. loadContactDetails builds the list adapter, and the call buttons
 * also go through that adapter, so the list must be loaded before any button works. Editing opens
 * the system contact editor for a result, and on return updateContactViews rereads the name, photo
 * and numbers, either at once or after a short delay through the handler.
 */
package com.telvalin.mosipc5auto.ui;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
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

public class ContactDetailsActivity extends AppCompatActivity {
    private Context context;
    private PreferenceProvider preferenceProvider;

    /**
     * Request code for the contact editor launch; onActivityResult matches against it to decide
     * whether to refresh.
     */
    private int requestCode = 1;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView toolbarTitle, contactNameView;
    private RelativeLayout audioCallLayout, videoCallLayout, chatLayout, editContactLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CircleImageView avatarView;
    private LinearLayout optionsLayout;
    private View dividerView;
    private ContactDetailsAdapter adapter;
    private ArrayList<ContactDetails> contactDetailsList = new ArrayList<>();

    /**
     * The intent extras overwrite these in onCreate, and getStringExtra returns null for a missing
     * extra, so later checks test for null as well as empty.
     */
    private String contactId = "", contactName = "", contactNumber = "";
    /**
     * Read from the intent with 0 as the default. The value 1 hides the options row, and the value
     * is also handed to every adapter built here.
     */
    private int contactSeparation;

    private Handler handler = new Handler();
    /**
     * Before refreshing, it removes any queued copies of itself, so several delayed posts lead to
     * only one refresh.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(refreshRunnable);
            updateContactViews();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= 21) {
            // must be done before super.onCreate()
            this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            this.getWindow().setExitTransition(new Explode());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        context = this;
        preferenceProvider = new PreferenceProvider(this);
        // Installs a process-wide handler, so it also catches crashes on any thread that has no
        // handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(
                new MyExceptionHandler(this, ContactDetailsActivity.class));

        appBarLayout = findViewById(R.id.appBarLayout);
        toolbarTitle = findViewById(R.id.contact_details_toolbar_titile);
        contactNameView = findViewById(R.id.contact_details_name_tv);
        audioCallLayout = findViewById(R.id.audio_call_layout);
        videoCallLayout = findViewById(R.id.video_call_layout);
        chatLayout = findViewById(R.id.chat_layout);
        editContactLayout = findViewById(R.id.edit_contact_layout);
        recyclerView = findViewById(R.id.contact_details_recycler_view);
        avatarView = findViewById(R.id.contact_details_avathar);
        optionsLayout = findViewById(R.id.options_layout);
        dividerView = findViewById(R.id.divider_view_two);

        toolbar = findViewById(R.id.contact_details_toolbar);
        collapsingToolbar = (CollapsingToolbarLayout)
                findViewById(R.id.collapsingToolbarLayout);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        contactId = intent.getStringExtra(Constants.INTENT_CONTACT_DETAILS_ID);
        contactName = intent.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NAME);
        contactNumber = intent.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER);
        contactSeparation = intent.getIntExtra(Constants.INTENT_CONTACT_SEPARATION, 0);

        contactNameView.setText(contactName);
        toolbarTitle.setText(contactName);
        toolbarTitle.setSelected(true);

        collapsingToolbar.setTitleEnabled(false);
        // Without a contacts-provider id there is no record to open in the editor, and the edit
        // click would have no id to parse.
        if (contactId == null || contactId.length() == 0)
            editContactLayout.setVisibility(View.GONE);

        // The options row is hidden here when the separation flag is 1, and again below for
        // numbers that are not app contacts; either condition is enough.
        if (contactSeparation == 1) {
            optionsLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        // The photo is looked up by phone number, not by contact id. The white border is applied
        // only when a photo exists.
        Bitmap bitmap = ContactMethodHelper.getContactImage(context, contactNumber);

        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
            avatarView.setBorderColor(getResources().getColor(R.color.white));
            avatarView.setBorderWidth((int) getResources().getDimension(R.dimen._3dp));
        } else
            avatarView.setBackgroundResource(R.drawable.avathar);


        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        if (!ContactMethodHelper.isAppContact(contactNumber)) {
            optionsLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        // Runs after the layout manager is set and before any click listener exists, because the
        // call buttons use the adapter this creates.
        loadContactDetails();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int offset) {

                // The title shows only when the bar is fully collapsed. For example, with a scroll
                // range of 300, an offset of -300 gives 0 and shows the title, while -120 hides it
                // and selects the large name view.
                appBarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Math.abs(offset) - appBarLayout.getTotalScrollRange() == 0) {
                            toolbarTitle.setVisibility(View.VISIBLE);
                        } else {
                            toolbarTitle.setVisibility(View.GONE);
                            contactNameView.setSelected(true);
                        }
                    }
                });
            }
        });

        audioCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the adapter field set by loadContactDetails.
                adapter.makeCall(contactNumber, Constants.MEDIA_TYPE_AUDIO);
            }
        });


        videoCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With SDK video on, checkAppNumber compares the stored sip_username with this
                // number, and a true result blocks the call with a toast. Otherwise the adapter
                // places the video call.
                if (SipConstants.IS_SDK_VIDEO_ENABLED) {

                    boolean isCallNotAllowed =
                            MethodHelper.checkAppNumber(preferenceProvider.getStringValue("sip_username"), contactNumber);

                    if (!isCallNotAllowed) {
                        Utils.makeVideoCall(contactNumber, context);
                    } else {
                        Toast.makeText(context, context.getString(R.string.call_not_allowed_same_number_error), Toast.LENGTH_SHORT).show();
                    }
                } else
                    adapter.makeCall(contactNumber, Constants.MEDIA_TYPE_VIDEO);
            }
        });

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen receives the number and the current name; updateContactViews
                // refreshes the name field after an edit.
                Intent intent = new Intent(context, ChatAdvancedActivity.class);
                intent.putExtra("contactNumber", contactNumber);
                intent.putExtra("contactName", contactName);
                context.startActivity(intent);
            }
        });

        editContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                // Builds the contact's content URI from the numeric id; for example, id "42" gives
                // the Contacts content URI with 42 appended. Parsing depends on contactId holding
                // a number.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                intent.setData(uri);
                startActivityForResult(intent, requestCode);
            }
        });

    }

    /**
     * Rereads the name and photo by number and rebuilds the number list with a new adapter, so the
     * screen reflects whatever the editor saved.
     */
    private void updateContactViews() {

        // Stored in the field, so the chat intent gets the edited name too.
        contactName = ContactMethodHelper.getContactName(contactNumber, context);
        contactNameView.setText(contactName);
        toolbarTitle.setText(contactName);
        loadContactDetails();

        Bitmap bitmap = ContactMethodHelper.getContactImage(context, contactNumber);
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        } else {
            // A photo removed in the edit screen is cleared, so the default avatar shows.
            avatarView.setImageBitmap(null);
            avatarView.setBackgroundResource(R.drawable.avathar);
        }
    }

    private void loadContactDetails() {

        // With an id, every number stored for that contact is queried. An empty result means the
        // contact no longer has numbers, for example after a deletion in the editor, so the screen
        // closes instead of showing an empty list.
        if (contactId != null && contactId.length() > 0) {
            //load all contact numbers
            contactDetailsList =
                    ContactMethodHelper.getMultipleNumbers(this, contactId);

            if (contactDetailsList.size() > 0) {
                adapter = new ContactDetailsAdapter(this, contactDetailsList, contactSeparation);
                recyclerView.setAdapter(adapter);
            } else {
                finishActivity();
            }


        } else {

            //fill with existing number
            ContactDetails contactDetails = new ContactDetails();
            contactDetails.setContactNumber(contactNumber);
            contactDetails.setContactName(contactName);
            contactDetailsList.add(contactDetails);
            adapter = new ContactDetailsAdapter(this, contactDetailsList, contactSeparation);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so both a saved edit and a cancelled edit trigger a
        // refresh.
        if (requestCode == this.requestCode) {
            // On this one device model the refresh waits 500 ms through refreshRunnable; on all
            // other models it runs at once.
            if (Build.MODEL.equals("SM-G532F")) {
                // delayed refresh on this device model
                handler.postDelayed(refreshRunnable, 500);
            } else {
                updateContactViews();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_CANCELED, then the screen closes through the same
        // transition-aware finish used when the list is empty.
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    public void finishActivity() {
        // Plays the exit transition before finishing where the platform supports it, otherwise it
        // just finishes.
        supportFinishAfterTransition();
    }


}
