/*
 * History is read once off the UI thread by loadChatHistory, which also builds the adapter; after
 * that chatList changes only through the ChatCallBacksReceiver handlers, which add, replace or
 * flag entries by chat id, and through the delete and selection actions. Sends made through CSChat
 * never add to chatList, so a sent item appears only when a chat broadcast for it arrives. The
 * static readCount is turned from an unread count into a list position at load time and reset to
 * -1 after the user sends, deletes or returns from a picker. During a video call, VideoCallTimer
 * and VideoCallTimerTick redraw videoCallTimerView until the end broadcast, a back action or
 * onDestroy removes them.
 */
package com.telvalin.mosipc5auto.chat.ui;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ca.Utils.CSEvents;
import com.ca.Utils.CSExplicitEvents;
import com.ca.dao.CSChatContact;
import com.ca.dao.CSLocation;
import com.ca.wrapper.CSChat;
import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.model.ChatData;
import com.telvalin.mosipc5auto.chat.ui.adapters.ChatAdapter;
import com.telvalin.mosipc5auto.chat.utils.ChatConstants;
import com.telvalin.mosipc5auto.chat.utils.ChatMethodHelper;
import com.telvalin.mosipc5auto.chat.utils.ChatNotificationHelper;
import com.telvalin.mosipc5auto.interfaces.ChatInterface;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipMethodHelper;
import com.telvalin.mosipc5auto.utils.CircleImageView;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.CrossView;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.NotificationHelper;
import com.telvalin.mosipc5auto.utils.PermissionUtils;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One conversation with contactNumber. It loads stored history, follows the SDK's chat broadcasts,
 * and sends text, recorded audio and attachments. When opened during a video call it shows a
 * running call timer. Pickers report back through onActivityResult: 1 camera, 2 gallery image, 3
 * gallery video, 4 document, 5 contact, 6 audio, 7 location, 8 forward.
 */
public class ChatAdvancedActivity extends AppCompatActivity implements Animation.AnimationListener, ChatInterface {

    /**
     * Single SDK chat handle created in onCreate, used for every send, receipt, typing signal,
     * presence request and delete made from this screen, and handed to the adapter and to the
     * sharing and forwarding helpers.
     */
    public CSChat chat;
    /**
     * Target file for the camera capture, assigned before the camera is launched so that
     * onActivityResult case 1 can send whatever was written to the path given as EXTRA_OUTPUT.
     */
    public File photoFile;
    public EditText messageEditText;
    /**
     * Created on the UI thread once the history has loaded, and null until then.
     */
    public ChatAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ImageView sendImage;
    /**
     * Recreated for each recording by prepareMediaRecorder and released when the record button is
     * lifted.
     */
    public MediaRecorder mediaRecorder;
    /**
     * Static, so it outlives a single instance. -1 is the value used when no unread offset
     * applies; loadChatHistory replaces the raw unread count taken in onCreate with a list
     * position.
     */
    public static int readCount = -1;

    public Context context;
    /**
     * Empty until onCreate reads the intent extras; contactNumber is then given a domain by
     * ChatMethodHelper whenever it has no @.
     */
    public String contactNumber = "", contactName = "";
    public ChatCallBacksReceiver callbacksReceiver = new ChatCallBacksReceiver();

    public CircleImageView userImageView;
    public TextView titleView, subTitleView, videoCallTimerView;
    public LinearLayout titleLayout;
    public RelativeLayout attachmentsButton, audioCallButton, videoCallButton, attachmentOverlay,
            messageOptionsBack, messageCopyButton, messageDeleteButton, messageForwardButton,
            cameraAttachmentMenu, galleryAttachmentMenu, documentsAttachmentMenu,
            contactAttachmentMenu, audioAttachmentMenu, locationAttachmentMenu, videoCallReturnLayout;
    public RecyclerView conversationRecyclerView;

    public LinearLayout messageOptionsLayout;
    public TextView selectedCountView;
    public CrossView attachmentsImage;
    public FrameLayout attachmentMenuLayout;
    public View awesomeCard;
    public RelativeLayout sendButton;
    public RelativeLayout recordButton;
    public PreferenceProvider preferenceProvider;
    public ImageView cameraIcon, galleryIcon, documentsIcon, contactIcon, audioIcon, locationIcon;
    /**
     * Pre-Lollipop opening animation for the attachment menu; it has no listener.
     */
    public Animation slideUpAnimation;
    /**
     * Pre-Lollipop closing animation; its end is reported to this activity's onAnimationEnd, which
     * hides the menu.
     */
    public Animation slideDownAnimation;
    public Toolbar toolbar;
    public AlertDialog alertDialog;
    /**
     * Shared by the history loader, the broadcast handlers, the selection actions and the adapter
     * it is handed to, so each change is followed by an adapter notification.
     */
    public ArrayList<ChatData> chatList = new ArrayList<>();
    /**
     * Static and set only in onResume and onPause, so it reflects whichever instance of this
     * screen last resumed or paused.
     */
    public static boolean isChatScreenActive;
    /**
     * Last presence line built from a presence response; the typing indicator falls back to it, or
     * to Online when it is empty.
     */
    public String presenceText = "";

    public long lastUpdateTime = 0;

    /**
     * Taken from the intent extra; true shows the return-to-call bar, hides the call buttons,
     * blocks voice messages and starts the timer. videoCallEndReceiver sets it back to false.
     */
    public boolean videoCallRunning = false;
    /**
     * True from a long press on the record button until the finger lifts, so only a release that
     * follows a started recording stops the recorder.
     */
    public boolean recording = false;

    /**
     * Created during construction on the UI thread, so posted runnables, including the call timer,
     * run on the main looper.
     */
    public Handler handler = new Handler();
    /**
     * Milliseconds between call timer ticks, read again by VideoCallTimer each time it reposts
     * itself.
     */
    public int timerDelay = 1000;
    /**
     * The VideoCallTimer posted on handler; it is built in every onCreate, so removeCallbacks is
     * given the same object that was posted.
     */
    public Runnable timerRunnable;
    /**
     * Output path of the current recording, set by prepareAudioFile and then sent or deleted from
     * the dialog shown by showSendAudioDialog.
     */
    public String audioFilePath = null;

    /**
     * Registered in onCreate only while a video call is running; on the end-of-call broadcast it
     * restores the call buttons, stops the timer, closes an open message dialog and unregisters
     * itself.
     */
    public BroadcastReceiver videoCallEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            videoCallReturnLayout.setVisibility(View.GONE);
            audioCallButton.setVisibility(View.VISIBLE);
            videoCallButton.setVisibility(View.VISIBLE);
            handler.removeCallbacks(timerRunnable);
            // Clearing the flag also keeps onDestroy from unregistering this receiver a second
            // time.
            videoCallRunning = false;

            // alertDialog is set only by showMessageDialog, here the refusal of voice messages
            // during the call, which no longer applies once the call has ended.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            unregisterReceiver(videoCallEndReceiver);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toolbar = findViewById(R.id.chat_tool_bar);
        setSupportActionBar(toolbar);
        // The title text is shown in the custom views inside the toolbar, so the action bar's own
        // title is blanked.
        getSupportActionBar().setTitle("");

        titleLayout = toolbar.findViewById(R.id.toolbar_title_layout);
        titleView = toolbar.findViewById(R.id.toolbar_title);
        subTitleView = toolbar.findViewById(R.id.toolbar_sub_title);
        userImageView = toolbar.findViewById(R.id.user_image_view);
        // Preferences back the one-time shared-file flag read further down and the SIP call setup
        // in makeCall.
        preferenceProvider = new PreferenceProvider(getApplicationContext());

        attachmentOverlay = findViewById(R.id.attachment_overlay);
        attachmentMenuLayout = findViewById(R.id.attachment_menu_layout);
        awesomeCard = findViewById(R.id.awesome_card);

        videoCallReturnLayout = findViewById(R.id.video_call_return_layout);
        videoCallTimerView = findViewById(R.id.video_call_timer);

        cameraAttachmentMenu = findViewById(R.id.camera_attachment_menu);
        galleryAttachmentMenu = findViewById(R.id.gallery_attachment_menu);
        documentsAttachmentMenu = findViewById(R.id.documents_attachment_menu);
        contactAttachmentMenu = findViewById(R.id.contact_attachment_menu);
        audioAttachmentMenu = findViewById(R.id.audio_attachment_menu);
        locationAttachmentMenu = findViewById(R.id.location_attachment_menu);

        cameraIcon = findViewById(R.id.camera_iv);
        galleryIcon = findViewById(R.id.gallery_iv);
        documentsIcon = findViewById(R.id.documents_iv);
        contactIcon = findViewById(R.id.contact_iv);
        audioIcon = findViewById(R.id.audio_iv);
        locationIcon = findViewById(R.id.location_iv);

        messageOptionsLayout = findViewById(R.id.chat_message_options_layout);
        messageOptionsBack = findViewById(R.id.chat_message_options_back);
        messageCopyButton = findViewById(R.id.chat_messages_copy);
        messageDeleteButton = findViewById(R.id.chat_messages_delete);
        messageForwardButton = findViewById(R.id.chat_messages_forward);
        selectedCountView = findViewById(R.id.chat_messages_count);

        messageEditText = findViewById(R.id.chat_edittext);
        attachmentsButton = findViewById(R.id.chat_attachments);
        audioCallButton = findViewById(R.id.chat_audio_call);
        videoCallButton = findViewById(R.id.chat_video_call);
        attachmentsImage = findViewById(R.id.chat_attachments_image);
        sendButton = findViewById(R.id.chat_send);
        recordButton = findViewById(R.id.chat_record);

        sendImage = findViewById(R.id.chat_send_image);

        conversationRecyclerView = findViewById(R.id.conversation_recycler_view);
        context = ChatAdvancedActivity.this;
        conversationRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        conversationRecyclerView.setLayoutManager(layoutManager);
        conversationRecyclerView.setNestedScrollingEnabled(true);

        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_menu);
        // Only the slide-down animation reports to this activity, so onAnimationEnd runs after the
        // menu closes on older devices; the slide-up animation has no listener.
        slideDownAnimation.setAnimationListener(this);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_menu);

        chat = new CSChat();

        Intent intent = getIntent();
        contactNumber = intent.getStringExtra("contactNumber");
        contactName = intent.getStringExtra("contactName");
        // A missing extra means no call is running.
        videoCallRunning = intent.getBooleanExtra("videoCallRunning", false);

        timerRunnable = new VideoCallTimer(this);

        if (videoCallRunning) {
            videoCallReturnLayout.setVisibility(View.VISIBLE);
            audioCallButton.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);

            // A context-wide receiver rather than a local one, so it is paired with
            // unregisterReceiver, either inside the receiver itself or in onDestroy.
            registerReceiver(videoCallEndReceiver, new IntentFilter("clsoeTextView"));

            NotificationHelper notificationHelper = NotificationHelper.getInstance(getApplicationContext());

            // The video call notifications are cleared only when a NotificationHelper instance is
            // returned.
            if (notificationHelper != null) {
                notificationHelper.cancelVideoCalls();
            }

            // The first tick comes one timerDelay after opening, and each tick then schedules the
            // next one.
            handler.postDelayed(timerRunnable, timerDelay);
        }

        // A bare user name gets the domain from ChatMethodHelper; an id that already holds an @ is
        // kept as it is.
        if (!contactNumber.contains("@")) {
            contactNumber = ChatMethodHelper.appendDomainToUsername(ChatAdvancedActivity.this, contactNumber);
        }

        // Counted after the domain is appended, since the stored rows carry the full chat id.
        readCount = CSDataProvider.getChatCursorFilteredByNumberAndUnreadMessages(contactNumber).getCount();

        // The title falls back to the chat id when no name was passed or the name is empty.
        if (contactName != null && contactName.length() > 0) {
            titleView.setText(contactName);
        } else {
            titleView.setText(contactNumber);
        }
        subTitleView.setSelected(true);

        // Runs on its own thread, so the code below continues while adapter is still null.
        loadChatHistory();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the chat notification tagged with the domain-qualified id and
        // SINGLE_CHAT_NOTIFICATION_ID.
        notificationManager.cancel(contactNumber, ChatNotificationHelper.SINGLE_CHAT_NOTIFICATION_ID);

        try {
            // One receiver instance handles all twelve local actions registered below and is
            // unregistered once, in onDestroy.
            callbacksReceiver = new ChatCallBacksReceiver();

            IntentFilter clientNetworkError = new IntentFilter(CSEvents.CSCLIENT_NETWORKERROR);
            IntentFilter chatUpdateStatus = new IntentFilter(CSEvents.CSCHAT_CHATUPDATED);
            IntentFilter chatReceiver = new IntentFilter(CSExplicitEvents.CSChatReceiver);
            IntentFilter presenceUpdates = new IntentFilter(CSEvents.CSCHAT_GETPRESENCE_RESPONSE);

            IntentFilter uploadDone = new IntentFilter(CSEvents.CSCHAT_UPLOADFILEDONE);
            IntentFilter uploadFailed = new IntentFilter(CSEvents.CSCHAT_UPLOADFILEFAILED);
            IntentFilter downloadDone = new IntentFilter(CSEvents.CSCHAT_DOWNLOADFILEDONE);
            IntentFilter downloadFailed = new IntentFilter(CSEvents.CSCHAT_DOWNLOADFILEFAILED);

            IntentFilter loginListener = new IntentFilter(CSEvents.CSCLIENT_LOGIN_RESPONSE);
            IntentFilter downloadProgress = new IntentFilter(CSEvents.CSCHAT_DOWNLOADPROGRESS);
            IntentFilter uploadProgress = new IntentFilter(CSEvents.CSCHAT_UPLOADPROGRESS);
            IntentFilter isTyping = new IntentFilter(CSEvents.CSCHAT_ISTYPING);

            // LocalBroadcastManager delivers on the main thread, which the handlers depend on when
            // they change views directly.
            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, clientNetworkError);
            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, chatUpdateStatus);
            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, chatReceiver);
            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, presenceUpdates);

            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, uploadDone);
            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, uploadFailed);
            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, downloadDone);
            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, downloadFailed);

            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, loginListener);
            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, downloadProgress);
            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, uploadProgress);

            LocalBroadcastManager.getInstance(context).registerReceiver(callbacksReceiver, isTyping);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Presence is only requested while logged in. The answer arrives as
        // CSCHAT_GETPRESENCE_RESPONSE, so it is asked for once the receiver above is registered.
        if (CSDataProvider.getLoginstatus()) {
            // Presence is asked for this one contact; the reply is matched on its presencenumber
            // extra.
            List<String> presenceList = new ArrayList<>();
            presenceList.add(contactNumber);
            chat.getPresence(presenceList);
        }

        // A share picked for this contact in ChatContactsActivity is sent once: the setting is
        // cleared first, so recreating the screen does not send it again.
        if (preferenceProvider.getBooleanValue("is_file_share_available")) {
            preferenceProvider.setBooleanValue("is_file_share_available", false);
            if (intent.getBooleanExtra("isShareFileAvailable", false)) {
                ChatMethodHelper.sendSharedFile(getApplicationContext(), chat, contactNumber, false, intent.getStringExtra("receivedFileType"), intent.getStringExtra("receivedFilePath"));
            }
        }

        // During a call the timer is removed here as well as in onDestroy, so no tick runs between
        // finish and destruction.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoCallRunning) {
                    handler.removeCallbacks(timerRunnable);
                }
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is dropped, so input of only spaces trims to an empty
                // string and sendTextMessage ignores it.
                String message = ChatAdvancedActivity.this.messageEditText.getText().toString().trim();
                sendTextMessage(message);
            }
        });

        // A long press starts a recording and the touch listener below ends it. Returning true
        // consumes the long press, so the click listener does not also fire for that press.
        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // No recording without a network; the long press is still consumed.
                if (!MethodHelper.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(ChatAdvancedActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                    return true;
                }

                // Voice messages are refused during a video call; the dialog opened here is the
                // one videoCallEndReceiver dismisses when the call ends.
                if (videoCallRunning) {
                    showMessageDialog(getString(R.string.error_message_for_voice_message));
                    return true;
                }

                // Marked before the recorder starts so that the release handler below knows to
                // stop it.
                recording = true;
                // Order matters: prepareAudioFile sets audioFilePath, which prepareMediaRecorder
                // passes to setOutputFile.
                prepareAudioFile();
                prepareMediaRecorder();

                try {
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Toast.makeText(ChatAdvancedActivity.this, getString(R.string.chat_screen_audio_start_message), Toast.LENGTH_LONG).show();
                return true;
            }
        });

        // Releasing the record button ends a recording started by a long press
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger lift matters here; returning false leaves the event to the view,
                // so the long press and click listeners still run.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (recording) {
                        try {
                            if (mediaRecorder != null) {
                                mediaRecorder.stop();
                                // Released after stopping, so each recording needs the new
                                // MediaRecorder that prepareMediaRecorder builds.
                                mediaRecorder.release();
                            }
                            // The recorded file stays on disk until the user chooses send or
                            // cancel in this dialog.
                            showSendAudioDialog();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        recording = false;
                    }
                }
                return false;
            }
        });

        // A short tap only plays a click sound and shows help text; recording needs the long
        // press.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayer mediaPlayer = MediaPlayer.create(ChatAdvancedActivity.this, R.raw.record_button_click);
                mediaPlayer.start();

                if (!MethodHelper.isFrontCameraAvailable()) {
                    Toast.makeText(ChatAdvancedActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.record_help_text), Toast.LENGTH_SHORT).show();
            }
        });
        // Leaving through this bar stops the timer first, as the toolbar back arrow does during a
        // call.
        videoCallReturnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(timerRunnable);
                finish();
            }
        });

        attachmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button opens and closes the menu, depending on whether the menu is
                // shown right now.
                if (!attachmentMenuLayout.isShown()) {
                    attachmentsImage.toggle();
                    attachmentOverlay.setVisibility(View.VISIBLE);
                    attachmentMenuLayout.setVisibility(View.VISIBLE);

                    // Circular reveal needs API 21; older versions slide the menu up instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int x, y, startRadius, finalRadius;

                        Display display = getWindowManager().getDefaultDisplay();
                        int width = display.getWidth();
                        x = (awesomeCard.getLeft() + awesomeCard.getRight()) / 2;
                        y = (awesomeCard.getTop() + awesomeCard.getBottom()) / 2;

                        float xDistance = Math.max(x, awesomeCard.getWidth() - x);
                        float yDistance = Math.max(y, awesomeCard.getHeight() - y);

                        // End radius is the diagonal of a box as wide as the screen and 200dp
                        // high, e.g. a 1080 px screen with 200dp at 600 px gives about 1235 px, so
                        // the circle grows until it covers that box from its corner.
                        float maxRadius = (float) Math.hypot(width, getResources().getDimension(R.dimen._200dp));

                        startRadius = 0;
                        finalRadius = (int) getResources().getDimension(R.dimen._200dp);

                        // Arguments are view, centre x, centre y, start radius and end radius: the
                        // circle is centred at the card's left edge, 200dp down, and grows from 0
                        // to maxRadius over 300 ms.
                        Animator circlerevealanim = ViewAnimationUtils.createCircularReveal(awesomeCard,
                                startRadius, finalRadius, startRadius, maxRadius);
                        circlerevealanim.setInterpolator(new AccelerateDecelerateInterpolator());
                        circlerevealanim.setDuration(300);
                        circlerevealanim.start();

                    } else {
                        attachmentMenuLayout.startAnimation(slideUpAnimation);
                    }
                } else {
                    // Closing goes through hideAttachmentMenu, which plays the reverse animation
                    // and hides the views when it ends.
                    hideAttachmentMenu();
                }
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i1) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i1) {
                // Sends a typing signal at lengths 1, 4, 7 and so on, once every third character:
                // typing hello signals at h and at the second l. The same lengths reached by
                // deleting also signal.
                if (messageEditText.getText().toString().length() == 1 || messageEditText.getText().toString().length() % 3 == 1) {
                    chat.sendIsTyping(contactNumber, false, true);
                }
                // Empty input shows the record button and any text shows send; this also runs when
                // sendTextMessage clears the field.
                if (charSequence.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        audioCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SIP call takes only the user part of the id, so user@host becomes user.
                String sipUserID = contactNumber;
                if (sipUserID.contains("@")) {
                    String[] tempArray = sipUserID.split("@");
                    sipUserID = tempArray[0];
                }
                makeCall(sipUserID, Constants.MEDIA_TYPE_AUDIO);
            }
        });

        videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Video calls go out only when the SDK video flag is on, and with the full
                // domain-qualified id, unlike the audio call above.
                if (SipConstants.IS_SDK_VIDEO_ENABLED) {
                    Utils.makeVideoCall(contactNumber, getApplicationContext());
                }
            }
        });

        cameraAttachmentMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAttachmentMenu();

                // Photos go under the app-specific external files directory in MosipC5Auto/Images,
                // named by capture time in the pattern IMG_yyyyMMdd_HHmmss.jpg.
                String imagePath = getExternalFilesDir(null) + File.separator + "MosipC5Auto" + File.separator + "Images";
                String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";

                // ChatMethodHelper.checkFileExistence supplies the File that onActivityResult case
                // 1 later sends.
                photoFile = ChatMethodHelper.checkFileExistence(imagePath, fileName);

                if (PermissionUtils.checkCameraPermission(ChatAdvancedActivity.this)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // From Android N a file Uri handed to another app throws, so newer versions
                    // share the file through the FileProvider authority made of the package name
                    // plus .provider.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(
                                        context,
                                        context.getPackageName() + ".provider",
                                        photoFile));
                    }
                    // Lets the camera app write to and read the shared Uri.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivityForResult(intent, 1);
                } else {
                    // Without the permission only the request is made and the capture is not
                    // retried here after the answer; code 101 is shared with the location request.
                    ActivityCompat.requestPermissions(ChatAdvancedActivity.this, new String[]{Manifest.permission.CAMERA}, 101);
                }
            }
        });

        galleryAttachmentMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAttachmentMenu();
                // Image or video is chosen in a dialog, which then opens the gallery under code 2
                // or 3.
                showChatOptionsDialog();
            }
        });

        documentsAttachmentMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAttachmentMenu();

                try {
                    String[] mimeTypes = {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/plain", "application/pdf", "application/zip"};
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // From KitKat the picker accepts any type and narrows it with
                    // EXTRA_MIME_TYPES; older versions get the types joined by |, e.g. a|b|
                    // trimmed to a|b.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    } else {
                        String mimeTypesStr = "";
                        for (String mimeType : mimeTypes) {
                            mimeTypesStr += mimeType + "|";
                        }
                        intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                    }
                    // The pick comes back as code 4 and is sent by onActivityResult; with no app
                    // to handle it, ActivityNotFoundException is caught below and a toast asks for
                    // a file manager.
                    startActivityForResult(Intent.createChooser(intent, "ChooseFile"), 4);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ChatAdvancedActivity.this, getResources().getString(R.string.install_file_manager), Toast.LENGTH_SHORT).show();
                }
            }
        });

        contactAttachmentMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAttachmentMenu();

                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Code 5 result is read in onActivityResult, which takes the name and phone
                // numbers from the contacts provider.
                startActivityForResult(contactPickerIntent, 5);
            }
        });

        audioAttachmentMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAttachmentMenu();
                Intent chooseFile;
                Intent intent;
                // Before KitKat a plain GET_CONTENT chooser is used; later versions use the
                // document picker limited to openable audio. Both report under code 6.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    chooseFile = new Intent();
                    chooseFile.setType("audio/*");
                    chooseFile.setAction(Intent.ACTION_GET_CONTENT);
                    intent = Intent.createChooser(chooseFile, getResources().getString(R.string.select_file));
                    startActivityForResult(intent, 6);
                } else {
                    chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                    chooseFile.setType("audio/*");
                    intent = Intent.createChooser(chooseFile, getResources().getString(R.string.select_file));
                    startActivityForResult(intent, 6);
                }
            }
        });

        locationAttachmentMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAttachmentMenu();

                // The location screen opens only with permission; otherwise fine and coarse
                // location are requested under code 101 and the picker is not reopened here.
                if (PermissionUtils.checkLocationPermission(ChatAdvancedActivity.this)) {
                    Intent locationIntent = new Intent(context, LocationActivity.class);
                    startActivityForResult(locationIntent, 7);
                } else {
                    ActivityCompat.requestPermissions(ChatAdvancedActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                }
            }
        });

        messageOptionsBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearChatSelection();
            }
        });

        messageDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is confirmed first; the cancel button does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatAdvancedActivity.this);
                builder.setMessage(getResources().getString(R.string.want_to_delete));
                builder.setPositiveButton(getResources().getString(R.string.delete_cap), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Walk backwards so removals do not skip the following entry
                        for (int counter = chatList.size() - 1; counter >= 0; counter--) {
                            ChatData chatData = chatList.get(counter);
                            if (chatData.isChatSelected()) {
                                // Removes the stored row for this chat id; chatList is pruned
                                // separately just after.
                                chat.deleteChatMessagebyfilter("chat_id", chatData.getChatId(), false, true, false, false);
                                for (int index = 0; index < chatList.size(); index++) {
                                    ChatData mChatData = chatList.get(index);
                                    if (mChatData.getChatId().equals(chatData.getChatId())) {
                                        chatList.remove(index);
                                    }
                                }
                            }
                        }
                        // Reset as after a send, so no stale unread position remains once the list
                        // has shrunk.
                        readCount = -1;
                        adapter.notifyDataSetChanged();
                        // clearChatSelection also refreshes the adapter and leaves selection mode.
                        clearChatSelection();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel_cap), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        messageCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message_Copy_String = "";
                // Selected messages are joined in list order with newlines, so selecting Hi and
                // then Bye copies Hi, a newline and Bye.
                for (int counter = 0; counter < chatList.size(); counter++) {
                    ChatData chatData = chatList.get(counter);
                    if (chatData.isChatSelected()) {
                        if (message_Copy_String.length() > 0) {
                            message_Copy_String = message_Copy_String + "\n" + chatList.get(counter).getMessage();
                        } else {
                            message_Copy_String = chatList.get(counter).getMessage();
                        }
                    }
                }

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Chat Messages is only the clip label; the clip holds plain text.
                ClipData clip = ClipData.newPlainText("Chat Messages", message_Copy_String);
                clipboard.setPrimaryClip(clip);
                clearChatSelection();
            }
        });

        messageForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked recipients come back under request code 8.
                Intent forwardIntent = new Intent(getApplicationContext(), ShowCORGMultiSelectActivity.class);
                // The selected messages stay marked in chatList while the picker is open, and
                // onActivityResult case 8 reads those marks when the recipients come back.
                forwardIntent.putExtra("uiaction", ChatConstants.UIACTION_FORWARDCHATMESSAGE);
                forwardIntent.putExtra("chatid", "chatid");
                startActivityForResult(forwardIntent, 8);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The call timer reschedules itself, so it is removed however the screen closes.
            handler.removeCallbacks(timerRunnable);
            if (adapter != null) {
                // Frees the adapter's player through releaseMediaPlayer; adapter is still null if
                // the history load never reached the UI thread.
                adapter.releaseMediaPlayer();
            }
            // Unregisters the single local receiver from all twelve actions at once.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callbacksReceiver);
            // Only unregistered while the flag is still set, since videoCallEndReceiver clears it
            // when it unregisters itself.
            if (videoCallRunning) {
                unregisterReceiver(videoCallEndReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isChatScreenActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isChatScreenActive = true;
    }

    /**
     * Builds a fresh recorder each time; MediaRecorder needs the source, then the format, then the
     * encoder and file, in this order, and audioFilePath must already be set by prepareAudioFile.
     * Output is AAC audio in a 3GPP container.
     */
    public void prepareMediaRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioFilePath);
    }

    /**
     * Dispatches each local SDK event by its action. Entries are matched by chat id, events for
     * other contacts are filtered out by the destinationnumber or presencenumber checks, and any
     * exception is printed and dropped.
     */
    public class ChatCallBacksReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(CSEvents.CSCLIENT_NETWORKERROR)) {
                    // A network error hides the presence line until a later event shows it again.
                    subTitleView.setVisibility(View.GONE);

                } else if (intent.getAction().equals(CSEvents.CSCLIENT_LOGIN_RESPONSE)) {
                    intent.getStringExtra("RESULT").equals("success");
                } else if (intent.getAction().equals(CSExplicitEvents.CSChatReceiver)) {
                    // Only messages for this conversation are added; the new row is read back from
                    // the store by its chat id.
                    if (contactNumber.equals(intent.getStringExtra("destinationnumber"))) {
                        Cursor chatCursor = CSDataProvider.getChatCursorByFilter("chat_id", intent.getStringExtra("chatid"));
                        // Any message arriving for this chat marks the contact as Online.
                        subTitleView.setText("Online");

                        // Only the first matching row is used.
                        if (chatCursor.moveToNext()) {
                            ChatData chatData = new ChatData();

                            String chatid = chatCursor.getString(chatCursor.getColumnIndexOrThrow("chat_id"));
                            String message = chatCursor.getString(chatCursor.getColumnIndexOrThrow("message"));
                            String thumbnail = chatCursor.getString(chatCursor.getColumnIndexOrThrow("thumbainalkey"));
                            String timestamp = chatCursor.getLong(chatCursor.getColumnIndexOrThrow("time")) + "";
                            String filename = chatCursor.getString(chatCursor.getColumnIndexOrThrow("chatfilename"));
                            String uploadFilePath = chatCursor.getString(chatCursor.getColumnIndexOrThrow("upload_file_path"));
                            String contentType = chatCursor.getString(chatCursor.getColumnIndexOrThrow("content_type"));
                            int status = chatCursor.getInt(chatCursor.getColumnIndexOrThrow("status"));
                            int messageType = chatCursor.getInt(chatCursor.getColumnIndexOrThrow("message_type"));
                            boolean isSender = chatCursor.getInt(chatCursor.getColumnIndex("isSender")) == 1;

                            chatData.setChatId(chatid);
                            chatData.setMessage(message);
                            chatData.setThumbnail(thumbnail);
                            chatData.setTimestamp(timestamp);
                            chatData.setFileName(filename);
                            chatData.setUploadFilePath(uploadFilePath);
                            chatData.setContentType(contentType);
                            chatData.setMessageStatus(status);
                            chatData.setMessageType(messageType);
                            chatData.setSender(isSender);

                            // Appended at the end; if the history is still loading, it is later
                            // inserted ahead of this entry, so order is kept.
                            chatList.add(chatData);
                        }
                        chatCursor.close();
                        adapter.notifyDataSetChanged();
                        // Keeps the newest message in view.
                        conversationRecyclerView.scrollToPosition(chatList.size() - 1);
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_CHATUPDATED)) {
                    // An update replaces the list entry with the same chat id by a freshly read
                    // copy; an id that is not in chatList is not added.
                    if (contactNumber.equals(intent.getStringExtra("destinationnumber"))) {
                        Cursor chatCursor = CSDataProvider.getChatCursorByFilter("chat_id", intent.getStringExtra("chatid"));

                        if (chatCursor.moveToNext()) {
                            ChatData chatData = new ChatData();

                            String chatid = chatCursor.getString(chatCursor.getColumnIndexOrThrow("chat_id"));
                            String message = chatCursor.getString(chatCursor.getColumnIndexOrThrow("message"));
                            String thumbnail = chatCursor.getString(chatCursor.getColumnIndexOrThrow("thumbainalkey"));
                            String timestamp = chatCursor.getLong(chatCursor.getColumnIndexOrThrow("time")) + "";
                            String filename = chatCursor.getString(chatCursor.getColumnIndexOrThrow("chatfilename"));
                            String uploadFilePath = chatCursor.getString(chatCursor.getColumnIndexOrThrow("upload_file_path"));
                            String contentType = chatCursor.getString(chatCursor.getColumnIndexOrThrow("content_type"));
                            int status = chatCursor.getInt(chatCursor.getColumnIndexOrThrow("status"));
                            int messageType = chatCursor.getInt(chatCursor.getColumnIndexOrThrow("message_type"));
                            boolean isSender = chatCursor.getInt(chatCursor.getColumnIndex("isSender")) == 1;

                            chatData.setChatId(chatid);
                            chatData.setMessage(message);
                            chatData.setThumbnail(thumbnail);
                            chatData.setTimestamp(timestamp);
                            chatData.setFileName(filename);
                            chatData.setUploadFilePath(uploadFilePath);
                            chatData.setContentType(contentType);
                            chatData.setMessageStatus(status);
                            chatData.setMessageType(messageType);
                            chatData.setSender(isSender);

                            for (int counter = 0; counter < chatList.size(); counter++) {
                                ChatData mChatData = chatList.get(counter);
                                if (mChatData.getChatId().equals(chatData.getChatId())) {
                                    chatList.set(counter, chatData);
                                }
                            }
                        }
                        chatCursor.close();
                        adapter.notifyDataSetChanged();
                    }


                } else if (intent.getAction().equals(CSEvents.CSCHAT_ISTYPING)) {
                    // Typing events change the subtitle only when they come from this contact with
                    // istyping true.
                    boolean isTypingrequest = intent.getBooleanExtra("istyping", false);

                    if (contactNumber.equals(intent.getStringExtra("destinationnumber")) && isTypingrequest) {
                        // Events with a non-empty destinationgroupid are ignored here.
                        if (intent.getStringExtra("destinationgroupid").equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    subTitleView.setVisibility(View.VISIBLE);
                                    subTitleView.setText("Typing..");
                                    // Restore the presence text after a second
                                    new android.os.Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (presenceText != null && presenceText.length() > 0) {
                                                subTitleView.setVisibility(View.VISIBLE);
                                                subTitleView.setText(presenceText);
                                            } else {
                                                subTitleView.setVisibility(View.VISIBLE);
                                                subTitleView.setText("Online");
                                            }
                                        }
                                    }, 1000);
                                }
                            });
                        }
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_GETPRESENCE_RESPONSE)) {
                    // A failed or malformed presence answer is printed and leaves the subtitle as
                    // it was.
                    try {
                        String mResultString = intent.getStringExtra("RESULT");
                        if (mResultString.equals("success")) {

                            if (contactNumber.equals(intent.getStringExtra("presencenumber"))) {
                                String presenceStatus = intent.getStringExtra("presencestatus");
                                long lastSeenTime = intent.getLongExtra("lastseentime", 0);

                                // ONLINE shows Online; otherwise the last-seen time is formatted,
                                // e.g. 14:05 today gives last seen today at 02:05 PM, while an
                                // earlier day prefixes the time with the date in dd-MM-yyyy form.
                                if (presenceStatus.equals("ONLINE")) {
                                    presenceText = "Online";
                                } else {
                                    if (DateUtils.isToday(lastSeenTime)) {
                                        presenceText = "last seen today at " + (new SimpleDateFormat("hh:mm a").format(lastSeenTime));
                                    } else {
                                        presenceText = "last seen at " + (new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(lastSeenTime));
                                    }
                                }
                                // Kept in presenceText so the typing indicator can restore it
                                // afterwards.
                                subTitleView.setText(presenceText);
                                subTitleView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_UPLOADFILEDONE)) {
                    // Upload finished: the transfer state is cleared for every entry with this
                    // chat id.
                    String mChatId = intent.getStringExtra("chatid");
                    for (int counter = 0; counter < chatList.size(); counter++) {
                        ChatData mChatData = chatList.get(counter);
                        if (mChatData.getChatId().equals(mChatId)) {
                            mChatData.setMediaDownloadingOrUploading(false);
                            chatList.set(counter, mChatData);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_UPLOADFILEFAILED)) {
                    // Failure clears the same flag as success, so the item stops showing progress
                    // either way.
                    String mChatId = intent.getStringExtra("chatid");
                    for (int counter = 0; counter < chatList.size(); counter++) {
                        ChatData mChatData = chatList.get(counter);
                        if (mChatData.getChatId().equals(mChatId)) {
                            mChatData.setMediaDownloadingOrUploading(false);
                            chatList.set(counter, mChatData);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_UPLOADPROGRESS)) {
                    // Percentage comes from transferpercentage, 0 when absent, and the entry is
                    // marked as transferring.
                    String mChatId = intent.getStringExtra("chatid");
                    int progress = intent.getIntExtra("transferpercentage", 0);

                    for (int counter = 0; counter < chatList.size(); counter++) {
                        ChatData mChatData = chatList.get(counter);
                        if (mChatData.getChatId().equals(mChatId)) {
                            mChatData.setMediaDownloadingOrUploading(true);
                            mChatData.setMediaUploadingOrDownloadingPercentage(progress);
                            chatList.set(counter, mChatData);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_DOWNLOADPROGRESS)) {
                    String mChatId = intent.getStringExtra("chatid");
                    int progress = intent.getIntExtra("transferpercentage", 0);

                    for (int counter = 0; counter < chatList.size(); counter++) {
                        ChatData mChatData = chatList.get(counter);
                        if (mChatData.getChatId().equals(mChatId)) {
                            mChatData.setMediaDownloadingOrUploading(true);
                            mChatData.setMediaUploadingOrDownloadingPercentage(progress);
                            chatList.set(counter, mChatData);
                            if (adapter != null) {
                                // Download progress redraws only the changed row, while the other
                                // events refresh the whole list.
                                adapter.notifyItemChanged(counter);
                            }
                        }
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_DOWNLOADFILEDONE)) {
                    String mChatId = intent.getStringExtra("chatid");

                    for (int counter = 0; counter < chatList.size(); counter++) {
                        ChatData mChatData = chatList.get(counter);
                        if (mChatData.getChatId().equals(mChatId)) {
                            // The saved file is handed to the media scanner once per matching
                            // entry.
                            scanMediaFile(intent.getStringExtra("filepath"));
                            mChatData.setMediaDownloadingOrUploading(false);
                            chatList.set(counter, mChatData);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (intent.getAction().equals(CSEvents.CSCHAT_DOWNLOADFILEFAILED)) {
                    // A failed download clears the transfer flag the same way a finished one does.
                    String mChatId = intent.getStringExtra("chatid");
                    for (int counter = 0; counter < chatList.size(); counter++) {
                        ChatData mChatData = chatList.get(counter);
                        if (mChatData.getChatId().equals(mChatId)) {
                            mChatData.setMediaDownloadingOrUploading(false);
                            chatList.set(counter, mChatData);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the stored history on a background thread. On the UI thread it then puts it in
     * chatList ahead of any message that arrived meanwhile, creates the adapter, scrolls to the
     * last message and sends read receipts.
     */
    public final void loadChatHistory() {
        new Thread() {
            @Override
            public void run() {
                // All stored rows for this contact, read in cursor order.
                Cursor chatCursor = CSDataProvider.getChatCursorByFilter("destination_number", contactNumber);
                final ArrayList<ChatData> loadedList = new ArrayList<>();
                // The do/while after the first moveToNext reads that row before advancing; an
                // empty cursor leaves loadedList empty.
                if (chatCursor.moveToNext()) {
                    do {
                        ChatData chatData = new ChatData();

                        String chatid = chatCursor.getString(chatCursor.getColumnIndexOrThrow("chat_id"));
                        String message = chatCursor.getString(chatCursor.getColumnIndexOrThrow("message"));
                        String thumbnail = chatCursor.getString(chatCursor.getColumnIndexOrThrow("thumbainalkey"));
                        String timestamp = chatCursor.getLong(chatCursor.getColumnIndexOrThrow("time")) + "";
                        String filename = chatCursor.getString(chatCursor.getColumnIndexOrThrow("chatfilename"));
                        String uploadFilePath = chatCursor.getString(chatCursor.getColumnIndexOrThrow("upload_file_path"));
                        String contentType = chatCursor.getString(chatCursor.getColumnIndexOrThrow("content_type"));
                        int status = chatCursor.getInt(chatCursor.getColumnIndexOrThrow("status"));
                        int messageType = chatCursor.getInt(chatCursor.getColumnIndexOrThrow("message_type"));
                        // isSender is stored as an int; 1 maps to true and any other value to
                        // false.
                        boolean isSender = chatCursor.getInt(chatCursor.getColumnIndex("isSender")) == 1;

                        chatData.setChatId(chatid);
                        chatData.setMessage(message);
                        chatData.setThumbnail(thumbnail);
                        chatData.setTimestamp(timestamp);
                        chatData.setFileName(filename);
                        chatData.setUploadFilePath(uploadFilePath);
                        chatData.setContentType(contentType);
                        chatData.setMessageStatus(status);
                        chatData.setMessageType(messageType);
                        chatData.setSender(isSender);

                        loadedList.add(chatData);

                    } while (chatCursor.moveToNext());
                }
                chatCursor.close();

                // Turns the unread count from onCreate into a position: with 20 loaded rows and 3
                // unread, readCount becomes 17, the index of the first of the last three rows. No
                // rows or no unread gives -1.
                if (loadedList.size() > 0 && readCount > 0) {
                    readCount = loadedList.size() - readCount;
                } else {
                    readCount = -1;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatList.addAll(0, loadedList);
                        // The adapter is created only here, so anything that touches adapter
                        // before this point finds it null.
                        adapter = new ChatAdapter(ChatAdvancedActivity.this, chatList, chat);
                        conversationRecyclerView.setAdapter(adapter);
                        conversationRecyclerView.scrollToPosition(chatList.size() - 1);
                        // Receipts follow the first display, based on chatList as it stands at
                        // this moment.
                        sendReadReceipts();
                    }
                });
            }
        }.start();
    }

    /**
     * Video goes through Utils.makeVideoCall; any other callType, such as MEDIA_TYPE_AUDIO, goes
     * through SipMethodHelper with the stored preferences.
     */
    public void makeCall(String number, int callType) {
        if (callType == Constants.MEDIA_TYPE_VIDEO) {
            Utils.makeVideoCall(number, getApplicationContext());
        } else {
            SipMethodHelper.makeCall(context, preferenceProvider, number, callType);
        }
    }

    /**
     * Empty text is ignored. The field is cleared before sending, which switches the send button
     * back to record through the TextWatcher; chatList is not changed here.
     */
    public final void sendTextMessage(String message) {
        if (message.length() > 0) {
            try {
                messageEditText.setText("");

                chat.sendMessage(contactNumber, message, false, "", "", "", "", false);
                readCount = -1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Makes sure MosipC5Auto/Audios/Sent exists under the app-specific external files directory
     * and sets audioFilePath to a file there named by the current time in milliseconds plus .aac.
     * The path is set even if the folder could not be made, and errors are only printed.
     */
    public final void prepareAudioFile() {
        try {
            File audiosDir = new File(context.getExternalFilesDir(null) + File.separator + "MosipC5Auto" + File.separator + "Audios" + File.separator + "Sent");
            if (!audiosDir.exists()) {
                if (audiosDir.mkdirs()) {
                    String debugMessage = "Successfully created the parent dir:" + audiosDir.getName();
                } else {
                    String debugMessage = "Failed to create the parent dir:" + audiosDir.getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioFilePath = context.getExternalFilesDir(null) + File.separator + "MosipC5Auto" + File.separator + "Audios" + File.separator + "Sent" + File.separator + System.currentTimeMillis() + ".aac";

    }

    /**
     * Does nothing while the menu is hidden. On Lollipop and later the card shrinks from maxRadius
     * to 0 around its left edge, 200dp down, and the views are hidden when that animation ends;
     * older versions slide down and onAnimationEnd hides them.
     */
    public final void hideAttachmentMenu() {
        if (attachmentMenuLayout.isShown()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();

                float maxRadius = (float) Math.hypot(width, getResources().getDimension(R.dimen._200dp));

                int x = awesomeCard.getLeft();
                int y = (int) getResources().getDimension(R.dimen._200dp);

                Animator circlerevealanim = ViewAnimationUtils.createCircularReveal(awesomeCard,
                        x, y, maxRadius, 0);
                circlerevealanim.setInterpolator(new AccelerateDecelerateInterpolator());
                circlerevealanim.setDuration(300);
                circlerevealanim.start();

                attachmentsImage.toggle();

                // Added after start, which still catches the end because the end callback comes
                // later on this thread, 300 ms on.
                circlerevealanim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        attachmentMenuLayout.setVisibility(View.GONE);
                        attachmentOverlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else {
                attachmentsImage.toggle();
                attachmentMenuLayout.startAnimation(slideDownAnimation);
            }
        }
    }

    /**
     * Runs on a background thread, over a copy of chatList taken by the caller's thread. Sends one
     * receipt per received message whose status is not 5.
     */
    public final void sendReadReceipts() {
        final ArrayList<ChatData> receiptList = new ArrayList<>(chatList);
        new Thread() {
            @Override
            public void run() {
                for (int counter = 0; counter < receiptList.size(); counter++) {
                    ChatData chatData = receiptList.get(counter);
                    if (!chatData.isSender() && chatData.getMessageStatus() != 5) {
                        chat.sendReadReceipt(chatData.getChatId());
                    }
                }
            }
        }.start();
    }

    /**
     * Confirms the recording that just stopped: Send sends audioFilePath and resets readCount,
     * Cancel deletes the file. It reuses the dialog_alert layout with relabelled buttons, and the
     * transparent window background leaves only the layout's own drawing.
     */
    public final void showSendAudioDialog() {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.Theme_Dialog_Translucent;
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            TextView messageView = dialog.findViewById(R.id.tv_alert_message);
            TextView okButton = dialog.findViewById(R.id.btn_alert_ok);
            TextView cancelButton = dialog.findViewById(R.id.btn_alert_cancel);

            okButton.setText(getString(R.string.send));
            cancelButton.setText(getString(R.string.cancel));
            messageView.setText(getString(R.string.confirmation_message));

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    readCount = -1;
                    chat.sendAudio(contactNumber, audioFilePath, false, "", "", "", false);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    try {
                        File file = new File(audioFilePath);
                        // Cancelling removes the recording from disk.
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the dialog in alertDialog so videoCallEndReceiver can close it; Ok only dismisses it.
     */
    public final void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Two-choice dialog for the gallery option: image opens the picker under code 2 and video
     * under code 3; a tap outside or back cancels it.
     */
    public final void showChatOptionsDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chat_options);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.Theme_Dialog_Translucent;

        TextView imageOption = dialog.findViewById(R.id.chat_option_image);
        TextView videoOption = dialog.findViewById(R.id.chat_option_video);

        imageOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent imageGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                imageGalleryIntent.setType("image/*");

                startActivityForResult(imageGalleryIntent, 2);
            }
        });

        videoOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent videoGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                videoGalleryIntent.setType("video/*");

                startActivityForResult(videoGalleryIntent, 3);
            }
        });

        dialog.show();
    }

    /**
     * From KitKat a single-file scan request is broadcast with a file Uri; older versions announce
     * the app's external files directory as mounted so the scanner covers it as a whole.
     */
    public final void scanMediaFile(String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(filePath);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + getApplicationContext().getExternalFilesDir(null))));
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Receives only slideDownAnimation's end, since only that animation has this listener; the
     * isShown check keeps it from acting when the menu is already hidden.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (attachmentMenuLayout.isShown()) {
            attachmentMenuLayout.setVisibility(View.GONE);
            attachmentOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Dispatches picker results by the request codes listed on the class. readCount is reset even
     * for cancelled pickers, because the reset comes before the RESULT_OK check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        readCount = -1;

        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 1:
                // photoFile was fixed before the camera opened and given to it as the output path.
                if (photoFile != null) {
                    chat.sendPhoto(contactNumber, photoFile.getAbsolutePath(), false, "", "", "", false);
                }
                break;

            case 2:
                if (data != null && data.getData() != null) {
                    Uri selectedImageUri = data.getData();
                    // The gallery Uri is turned into a file path by ChatMethodHelper before
                    // sending.
                    String selectedImagePath = ChatMethodHelper.getImagePath(ChatAdvancedActivity.this, selectedImageUri);
                    chat.sendPhoto(contactNumber, selectedImagePath, false, "", "", "", false);
                }
                break;

            case 3:
                if (data != null && data.getData() != null) {
                    Uri selectedVideoUri = data.getData();
                    String selectedVideoPath = ChatMethodHelper.getImagePath(ChatAdvancedActivity.this, selectedVideoUri);

                    // Videos are sent only when a non-empty path came back.
                    if (selectedVideoPath != null && selectedVideoPath.length() > 0) {
                        chat.sendVideo(contactNumber, selectedVideoPath, false, "", "", "", false);
                    }
                }
                break;

            case 4:
                if (data == null || data.getData() == null) break;
                try {
                    // Any exception shows the wrong-document toast.
                    chat.sendDocument(contactNumber, ChatMethodHelper.getPath(getApplicationContext(), data.getData()), false, "", "", "", false);
                } catch (Exception e) {
                    Toast.makeText(context, getResources().getString(R.string.wrong_document), Toast.LENGTH_SHORT).show();
                }
                break;

            case 5:
                // Reads _ID and DISPLAY_NAME from the picked contact and, when HAS_PHONE_NUMBER is
                // 1, every phone number stored under that id; the labels list stays empty.
                Uri contactData = data.getData();
                Cursor cur = getContentResolver().query(contactData, null, null, null, null);
                if (cur.moveToFirst()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    List<String> contactsList = new ArrayList<>();
                    ArrayList<String> contactLabels = new ArrayList<>();

                    if (cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                        Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        // One entry per phone row, so a contact with a home and a mobile number
                        // yields two.
                        while (pCur.moveToNext()) {
                            contactsList.add(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                        }
                        pCur.close();
                    }

                    // A contact without phone numbers is still sent, with an empty number list.
                    CSChatContact contact = new CSChatContact(name, contactsList, contactLabels);
                    chat.sendContact(contactNumber, contact, false, "", "", "", false);
                }
                cur.close();
                break;

            case 6:
                if (data != null && data.getData() != null) {
                    Uri selectedAudioUri = data.getData();

                    String audioPath = ChatMethodHelper.getPath(getApplicationContext(), selectedAudioUri);
                    chat.sendAudio(contactNumber, audioPath, false, "", "", "", false);
                }
                break;

            case 7:
                if (data != null) {
                    // LocationActivity returns latitude, longitude and address extras; missing
                    // coordinates become 0.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String address = data.getStringExtra("address");

                    CSLocation location = new CSLocation(latitude, longitude, address);
                    chat.sendLocation(contactNumber, location, false, "", "", "", false);
                }
                break;

            case 8:
                // Every selected message goes to every picked contact or group.
                List<String> contactnumbers = data.getStringArrayListExtra("contactnumbers");
                // The full stored row, read again by chat id, is what forwardChatMessage receives,
                // not the ChatData copy.
                for (ChatData chatData : chatList) {
                    if (chatData.isChatSelected()) {
                        Cursor cursor = CSDataProvider.getChatCursorByFilter("chat_id", chatData.getChatId());
                        if (cursor.moveToFirst()) {
                            ChatMethodHelper.forwardChatMessage(context, chat, cursor, contactnumbers);
                        }
                        cursor.close();
                    }
                }
                // Leaves selection mode once forwarding is done.
                clearChatSelection();
                break;
        }
    }

    /**
     * Recounts all selected entries in chatList on each call. Three selected messages of type 1
     * show 3 with copy visible; adding one of another type hides copy. A count of zero leaves
     * selection mode.
     */
    @Override
    public void updateChatSelection(String chatId) {
        boolean showCopy = false;
        int selectedMessagesCount = 0;

        for (int counter = 0; counter < chatList.size(); counter++) {
            ChatData chatData = chatList.get(counter);
            if (chatData.isChatSelected()) {
                selectedMessagesCount = selectedMessagesCount + 1;
                // Only plain text messages can be copied
                if (chatData.getMessageType() != 1) {
                    showCopy = true;
                }
            }
        }

        if (showCopy) {
            messageCopyButton.setVisibility(View.GONE);
        } else {
            messageCopyButton.setVisibility(View.VISIBLE);
        }

        if (selectedMessagesCount == 0) {
            clearChatSelection();
        } else {
            selectedCountView.setText("" + selectedMessagesCount);
            messageOptionsLayout.setVisibility(View.VISIBLE);
            // The options bar takes the toolbar's place, and the list is re-anchored below it.
            toolbar.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) conversationRecyclerView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.chat_message_options_layout);
        }
    }

    /**
     * Leaves selection mode: toolbar back, list anchored below it, adapter mode off and every
     * entry unselected. It dereferences adapter, so loadChatHistory must have finished first.
     */
    public void clearChatSelection() {
        messageOptionsLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) conversationRecyclerView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.chat_tool_bar);
        // With the adapter flag off, the next back press closes the screen.
        adapter.mIsChatSelectionEnabled = false;

        // set puts the same object back after its selection flag is cleared.
        for (int counter = 0; counter < chatList.size(); counter++) {
            ChatData chatData = chatList.get(counter);
            chatData.setChatSelected(false);
            chatList.set(counter, chatData);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Back first leaves selection mode; only a later back press closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.mIsChatSelectionEnabled) {
            clearChatSelection();
        } else {
            finish();
        }
    }
}
