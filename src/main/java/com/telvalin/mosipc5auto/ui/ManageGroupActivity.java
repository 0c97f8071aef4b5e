/*
 * Shows one group and sends every change through CSGroups without touching the screen itself; the
 * SDK later broadcasts a response. GroupEventReceiver picks the responses for this group and calls
 * loadGroupDetails. That method re-reads the local tables, refreshes the isAdmin, isActive and
 * isBlocked flags the click handlers read, and rebuilds the member list. onResume registers the
 * receiver, loads local data and asks the server for fresh details; onPause unregisters it. The
 * activity owns the members cursor: each reload replaces it and onDestroy closes the last one.
 */
package com.telvalin.mosipc5auto.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.Utils.CSEvents;
import com.ca.wrapper.CSDataProvider;
import com.ca.wrapper.CSGroups;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.utils.ChatMethodHelper;
import com.telvalin.mosipc5auto.ui.adapters.ManageGroupAppContactsAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Manage screen of one group, opened with the group id in the grpid extra (from the group chat
 * title and from group event notifications). It shows the group's name, description, picture and
 * members. Admins can edit the name and description, add and remove members, make or dismiss
 * admins, allow or stop members posting, and delete the group; every member can block or unblock
 * the group and exit it. The requests go through CSGroups, and the screen reloads from the local
 * group tables when the SDK reports a result.
 */
public class ManageGroupActivity extends AppCompatActivity {

    /**
     * Tags the debug line written for every group event received.
     */
    private String logTag = ManageGroupActivity.class.getSimpleName();
    /**
     * Lets onActivityResult tell the member picker's result apart from any other.
     */
    private static final int ADD_MEMBERS_REQUEST_CODE = 1;

    /**
     * Kept non-null: a missing extra leaves it empty, so every lookup finds no row and every
     * request names an empty id.
     */
    private String groupId = "";
    /**
     * Copied from the tables by loadGroupDetails, so it reflects the last reload rather than the
     * server; the member options and control visibility depend on it.
     */
    private boolean isAdmin = false;
    /**
     * True only while the group row marks the group active; it gates admin controls, member
     * options and the exit control.
     */
    private boolean isActive = false;
    /**
     * Chooses between an immediate unblock and a confirmed block, and sets the block label.
     */
    private boolean isBlocked = false;
    /**
     * Prefills the edit dialog; an empty name makes the screen show the group id instead.
     */
    private String groupName = "";
    private String groupDescription = "";
    /**
     * Feeds both the thumbnail lookup and the picture path sent back when the group is edited.
     */
    private String groupPicId = "";

    /**
     * One instance sends all requests; each call only starts a request, and its outcome arrives
     * later as a broadcast.
     */
    private CSGroups csGroups = new CSGroups();
    private ManageGroupAppContactsAdapter membersAdapter;
    /**
     * Backs membersAdapter and is read directly by showMemberOptions, so row positions match list
     * positions.
     */
    private Cursor membersCursor;

    private Toolbar toolbar;
    private ImageView groupImage;
    private TextView groupNameText;
    private TextView groupDescText;
    private TextView editText;
    private CheckBox allowPostCheckBox;
    private TextView membersCountText;
    private TextView addMembersText;
    private ListView membersList;
    private TextView blockText;
    private TextView exitText;
    private TextView deleteText;

    /**
     * Replaced by a fresh instance in each onResume; onPause unregisters whichever instance is
     * current.
     */
    private GroupEventReceiver eventReceiver = new GroupEventReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_group);

        toolbar = (Toolbar) findViewById(R.id.manage_group_tool_bar);
        groupImage = (ImageView) findViewById(R.id.manage_group_image);
        groupNameText = (TextView) findViewById(R.id.manage_group_name);
        groupDescText = (TextView) findViewById(R.id.manage_group_desc);
        editText = (TextView) findViewById(R.id.manage_group_edit);
        allowPostCheckBox = (CheckBox) findViewById(R.id.manage_group_allow_post);
        membersCountText = (TextView) findViewById(R.id.manage_group_members_count);
        addMembersText = (TextView) findViewById(R.id.manage_group_add_members);
        membersList = (ListView) findViewById(R.id.manage_group_members_list);
        blockText = (TextView) findViewById(R.id.manage_group_block);
        exitText = (TextView) findViewById(R.id.manage_group_exit);
        deleteText = (TextView) findViewById(R.id.manage_group_delete);

        toolbar.setTitle("Group info");
        setSupportActionBar(toolbar);

        // Only the grpid extra names the group; a null is turned into an empty id so later equals
        // calls and filters do not fail.
        groupId = getIntent().getStringExtra("grpid");
        if (groupId == null) {
            groupId = "";
        }

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditGroupDialog();
            }
        });

        addMembersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageGroupActivity.this, GetMultipleContactsActivity.class);
                // The picker returns its picks under contactnumbers, which onActivityResult turns
                // into member ids.
                startActivityForResult(intent, ADD_MEMBERS_REQUEST_CODE);
            }
        });

        // Only a tap by the user changes the setting; loadGroupDetails sets the box without a
        // listener.
        allowPostCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has already toggled when the click arrives, so this is the new value the
                // user wants.
                boolean allow = allowPostCheckBox.isChecked();
                if (!csGroups.allowGroupMemberstoPostMessages(groupId, allow)) {
                    // When the call reports failure the box goes back to its previous state; the
                    // reload after the next event also resets it from the stored setting.
                    allowPostCheckBox.setChecked(!allow);
                    Toast.makeText(ManageGroupActivity.this, "Could not change the setting", Toast.LENGTH_SHORT).show();
                }
            }
        });

        membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes membersCursor directly, because the adapter is built on
                // that same cursor.
                showMemberOptions(position);
            }
        });

        blockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unblocking is sent at once; only blocking asks first. The label changes when the
                // response triggers a reload.
                if (isBlocked) {
                    csGroups.unBlockGroup(groupId);
                } else {
                    showConfirmation("Block this group? You will not receive its messages.", new Runnable() {
                        @Override
                        public void run() {
                            csGroups.blockGroup(groupId);
                        }
                    });
                }
            }
        });

        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit request waits for confirmation; the exit control is hidden once a
                // reload finds the group inactive.
                showConfirmation("Exit this group?", new Runnable() {
                    @Override
                    public void run() {
                        csGroups.exitFromGroup(groupId);
                    }
                });
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown only to admins of an active group, and sent only after the user confirms.
                showConfirmation("Delete this group for all members?", new Runnable() {
                    @Override
                    public void run() {
                        csGroups.deleteGroup(groupId);
                    }
                });
            }
        });
    }

    /**
     * A group event notification for another group reuses this screen (it is opened with
     * SINGLE_TOP), so the new group id replaces the old one.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new group rather than the
        // first one.
        setIntent(intent);
        // An intent without grpid keeps the current group.
        if (intent.getStringExtra("grpid") != null) {
            groupId = intent.getStringExtra("grpid");
        }
        // onResume follows onNewIntent, so the reload and the server pull for the new id run again
        // there.
        loadGroupDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Lists the responses to this screen's requests, changes pushed for the group, and
            // image database updates; an image update lets a downloaded picture replace the
            // placeholder.
            IntentFilter filter = new IntentFilter();
            filter.addAction(CSEvents.CSGROUPS_PULLGROUPDETAILS_RESPONSE);
            filter.addAction(CSEvents.CSGROUPS_GROUPINFO_UPDATED);
            filter.addAction(CSEvents.CSGROUPS_UPDATEGROUPINFO_RESPONSE);
            filter.addAction(CSEvents.CSGROUPS_ADDMEMBERS_TOGROUP_RESPONSE);
            filter.addAction(CSEvents.CSGROUPS_DELETEUSERFROMGROUP_RESPONSE);
            filter.addAction(CSEvents.CSGROUPS_ADDADMINSTOGROUP_RESPONSE);
            filter.addAction(CSEvents.CSGROUPS_DELADMINSTOGROUP_RESPONSE);
            filter.addAction(CSEvents.CSGROUPS_BLOCKGROUP_RESPONSE);
            filter.addAction(CSEvents.CSGROUPS_UNBLOCKGROUP_RESPONSE);
            filter.addAction(CSEvents.CSGROUPS_EXITGROUP_RESPONSE);
            filter.addAction(CSEvents.CSGROUPS_DELETEGROUP_RESPONSE);
            filter.addAction(CSEvents.CSGROUPS_DELETEDFROMGROUP);
            filter.addAction(CSEvents.CSGROUPS_GROUPDELETEDTOGROUP);
            filter.addAction(CSEvents.CSCLIENT_IMAGESDBUPDATED);
            // A fresh receiver each time, so the instance onPause unregisters is always the one
            // registered here.
            eventReceiver = new GroupEventReceiver();
            // Events only arrive while resumed; anything missed during a pause is covered by the
            // reload just below.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(eventReceiver, filter);

            // Local data fills the screen first; the pull below refreshes it when its response
            // arrives.
            loadGroupDetails();
            // The stored members may be stale, so they are pulled again while logged in.
            if (CSDataProvider.getLoginstatus()) {
                // Skipped while logged out, when the screen shows only what is stored.
                csGroups.pullGroupDetails(groupId);
            }
        } catch (Exception ex) {
            // Any failure in registering or loading is only logged, leaving the screen as it was.
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(eventReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest cursor is still open here, because each reload closes the one it
        // replaces.
        if (membersCursor != null) {
            membersCursor.close();
        }
    }

    /**
     * Reads the group row and its members and shows the controls this user may use: admin-only
     * controls for admins of an active group, exit only while still a member.
     */
    private void loadGroupDetails() {
        try {
            // Reset first so a missing group row leaves an inactive, unnamed group, which hides
            // every admin control and exit.
            groupName = "";
            groupDescription = "";
            groupPicId = "";
            isActive = false;
            isBlocked = false;
            Cursor groupCursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
            // Only the first matching row is read.
            if (groupCursor.getCount() > 0) {
                groupCursor.moveToNext();
                groupName = groupCursor.getString(groupCursor.getColumnIndexOrThrow("group_name"));
                groupDescription = groupCursor.getString(groupCursor.getColumnIndexOrThrow("group_dec"));
                groupPicId = groupCursor.getString(groupCursor.getColumnIndexOrThrow("group_profile_pic"));
                // Active requires exactly 1, while blocked is any non-zero value.
                isActive = groupCursor.getInt(groupCursor.getColumnIndexOrThrow("group_is_active")) == 1;
                isBlocked = groupCursor.getInt(groupCursor.getColumnIndexOrThrow("group_is_blocked")) != 0;
            }
            groupCursor.close();

            isAdmin = false;
            // The user's own member row, found by login id; with no row the user is treated as a
            // non-admin.
            Cursor selfCursor = CSDataProvider.getGroupContactsCursorFilteredByGroupIdandNumber(groupId, CSDataProvider.getLoginID());
            if (selfCursor.getCount() > 0) {
                selfCursor.moveToNext();
                // The role must equal "Admin" exactly, including case.
                isAdmin = "Admin".equals(selfCursor.getString(selfCursor.getColumnIndexOrThrow("grouprole")));
            }
            selfCursor.close();

            // A null or empty name shows the group id instead.
            groupNameText.setText(groupName == null || groupName.equals("") ? groupId : groupName);
            groupDescText.setText(groupDescription);
            loadGroupImage();

            // The adapter reads its rows from the cursor while the list is shown, so the old
            // cursor is closed only after the new adapter is in place.
            Cursor oldCursor = membersCursor;
            // The list shows the new cursor before the old one is closed, so the adapter never
            // reads a closed cursor.
            membersCursor = CSDataProvider.getGroupContactsCursorByFilter("group_id", groupId, false);
            membersAdapter = new ManageGroupAppContactsAdapter(this, membersCursor, 0);
            membersList.setAdapter(membersAdapter);
            if (oldCursor != null) {
                oldCursor.close();
            }
            // The count of member rows, e.g. three rows give "3 members".
            membersCountText.setText(membersCursor.getCount() + " members");

            // Both must hold: an admin of an inactive group sees no admin controls.
            boolean canAdminister = isActive && isAdmin;
            editText.setVisibility(canAdminister ? View.VISIBLE : View.GONE);
            addMembersText.setVisibility(canAdminister ? View.VISIBLE : View.GONE);
            deleteText.setVisibility(canAdminister ? View.VISIBLE : View.GONE);
            // Non-admins still see the setting, but cannot change it.
            allowPostCheckBox.setEnabled(canAdminister);
            // setChecked does not fire the click listener, so a reload never sends a request.
            allowPostCheckBox.setChecked(csGroups.getAllowGroupMemberstoPostMessages(groupId));
            exitText.setVisibility(isActive ? View.VISIBLE : View.GONE);
            blockText.setText(isBlocked ? "Unblock group" : "Block group");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadGroupImage() {
        try {
            // A null path or a missing file means the picture has not been stored yet; the default
            // icon shows until an image update event reloads the screen.
            String thumbnailFilePath = CSDataProvider.getImageThumbnailFilePath(groupPicId);
            if (thumbnailFilePath != null && new File(thumbnailFilePath).exists()) {
                groupImage.setImageURI(Uri.fromFile(new File(thumbnailFilePath)));
            } else {
                groupImage.setImageResource(R.drawable.ic_group_contact_3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Admin options for one member: make or dismiss admin, remove from the group. Nothing is
     * offered for the user's own row or to members who are not admins.
     */
    private void showMemberOptions(int position) {
        try {
            // Returns silently for non-admins, inactive groups, a missing cursor, or a position
            // the cursor cannot reach.
            if (!isAdmin || !isActive || membersCursor == null || !membersCursor.moveToPosition(position)) {
                return;
            }
            final String member = membersCursor.getString(membersCursor.getColumnIndexOrThrow("groupcontact"));
            final boolean memberIsAdmin = "Admin".equals(membersCursor.getString(membersCursor.getColumnIndexOrThrow("grouprole")));
            // The user's own row is excluded, so admins cannot dismiss or remove themselves here.
            if (member.equals(CSDataProvider.getLoginID())) {
                return;
            }
            // Option 0 depends on the member's current role and option 1 always removes; the click
            // handler dispatches on that index.
            String[] options = {memberIsAdmin ? "Dismiss as admin" : "Make group admin", "Remove from group"};
            AlertDialog.Builder builder = new AlertDialog.Builder(ManageGroupActivity.this);
            // The title shows the part before the first @, e.g. "alice@host" shows as "alice"; an
            // id without @ is shown whole.
            builder.setTitle(member.contains("@") ? member.split("@")[0] : member);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        if (memberIsAdmin) {
                            csGroups.deleteAdminFromGroup(groupId, member);
                        } else {
                            // addAdminsToGroup takes a list, so the single member is wrapped in
                            // one.
                            ArrayList<String> admins = new ArrayList<>();
                            admins.add(member);
                            csGroups.addAdminsToGroup(groupId, admins);
                        }
                    } else {
                        csGroups.deleteMemberFromGroup(groupId, member);
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Edits the name and description. The stored picture is passed back unchanged, which
     * updateGroupInfo treats as no picture change.
     */
    private void showEditGroupDialog() {
        try {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            final EditText nameEdit = new EditText(this);
            nameEdit.setHint("Group name");
            nameEdit.setText(groupName);
            final EditText descEdit = new EditText(this);
            descEdit.setHint("Group description");
            descEdit.setText(groupDescription);
            layout.addView(nameEdit);
            layout.addView(descEdit);

            AlertDialog.Builder builder = new AlertDialog.Builder(ManageGroupActivity.this);
            builder.setTitle("Edit group");
            builder.setView(layout);
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name is trimmed and must not be empty; the description may be empty.
                    String newName = nameEdit.getText().toString().trim();
                    if (newName.equals("")) {
                        // The dialog still closes; the user must reopen it to try again.
                        Toast.makeText(ManageGroupActivity.this, "Group name can't be empty", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Arguments go in the order name, description, picture path, group id; the
                    // screen updates only when the response reloads it.
                    csGroups.updateGroupInfo(newName, descEdit.getText().toString().trim(), CSDataProvider.getImageFilePath(groupPicId), groupId);
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The action runs only on Ok; Cancel just dismisses the dialog.
     */
    private void showConfirmation(String message, final Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageGroupActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.run();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * The picked numbers are the plain contact numbers; the SDK knows members by number@domain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data is ignored.
        if (requestCode == ADD_MEMBERS_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> numbers = data.getStringArrayListExtra("contactnumbers");
            // An empty selection sends no request.
            if (numbers != null && !numbers.isEmpty()) {
                ArrayList<String> members = new ArrayList<>();
                for (String number : numbers) {
                    members.add(ChatMethodHelper.appendImlDomain(getApplicationContext(), number));
                }
                // All picked members go in one request; the list refreshes when its response
                // arrives.
                csGroups.addMembersToGroup(groupId, members);
            }
        }
    }

    /**
     * Every group event reloads the screen. A failed request is shown as a toast; a deleted group
     * closes the screen.
     */
    public class GroupEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Log.d(logTag, "Group event: " + action);
                // Events for other groups are dropped; events with no groupid extra, such as image
                // updates, pass through.
                String eventGroupId = intent.getStringExtra("groupid");
                if (eventGroupId != null && !eventGroupId.equals(groupId)) {
                    return;
                }
                // A missing RESULT counts as success. A failure shows a toast and still reloads,
                // so the controls match the stored state again.
                String result = intent.getStringExtra("RESULT");
                if (result != null && !result.equals("success")) {
                    Toast.makeText(ManageGroupActivity.this, "Request failed", Toast.LENGTH_SHORT).show();
                } else if (action.equals(CSEvents.CSGROUPS_DELETEGROUP_RESPONSE)) {
                    finish();
                    return;
                }
                loadGroupDetails();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
