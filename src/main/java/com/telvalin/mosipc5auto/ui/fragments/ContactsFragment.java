/*
 * Shows two switchable contact lists with a shared text search. One list holds the device's
 * contacts that have phone numbers. The other holds the app's database contacts, optionally headed
 * by groups read from CSDataProvider. The view and both lists are built once in onCreateView; tab
 * taps, pull-to-refresh and text edits update them afterwards. nativeTabSelected and searchQuery
 * are the shared state that decide which list contactSearchFilter scans and which adapter receives
 * the result.
 */
package com.telvalin.mosipc5auto.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.asynctasks.GetAppContactsAsyncTask;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.interfaces.MainScreenInterface;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.ui.adapters.AppContactsAdapter;
import com.telvalin.mosipc5auto.ui.adapters.ContactsAdapter;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import java.util.ArrayList;
import java.util.Calendar;

public class ContactsFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    public TextView appContactsTab, nativeContactsTab;
    public RecyclerView nativeContactsRecycler, appContactsRecycler;
    public LinearLayoutManager nativeLayoutManager, appLayoutManager;
    public ContactsAdapter nativeContactsAdapter;
    public AppContactsAdapter appContactsAdapter;
    public Context context;
    public MainScreenInterface mainScreenInterface;
    /**
     * appContacts starts with group entries (setGroup(true)) when contactsSeparation is 0,
     * followed by the database contacts.
     */
    public ArrayList<ContactDetails> nativeContacts = new ArrayList<>(), appContacts = new ArrayList<>();
    /**
     * Chooses which list contactSearchFilter scans and which adapter it updates. It also gates the
     * placeholder updates in refreshAppContacts.
     */
    public boolean nativeTabSelected = true;
    public DBHandler dbHandler;
    public PreferenceProvider preferenceProvider;
    public LinearLayout noContactsLayout, searchParentLayout, contactsTypeLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read from the "contactsSeparation" argument and 0 when there are no arguments. 1 shows the
     * search box and leaves out groups, 0 hides the search box and adds groups, and any other
     * value hides the search box and leaves out groups.
     */
    public int contactsSeparation = 0;
    public EditText searchEditText;
    /**
     * Holds the last query given to contactSearchFilter. An empty string means no filter is
     * active, which the tab switches check.
     */
    public String searchQuery = "";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host interface is optional here, and every later use checks it for null.
        if(context instanceof MainScreenInterface) {
            mainScreenInterface = (MainScreenInterface) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView. When the fragment's view is recreated, the same
        // view is returned and none of the setup below runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
            appContactsTab = rootView.findViewById(R.id.app_contacts_tv);
            nativeContactsTab = rootView.findViewById(R.id.native_contacts_tv);
            noContactsLayout = rootView.findViewById(R.id.no_ccontacts_found_layout);
            nativeContactsRecycler = rootView.findViewById(R.id.contacts_recycler_view);
            appContactsRecycler = rootView.findViewById(R.id.app_contacts_recycler_view);
            swipeRefreshLayout = rootView.findViewById(R.id.app_contacts_swipe_refresh_layout);
            searchParentLayout = rootView.findViewById(R.id.add_call_search_edit_parent_layout);
            searchEditText = rootView.findViewById(R.id.contact_search_edit_text);
            contactsTypeLayout = rootView.findViewById(R.id.contacts_type_layout);
            dbHandler = DBHandler.getInstance(context);
            preferenceProvider = new PreferenceProvider(context);

            Bundle bundle = getArguments();
            if (bundle != null) {
                contactsSeparation = bundle.getInt("contactsSeparation");
            }

            if (contactsSeparation == 1) {
                searchParentLayout.setVisibility(View.VISIBLE);
            } else {
                searchParentLayout.setVisibility(View.GONE);
            }

            nativeContactsTab.setSelected(true);
            nativeContactsTab.setOnClickListener(this);
            appContactsTab.setOnClickListener(this);

            nativeLayoutManager = new LinearLayoutManager(context);
            nativeLayoutManager.setOrientation(RecyclerView.VERTICAL);
            nativeContactsRecycler.setHasFixedSize(true);
            nativeContactsRecycler.setLayoutManager(nativeLayoutManager);

            appLayoutManager = new LinearLayoutManager(context);
            appLayoutManager.setOrientation(RecyclerView.VERTICAL);
            appContactsRecycler.setHasFixedSize(true);
            appContactsRecycler.setLayoutManager(appLayoutManager);

            // The native list is loaded first so that noContactsLayout reflects the native tab,
            // which starts selected.
            loadNativeContacts();

            if (contactsSeparation == 0) {
                // Groups are listed ahead of the app contacts
                Cursor cursor = CSDataProvider.getGroupsCursor();

                // Each group row maps group_name to the name, group_dec to the number and group_id
                // to the id. getColumnIndexOrThrow throws IllegalArgumentException if a column is
                // missing.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ContactDetails singleContact = new ContactDetails();

                        singleContact.setContactName(cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
                        singleContact.setContactNumber(cursor.getString(cursor.getColumnIndexOrThrow("group_dec")));
                        singleContact.setContactId(cursor.getString(cursor.getColumnIndexOrThrow("group_id")));
                        singleContact.setGroup(true);

                        appContacts.add(singleContact);
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                appContacts.addAll(dbHandler.getAppContacts());
            } else {
                // When there are no groups, the list is replaced outright with the database result
                // instead of being appended to.
                appContacts = dbHandler.getAppContacts();
            }

            appContactsAdapter = new AppContactsAdapter(context, appContacts, contactsSeparation);
            appContactsRecycler.setAdapter(appContactsAdapter);

            // Fetch app contacts from the server at most once a day
            if (MethodHelper.isNetworkAvailable(context)) {
                // Worked example: a refresh 30 hours ago gives 30, which is at least 24, so the
                // task runs. A refresh 23 h 59 min ago truncates to 23, so it is skipped. A time
                // never stored gives 25, so it runs.
                if (getHoursSinceAppContactsRefresh() >= 24) {
                    new GetAppContactsAsyncTask(context).execute();
                }
            }

            if (mainScreenInterface != null) {
                mainScreenInterface.updateDialpadContacts();
            }

            // Both list scroll listeners write the same static flag: true for a downward step (dy
            // > 0), false otherwise.
            nativeContactsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        Constants.IS_RECYCLER_VIEW_SCROLLED_DOWN = true;
                    } else {
                        Constants.IS_RECYCLER_VIEW_SCROLLED_DOWN = false;
                    }

                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            appContactsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        Constants.IS_RECYCLER_VIEW_SCROLLED_DOWN = true;
                    } else {
                        Constants.IS_RECYCLER_VIEW_SCROLLED_DOWN = false;
                    }

                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            // When online, the spinner is left running after the task starts. refreshAppContacts
            // stops it if it is still refreshing. When offline, it is stopped here.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (MethodHelper.isNetworkAvailable(context)) {
                        try {
                            new GetAppContactsAsyncTask(context).execute();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The text is trimmed, so a query of only spaces becomes empty and matches
                    // every contact.
                    contactSearchFilter(editable.toString().trim());
                }
            });
        }
        return rootView;
    }

    /**
     * Replaces nativeContacts with every device contact that has a phone number and gives it a new
     * adapter. It then asks the host to refresh its dialpad contacts and shows the placeholder
     * when the list is empty.
     */
    public void loadNativeContacts() {
        nativeContacts.clear();
        nativeContacts = ContactMethodHelper.getAllContactsWithPhoneNumber(context);

        nativeContactsAdapter = new ContactsAdapter(context, nativeContacts, contactsSeparation);
        nativeContactsRecycler.setAdapter(nativeContactsAdapter);

        if (mainScreenInterface != null) {
            mainScreenInterface.updateDialpadContacts();
        }

        if (nativeContacts.size() > 0) {
            noContactsLayout.setVisibility(View.GONE);
        } else {
            noContactsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes tab taps by view id. Other ids fall through without effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.native_contacts_tv:
                showNativeContacts();
                break;

            case R.id.app_contacts_tv:
                showAppContacts();
                break;
        }
    }

    /**
     * nativeTabSelected is set false first so that clearing the search text, which fires
     * afterTextChanged and contactSearchFilter(""), filters the app list and restores it in full.
     * An empty app list is reloaded from the database only, without groups.
     */
    public final void showAppContacts() {
        nativeTabSelected = false;
        nativeContactsTab.setSelected(false);
        appContactsTab.setSelected(true);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        nativeContactsRecycler.setVisibility(View.GONE);

        if (appContacts.size() == 0) {
            appContacts = dbHandler.getAppContacts();
            appContactsAdapter = new AppContactsAdapter(context, appContacts, contactsSeparation);
            appContactsRecycler.setAdapter(appContactsAdapter);
        }

        if (searchQuery.length() == 0) {
            // Size is the only change check: a list with the same length but different entries is
            // not reassigned to the adapter.
            if (appContactsAdapter.allAppContactsList.size() != appContacts.size()) {
                appContactsAdapter.allAppContactsList = appContacts;
                appContactsAdapter.notifyDataSetChanged();
            }

            if (appContacts.size() > 0) {
                noContactsLayout.setVisibility(View.GONE);
            } else {
                noContactsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mainScreenInterface != null) {
                mainScreenInterface.clearContactSearch();
            }

            searchEditText.setText("");
        }
    }

    /**
     * Mirrors showAppContacts for the native list. Switching tabs while a search is active clears
     * the search, which re-filters this list with an empty query.
     */
    public final void showNativeContacts() {
        nativeTabSelected = true;
        nativeContactsTab.setSelected(true);
        appContactsTab.setSelected(false);
        nativeContactsRecycler.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);

        if (searchQuery.length() == 0) {
            if (nativeContactsAdapter.allContactsList.size() != nativeContacts.size()) {
                nativeContactsAdapter.allContactsList = nativeContacts;
                nativeContactsAdapter.notifyDataSetChanged();
            }

            if (nativeContacts.size() > 0) {
                noContactsLayout.setVisibility(View.GONE);
            } else {
                noContactsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mainScreenInterface != null) {
                mainScreenInterface.clearContactSearch();
            }

            searchEditText.setText("");
        }
    }

    /**
     * Integer division truncates: 90 minutes since the stored time gives 1 hour. A stored time
     * later than now gives a negative result, which never reaches the 24-hour threshold.
     */
    public final long getHoursSinceAppContactsRefresh() {
        long diffHours;
        long storedTimeInMilli = preferenceProvider.getLongValue("app_contacts_refreshed_time");

        // Never refreshed: report more than a day so a refresh is triggered
        if (storedTimeInMilli == 0) {
            diffHours = 25;
        } else {
            long currentTimeInMilli = Calendar.getInstance().getTimeInMillis();
            long diffTimeInMilli = currentTimeInMilli - storedTimeInMilli;
            long minutes = diffTimeInMilli / (60 * 1000);
            diffHours = minutes / 60;
        }

        return diffHours;
    }

    /**
     * Rebuilds the app list the same way onCreateView does and attaches a new adapter. The
     * placeholder and any active search are re-applied only while the app tab is showing.
     * Exceptions are printed and swallowed.
     */
    public void refreshAppContacts() {
        try {
            // The spinner is stopped before the rebuild, so it does not stay on even if the
            // rebuild throws.
            if (swipeRefreshLayout != null) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            // The existing list is emptied so groups and database contacts are not appended to
            // stale entries. With contactsSeparation not 0, it is replaced anyway.
            appContacts.clear();

            if (contactsSeparation == 0) {
                Cursor cursor = CSDataProvider.getGroupsCursor();

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ContactDetails singleContact = new ContactDetails();

                        singleContact.setContactName(cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
                        singleContact.setContactNumber(cursor.getString(cursor.getColumnIndexOrThrow("group_dec")));
                        singleContact.setContactId(cursor.getString(cursor.getColumnIndexOrThrow("group_id")));
                        singleContact.setGroup(true);

                        appContacts.add(singleContact);
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                appContacts.addAll(dbHandler.getAppContacts());
            } else {
                appContacts = dbHandler.getAppContacts();
            }

            appContactsAdapter = new AppContactsAdapter(context, appContacts, contactsSeparation);
            appContactsRecycler.setAdapter(appContactsAdapter);

            if (!nativeTabSelected) {
                if (appContacts.size() > 0) {
                    noContactsLayout.setVisibility(View.GONE);
                } else {
                    noContactsLayout.setVisibility(View.VISIBLE);
                }
                // A search still showing is applied to the new list.
                if (searchQuery.length() > 0) {
                    contactSearchFilter(searchQuery);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts the same server fetch as pull-to-refresh. When offline, it shows a toast and stops
     * the spinner instead.
     */
    public void updateAppContacts() {
        if (MethodHelper.isNetworkAvailable(context)) {
            try {
                new GetAppContactsAsyncTask(context).execute();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The match is a case-insensitive substring test on name or number. For example, the query
     * "55" matches the number "+1 555 0100". An empty query matches everything because every
     * string contains "". The placeholder follows the size of the filtered result.
     */
    public void contactSearchFilter(String query) {
        ArrayList<ContactDetails> filteredContacts = new ArrayList<>();
        searchQuery = query;

        for (ContactDetails contactItem : nativeTabSelected ? nativeContacts : appContacts) {
            if (contactItem.getContactName().toLowerCase().contains(query.toLowerCase())
                    || contactItem.getContactNumber().toLowerCase().contains(query.toLowerCase())) {
                filteredContacts.add(contactItem);
            }
        }

        // Only the adapter for the visible tab is given the filtered list. The other tab's adapter
        // keeps whatever it last showed.
        if (nativeTabSelected) {
            if (nativeContactsAdapter != null) {
                nativeContactsAdapter.filterList(filteredContacts);
            }
        } else {
            if (appContactsAdapter != null) {
                appContactsAdapter.filterList(filteredContacts);
            }
        }

        if (filteredContacts.size() > 0) {
            if (noContactsLayout != null) {
                noContactsLayout.setVisibility(View.GONE);
            }
        } else {
            if (noContactsLayout != null) {
                noContactsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
