/*
 * Runs the chat screen for one group: it lists the group's messages from CSDataProvider, sends
 * text, files, contacts, locations and recorded audio through CSChat, and reacts to chat and group
 * broadcasts. onCreate binds the views and listeners, and onResume registers ChatEventReceiver on
 * LocalBroadcastManager and refreshes the group state. onPause unregisters that receiver, so list
 * refreshes from events happen only while the screen is in front. Results from other activities
 * come back through onActivityResult, keyed by request code; file attachments pass through
 * FileSendTask, which copies the content into an app directory and then sends the copy. A static
 * group id, a static selection list and static view references let the static handlelongclick
 * switch into selection mode, and those positions are row positions in the same group chat query
 * the adapter is given.
 */
package com.telvalin.mosipc5auto.ui;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ca.Utils.CSEvents;
import com.ca.Utils.CSExplicitEvents;
import com.ca.app.App;
import com.ca.dao.CSChatContact;
import com.ca.dao.CSLocation;
import com.ca.wrapper.CSChat;
import com.ca.wrapper.CSDataProvider;
import com.ca.wrapper.CSGroups;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
import com.telvalin.mosipc5auto.chat.ui.LocationActivity;
import com.telvalin.mosipc5auto.chat.ui.ShowCORGMultiSelectActivity;
import com.telvalin.mosipc5auto.chat.utils.ChatConstants;
import com.telvalin.mosipc5auto.chat.utils.ChatMethodHelper;
import com.telvalin.mosipc5auto.chat.utils.MyProgressDialog;
import com.telvalin.mosipc5auto.ui.adapters.GroupChatAdvancedAdapter;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.CrossView;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements Animation.AnimationListener only so the attachment card can be hidden after the
 * slide-down animation used before Lollipop.
 */
public class GroupChatAdvancedActivity extends AppCompatActivity implements Animation.AnimationListener {

    private RecyclerView chatList;
    private PreferenceProvider preferenceProvider;
    /**
     * Static so the static handlelongclick can query this group's rows. Every onCreate overwrites
     * it with the "Sender" extra, so the most recently created screen decides which group it
     * names.
     */
    private static String groupId;
    private GroupChatAdvancedAdapter chatAdapter;
    private EditText chatEditText;
    private String logTag = GroupChatAdvancedActivity.class.getSimpleName();

    //Attachment menu
    private CardView attachmentCard;
    private RelativeLayout cameraMenu;
    private RelativeLayout galleryMenu;
    private RelativeLayout documentsMenu;
    private RelativeLayout contactMenu;
    private RelativeLayout audioMenu;
    private RelativeLayout locationMenu;
    private RelativeLayout attachmentsButton;
    private CrossView attachmentCross;
    private RelativeLayout sendButton;
    private View attachmentView;

    private RelativeLayout recordLayout;

    private TextView titleText;
    private TextView subTitleText;

    private ImageView userImage;

    private RelativeLayout backView;
    private LinearLayout titleLayout;

    /**
     * These views are static only so handlelongclick, which has no instance, can switch between
     * toolbar, search bar and selection bar. They point at the views of the most recently created
     * screen.
     */
    private static RelativeLayout searchLayout;
    private static ImageView searchBackArrow;
    private EditText searchEditText;

    private static LinearLayout messageLayout;
    private static ImageView deleteButton;
    private static ImageView copyButton;
    private static ImageView forwardButton;
    private static ImageView infoButton;
    private static TextView selectedCountText;
    private LinearLayout optionsBackLayout;
    private static RelativeLayout chatOptionsLayout;
    /**
     * Set by the checkbox in showdeletealert and reset to false each time that dialog opens, so
     * one choice never carries into the next delete.
     */
    private boolean deleteLocalFiles = false;

    private ImageView searchUpButton;
    private ImageView searchDownButton;

    private static Toolbar toolbar;
    private boolean isGroup = false;
    /**
     * True between onResume and onPause, so other code can read whether this screen is in front.
     */
    public static boolean isGroupChatScreenActive;
    Animation slideDownAnim, slideUpAnim;
    /**
     * Target of the camera capture. onActivityResult case 1 copies it, and FileSendTask deletes
     * this original after the copy is sent.
     */
    private File imageFile;
    /**
     * Row positions of the selected messages within the group chat query. handlelongclick replaces
     * the list; copy, forward, info and delete read it; it is cleared when selection mode ends and
     * when a screen is created.
     */
    private static ArrayList<Integer> selectedPositions = new ArrayList<>();

    /**
     * A new recorder is built by prepareMediaRecorder on each long press. The touch handler,
     * onPause, onResume and showSendAudioConfirmation stop it whenever it is not null.
     */
    private MediaRecorder mediaRecorder;


    /**
     * Built on the thread that constructs the activity, the main thread, so the recording timer
     * ticks are posted there.
     */
    final private Handler handler = new Handler();
    boolean isRecording = false;
    /**
     * Delay in milliseconds between timer ticks, so recordSeconds counts whole seconds.
     */
    private int timerInterval = 1000;
    private int recordSeconds = 0;
    private TextView recordingTimer;
    private TextView recordHelpText;
    /**
     * Set by createAudioFile before each recording. The touch handler measures this file, and the
     * confirmation dialog sends or deletes it.
     */
    private String audioFilePath = "";
    private Runnable timerRunnable;
    /**
     * Subtitle text. loadGroupHeader replaces it with the stored description, and the typing
     * indicator restores it after one second.
     */
    private String groupDescription = "tap for group info";
    private boolean isPaused = false;
    /**
     * One-based count of matches, counted from the newest message. 0 means no match has been
     * stepped to yet for the current query.
     */
    private int searchMatchIndex = 0;
    private String searchQuery = "";
    private boolean isSearching = false;
    private CSChat chatService = new CSChat();
    /**
     * progressDialog covers searching and forwarding, and loadingDialog covers the file copies
     * done in FileSendTask. Each has its own show and cancel methods.
     */
    private MyProgressDialog progressDialog;
    private ProgressDialog loadingDialog;

    /**
     * Enters or leaves selection mode from a list of selected positions. Any selection hides the
     * toolbar, closes search if it is open, shows the count and picks the actions that fit. Delete
     * is always offered, and info only for exactly one message sent by this user. Copy appears
     * only when every selected row is a copyable type, and forward only when every file message
     * still has its file. An empty list restores the toolbar and input bar. The list is copied, so
     * later changes to the caller's list leave selectedPositions alone.
     */
    static public void handlelongclick(ArrayList<Integer> positions) {
        try {
            selectedPositions = new ArrayList<>(positions);
            if (selectedPositions.size() > 0) {
                chatOptionsLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                // Closing search through its back arrow also clears the query and reloads the
                // list, so highlights do not stay behind the selection bar.
                if (searchLayout.getVisibility() == View.VISIBLE)
                    searchBackArrow.performClick();
                selectedCountText.setText(String.valueOf(selectedPositions.size()));
                boolean isMsgSenderMe = true;
                // Two or more messages hide the info button. A single message shows it only when
                // its isSender column is 1.
                if (selectedPositions.size() > 1) {
                    isMsgSenderMe = false;
                } else if (selectedPositions.size() == 1) {
                    // A fresh query with the adapter's filter is used, so the positions refer to
                    // the same row order the adapter shows.
                    Cursor chatCursor = CSDataProvider.getChatCursorByFilter("destination_groupid", groupId);
                    for (int selectedPosition : selectedPositions) {
                        chatCursor.moveToPosition(selectedPosition);

                        if (chatCursor.getInt(chatCursor.getColumnIndex("isSender")) == 1) {
                            isMsgSenderMe = true;
                        } else
                            isMsgSenderMe = false;
                        break;
                    }
                    chatCursor.close();
                }
                boolean isMsgCopyable = true;
                boolean isMsgForwardable = true;
                // Second pass over every selected row. One non-copyable or unforwardable row is
                // enough to hide that action for the whole selection.
                Cursor chatCursor = CSDataProvider.getChatCursorByFilter("destination_groupid", groupId);
                for (int selectedPosition : positions) {
                    chatCursor.moveToPosition(selectedPosition);
                    int messageTypeChat = chatCursor.getInt(chatCursor.getColumnIndex("message_type"));
                    String uploadfilepath = chatCursor.getString(chatCursor.getColumnIndexOrThrow("upload_file_path"));
                    String downloadfilepath = chatCursor.getString(chatCursor.getColumnIndexOrThrow("download_file_path"));
                    int issender = chatCursor.getInt(chatCursor.getColumnIndex("isSender"));
                    int ismultidevicemessage = chatCursor.getInt(chatCursor.getColumnIndex("ismultidevicemessage"));
                    int transferpercentage = chatCursor.getInt(chatCursor.getColumnIndexOrThrow("transfer_percentage"));

                    // Only text, contact and location messages can be copied; other messages need their file to be forwarded
                    if (messageTypeChat != 1 && messageTypeChat != 6 && messageTypeChat != 3) {
                        isMsgCopyable = false;

                        // A message this device sent (isSender 1, ismultidevicemessage 0) can be
                        // forwarded while its upload file exists. A received message, or one sent
                        // from another device, needs its downloaded file and a transfer_percentage
                        // of 100, so a download at 99 hides forward.
                        if (issender == 1) {
                            if (ismultidevicemessage == 0) {
                                if (!(new File(uploadfilepath).exists()))
                                    isMsgForwardable = false;
                            } else {
                                if ((!new File(downloadfilepath).exists()) || (transferpercentage != 100))
                                    isMsgForwardable = false;
                            }
                        } else {
                            if ((!new File(downloadfilepath).exists()) || (transferpercentage != 100))
                                isMsgForwardable = false;
                        }

                    }
                }
                chatCursor.close();
                deleteButton.setVisibility(View.VISIBLE);
                if (isMsgCopyable)
                    copyButton.setVisibility(View.VISIBLE);
                else
                    copyButton.setVisibility(View.GONE);
                if (isMsgForwardable)
                    forwardButton.setVisibility(View.VISIBLE);
                else
                    forwardButton.setVisibility(View.GONE);

                if (isMsgSenderMe) {
                    infoButton.setVisibility(View.VISIBLE);
                } else
                    infoButton.setVisibility(View.GONE);
            } else {
                chatOptionsLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view before any listener or static helper uses it, then sets up the list, the
     * header and all click, touch and text listeners. The shared-file block near the end sends a
     * file handed over by a share action. Finally the group's notification is removed because the
     * chat is now open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advanced_activity_groupchat);
        chatList = findViewById(R.id.chat_layout);
        preferenceProvider = new PreferenceProvider(getApplicationContext());

        attachmentCard = (CardView) findViewById(R.id.awesome_card);
        // attachmentCard and attachmentView refer to the same card. The View reference is the one
        // the circular reveal animators are built on.
        attachmentView = findViewById(R.id.awesome_card);
        cameraMenu = (RelativeLayout) findViewById(R.id.camera_attachment_menu);
        galleryMenu = (RelativeLayout) findViewById(R.id.gallery_attachment_menu);
        documentsMenu = (RelativeLayout) findViewById(R.id.documents_attachment_menu);
        contactMenu = (RelativeLayout) findViewById(R.id.contact_attachment_menu);
        audioMenu = (RelativeLayout) findViewById(R.id.audio_attachment_menu);
        locationMenu = (RelativeLayout) findViewById(R.id.location_attachment_menu);

        chatEditText = (EditText) findViewById(R.id.chat_edittext);
        attachmentsButton = (RelativeLayout) findViewById(R.id.chat_attachments);
        attachmentCross = (CrossView) findViewById(R.id.chat_attachments_image);
        sendButton = (RelativeLayout) findViewById(R.id.chat_send);
        recordLayout = (RelativeLayout) findViewById(R.id.chat_record);
        recordingTimer = (TextView) findViewById(R.id.recording_timer);
        recordHelpText = (TextView) findViewById(R.id.record_help_text_tv);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        subTitleText = (TextView) findViewById(R.id.toolbar_sub_title);
        userImage = (ImageView) findViewById(R.id.user_image_view);
        backView = (RelativeLayout) findViewById(R.id.back_view);

        titleLayout = (LinearLayout) findViewById(R.id.toolbar_title_layout);
        toolbar = (Toolbar) findViewById(R.id.chat_tool_bar);
        searchLayout = (RelativeLayout) findViewById(R.id.searchchat);
        searchBackArrow = (ImageView) findViewById(R.id.back_arrow_view_search);
        searchUpButton = findViewById(R.id.search_up);
        searchDownButton = findViewById(R.id.search_down);
        searchEditText = (EditText) findViewById(R.id.edittextsearchchat);

        messageLayout = (LinearLayout) findViewById(R.id.chat_message_layout);
        deleteButton = (ImageView) findViewById(R.id.chatdelete);
        copyButton = (ImageView) findViewById(R.id.chatcopy);
        forwardButton = (ImageView) findViewById(R.id.chatforward);
        infoButton = (ImageView) findViewById(R.id.chatinfo);
        selectedCountText = (TextView) findViewById(R.id.chat_selected_count);
        optionsBackLayout = (LinearLayout) findViewById(R.id.chatoptionsbacklayout);
        chatOptionsLayout = (RelativeLayout) findViewById(R.id.chatoptions);

        ChatMethodHelper.setFileTrasferPathsHelper(this);

        setSupportActionBar(toolbar);

        // The list is static, so positions left by an earlier screen would otherwise still count
        // as selected.
        selectedPositions.clear();

        // The group id comes from the "Sender" extra. IS_GROUP defaults to true and is passed on
        // to sendMessage.
        groupId = getIntent().getStringExtra("Sender");
        isGroup = getIntent().getBooleanExtra("IS_GROUP", true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());

        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_divider));
        chatList.addItemDecoration(itemDecorator);

        // The adapter gets the query with destination_groupid equal to this group, the same one
        // that handlelongclick, copy, delete and search use, so positions line up across all of
        // them.
        chatAdapter = new GroupChatAdvancedAdapter(this, CSDataProvider.getChatCursorByFilter("destination_groupid", groupId), groupId);
        chatList.setNestedScrollingEnabled(false);
        chatList.setLayoutManager(llm);
        chatList.setItemAnimator(new DefaultItemAnimator());
        chatList.setAdapter(chatAdapter);

        // Only slideDownAnim reports to this activity's AnimationListener, so onAnimationEnd hides
        // the card after the closing slide and not after the opening one.
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_menu);
        slideDownAnim.setAnimationListener(this);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_menu);

        ChatMethodHelper.showLockScreenNotificationsMIUI(this);

        loadGroupImage();
        loadGroupHeader();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Leaving search restores the toolbar and input bar, reloads without highlights at the
        // first unread message, and resets the query state. Clearing the text last also fires the
        // text watcher, which reloads once more with an empty query.
        searchBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.VISIBLE);
                hideKeyboard();
                reloadChatList(true, false, "", true);
                isSearching = false;
                searchQuery = "";
                searchMatchIndex = 0;
                searchEditText.setText("");
            }
        });

        // The up button passes 1 and moves to an older match; the down button passes 2 and moves
        // to a newer one.
        searchUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchMessage(1);
            }
        });

        searchDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchMessage(2);
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                }
            }
        });

        // Pressing the search key restarts from the newest match. The index is reset to 0, the
        // list is reloaded with highlighting, and searchMessage(1) steps to match 1.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchQuery = searchEditText.getText().toString();
                    isSearching = true;
                    searchMatchIndex = 0;
                    reloadChatList(false, true, searchEditText.getText().toString(), true);

                    searchMessage(1);

                    hideKeyboard();
                    return true;

                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each keystroke resets the match index and reloads with the new highlight string, and
            // an empty field ends searching and drops the highlights. Scrolling to a match waits
            // for the search key or the arrow buttons.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(logTag, "searchstring:" + s);
                if (s == null || s.toString().equals("")) {
                    isSearching = false;
                    searchQuery = "";
                    searchMatchIndex = 0;
                    reloadChatList(false, false, "", true);
                } else {
                    searchQuery = s.toString();
                    isSearching = true;
                    searchMatchIndex = 0;
                    reloadChatList(false, true, s.toString(), true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens group management only while a row for this group exists in the groups table. A
        // removed group gets a toast instead.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isGroupExist = false;
                Cursor contactCursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
                if (contactCursor.getCount() > 0) {
                    isGroupExist = true;
                }
                contactCursor.close();


                if (isGroupExist) {
                    Intent intent = new Intent(GroupChatAdvancedActivity.this, ManageGroupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("grpid", groupId);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Group already deleted!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because the text is trimmed, whitespace-only input is not sent and stays in the
                // box.
                String messageText = chatEditText.getText().toString().trim();
                if (!messageText.equals("")) {

                    // Clearing the box after sending also swaps the send button back to the record
                    // button, through the text watcher.
                    chatService.sendMessage(groupId, messageText, isGroup, "", "", "", "", false);
                    chatEditText.setText("");
                    reloadChatList(true, false, "", true);
                }

            }
        });

        // Each attachment item first closes the card. toggleAttachmentMenu does nothing when the
        // card is already hidden.
        galleryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentMenu();
                showGalleryOptions();
            }
        });

        locationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentMenu();
                // When permission is denied it is requested with code 102. The request is
                // asynchronous, so the second check on this same tap still sees it denied and
                // nothing opens; the user taps again once it is granted. With permission and GPS
                // on, LocationActivity starts with code 7, and onActivityResult sends the
                // latitude, longitude and address it returns.
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(GroupChatAdvancedActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
                }

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (!gps_enabled) {
                        showactivatelocationalert("Please enable GPS");
                    } else {
                        Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
                        startActivityForResult(intent, 7);
                    }
                }
            }
        });

        // Picks a contact with request code 5. onActivityResult then reads the contact's name and
        // phone numbers.
        contactMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentMenu();
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 5);
            }
        });

        audioMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentMenu();
                Intent intent;
                // Below API 19 the generic ACTION_GET_CONTENT picker is used. From 19 on,
                // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the choices to documents that
                // can be opened as streams. Both return on code 6.
                if (Build.VERSION.SDK_INT < 19) {
                    intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_file)), 6);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("audio/*");
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_file)), 6);
                }
            }
        });

        // DocumentsActivity returns a file path in the "DocumentsURL" extra, which
        // onActivityResult handles as request code 4.
        documentsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentMenu();
                Intent intent = new Intent(GroupChatAdvancedActivity.this, DocumentsActivity.class);
                try {

                    startActivityForResult(intent, 4);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(GroupChatAdvancedActivity.this, "Please install a File Manager.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        cameraMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentMenu();
                // The target name follows the pattern IMG_yyyyMMdd_HHmmss.jpg in
                // MosipC5Auto/Images under the app's external files directory.
                // ChatMethodHelper.checkFileExistence turns that directory and name into the File
                // the camera writes to.
                String imagesDir = getApplicationContext().getExternalFilesDir(null).toString() + "/MosipC5Auto/Images";

                String filename = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                imageFile = ChatMethodHelper.checkFileExistence(imagesDir, filename);

                Log.e(logTag, "Image Path: " + imageFile);
                // Without camera permission the tap only requests it with code 101, so the user
                // taps the item again after granting.
                if (ContextCompat.checkSelfPermission(GroupChatAdvancedActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imageFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, 1);
                } else {
                    ActivityCompat.requestPermissions(GroupChatAdvancedActivity.this, new String[]{Manifest.permission.CAMERA}, 101);
                }

            }
        });

        // When the card is shown the button closes it. Otherwise it flips the cross icon, shows
        // the card and reveals it with a 300 ms circular animation on Lollipop and later, or with
        // the slide-up animation before that.
        attachmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attachmentCard.isShown()) {
                    toggleAttachmentMenu();
                } else {

                    attachmentCross.toggle();
                    attachmentCard.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int maxX = getWindowManager().getDefaultDisplay().getWidth();
                        //create the animator for this view (the start radius is zero)
                        // The reveal starts at x 0 and at the y of the _200dp dimension. It grows
                        // to the diagonal of the screen width and that height, which covers the
                        // card. With a 1080 px wide display and 600 px for the dimension, the
                        // final radius is about 1236 px.
                        float finalRadius = (float) Math.hypot((double) maxX, getResources().getDimension(R.dimen._200dp));
                        Animator anim =
                                ViewAnimationUtils.createCircularReveal(attachmentView, 0,
                                        (int) getResources().getDimension(R.dimen._200dp), 0, finalRadius);
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim.setDuration(300);
                        anim.start();

                    } else {
                        attachmentCard.startAnimation(slideUpAnim);
                    }
                }
            }
        });

        // Each run schedules the next tick first, then updates the label. recordSeconds is read
        // before it is incremented, so the tick posted with delay 0 shows 00:00, and a value of 75
        // shows as 01:15.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, timerInterval);
                GroupChatAdvancedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int seconds = recordSeconds++;
                        int minutes = seconds / 60;

                        //chop off the seconds because the minutes are taking a full minute
                        seconds = seconds % 60;

                        String minuteString = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
                        String secondString = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
                        recordingTimer.setText(minuteString + ":" + secondString);
                    }
                });

            }
        };

        // Lifting the finger while recording stops the timer and the recorder, then measures the
        // file. The listener returns false so the view still gets the events and the long-click
        // handler can fire.
        recordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && isRecording) {
                    try {
                        handler.removeCallbacks(timerRunnable);

                        if (mediaRecorder != null)
                            mediaRecorder.stop();
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(audioFilePath);
                        String durstr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        mmr.release();
                        Log.d(logTag, "File size " + durstr);

                        // The duration comes back as text in milliseconds. Recordings of one
                        // second or less are deleted without asking, and longer ones go to
                        // showSendAudioConfirmation. A null duration makes parseInt throw, and the
                        // catch skips both paths.
                        if (Integer.parseInt(durstr) > 1000) {
                            if (new File(audioFilePath).exists()) {
                                showSendAudioConfirmation();
                            } else
                                Toast.makeText(GroupChatAdvancedActivity.this, getString(R.string.media_not_available), Toast.LENGTH_LONG).show();

                        } else {
                            new File(audioFilePath).delete();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // These lines run whether or not an exception occurred, so the input box
                    // always comes back when a press ends.
                    chatEditText.setVisibility(View.VISIBLE);
                    recordHelpText.setVisibility(View.GONE);
                    recordingTimer.setVisibility(View.GONE);
                    isRecording = false;
                }
                return false;
            }
        });

        // A long press starts recording. createAudioFile must set the path before
        // prepareMediaRecorder passes it to setOutputFile.
        recordLayout.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the plain click listener does not also
            // show its help toast.
            @Override
            public boolean onLongClick(View v) {
                toggleAttachmentMenu();
                isRecording = true;
                createAudioFile();

                prepareMediaRecorder();

                try {
                    chatEditText.setVisibility(View.GONE);
                    recordHelpText.setVisibility(View.VISIBLE);
                    recordingTimer.setVisibility(View.VISIBLE);
                    recordingTimer.setText("00:00");
                    recordSeconds = 0;
                    handler.postDelayed(timerRunnable, 0);
                    // prepare must follow the source, format, encoder and output settings made in
                    // prepareMediaRecorder, and start must follow prepare.
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Toast.makeText(GroupChatAdvancedActivity.this, getString(R.string.chat_screen_audio_start_message), Toast.LENGTH_SHORT).show();

                return true;
            }
        });

        // A short tap only closes the card and shows the record_help_text string as a toast.
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentMenu();
                Toast.makeText(getApplicationContext(), getString(R.string.record_help_text), Toast.LENGTH_SHORT).show();
            }
        });

        chatEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Typing the first character closes the attachment card. A typing notice is sent at
            // lengths 1, 4, 7, 10 and so on (length % 3 == 1), so about one keystroke in three
            // sends one. Any text swaps the record button for the send button, and an empty box
            // swaps them back.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (chatEditText.getText().toString().length() == 1) {
                    toggleAttachmentMenu();
                }

                if (chatEditText.getText().toString().length() == 1 || chatEditText.getText().toString().length() % 3 == 1) {
                    chatService.sendIsTyping(groupId, true, true);
                }
                if (charSequence.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    recordLayout.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    recordLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showdeletealert();
            }
        });

        // Copies the message column of each selected row of type 1, 6 or 3, one per line, and
        // trims the trailing newline. The text goes to the clipboard and selection mode ends. Two
        // selected texts "hi" and "ok" become "hi\nok".
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String chattextstocopy = "";
                    Cursor cursor = CSDataProvider.getChatCursorByFilter("destination_groupid", groupId);
                    for (int selectedPosition : selectedPositions) {
                        cursor.moveToPosition(selectedPosition);
                        int messageTypeChat = cursor.getInt(cursor.getColumnIndex("message_type"));
                        if (messageTypeChat == 1 || messageTypeChat == 6 || messageTypeChat == 3) {
                            chattextstocopy += cursor.getString(cursor.getColumnIndexOrThrow("message")) + "\n";
                        }
                    }
                    chattextstocopy = chattextstocopy.trim();
                    cursor.close();
                    android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) GroupChatAdvancedActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clipData = android.content.ClipData.newPlainText("label", chattextstocopy);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(GroupChatAdvancedActivity.this, "Copied to clipboard", Toast.LENGTH_LONG).show();
                    optionsBackLayout.performClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Only opens the recipient picker. The selected positions stay set, so onActivityResult
        // case 8 can forward those rows once recipients come back.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent eventIntent = new Intent(getApplicationContext(), ShowCORGMultiSelectActivity.class);
                    eventIntent.putExtra("uiaction", ChatConstants.UIACTION_FORWARDCHATMESSAGE);
                    eventIntent.putExtra("chatid", "chatid");
                    startActivityForResult(eventIntent, 8);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        // The button is visible only for a single own message, so the first selected row's chat_id
        // is the one to show. GroupMessageInfoActivity receives it in the "chatid" extra.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String chatIdInfo = "";
                    Cursor chatCursor = CSDataProvider.getChatCursorByFilter("destination_groupid", groupId);
                    for (int selectedPosition : selectedPositions) {
                        chatCursor.moveToPosition(selectedPosition);
                        chatIdInfo = chatCursor.getString(chatCursor.getColumnIndex("chat_id"));
                        break;
                    }
                    chatCursor.close();
                    Intent eventIntent = new Intent(getApplicationContext(), GroupMessageInfoActivity.class);
                    eventIntent.putExtra("chatid", chatIdInfo);
                    startActivityForResult(eventIntent, 898);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Ending selection mode clears both the static positions and the adapter's own selection,
        // then reloads scrolled to the newest row.
        optionsBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatOptionsLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.VISIBLE);
                selectedPositions.clear();
                chatAdapter.clearselecteditems();
                reloadChatList(false, false, "", true);
            }
        });

        // The preference flag is reset before the file is used, so a shared file is sent once even
        // if the screen is created again. It is sent only when isGroupActive returns true and the
        // intent carries isShareFileAvailable; an inactive group gets a toast instead.
        if (preferenceProvider.getBooleanValue("is_file_share_available")) {
            preferenceProvider.setBooleanValue("is_file_share_available", false);

            if (isGroupActive()) {
                if (getIntent().getBooleanExtra("isShareFileAvailable", false)) {
                    String receiedType = getIntent().getStringExtra("receivedFileType");
                    String receivedFilepath = getIntent().getStringExtra("receivedFilePath");
                    // A shared audio is copied first, as an audio picked here is.
                    if (receiedType.equals("audio")) {
                        new FileSendTask(Uri.parse(receivedFilepath), "audio").execute();
                    } else {
                        ChatMethodHelper.sendSharedFile(getApplicationContext(), chatService, groupId, true, receiedType, receivedFilepath);
                    }
                }
            } else {
                Toast.makeText(this, "You are no longer send messages in this group", Toast.LENGTH_SHORT).show();
            }

        }

        // Removes the notification posted with this group's id as its tag, since the group's
        // messages are now on screen.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(groupId, 8);

    }

    /**
     * Clearing first leaves the menu with only the items of group_chat_menu.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.group_chat_menu, menu);
        return true;
    }

    /**
     * Instead of reusing this instance, a new intent finishes it and starts a fresh one, so
     * onCreate reads the new group id and extras from scratch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {

            finish();
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves to the next or previous hit. direction == 1 (the up button and the search key) steps to
     * an older match, and any other value steps to a newer one. The index counts from the newest
     * message, so 1 is the most recent match.
     */
    private void searchMessage(final int direction) {

        // The progress dialog is shown, and the caller then waits 500 ms before the scan starts on
        // a worker thread.
        try {
            showProgressBar();
            if (progressDialog != null)
                Log.w(logTag, "mdialog:" + progressDialog.isShowing());
            Thread.sleep(500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {

                    if (isSearching && searchQuery != null && !searchQuery.equals("")) {
                        if (direction == 1)
                            searchMatchIndex += 1;
                        else
                            searchMatchIndex -= 1;

                        Cursor cursor = CSDataProvider.getChatCursorByFilter("destination_groupid", groupId);
                        int noofMessages = cursor.getCount();
                        int resultCount = 0;
                        int scrollPostion = 0;
                        boolean foundResult = false;
                        // Rows are scanned from newest to oldest, counting case-insensitive
                        // matches in the message text or file name, while scrollPostion counts the
                        // rows seen. Take 10 rows with matches at rows 9 and 5. Index 1 stops at
                        // row 9 with scrollPostion 1 and scrolls to 10 - 1 = 9. Index 2 stops at
                        // row 5 with scrollPostion 5 and scrolls to 10 - 5 = 5.
                        for (int i1 = noofMessages - 1; i1 >= 0; i1--) {

                            cursor.moveToPosition(i1);
                            String messageText = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                            String fileName = cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                            if (!searchQuery.equals("") && (messageText.toLowerCase().contains(searchQuery.toLowerCase()) || fileName.toLowerCase().contains(searchQuery.toLowerCase()))) {
                                resultCount++;
                            }
                            scrollPostion++;
                            if (resultCount == searchMatchIndex) {
                                foundResult = true;
                                break;
                            }
                        }
                        cursor.close();
                        if (foundResult) {
                            final int newScrollPos = scrollPostion;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatList.getLayoutManager().scrollToPosition(noofMessages - newScrollPos);
                                }
                            });
                        } else {
                            // When no match exists at the new index, the step is undone. Pressing
                            // up past the oldest match therefore keeps the index on that match and
                            // only shows "Not found".
                            if (direction == 1)
                                searchMatchIndex -= 1;
                            else
                                searchMatchIndex += 1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GroupChatAdvancedActivity.this, "Not found", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    cancelProgressBar();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    cancelProgressBar();
                }
            }
        });
        thread.start();
    }

    /**
     * Closes the attachment card if it is showing and does nothing otherwise. On Lollipop and
     * later, a circular reveal from the card's left edge at the _200dp height shrinks to radius 0
     * over 300 ms, and the card is hidden when the animator ends. Earlier versions play
     * slideDownAnim, whose end is handled in onAnimationEnd.
     */
    private void toggleAttachmentMenu() {
        if (attachmentCard.isShown()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int maxX = getWindowManager().getDefaultDisplay().getWidth();
                float finalRadius = (float) Math.hypot((double) maxX, getResources().getDimension(R.dimen._200dp));

                Animator anim =
                        ViewAnimationUtils.createCircularReveal(attachmentView, attachmentView.getLeft(),
                                (int) getResources().getDimension(R.dimen._200dp), finalRadius, 0);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setDuration(300);
                anim.start();
                attachmentCross.toggle();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        attachmentCard.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                attachmentCross.toggle();
                attachmentCard.startAnimation(slideDownAnim);
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus. With no focused view there is no
     * window token to pass, so it does nothing.
     */
    private void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();

            if (view != null) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the first row for this group and returns true only when group_is_active is 1 and
     * group_is_blocked is 0. A missing row gives false.
     */
    private boolean isGroupActive() {
        Cursor groupCursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
        boolean isActive = false;
        if (groupCursor.getCount() > 0) {
            groupCursor.moveToNext();
            int groupStatus = groupCursor.getInt(groupCursor.getColumnIndexOrThrow("group_is_active"));
            if (groupStatus == 1 && groupCursor.getInt(groupCursor.getColumnIndexOrThrow("group_is_blocked")) == 0)
                isActive = true;
        }
        groupCursor.close();
        return isActive;
    }

    /**
     * Returns true when the directory already exists or mkdirs succeeds. It returns false when
     * READ_EXTERNAL_STORAGE is not granted, when creation fails or on any exception. The
     * permission check comes first, so without that permission the result is false even for an
     * existing directory.
     */
    public static boolean createDirIfNotExists(Context context, String path) {
        boolean ret = true;
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File file = new File(path);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        ret = false;
                    }
                }
            } else {
                ret = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Rotates about the origin by angle degrees, and createBitmap sizes the result to the rotated
     * bounds with filtering on. A 90 degree turn of a 400x300 bitmap gives 300x400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270 for the three rotation values.
     * Normal or mirrored orientations, a missing tag or an unreadable file give 0.
     */
    public int checkOrientation(String mCurrentPhotoPath) {

        int orientation = 0;
        try {

            ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return orientation;
    }

    /**
     * Keeps only the text after the last slash, so "/docs/a.pdf" becomes "a.pdf" and a name
     * without a slash is returned as is. Null, "." and ".." give "", which getfilepathAfterCopy
     * treats as no name and replaces with a generated one.
     */
    private String fileNameOnly(String name) {
        if (name == null)
            return "";
        String base = name.substring(name.lastIndexOf('/') + 1);
        if (base.equals(".") || base.equals(".."))
            return "";
        return base;
    }

    /**
     * Copies the content behind resultUri into filecopydir and returns the absolute path of the
     * copy, or "" when the source cannot be opened or the target cannot be created. The name comes
     * from the provider's DISPLAY_NAME, else from the last URI segment, else it is generated. It
     * is then cut down to a bare file name, so the copy stays inside filecopydir. The IO blocks,
     * which is why FileSendTask calls it from doInBackground.
     */
    public String getfilepathAfterCopy(Uri resultUri, String filecopydir) {
        String filepathforreturn = "";
        try {

            String filename_check = "";

            try {
                Cursor returnCursor =
                        getContentResolver().query(resultUri, null, null, null, null);
                // Read the display name from the first row of the cursor

                if (returnCursor != null) {
                    try {
                        if (returnCursor.moveToFirst()) {
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            filename_check = returnCursor.getString(nameIndex);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    returnCursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String filename = filename_check;

            // The substring keeps the leading slash, giving "/IMG_1.jpg" from
            // ".../media/IMG_1.jpg". fileNameOnly strips that slash next.
            if (filename.equals("")) {
                try {
                    int cut = resultUri.toString().lastIndexOf('/');
                    if (cut > 0) {
                        filename = resultUri.toString().substring(cut);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            filename = fileNameOnly(filename);

            // Generated names have the form Doc_<millis>.<ext>. For content URIs the extension
            // comes from the provider's MIME type, otherwise from the URL, and as a last resort
            // from the text after the URI's last dot. When none is found, the name ends in a bare
            // dot.
            if (filename.equals("")) {
                String fileExtension = "";
                try {
                    ContentResolver resolver = getContentResolver();
                    if (resultUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                        fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(resultUri));
                    } else {
                        fileExtension = MimeTypeMap.getFileExtensionFromUrl(resultUri.toString());
                    }

                    Log.d(logTag, "extension from mime:" + fileExtension);
                    if (fileExtension == null) {
                        int cut = resultUri.toString().lastIndexOf('.');
                        if (cut > 0) {
                            fileExtension = resultUri.toString().substring(cut + 1);
                        }
                    }
                } catch (Exception ex) {

                    ex.printStackTrace();
                }
                fileExtension = (fileExtension == null) ? "" : fileExtension;

                filename = "Doc_" + String.valueOf(new Date().getTime()) + "." + fileExtension;
            }


            createDirIfNotExists(getApplicationContext(), filecopydir);
            InputStream inputStream = getContentResolver().openInputStream(resultUri);
            try {
                File file = new File(filecopydir, filename);
                // An existing file is never overwritten. "report.pdf" becomes
                // "report_<millis>.pdf". For a name without a dot, namepart[1] throws, so "notes"
                // becomes "notes_<millis>".
                if (file.exists()) {
                    Log.d(logTag, "File name to copy:" + filename);
                    try {
                        String namepart[] = filename.split("\\.");

                        filename = namepart[0] + "_" + String.valueOf(new Date().getTime()) + "." + namepart[1];
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        filename = filename + "_" + String.valueOf(new Date().getTime());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            File file = new File(filecopydir, filename);
            OutputStream out;
            // If the output file cannot be created, the input stream is closed and the exception
            // is rethrown to the outer catch, so the method returns "".
            try {
                out = new FileOutputStream(file);
            } catch (Exception ex) {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
                throw ex;
            }

            try {
                // Copies in 4096-byte chunks until read returns -1. A null stream from the
                // resolver leaves an empty file.
                byte[] buf = new byte[4096];
                int len;
                if (inputStream != null) {
                    while ((len = inputStream.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
                out.flush();

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    out.close();
                    // The path to return is set only after the output stream has been closed.
                    file = new File(filecopydir, filename);
                    filepathforreturn = file.getAbsolutePath();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filepathforreturn;
    }

    /**
     * Dispatches on the request code each picker was started with: 1 camera, 2 gallery image, 3
     * video, 4 document, 5 contact, 6 audio, 7 location, 8 forward recipients. File results go
     * through FileSendTask with a type string that picks both the copy directory and the send
     * call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult, RequestCode: " + requestCode);

        switch (requestCode) {
            case 1:
                // The camera writes into imageFile itself, so no intent data is read here. The
                // file is copied like any other image, and FileSendTask deletes this original
                // after the copy is sent.
                if (imageFile != null && !imageFile.getAbsolutePath().equals("")) {
                    String filepath = new String(imageFile.getAbsolutePath());
                    Log.d(logTag, "File path:" + filepath);
                    Log.w(logTag, "orifinal File length:" + new File(filepath).length());
                    new FileSendTask(Uri.fromFile(new File(filepath)), "cameraimage").execute();
                } else {
                    Toast.makeText(this, "No Image Selected", Toast.LENGTH_SHORT).show();
                }

                break;

            case 2:

                if (data != null && data.getData() != null) {
                    Log.d(logTag, "IMAGE_GALLERY_REQUEST_CODE imageUri" + data.getData());
                    new FileSendTask(data.getData(), "gallaryimage").execute();
                }

                break;

            case 3:

                if (data != null && data.getData() != null) {
                    Log.d(logTag, "IMAGE_GALLERY_REQUEST_CODE imageUri" + data.getData());
                    new FileSendTask(data.getData(), "video").execute();
                }

                break;

            case 4:

                if (data != null) {
                    Log.d(logTag, "Sending document, FilePath: " + data.getData());
                    try {

                        String resultUrl = data.getStringExtra("DocumentsURL");

                        Uri docUri;

                        // The path is wrapped as a FileProvider URI on N and later, and as a file
                        // URI before that. Either way getfilepathAfterCopy can open it through the
                        // content resolver.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            docUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(resultUrl));
                        else
                            docUri = Uri.fromFile(new File(resultUrl));

                        new FileSendTask(docUri, "doc").execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(this, getResources().getString(R.string.wrong_document), Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(this, getResources().getString(R.string.wrong_document), Toast.LENGTH_SHORT).show();

                break;

            // Phone numbers are looked up by CONTACT_ID only when HAS_PHONE_NUMBER is "1". labels
            // stays empty, and a contact without numbers is sent with an empty list.
            case 5:
                if (resultCode == RESULT_OK && data != null) {

                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        List<String> numbers = new ArrayList<>();
                        List<String> labels = new ArrayList<>();

                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phonesCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            while (phonesCursor.moveToNext()) {
                                String number = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                numbers.add(number);
                            }
                            phonesCursor.close();
                        }

                        Log.d(logTag, "Sending Contact, Name: " + name + " ,numbers: " + numbers + " ,Labels: " + labels);
                        CSChatContact cont = new CSChatContact(name, numbers, labels);
                        chatService.sendContact(groupId, cont, true, "", "", "", false);
                    }
                    c.close();
                }
                break;

            case 6:

                if (data != null && data.getData() != null) {
                    Uri uriPath = data.getData();
                    Log.d(logTag, "Selected Audio URI: " + uriPath);
                    new FileSendTask(uriPath, "audio").execute();
                }

                break;
            case 7:
                // Coordinates missing from the result default to 0.0.
                if (data != null) {
                    chatService.sendLocation(groupId, new CSLocation(data.getDoubleExtra("latitude", 0.0d), data.getDoubleExtra("longitude", 0.0d), data.getStringExtra("address")), true, "", "", "", false);
                }
                break;

            // Each recipient entry is a JSON string with "id" and "type". Every selected row is
            // forwarded to all recipients through ChatMethodHelper.forwardChatMessage. With
            // exactly one recipient, the matching screen opens, this one for a group and
            // ChatAdvancedActivity otherwise, and the current screen finishes.
            case 8:
                try {
                    showProgressBar();
                    if (data != null && resultCode == RESULT_OK) {
                        String chatid = data.getStringExtra("chatid");

                        List<String> contactnumbers = data.getStringArrayListExtra("contactnumbers");


                        // This early return skips the cleanup after the try block, so it ends
                        // selection mode and hides the dialog itself.
                        if (chatid == null || chatid.equals("") || contactnumbers.isEmpty()) {
                            Toast.makeText(GroupChatAdvancedActivity.this, "Error", Toast.LENGTH_SHORT).show();
                            optionsBackLayout.performClick();
                            cancelProgressBar();
                            return;
                        }
                        Toast.makeText(GroupChatAdvancedActivity.this, "Forwarding..", Toast.LENGTH_SHORT).show();

                        Cursor cursor = CSDataProvider.getChatCursorByFilter("destination_groupid", groupId);

                        Log.d(logTag, "Got to be forwarded data selectedpositions.size():" + selectedPositions.size());

                        for (int i1 : selectedPositions) {
                            cursor.moveToPosition(i1);
                            ChatMethodHelper.forwardChatMessage(GroupChatAdvancedActivity.this, chatService, cursor, contactnumbers);
                        }
                        cursor.close();

                        if (contactnumbers.size() == 1) {
                            JSONObject jsonObject = new JSONObject(contactnumbers.get(0));
                            String contactNumber = jsonObject.getString("id");

                            String recipienttype = jsonObject.getString("type");

                            if (recipienttype.equals("Group")) {
                                Intent intent = new Intent(GroupChatAdvancedActivity.this, GroupChatAdvancedActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("Sender", contactNumber);
                                intent.putExtra("IS_GROUP", true);
                                String groupname = ChatMethodHelper.getGroupname(contactNumber);
                                intent.putExtra("grpname", groupname);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getApplicationContext(), ChatAdvancedActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("contactNumber", contactNumber);
                                intent.putExtra("IS_GROUP", false);
                                startActivity(intent);
                            }
                            finish();
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after success, cancel and errors alike, ending selection mode and hiding
                // the progress dialog.
                optionsBackLayout.performClick();
                cancelProgressBar();
                break;

            default:
                break;
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Fires only for slideDownAnim, the one animation with this listener, and hides the card once
     * the slide has ended.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (attachmentCard.isShown()) {
            attachmentCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Back first ends selection mode, then closes search, and leaves the screen only when both
     * bars are hidden. With both open, selection is closed first.
     */
    @Override
    public void onBackPressed() {
        if (chatOptionsLayout.getVisibility() == View.GONE && searchLayout.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else if (chatOptionsLayout.getVisibility() == View.VISIBLE) {
            optionsBackLayout.performClick();
        } else if (searchLayout.getVisibility() == View.VISIBLE) {
            searchBackArrow.performClick();
        }
    }

    /**
     * Refreshes the screen from SDK broadcasts, checking first that the event concerns this group
     * wherever it carries an id. Message and status events reload the list and scroll, while
     * transfer progress reloads without scrolling. Group events change the header or enable and
     * disable the input. Any exception is dropped without logging.
     */
    public class ChatEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d(GroupChatAdvancedActivity.class.getSimpleName(), "Yes Something receieved in RecentReceiver:" + intent.getAction().toString());

                if (intent.getAction().equals(CSEvents.CSCLIENT_NETWORKERROR)) {


                } else if (intent.getAction().equals(CSEvents.CSCLIENT_LOGIN_RESPONSE)) {

                    // After a successful login, group details are pulled only when no name is
                    // stored for this group, and only while the client reports it is logged in.
                    if (intent.getStringExtra("RESULT").equals("success") && ChatMethodHelper.getGroupname(groupId).equals("")) {
                        if (CSDataProvider.getLoginstatus()) {
                            CSGroups groups = new CSGroups();
                            groups.pullGroupDetails(groupId);
                        }
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_CHATUPDATED)) {
                    // CSCHAT_CHATUPDATED reloads scrolled to the first unread row, while
                    // CSChatReceiver below reloads scrolled to the newest row.
                    if (groupId.equals(intent.getStringExtra("destinationnumber"))) {
                        reloadChatList(true, false, "", true);
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_ISTYPING)) {
                    // The subtitle shows "<name> is typing.." for one second, then returns to
                    // groupDescription. The name comes from the contacts table and falls back to
                    // the number.
                    final boolean isTypingReq = intent.getBooleanExtra("istyping", false);
                    if (groupId.equals(intent.getStringExtra("destinationgroupid"))) {


                        if (isTypingReq) {
                            Log.d(GroupChatAdvancedActivity.class.getSimpleName(), "isTypingReq:" + groupId);

                            Log.d(GroupChatAdvancedActivity.class.getSimpleName(), "isTypingReq1:" + intent.getStringExtra("destinationnumber"));
                            final String destinationNumber = intent.getStringExtra("destinationnumber");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    String contactName = "";
                                    Cursor contactCursor = CSDataProvider.getContactCursorByNumber(destinationNumber);
                                    if (contactCursor.getCount() > 0) {
                                        contactCursor.moveToNext();
                                        contactName = contactCursor.getString(contactCursor.getColumnIndexOrThrow("contact_name"));
                                    }
                                    contactCursor.close();
                                    String displayName = contactName.equals("") ? destinationNumber : contactName;
                                    subTitleText.setText(displayName + " is typing..");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            subTitleText.setText(groupDescription);
                                        }
                                    }, 1000);

                                }
                            });
                        }
                    }
                } else if (intent.getAction().equals(CSExplicitEvents.CSChatReceiver)) {

                    if (groupId.equals(intent.getStringExtra("destinationnumber"))) {
                        reloadChatList(false, false, "", true);
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_UPLOADFILEDONE)) {

                } else if (intent.getAction().equals(CSEvents.CSCHAT_UPLOADFILEFAILED)) {
                    // The chat id is added to the adapter's static set of failed uploads before
                    // the reload, so the redrawn row can use that set.
                    GroupChatAdvancedAdapter.uploadfailedchatids.add(intent.getStringExtra("chatid"));
                    reloadChatList(false, false, "", false);
                } else if (intent.getAction().equals(CSEvents.CSCHAT_UPLOADPROGRESS)) {
                    int percentage = intent.getIntExtra("transferpercentage", 0);
                    Log.d(GroupChatAdvancedActivity.class.getSimpleName(), "uploadprogress percentage:" + percentage);
                    Log.d(GroupChatAdvancedActivity.class.getSimpleName(), "chatid from activity upload:" + intent.getStringExtra("chatid"));
                    reloadChatList(false, false, "", false);
                } else if (intent.getAction().equals(CSEvents.CSCHAT_DOWNLOADPROGRESS)) {
                    int percentage = intent.getIntExtra("transferpercentage", 0);
                    Log.d(GroupChatAdvancedActivity.class.getSimpleName(), "Download percentage:" + percentage);
                    Log.d(GroupChatAdvancedActivity.class.getSimpleName(), "chatid from activity download:" + intent.getStringExtra("chatid"));
                    reloadChatList(false, false, "", false);
                } else if (intent.getAction().equals(CSEvents.CSCHAT_DOWNLOADFILEDONE)) {

                } else if (intent.getAction().equals(CSEvents.CSCHAT_DOWNLOADFILEFAILED)) {
                    // A failed download is taken out of the adapter's set of started downloads, so
                    // the row no longer counts as in progress.
                    if (GroupChatAdvancedAdapter.filedownloadinitiatedchatids.contains(intent.getStringExtra("chatid")))
                        GroupChatAdvancedAdapter.filedownloadinitiatedchatids.remove(intent.getStringExtra("chatid"));
                    reloadChatList(false, false, "", false);

                } else if (intent.getAction().equals(CSEvents.CSGROUPS_PULLGROUPDETAILS_RESPONSE)) {
                    // A successful pull re-enables the input that onResume disabled while the name
                    // was unknown. The title falls back to the "grpname" extra, then to "Unknown
                    // Group". A failed pull leaves the input disabled.
                    if (intent.getStringExtra("RESULT").equals("success")) {
                        String group_name = "";
                        Cursor contactCursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
                        if (contactCursor.getCount() > 0) {
                            contactCursor.moveToNext();
                            group_name = contactCursor.getString(contactCursor.getColumnIndexOrThrow("group_name"));
                        }
                        contactCursor.close();
                        chatEditText.setEnabled(true);
                        sendButton.setEnabled(true);
                        attachmentsButton.setEnabled(true);
                        recordLayout.setEnabled(true);
                        chatEditText.setBackgroundResource(R.drawable.chat_bg);
                        if (group_name.equals("")) {
                            String intentGroupName = getIntent().getStringExtra("grpname");
                            if (intentGroupName.equals(""))
                                titleText.setText("Unknown Group");
                            else
                                titleText.setText(intentGroupName);

                        } else {
                            titleText.setText(group_name);
                        }
                        chatEditText.setBackgroundResource(R.drawable.chat_bg);
                    } else {
                        chatEditText.setEnabled(false);
                        sendButton.setEnabled(false);
                        attachmentsButton.setEnabled(false);
                        recordLayout.setEnabled(false);
                        chatEditText.setBackgroundResource(R.drawable.chat_bg_disable);
                    }
                } else if (intent.getAction().equals(CSEvents.CSGROUPS_DELETEDFROMGROUP)) {
                    // Being removed from the group, or the group being deleted, disables the input
                    // and shows an alert whose OK leaves the screen.
                    if (intent.getStringExtra("groupid").equals(groupId)) {
                        chatEditText.setEnabled(false);
                        sendButton.setEnabled(false);
                        attachmentsButton.setEnabled(false);
                        recordLayout.setEnabled(false);
                        chatEditText.setBackgroundResource(R.drawable.chat_bg_disable);
                        shownomemberalert();
                    }
                } else if (intent.getAction().equals(CSEvents.CSGROUPS_GROUPDELETEDTOGROUP)) {
                    if (intent.getStringExtra("groupid").equals(groupId)) {
                        chatEditText.setEnabled(false);
                        sendButton.setEnabled(false);
                        attachmentsButton.setEnabled(false);
                        recordLayout.setEnabled(false);
                        chatEditText.setBackgroundResource(R.drawable.chat_bg_disable);
                        shownomemberalert();
                    }
                } else if (intent.getAction().equals(CSEvents.CSGROUPS_GROUPINFO_UPDATED)) {

                    // Both a group info update and an image database update redraw the avatar and
                    // the header.
                    loadGroupImage();
                    loadGroupHeader();
                } else if (intent.getAction().equals(CSEvents.CSCLIENT_IMAGESDBUPDATED)) {

                    loadGroupImage();
                    loadGroupHeader();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Marks the screen as not in front and clears the destination kept in ChatConstants. It
     * unregisters the receiver, so no list updates arrive while the screen is hidden. A recording
     * in progress is stopped and the input bar restored, and the adapter's media player is
     * released.
     */
    @Override
    public void onPause() {
        super.onPause();
        isGroupChatScreenActive = false;
        isPaused = true;
        ChatConstants.CHAT_ACTIVITY_DESTINATION_NUMBER = "";
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(eventReceiver);

        try {
            handler.removeCallbacks(timerRunnable);
            if (mediaRecorder != null) {
                mediaRecorder.stop();


                chatEditText.setVisibility(View.VISIBLE);
                recordHelpText.setVisibility(View.GONE);
                recordingTimer.setVisibility(View.GONE);
                isRecording = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (chatAdapter != null)
            chatAdapter.releaseMediaPlayer();
    }

    /**
     * A new instance replaces this one in each onResume, and onPause unregisters whichever
     * instance was registered last.
     */
    private ChatEventReceiver eventReceiver = new ChatEventReceiver();

    /**
     * Sends read receipts and reloads the list at the first unread row, then stops any leftover
     * recording. It registers the receiver and sets the input state and title from the group's
     * stored row.
     */
    @Override
    public void onResume() {
        super.onResume();
        isGroupChatScreenActive = true;
        try {
            Log.d(logTag, "stack count in chat Activity:" + App.getActivityStackCount());

            isPaused = false;

            // for sending read receipts on resume
            Cursor unreadCursor = CSDataProvider.getChatCursorFilteredByNumberAndUnreadMessages(groupId);
            int unreadcount = unreadCursor.getCount();
            Log.d(logTag, "Read req test: unread count:" + unreadcount);
            while (unreadCursor.moveToNext()) {
                // Read receipts are sent only for unread rows whose status is 2, 3 or 4.
                if (unreadCursor.getInt(unreadCursor.getColumnIndexOrThrow("status")) == 2 || unreadCursor.getInt(unreadCursor.getColumnIndexOrThrow("status")) == 3 || unreadCursor.getInt(unreadCursor.getColumnIndexOrThrow("status")) == 4) {
                    String chatid = unreadCursor.getString(unreadCursor.getColumnIndexOrThrow("chat_id"));
                    chatService.sendReadReceipt(chatid);
                }
            }
            unreadCursor.close();
            Log.w(logTag, "Focus count:" + unreadcount);
            reloadChatList(true, false, "", true);

            try {
                handler.removeCallbacks(timerRunnable);
                if (mediaRecorder != null) {
                    mediaRecorder.stop();


                    chatEditText.setVisibility(View.VISIBLE);
                    recordHelpText.setVisibility(View.GONE);
                    recordingTimer.setVisibility(View.GONE);
                    isRecording = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // Set while the screen is in front so other code can see which chat is open. onPause
            // resets it to "".
            ChatConstants.CHAT_ACTIVITY_DESTINATION_NUMBER = groupId;
            eventReceiver = new ChatEventReceiver();
            IntentFilter chatIntentFilter = new IntentFilter();
            chatIntentFilter.addAction(CSEvents.CSCLIENT_NETWORKERROR);
            chatIntentFilter.addAction(CSEvents.CSCHAT_CHATUPDATED);
            chatIntentFilter.addAction(CSExplicitEvents.CSChatReceiver);
            chatIntentFilter.addAction(CSEvents.CSCHAT_UPLOADFILEDONE);
            chatIntentFilter.addAction(CSEvents.CSCHAT_UPLOADFILEFAILED);
            chatIntentFilter.addAction(CSEvents.CSCHAT_DOWNLOADFILEDONE);
            chatIntentFilter.addAction(CSEvents.CSCHAT_DOWNLOADFILEFAILED);
            chatIntentFilter.addAction(CSEvents.CSCHAT_DOWNLOADPROGRESS);
            chatIntentFilter.addAction(CSEvents.CSCHAT_UPLOADPROGRESS);
            chatIntentFilter.addAction(CSEvents.CSCHAT_ISTYPING);
            chatIntentFilter.addAction(CSEvents.CSCLIENT_LOGIN_RESPONSE);
            chatIntentFilter.addAction(CSEvents.CSGROUPS_PULLGROUPDETAILS_RESPONSE);
            chatIntentFilter.addAction(CSEvents.CSGROUPS_DELETEDFROMGROUP);
            chatIntentFilter.addAction(CSEvents.CSGROUPS_GROUPDELETEDTOGROUP);
            chatIntentFilter.addAction(CSEvents.CSGROUPS_GROUPINFO_UPDATED);
            chatIntentFilter.addAction(CSEvents.CSCLIENT_IMAGESDBUPDATED);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(eventReceiver, chatIntentFilter);

            // Uses the same rule as isGroupActive: the group counts only when active and not
            // blocked. An active group with no stored name shows the "grpname" extra or "Unknown
            // Group", pulls its details, and keeps the input disabled until the pull response
            // arrives. An inactive group keeps its title but cannot send.
            boolean isGroupExists = false;
            Cursor contactCursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
            if (contactCursor.getCount() > 0) {
                contactCursor.moveToNext();
                int groupStatus = contactCursor.getInt(contactCursor.getColumnIndexOrThrow("group_is_active"));
                if (groupStatus == 1 && contactCursor.getInt(contactCursor.getColumnIndexOrThrow("group_is_blocked")) != 0)
                    groupStatus = 0;
                if (groupStatus == 1)
                    isGroupExists = true;
                Log.d(logTag, "TEST IS GROUP ACTIVE CHAT:" + groupStatus);
            }

            contactCursor.close();
            if (isGroupExists) {

                String group_name = ChatMethodHelper.getGroupname(groupId);
                if (group_name.equals("")) {
                    String intentGroupName = getIntent().getStringExtra("grpname");
                    if (intentGroupName.equals(""))
                        titleText.setText("Unknown Group");
                    else
                        titleText.setText(intentGroupName);
                    if (CSDataProvider.getLoginstatus()) {
                        CSGroups groups = new CSGroups();
                        groups.pullGroupDetails(groupId);
                    }
                    chatEditText.setEnabled(false);
                    sendButton.setEnabled(false);
                    attachmentsButton.setEnabled(false);
                    recordLayout.setEnabled(false);
                    chatEditText.setBackgroundResource(R.drawable.chat_bg_disable);
                } else {
                    chatEditText.setEnabled(true);
                    sendButton.setEnabled(true);
                    attachmentsButton.setEnabled(true);
                    recordLayout.setEnabled(true);
                    chatEditText.setBackgroundResource(R.drawable.chat_bg);
                    titleText.setText(group_name);
                }
            } else {
                chatEditText.setEnabled(false);
                sendButton.setEnabled(false);
                attachmentsButton.setEnabled(false);
                recordLayout.setEnabled(false);
                chatEditText.setBackgroundResource(R.drawable.chat_bg_disable);

                String group_name = ChatMethodHelper.getGroupname(groupId);
                if (group_name.equals("")) {
                    String intentGroupName = getIntent().getStringExtra("grpname");
                    if (intentGroupName.equals(""))
                        titleText.setText("Unknown Group");
                    else
                        titleText.setText(intentGroupName);

                } else {
                    titleText.setText(group_name);
                }
            }
            Constants.phoneNumber = CSDataProvider.getLoginID();
            loadGroupHeader();
            loadGroupImage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps a fresh query into the adapter together with the highlight flag and string, then
     * optionally scrolls. With scrollToUnread it goes to itemCount - (unread + 1), so 50 items and
     * 3 unread give 46; otherwise it goes to the last item. The isSearching parameter shadows the
     * field of the same name.
     */
    private void reloadChatList(boolean scrollToUnread, boolean isSearching, String searchstring, boolean isScrollNeeded) {
        try {
            Log.d(logTag, "adp.getItemCount():" + chatAdapter.getItemCount());
            chatAdapter.swapCursorAndNotifyDataSetChanged(CSDataProvider.getChatCursorByFilter("destination_groupid", groupId), isSearching, searchstring);

            if (isScrollNeeded) {
                Cursor unreadCursor = CSDataProvider.getChatCursorFilteredByNumberAndUnreadMessages(groupId);
                int unreadcount = unreadCursor.getCount();
                if (scrollToUnread)
                    chatList.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - (unreadcount + 1));
                else
                    chatList.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
                unreadCursor.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    /**
     * Looks up the group's profile picture id, resolves its thumbnail file and loads it
     * round-cropped with Glide. The cache signature is the sum of the file length and
     * last-modified time, so a 2048-byte file modified at time t has key 2048 + t, and a rewritten
     * thumbnail is loaded again rather than served from cache. With no id or no file the view is
     * cleared.
     */
    private void loadGroupImage() {
        try {
            String picid = "";
            Cursor contactCursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
            if (contactCursor.getCount() > 0) {
                contactCursor.moveToNext();
                picid = contactCursor.getString(contactCursor.getColumnIndexOrThrow("group_profile_pic"));
            }
            contactCursor.close();
            Log.d(logTag, "picid:" + picid);

            String thumbnailFilePath = CSDataProvider.getImageThumbnailFilePath(picid);
            String originalImageFilePath = CSDataProvider.getImageFilePath(picid);
            Log.d(logTag, "filepath:" + thumbnailFilePath);
            boolean isSet = false;
            if (thumbnailFilePath != null && (new File(thumbnailFilePath)).exists()) {

                Glide.with(GroupChatAdvancedActivity.this)
                        .load(Uri.fromFile(new File(thumbnailFilePath)))
                        .apply(new RequestOptions()
                                .error(R.drawable.ic_group_contact_3))
                        .apply(RequestOptions.circleCropTransform())
                        .apply(new RequestOptions().signature(new ObjectKey(String.valueOf((new File(thumbnailFilePath)).length() + (new File(thumbnailFilePath)).lastModified()))))
                        .into(userImage);
                isSet = true;
            }
            if (!isSet) {
                Glide.with(GroupChatAdvancedActivity.this)
                        .clear(userImage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The title comes from the groups table, else from destination_name of the last row matched by
     * chatgroupingidentifier, else from the bare group id. The subtitle uses the stored group
     * description, or "tap for group info" when that is empty.
     */
    private void loadGroupHeader() {
        try {

            String group_name = "";
            Cursor contactCursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
            if (contactCursor.getCount() > 0) {
                contactCursor.moveToNext();
                group_name = contactCursor.getString(contactCursor.getColumnIndexOrThrow("group_name"));
                groupDescription = contactCursor.getString(contactCursor.getColumnIndexOrThrow("group_dec"));
            }
            contactCursor.close();
            if (group_name.equals("")) {
                Cursor chatCursor = CSDataProvider.getChatCursorByFilter("chatgroupingidentifier", groupId);
                if (chatCursor.getCount() > 0) {
                    chatCursor.moveToLast();
                    group_name = chatCursor.getString(chatCursor.getColumnIndexOrThrow("destination_name"));
                }
                chatCursor.close();
            }

            if (group_name.equals(""))
                titleText.setText(groupId);
            else
                titleText.setText(group_name);
            if (groupDescription.equals("")) {
                groupDescription = "tap for group info";
            }
            subTitleText.setText(groupDescription);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes sure Audios/Sent exists under the app's external files directory; a failed creation is
     * only logged. It then sets audioFilePath to a Rec_ name stamped with day, month, year, hour,
     * minute and AM/PM.
     */
    private void createAudioFile() {
        try {
            File baseDir = new File(getExternalFilesDir(null) + "/MosipC5Auto/Audios/Sent");
            if (!baseDir.exists()) {
                boolean success = baseDir.mkdirs();
                if (success) {
                    Log.i(getClass().getName(), "Successfully created the parent dir:" + baseDir.getName());
                } else {
                    Log.i(getClass().getName(), "Failed to create the parent dir:" + baseDir.getName());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        audioFilePath = getExternalFilesDir(null) + "/MosipC5Auto/Audios/Sent/Rec_" + new SimpleDateFormat("dd-MM-yyyy hh mm a").format(new Date().getTime()) + ".mp3";
    }

    /**
     * Releases any earlier recorder and configures a new one. MediaRecorder needs this order:
     * audio source, then output format, then encoder and output file. prepare and start are called
     * by the long-press handler.
     */
    public void prepareMediaRecorder() {
        if (mediaRecorder != null)
            mediaRecorder.release();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioFilePath);
    }

    /**
     * Search shows its bar and hides the toolbar and input. If selection mode is on it is ended,
     * so the two bars never show together. Clear chat asks for confirmation first through
     * showclearchatoptions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_chat_clear:
                showclearchatoptions();
                return true;
            case R.id.menu_search:
                searchLayout.setVisibility(View.VISIBLE);
                searchLayout.requestFocus();
                toolbar.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
                if (chatOptionsLayout.getVisibility() == View.VISIBLE)
                    optionsBackLayout.performClick();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies one picked or captured file off the main thread, then sends the copy. The type string
     * picks the directory from ChatConstants, with docs as the default. It also picks the send
     * call in onPostExecute, which runs on the main thread: audio, video, photo for both image
     * types, and document otherwise. An empty path from the copy sends nothing but still closes
     * the loading dialog.
     */
    public class FileSendTask extends AsyncTask<String, Integer, String> {

        private String logTag = FileSendTask.class.getSimpleName();
        private String fileType = "doc";
        private Uri fileUri;

        public FileSendTask(Uri uri, String filetypes) {
            fileUri = uri;
            fileType = filetypes;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, logTag + " DoINBackGround");
            String fileCopyDir = ChatConstants.docsdirectorysent;
            if (fileType.equals("audio"))
                fileCopyDir = ChatConstants.audiodirectorysent;
            else if (fileType.equals("video"))
                fileCopyDir = ChatConstants.videodirectorysent;
            else if (fileType.equals("gallaryimage"))
                fileCopyDir = ChatConstants.imagedirectorysent;
            else if (fileType.equals("cameraimage"))
                fileCopyDir = ChatConstants.imagedirectorysent;
            return getfilepathAfterCopy(fileUri, fileCopyDir);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(logTag, logTag + " onPostExecute");
            Log.d(logTag, "" + s);
            if (s != null && !s.equals("")) {
                if (fileType.equals("audio")) {
                    chatService.sendAudio(groupId, s, true, "", "", "", false);
                } else if (fileType.equals("video")) {
                    chatService.sendVideo(groupId, s, true, "", "", "", false);
                } else if (fileType.equals("gallaryimage")) {
                    chatService.sendPhoto(groupId, s, true, "", "", "", false);
                } else if (fileType.equals("cameraimage")) {
                    chatService.sendPhoto(groupId, s, true, "", "", "", false);
                    // Only the camera's own capture is removed. Gallery and other sources keep
                    // their files.
                    if (imageFile.exists())
                        imageFile.delete();
                } else {
                    chatService.sendDocument(groupId, s, true, "", "", "", false);
                }
            }
            cancelLoadingDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(logTag, logTag + " PreExceute");
            showLoadingDialog();
        }
    }

    /**
     * A dialog that is already showing is reused, so repeated calls from search and forwarding do
     * not stack dialogs. The dialog is transparent, undimmed and not cancellable, so only
     * cancelProgressBar closes it.
     */
    public void showProgressBar() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                return;
            progressDialog = new MyProgressDialog(this);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setDimAmount(0.0f);
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses the same guard as showProgressBar, here for the "Loading media..." spinner shown while
     * FileSendTask copies a file.
     */
    public void showLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing())
                return;
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage("Loading media...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    public void cancelProgressBar() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void cancelLoadingDialog() {
        try {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offers a shortcut to the system location settings. Returns false only if building or showing
     * the dialog throws.
     */
    public boolean showactivatelocationalert(String message) {
        try {


            AlertDialog.Builder builder = new AlertDialog.Builder(GroupChatAdvancedActivity.this);
            builder.setMessage(message);
            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    GroupChatAdvancedActivity.this.startActivity(intent);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * On Delete, every message whose destination_groupid is this group is deleted through CSChat,
     * and the list is reloaded.
     */
    public boolean showclearchatoptions() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(GroupChatAdvancedActivity.this);

            Cursor contactCursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
            if (contactCursor.getCount() > 0) {
                contactCursor.moveToNext();
            }
            contactCursor.close();

            builder.setMessage("Do you want to clear the chat");
            builder.setCancelable(true);
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    chatService.deleteChatMessagebyfilter("destination_groupid", groupId, false, true, false, false);
                    reloadChatList(false, false, "", true);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Builds the delete dialog for the current selection. The local-file checkbox appears when at
     * least one selected row is a file message (type not 1 or 6) with a complete downloaded file,
     * received or sent from another device. Messages this device sent are skipped, so their upload
     * files are never offered for removal.
     */
    public boolean showdeletealert() {
        try {
            deleteLocalFiles = false;
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            String dialogTitle = "Delete " + selectedPositions.size() + " message/s ?";
            dialog.setTitle(dialogTitle);
            dialog.setContentView(R.layout.deletechatconfirmation);
            TextView title = (TextView) dialog.findViewById(R.id.title);
            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
            TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
            TextView delete = (TextView) dialog.findViewById(R.id.delete);
            title.setText(dialogTitle);

            // The checkbox for deleting local files is shown only when a downloaded file can be removed
            boolean isMsgCopyable = false;
            Cursor chatCursor = CSDataProvider.getChatCursorByFilter("destination_groupid", groupId);
            for (int selectedPosition : selectedPositions) {
                chatCursor.moveToPosition(selectedPosition);
                int messageTypeChat = chatCursor.getInt(chatCursor.getColumnIndex("message_type"));
                String uploadfilepath = chatCursor.getString(chatCursor.getColumnIndexOrThrow("upload_file_path"));
                String downloadfilepath = chatCursor.getString(chatCursor.getColumnIndexOrThrow("download_file_path"));
                int issender = chatCursor.getInt(chatCursor.getColumnIndex("isSender"));
                int ismultidevicemessage = chatCursor.getInt(chatCursor.getColumnIndex("ismultidevicemessage"));
                int transferpercentage = chatCursor.getInt(chatCursor.getColumnIndexOrThrow("transfer_percentage"));

                if (messageTypeChat != 1 && messageTypeChat != 6) {
                    if (issender == 1) {
                        if (ismultidevicemessage == 0)
                            continue;
                        else if ((new File(downloadfilepath).exists()) && (transferpercentage == 100))
                            isMsgCopyable = true;
                    } else {
                        if ((new File(downloadfilepath).exists()) && (transferpercentage == 100))
                            isMsgCopyable = true;
                    }
                }
            }
            chatCursor.close();
            if (isMsgCopyable)
                checkBox.setVisibility(View.VISIBLE);
            else {
                checkBox.setVisibility(View.GONE);
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (checkBox.isChecked()) {
                            deleteLocalFiles = true;
                        } else {
                            deleteLocalFiles = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Each row's chat id and file fields are read before that row is deleted by chat_id.
            // When the box was ticked, the downloaded file is removed under the same rule that
            // showed the box. The adapter's player is released first, and at the end the dialog
            // closes and selection mode ends.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    chatAdapter.releaseMediaPlayer();
                    Cursor chatCursor = CSDataProvider.getChatCursorByFilter("destination_groupid", groupId);
                    for (int selectedPosition : selectedPositions) {
                        chatCursor.moveToPosition(selectedPosition);
                        int messageTypeChat = chatCursor.getInt(chatCursor.getColumnIndex("message_type"));
                        String chatId = chatCursor.getString(chatCursor.getColumnIndex("chat_id"));
                        String uploadfilepath = chatCursor.getString(chatCursor.getColumnIndexOrThrow("upload_file_path"));
                        String downloadfilepath = chatCursor.getString(chatCursor.getColumnIndexOrThrow("download_file_path"));
                        int issender = chatCursor.getInt(chatCursor.getColumnIndex("isSender"));
                        int ismultidevicemessage = chatCursor.getInt(chatCursor.getColumnIndex("ismultidevicemessage"));
                        int transferpercentage = chatCursor.getInt(chatCursor.getColumnIndexOrThrow("transfer_percentage"));
                        chatService.deleteChatMessagebyfilter("chat_id", chatId, false, true, false, false);
                        if (deleteLocalFiles) {
                            if (messageTypeChat != 1 && messageTypeChat != 6) {

                                if (issender == 1) {
                                    if (ismultidevicemessage != 0 && (new File(downloadfilepath).exists()) && (transferpercentage == 100)) {
                                        new File(downloadfilepath).delete();
                                    }
                                } else {
                                    if ((new File(downloadfilepath).exists()) && (transferpercentage == 100)) {
                                        new File(downloadfilepath).delete();
                                    }
                                }
                            }
                        }
                    }
                    chatCursor.close();
                    dialog.dismiss();
                    optionsBackLayout.performClick();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Posts the alert to the main thread. OK runs onBackPressed, which closes selection or search
     * first if either is open, so in that case it does not leave the screen at once.
     */
    public boolean shownomemberalert() {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupChatAdvancedActivity.this);
                    builder.setMessage("No longer a member of this group");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                    builder.show();

                }
            });
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * Lets the user choose between picking an image (code 2) and a video (code 3). Intent.setType
     * clears the data URI given to the constructor, so both pickers are chosen by MIME type alone,
     * and the video intent can be built on the images URI.
     */
    private void showGalleryOptions() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chat_options);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tvImage = (TextView) dialog.findViewById(R.id.chat_option_image);
        TextView tvVideo = (TextView) dialog.findViewById(R.id.chat_option_video);

        tvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
            }
        });

        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, 3);
            }
        });

        dialog.show();
    }

    /**
     * Stops the timer and the recorder, then asks before sending. Send passes the recorded file
     * itself, not a copy, to sendAudio, and Cancel deletes the file.
     */
    private void showSendAudioConfirmation() {
        try {
            try {
                handler.removeCallbacks(timerRunnable);
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(GroupChatAdvancedActivity.this);
            builder.setTitle("Confirmation");
            builder.setMessage("Are you sure want to send this audio?");
            builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chatService.sendAudio(groupId, audioFilePath, true, "", "", "", false);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        File audioFile = new File(audioFilePath);
                        audioFile.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
