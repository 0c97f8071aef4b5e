/*
 * Hosts three fragments: CallLogsFragment and ContactsFragment share one container and are
 * switched by show and hide, and MoreFragment sits in the side drawer. Home also answers the
 * MainScreenInterface callbacks that keep the delete button, dialpad contacts, search box and
 * drawer in step with those fragments. Every dialpad edit goes through onDialpadNumberChanged,
 * which stores the number in the static Constants.CONTACTS_SEARCH_TEXT, matches it against
 * dialpadContacts and filters the call logs adapter. The search box instead feeds the contacts
 * fragment's filter. onResume restarts SIPService when it is not running, and a LoadAppContacts
 * broadcast reloads the app contacts.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.interfaces.MainScreenInterface;
import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.services.SIPService;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipMethodHelper;
import com.telvalin.mosipc5auto.ui.adapters.SimpleTextAdapter;
import com.telvalin.mosipc5auto.ui.fragments.CallLogsFragment;
import com.telvalin.mosipc5auto.ui.fragments.ContactsFragment;
import com.telvalin.mosipc5auto.ui.fragments.MoreFragment;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.DialerUtils;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PermissionUtils;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import java.util.ArrayList;

/**
 * Main screen: call logs and contacts as two tabs, the More screen in a side drawer and a dialpad.
 * Digits typed on the dialpad narrow the call logs to matching numbers and list the matching
 * contacts above the keys.
 */
public class Home extends AppCompatActivity implements MainScreenInterface, View.OnClickListener {

    public DrawerLayout drawerLayout;
    public ImageView menuImage;
    public TextView callLogsTab, contactsTab, deleteCallLogsText, dialpadNumberText;
    public EditText searchEditText;
    public Button dialpadButton, dialpadCallButton;
    public LinearLayout dialpadLayout;
    public ListView dialpadContactsListView;

    public CallLogsFragment callLogsFragment;
    public ContactsFragment contactsFragment;
    public MoreFragment moreFragment;
    /**
     * Read by updateDeleteCallLogButton and set by the two tab methods; it starts true because the
     * call logs fragment is the one added visible.
     */
    public boolean callLogsTabSelected = true;

    /**
     * The contacts the dialpad searches, and those matching the digits typed so far.
     */
    public ArrayList<ContactDetails> dialpadContacts = new ArrayList<>();
    /**
     * Index-aligned with the rows of dialpadContactsListView, so a tapped position picks its
     * contact; replaced by a new list on every number change.
     */
    public ArrayList<ContactDetails> dialpadMatches = new ArrayList<>();
    public PreferenceProvider preferenceProvider;

    /**
     * Sent when the stored app contacts have changed (a server refresh ended, or an account switch
     * dropped the old account's): the app contacts tab reloads them.
     */
    public BroadcastReceiver loadAppContactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts can arrive before the contacts fragment has built its view, so the
                // reload waits for rootView.
                if (contactsFragment != null && contactsFragment.rootView != null) {
                    contactsFragment.refreshAppContacts();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each key's tag selects the action: delete drops the last character (nothing on an empty
     * number), star and sharp append their symbol, and any other tag is appended as its number, so
     * 12 followed by tag 3 becomes 123.
     */
    public View.OnClickListener dialpadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast requires an int tag on every view wired to this listener, as the values
            // passed in setupDialpad provide.
            int tag = (int) view.getTag();
            String number = dialpadNumberText.getText().toString();
            if (tag == DialerUtils.TAG_DELETE) {
                if (number.length() > 0) {
                    number = number.substring(0, number.length() - 1);
                }
            } else if (tag == DialerUtils.TAG_STAR) {
                number = number + "*";
            } else if (tag == DialerUtils.TAG_SHARP) {
                number = number + "#";
            } else {
                number = number + tag;
            }
            dialpadNumberText.setText(number);
            onDialpadNumberChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        preferenceProvider = new PreferenceProvider(this);

        drawerLayout = findViewById(R.id.home_drawer_layout);
        menuImage = findViewById(R.id.home_menu_img);
        callLogsTab = findViewById(R.id.home_call_logs_tab);
        contactsTab = findViewById(R.id.home_contacts_tab);
        deleteCallLogsText = findViewById(R.id.home_delete_call_logs_tv);
        searchEditText = findViewById(R.id.home_search_edit_text);
        dialpadButton = findViewById(R.id.home_dialpad_button);
        dialpadLayout = findViewById(R.id.home_dialpad_layout);
        dialpadNumberText = findViewById(R.id.dialpad_number_tv);
        dialpadCallButton = findViewById(R.id.dialpad_call_button);
        dialpadContactsListView = findViewById(R.id.dialpad_contacts_list_view);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has restored the three fragments already.
        if (savedInstanceState == null) {
            callLogsFragment = new CallLogsFragment();
            contactsFragment = new ContactsFragment();
            moreFragment = new MoreFragment();
            // The contacts fragment is added hidden, so call logs show first; More goes into its
            // own drawer container.
            fragmentManager.beginTransaction()
                    .add(R.id.home_fragment_container, callLogsFragment, "call_logs")
                    .add(R.id.home_fragment_container, contactsFragment, "contacts")
                    .hide(contactsFragment)
                    .add(R.id.home_more_container, moreFragment, "more")
                    .commit();
        } else {
            callLogsFragment = (CallLogsFragment) fragmentManager.findFragmentByTag("call_logs");
            contactsFragment = (ContactsFragment) fragmentManager.findFragmentByTag("contacts");
            moreFragment = (MoreFragment) fragmentManager.findFragmentByTag("more");
        }

        // The call logs tab is marked selected on every create, recreation included.
        callLogsTab.setSelected(true);
        menuImage.setOnClickListener(this);
        callLogsTab.setOnClickListener(this);
        contactsTab.setOnClickListener(this);
        deleteCallLogsText.setOnClickListener(this);
        dialpadButton.setOnClickListener(this);
        dialpadCallButton.setOnClickListener(this);

        setupDialpad();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (contactsFragment != null && contactsFragment.rootView != null) {
                    // Trimmed text goes to the contacts filter only once its view exists; spaces
                    // alone give an empty filter.
                    contactsFragment.contactSearchFilter(editable.toString().trim());
                }
            }
        });

        dialpadContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The contact's number is taken as stored, with any spaces or brackets, and
                // matching reruns on it.
                dialpadNumberText.setText(dialpadMatches.get(position).getContactNumber());
                onDialpadNumberChanged();
            }
        });

        IntentFilter loadAppContactsFilter = new IntentFilter("LoadAppContacts");
        // The three-argument register with RECEIVER_NOT_EXPORTED exists from API 33 and keeps
        // other apps' broadcasts out; older versions register without the flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(loadAppContactsReceiver, loadAppContactsFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loadAppContactsReceiver, loadAppContactsFilter);
        }

        // Device contacts and call log photos need the contacts permission.
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS)) {
            // The answer arrives in onRequestPermissionsResult, which reloads device contacts
            // whatever was granted.
            PermissionUtils.requestPermission(this, PermissionUtils.PERMISSIONS);
        }
    }

    /**
     * Keys 0-9, * and # append to the number, Delete removes the last character and a long press
     * on it clears the number; a long press on 0 gives "+".
     */
    public final void setupDialpad() {
        int[] keyIds = new int[]{R.id.dialpad_zero, R.id.dialpad_one, R.id.dialpad_two, R.id.dialpad_three,
                R.id.dialpad_four, R.id.dialpad_five, R.id.dialpad_six, R.id.dialpad_seven, R.id.dialpad_eight,
                R.id.dialpad_nine};
        // Starts at 1 because index 0, the zero key, is set up separately below with its long
        // press; for the rest the index is also the digit and its tag, so key 7 appends 7.
        for (int i = 1; i < keyIds.length; i++) {
            DialerUtils.setDialerTextButton(this, dialpadLayout, keyIds[i], String.valueOf(i), String.valueOf(i), i, dialpadClickListener, null);
        }
        DialerUtils.setDialerTextButton(this, dialpadLayout, R.id.dialpad_star, "*", "star", DialerUtils.TAG_STAR, dialpadClickListener, null);
        DialerUtils.setDialerTextButton(this, dialpadLayout, R.id.dialpad_sharp, "#", "pound", DialerUtils.TAG_SHARP, dialpadClickListener, null);
        // Zero's short press goes through dialpadClickListener with TAG_0 as its tag; the long
        // press appends + instead.
        DialerUtils.setDialerZeroTextButton(this, dialpadLayout, R.id.dialpad_zero, "0", "zero", DialerUtils.TAG_0, dialpadClickListener, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dialpadNumberText.setText(dialpadNumberText.getText().toString() + "+");
                onDialpadNumberChanged();
                // Returning true consumes the long press, so the key's click does not also fire
                // and append a digit.
                return true;
            }
        });
        DialerUtils.setDialerTextButton(this, dialpadLayout, R.id.dialpad_delete, getString(R.string.delete), "delete", DialerUtils.TAG_DELETE, dialpadClickListener, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dialpadNumberText.setText("");
                onDialpadNumberChanged();
                return true;
            }
        });
    }

    /**
     * The typed digits become the search text the call log rows highlight.
     */
    public final void onDialpadNumberChanged() {
        String number = dialpadNumberText.getText().toString();
        // Written on every change, an empty number included.
        Constants.CONTACTS_SEARCH_TEXT = number;

        dialpadMatches = new ArrayList<>();
        ArrayList<String> matchRows = new ArrayList<>();
        // An empty number matches no contacts, so the suggestion list empties.
        if (number.length() > 0) {
            for (ContactDetails contact : dialpadContacts) {
                // Spaces, brackets and hyphens are removed from the stored number before the
                // substring test: (555) 123-4567 becomes 5551234567, which contains a typed 5123.
                if (contact.getContactNumber().replaceAll("[\\s()-]", "").contains(number)) {
                    dialpadMatches.add(contact);
                    matchRows.add(contact.getContactName() + "  " + contact.getContactNumber());
                }
            }
        }
        dialpadContactsListView.setAdapter(new SimpleTextAdapter(this, matchRows));

        // Waits until the call logs fragment has its adapter. Call log numbers are tested raw,
        // without the stripping above, and an empty number matches every log, so clearing the
        // dialpad restores the full list.
        if (callLogsFragment != null && callLogsFragment.adapter != null) {
            ArrayList<CallLogDetails> matchingLogs = new ArrayList<>();
            for (CallLogDetails callLog : callLogsFragment.callLogsList) {
                if (callLog.getContactNumber().contains(number)) {
                    matchingLogs.add(callLog);
                }
            }
            callLogsFragment.adapter.filterList(matchingLogs);
        }
    }

    /**
     * Calls the dialled number as CallLogAdapter does: 911 goes through the alert, and the number
     * is kept as the last dialled one. With no digits, the last dialled number is filled in.
     */
    public final void dialNumber() {
        String number = dialpadNumberText.getText().toString();
        if (number.length() == 0) {
            // With nothing typed, the call button only fills in the stored last number, if the
            // provider returns one, and dials nothing.
            String lastNumber = preferenceProvider.getStringValue("lastdialnumber");
            if (lastNumber != null) {
                dialpadNumberText.setText(lastNumber);
                onDialpadNumberChanged();
            }
            return;
        }

        // 911 goes to showAlert rather than makeCall and is still saved as the last number; a
        // makeCall result of MAKE_CALL_ERROR_CODE returns before saving, so a failed number is not
        // remembered.
        if (number.equalsIgnoreCase("911")) {
            SipMethodHelper.showAlert(this, preferenceProvider, number, Constants.MEDIA_TYPE_AUDIO);
        } else if (SipMethodHelper.makeCall(this, preferenceProvider, number, Constants.MEDIA_TYPE_AUDIO) == SipConstants.MAKE_CALL_ERROR_CODE)
            return;

        preferenceProvider.setStringValue("lastdialnumber", number);
    }

    public final void showDialpad(boolean show) {
        if (show) {
            dialpadLayout.setVisibility(View.VISIBLE);
        } else {
            dialpadLayout.setVisibility(View.GONE);
            // Hiding clears the number and reruns matching, which empties the suggestions and
            // unfilters the call logs.
            dialpadNumberText.setText("");
            onDialpadNumberChanged();
        }
    }

    public final void showCallLogsTab() {
        callLogsTabSelected = true;
        callLogsTab.setSelected(true);
        contactsTab.setSelected(false);
        // Leaving the contacts tab empties the search box; INVISIBLE keeps its space in the
        // layout.
        clearContactSearch();
        searchEditText.setVisibility(View.INVISIBLE);
        // Show and hide keep both fragments attached, so each keeps its state across tab switches.
        getSupportFragmentManager().beginTransaction().show(callLogsFragment).hide(contactsFragment).commit();
        updateDeleteCallLogButton();
    }

    public final void showContactsTab() {
        callLogsTabSelected = false;
        callLogsTab.setSelected(false);
        contactsTab.setSelected(true);
        searchEditText.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().show(contactsFragment).hide(callLogsFragment).commit();
        updateDeleteCallLogButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_menu_img:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.home_call_logs_tab:
                showCallLogsTab();
                break;
            case R.id.home_contacts_tab:
                showContactsTab();
                break;
            case R.id.home_delete_call_logs_tv:
                callLogsFragment.removeAllCallLogs();
                break;
            case R.id.home_dialpad_button:
                // Toggles: opens the dialpad when hidden, otherwise hides and clears it.
                showDialpad(dialpadLayout.getVisibility() != View.VISIBLE);
                break;
            case R.id.dialpad_call_button:
                dialNumber();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // SIPService stops itself once the app has left the foreground; coming back starts it
        // again.
        if (!MethodHelper.isGivenServiceRunning(this, SIPService.class)) {
            try {
                // A failure to start the service is printed, and the screen carries on.
                ContextCompat.startForegroundService(this, new Intent(this, SIPService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any permission result, granted or not, once the contacts view exists.
        if (contactsFragment != null && contactsFragment.rootView != null) {
            contactsFragment.loadNativeContacts();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the dialpad, and only then leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (dialpadLayout.getVisibility() == View.VISIBLE) {
            showDialpad(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering throws if the receiver was never registered; the exception is printed
            // so onDestroy still reaches super.
            unregisterReceiver(loadAppContactsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Shown on the call logs tab while there are call logs to delete.
     */
    @Override
    public void updateDeleteCallLogButton() {
        if (callLogsTabSelected && callLogsFragment != null && callLogsFragment.callLogsList != null
                && callLogsFragment.callLogsList.size() > 0) {
            deleteCallLogsText.setVisibility(View.VISIBLE);
        } else {
            deleteCallLogsText.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the contacts list's device contacts as the ones the dialpad searches.
     */
    @Override
    public void updateDialpadContacts() {
        if (contactsFragment != null) {
            // Assigns the fragment's own list, not a copy, so later changes to nativeContacts show
            // in dialpad matching.
            dialpadContacts = contactsFragment.nativeContacts;
        }
        // Matching reruns only when digits are typed, so the new contacts apply right away.
        if (dialpadNumberText.getText().length() > 0) {
            onDialpadNumberChanged();
        }
    }

    @Override
    public void clearContactSearch() {
        // setText runs the search box's TextWatcher, which filters contacts; skipping an already
        // empty box saves that pass.
        if (searchEditText.getText().length() > 0) {
            searchEditText.setText("");
        }
    }

    @Override
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
