/*
 * Shows a list of ChatData messages as RecyclerView rows. Every row is inflated from one layout
 * that holds both an outgoing and an incoming bubble, and each bind first hides all sub-views,
 * then reveals only those that match the message's direction and type. Binding also starts side
 * work: thumbnail and map tasks that check the holder's boundPosition, read receipts and file
 * downloads through CSChat, and click handlers that either toggle selection or open the item. One
 * shared MediaPlayer plays one audio clip at a time, and playingChatId, lastPlayedChatId, seekBar,
 * timeLabel and playButton tie it to the row that owns it. Selection mode is a public flag,
 * entered by a long press and reported to the hosting context, which must implement ChatInterface.
 */
package com.telvalin.mosipc5auto.chat.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ca.dao.CSLocation;
import com.ca.wrapper.CSChat;
import com.ca.wrapper.CSDataProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.model.ChatData;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
import com.telvalin.mosipc5auto.chat.utils.ChatMethodHelper;
import com.telvalin.mosipc5auto.interfaces.ChatInterface;
import com.telvalin.mosipc5auto.utils.MethodHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <h>ChatAdapter</h>
 * This class is to show the chat list
 **/
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list shared with the caller. The adapter reads it by position and changes the
     * selection and audio-progress flags on its items, but never adds or removes entries, so the
     * owner must call the notify methods after it changes the list.
     */
    private ArrayList<ChatData> chatList;
    private Context context;
    /**
     * Chat service used for location lookups, read receipts and file download requests while rows
     * are bound.
     */
    private CSChat chatService;
    /**
     * Filled by casting the constructor's context, so the adapter must be built with a context
     * that implements ChatInterface, or construction throws ClassCastException.
     */
    private ChatInterface chatInterface;
    /**
     * Width of the default display in pixels, read once in the constructor. It is used to work out
     * the maximum width for scaled chat images.
     */
    private int screenWidth = 0;
    /**
     * Bound to the Looper of the thread that builds the adapter. Image-load callbacks post list
     * refreshes through it instead of calling notifyDataSetChanged inline.
     */
    private Handler uiHandler = new Handler();

    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    /**
     * Checked by every click handler to choose between toggling selection and opening the item. In
     * this class only the parent row's long press sets it, and nothing here clears it again.
     */
    public boolean mIsChatSelectionEnabled = false;
    /**
     * Last playback position read from the shared player, in milliseconds.
     */
    private double position = 0;
    private double duration = 0;
    /**
     * Integer percent of the clip already played. For example, 45000 ms into a 90000 ms clip gives
     * 45000 * 100 / 90000 = 50.
     */
    private double playbackPercent;

    /**
     * The single player shared by all rows. It is null when no clip is loaded: playAudio creates
     * it, and both releaseMediaPlayer and the completion listener release it and set it back to
     * null.
     */
    private MediaPlayer mediaPlayer;
    private Handler progressHandler = new Handler();
    /**
     * Views of the row that owns the player. Clicks on a play button point them at that row's
     * holder, and a rebind of the playing row points seekBar and timeLabel at the holder it now
     * uses.
     */
    private SeekBar seekBar;
    private TextView timeLabel;
    private ImageView playButton;
    /**
     * Last progress reported by either seek bar listener, whether the user or code moved the bar.
     * A play button click copies it into the tapped item's audio progress.
     */
    public static int PLAYING_PROGRESS;
    /**
     * Chat ID of the clip loaded in the player, or empty when none is. The completion listener
     * clears it, while lastPlayedChatId keeps the ID of the most recently started clip and decides
     * which row keeps usable seek bars.
     */
    private String playingChatId = "";
    private String lastPlayedChatId = "";
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Set only when a focus loss paused playback, so regaining focus resumes a clip the system
     * paused but not one the user paused.
     */
    private boolean pausedByFocus = false;

    /**
     * Runs once a second while a player exists, copying its position into the owning row's seek
     * bar and timer. Once mediaPlayer is null, a run does nothing and does not repost, which ends
     * the loop. An exception thrown before postDelayed also ends it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    position = mediaPlayer.getCurrentPosition();
                    // Integer arithmetic: the product is divided before it is assigned to the
                    // double, so the percent is truncated.
                    playbackPercent = ((mediaPlayer.getCurrentPosition() * 100) / mediaPlayer.getDuration());
                    seekBar.setProgress((int) position);
                    double timeRemaining = position - duration;
                    // Shown as minutes and leftover seconds. For example, 75000 ms gives toMinutes
                    // 1 and 75 - 60 = 15 seconds, displayed as 01:15.
                    timeLabel.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                            TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                                    TimeUnit.MINUTES.toSeconds(
                                            TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));
                    // Reposts itself so the display keeps ticking every second until the player is
                    // released.
                    progressHandler.postDelayed(this, 1000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Captures the collaborators and the screen width, makes sure the shared ImageLoader is
     * usable, and builds the focus listener that later playback requests register.
     */
    public ChatAdapter(Context context, ArrayList<ChatData> chatList, CSChat chatService) {
        this.context = context;
        this.chatList = chatList;
        this.chatService = chatService;
        this.chatInterface = (ChatInterface) context;
        // Read once here, so later changes to the display size are not reflected in screenWidth.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that may be initialised only once. It is set up
        // here with defaults only if no other code has already configured it.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Images are cached in memory and on disk and rotated by their EXIF data. RGB_565 stores
        // two bytes per pixel with no alpha, halving memory use compared with ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    // Permanent and transient focus losses are handled alike: the clip is paused,
                    // the owning row's button shows the play icon, and the pause is marked as
                    // focus-driven.
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            pausedByFocus = true;
                            if (playButton != null) {
                                playButton.setBackgroundResource(R.drawable.ic_video_play);
                            }
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Resumes only a player that a focus loss paused. The flag is cleared
                        // before start so a later gain does not resume a clip the user paused
                        // since.
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            if (pausedByFocus) {
                                pausedByFocus = false;
                                mediaPlayer.start();
                                if (playButton != null) {
                                    playButton.setBackgroundResource(R.drawable.ic_video_pause);
                                }
                            }
                        }
                        break;

                    // Ducking is ignored, so playback continues unchanged when another app asks to
                    // duck.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        break;
                }
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat, parent, false);
        return new ChatViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    /**
     * Does nothing unless selection mode is on. Otherwise it flips the item's selected flag,
     * reports the chat ID to the host and redraws every row.
     */
    public void toggleChatSelection(ChatData data) {
        if (mIsChatSelectionEnabled) {
            if (data.isChatSelected()) {
                data.setChatSelected(false);
            } else {
                data.setChatSelected(true);
            }
            chatInterface.updateChatSelection(data.getChatId());
            // A full refresh rebinds every visible row, which runs each row's bind-time work
            // again, including read receipts, download requests and thumbnail tasks.
            notifyDataSetChanged();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChatViewHolder) {
            final ChatViewHolder chatViewHolder = (ChatViewHolder) holder;

            // Captured as final so the listeners created below act on this row's item even after
            // the holder is reused.
            final ChatData data = chatList.get(position);
            // Holders are reused for any row, so every optional sub-view is hidden first; the
            // branches below show only what this message needs.
            chatViewHolder.senderLayout.setVisibility(View.GONE);
            chatViewHolder.senderMessage.setVisibility(View.GONE);
            chatViewHolder.senderImageLayout.setVisibility(View.GONE);
            chatViewHolder.senderVideoIcon.setVisibility(View.GONE);
            chatViewHolder.senderLocationLayout.setVisibility(View.GONE);
            chatViewHolder.senderDocumentsLayout.setVisibility(View.GONE);
            chatViewHolder.documentsLayout.setVisibility(View.GONE);
            chatViewHolder.receiverDocumentProgress.setVisibility(View.GONE);
            chatViewHolder.receiverLayout.setVisibility(View.GONE);
            chatViewHolder.receiverMessage.setVisibility(View.GONE);
            chatViewHolder.receiverImageLayout.setVisibility(View.GONE);
            chatViewHolder.receiverVideoIcon.setVisibility(View.GONE);
            chatViewHolder.receiverLocationLayout.setVisibility(View.GONE);
            chatViewHolder.receiverAudioLayout.setVisibility(View.GONE);
            chatViewHolder.senderAudioLayout.setVisibility(View.GONE);
            chatViewHolder.receiverAudioLayout.setVisibility(View.GONE);

            // The timestamp must be decimal epoch milliseconds, since Long.parseLong throws on
            // anything else. A null or empty value leaves the time blank. The format is a 12-hour
            // clock with an AM/PM marker, in the default locale and time zone.
            String timestampString = "";
            if (data.getTimestamp() != null && data.getTimestamp().length() > 0) {
                long timestamp = Long.parseLong(data.getTimestamp());
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                Date timeMilli = new Date(timestamp);
                timestampString = sdf.format(timeMilli);
            }
            // Recorded so the async tasks started below can check, when they finish, that this
            // holder still shows the same row.
            chatViewHolder.boundPosition = position;
            // The count is list size minus readCount. For example, 30 items with readCount 25 read
            // "5 Unread messages". The banner appears only on the row whose position equals
            // readCount, and a negative readCount hides it on every row.
            chatViewHolder.unreadText.setText((chatList.size() - ChatAdvancedActivity.readCount) + " Unread messages");
            if (ChatAdvancedActivity.readCount >= 0 && position == ChatAdvancedActivity.readCount) {
                chatViewHolder.unreadLayout.setVisibility(View.VISIBLE);
            } else {
                chatViewHolder.unreadLayout.setVisibility(View.GONE);
            }
            // Both colours are set on every bind so a recycled holder does not keep another row's
            // selection tint.
            if (data.isChatSelected()) {
                chatViewHolder.parentLayout.setBackgroundColor(Color.parseColor("#80798CD8"));
            } else {
                chatViewHolder.parentLayout.setBackgroundColor(Color.parseColor("#00000000"));
            }
            if (data.isSender()) {
                chatViewHolder.senderLayout.setVisibility(View.VISIBLE);
                chatViewHolder.senderTimestamp.setText("" + timestampString);
                // The waiting icon is the starting point; the status switch replaces it only for
                // the statuses it draws.
                chatViewHolder.senderStatus.setBackgroundResource(R.drawable.ic_msg_waiting);
                chatViewHolder.senderDocumentProgress.setVisibility(View.GONE);
                // Statuses 1, 4 and 5 set their own icons. Status 7 keeps the waiting icon with
                // the spinner hidden, and any other status keeps it with the spinner shown. Java
                // matches case labels by value, so placing default before case 7 does not change
                // which branch 7 takes.
                switch (data.getMessageStatus()) {
                    case 1:
                        chatViewHolder.senderStatus.setBackgroundResource(R.drawable.ic_msg_sent);
                        break;
                    case 4:
                        chatViewHolder.senderStatus.setBackgroundResource(R.drawable.ic_msg_delivered);
                        break;
                    case 5:
                        chatViewHolder.senderStatus.setBackgroundResource(R.drawable.ic_msg_read);
                        break;
                    default:
                        chatViewHolder.senderDocumentProgress.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        chatViewHolder.senderDocumentProgress.setVisibility(View.GONE);
                        break;
                }
                switch (data.getMessageType()) {
                    default:
                        // Unlisted types fall back to plain text, trimmed of leading and trailing
                        // whitespace.
                        chatViewHolder.senderMessage.setVisibility(View.VISIBLE);
                        chatViewHolder.senderMessage.setText(data.getMessage().trim());
                        break;
                    case 4:
                        // For type 4 the image area is shown, with a spinner while the transfer
                        // runs. The stored thumbnail is drawn first, and then the local upload
                        // file replaces it once the full image has loaded.
                        chatViewHolder.senderImageLayout.setVisibility(View.VISIBLE);
                        chatViewHolder.senderMediaImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        if (data.isMediaDownloadingOrUploading()) {
                            chatViewHolder.senderImageProgress.setVisibility(View.VISIBLE);
                        } else {
                            chatViewHolder.senderImageProgress.setVisibility(View.GONE);
                        }
                        // Loading thumbnail image first.
                        if (!data.isOriginalImageLoaded() && data.getThumbnail() != null && data.getThumbnail().length() > 0) {
                            ImageLoadTask task = new ImageLoadTask(chatViewHolder.boundPosition, chatViewHolder, chatViewHolder.senderMediaImage, data.getThumbnail(), false);
                            task.execute();
                        }

                        // An empty upload path skips the full-image load, so only the thumbnail,
                        // if any, is shown.
                        if (data.getUploadFilePath().length() > 0) {

                            // maxWidth is the screen width minus the same dimension. For example,
                            // on a 1080 px screen where the dimension resolves to 570 px, maxWidth
                            // is 510 px.
                            final int imageSize = (int) context.getResources().getDimension(R.dimen._190dp);
                            final int maxWidth = screenWidth - (int) context.getResources().getDimension(R.dimen._190dp);
                            imageLoader.loadImage("file://" + data.getUploadFilePath(), displayOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    // The scaled result can be null, and in that case the view
                                    // keeps whatever it already showed.
                                    final Bitmap bitmap = ChatMethodHelper.scaleCenterCropChatImage(loadedImage, imageSize, maxWidth);
                                    if (bitmap != null) {
                                        chatViewHolder.senderMediaImage.setImageBitmap(bitmap);
                                        // On the first successful load, the flag stops later binds
                                        // from restarting the thumbnail task. The refresh is
                                        // queued on uiHandler rather than run inside this
                                        // callback.
                                        if (!data.isOriginalImageLoaded()) {
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });
                                            data.setOriginalImageLoaded(true);
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    case 5:
                        // For type 5 the bubble shows the stored thumbnail with a play icon
                        // overlaid, and only when the upload path is set and the file still
                        // exists.
                        chatViewHolder.senderImageLayout.setVisibility(View.VISIBLE);
                        chatViewHolder.senderMediaImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (data.isMediaDownloadingOrUploading()) {
                            chatViewHolder.senderImageProgress.setVisibility(View.VISIBLE);
                        } else {
                            chatViewHolder.senderImageProgress.setVisibility(View.GONE);
                        }
                        if (data.getUploadFilePath().length() > 0) {
                            chatViewHolder.senderVideoIcon.setVisibility(View.VISIBLE);
                            File videoFile = new File(data.getUploadFilePath());
                            // If the video file exists, load its thumbnail.
                            if (videoFile.exists()) {
                                // Decodes data.getThumbnail() through the image path of
                                // ImageLoadTask, since isVideo is false; the video file is only
                                // checked for existence.
                                ImageLoadTask task = new ImageLoadTask(chatViewHolder.boundPosition, chatViewHolder, chatViewHolder.senderMediaImage, data.getThumbnail(), false);
                                task.execute();
                            }
                        }
                        break;
                    case 6:
                        // The JSON needs a "name" string plus "numbers" and "labels" arrays,
                        // because getJSONArray throws if either array is missing. For example,
                        // name "A" with numbers ["1","2"] is shown as A, 1 and 2 on separate
                        // lines. On a parse failure the text view stays hidden, because it is made
                        // visible only after parsing succeeds.
                        try {
                            JSONObject subjsonobj = new JSONObject(data.getMessage());
                            String message = subjsonobj.getString("name");
                            JSONArray contactArray = subjsonobj.getJSONArray("numbers");
                            JSONArray labelArray = subjsonobj.getJSONArray("labels");
                            for (int i = 0; i < contactArray.length(); i++) {
                                message += "\n" + contactArray.get(i).toString();
                            }
                            chatViewHolder.senderMessage.setVisibility(View.VISIBLE);
                            chatViewHolder.senderMessage.setText(message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 3:
                        // The address is shown as text, and the map thumbnail is fetched only when
                        // the address is non-empty. The first task argument is not read by
                        // doInBackground; it reads latitude and longitude from the second and
                        // third.
                        chatViewHolder.senderLocationLayout.setVisibility(View.VISIBLE);
                        CSLocation location = chatService.getLocationFromChatID(data.getChatId());
                        String msg = location.getAddress();
                        chatViewHolder.senderLocationAddress.setText(msg);
                        if (msg != null && !msg.equals("")) {
                            MapThumbnailTask task = new MapThumbnailTask(chatViewHolder.boundPosition, chatViewHolder, chatViewHolder.senderLocationImage);
                            task.execute("location", location.getLat().toString(), location.getLng().toString());
                        }
                        break;
                    case 7:
                        try {
                            // Shows the extension after the last dot in upper case without the
                            // dot. For example, "report.final.pdf" gives "PDF". A name with no dot
                            // makes substring(-1) throw, which is caught, so the document bubble
                            // stays hidden.
                            chatViewHolder.senderFileType.setText(data.getFileName().substring(data.getFileName().lastIndexOf(".")).toUpperCase().replace(".", ""));
                            chatViewHolder.senderDocumentsLayout.setVisibility(View.VISIBLE);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    //Audio Message content from here
                    case 8:
                        try {
                            // There are three outcomes: a spinner while the transfer runs, a play
                            // button when a local file path exists, or a fallback text when there
                            // is neither.
                            chatViewHolder.senderAudioLayout.setVisibility(View.VISIBLE);
                            chatViewHolder.senderAudioPlayPause.setVisibility(View.GONE);
                            chatViewHolder.senderAudioProgress.setVisibility(View.GONE);
                            if (data.isMediaDownloadingOrUploading()) {
                                chatViewHolder.senderAudioProgress.setVisibility(View.VISIBLE);
                            } else if (data.getUploadFilePath().length() > 0) {
                                chatViewHolder.senderAudioPlayPause.setVisibility(View.VISIBLE);
                                // The duration label is rewritten only for rows that are not
                                // playing, so the playing row keeps the live time written by
                                // progressUpdater. Each call prepares a temporary player
                                // synchronously on this thread.
                                if (!playingChatId.equals(data.getChatId())) {
                                    String audioDuration = getDurationOfAudio(data.getUploadFilePath());
                                    chatViewHolder.senderAudioTimer.setText(audioDuration);
                                }
                            } else {
                                chatViewHolder.senderAudioLayout.setVisibility(View.GONE);
                                chatViewHolder.senderMessage.setVisibility(View.VISIBLE);
                                chatViewHolder.senderMessage.setText("Audio file not found");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            } else {
                // Incoming messages take the receiver bubble. Media is looked up in type-specific
                // folders under getExternalFilesDir(null) and requested from the chat service when
                // it is missing.
                chatViewHolder.receiverLayout.setVisibility(View.VISIBLE);
                chatViewHolder.receiverTimestamp.setText("" + timestampString);
                // Send a read receipt only if the message is not already read
                if (data.getMessageStatus() != 5) {
                    chatService.sendReadReceipt(data.getChatId());
                }
                switch (data.getMessageType()) {
                    default:
                        chatViewHolder.receiverMessage.setVisibility(View.VISIBLE);
                        chatViewHolder.receiverMessage.setText(data.getMessage().trim());
                        break;
                    case 4:
                        chatViewHolder.receiverImageLayout.setVisibility(View.VISIBLE);
                        chatViewHolder.receiverMediaImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        // Loading thumbnail image first.
                        if (!data.isOriginalImageLoaded() && data.getThumbnail() != null && data.getThumbnail().length() > 0) {
                            ImageLoadTask task = new ImageLoadTask(chatViewHolder.boundPosition, chatViewHolder, chatViewHolder.receiverMediaImage, data.getThumbnail(), false);
                            task.execute();
                            chatViewHolder.receiverImageProgress.setVisibility(View.VISIBLE);

                        } else {
                            chatViewHolder.receiverImageProgress.setVisibility(View.GONE);
                        }
                        final String rimgPath = context.getExternalFilesDir(null) + "/MosipC5Auto/Images/" + data.getFileName();

                        // Three cases: while transferring, only the spinner shows. If the file is
                        // absent and no transfer is running, a download is requested, and this
                        // repeats on each bind until the file appears. If the file is present, it
                        // is decoded and scaled.
                        if (!new File(rimgPath).exists() || data.isMediaDownloadingOrUploading()) {
                            if (data.isMediaDownloadingOrUploading()) {
                                chatViewHolder.receiverImageProgress.setVisibility(View.VISIBLE);
                            } else {
                                chatViewHolder.receiverImageProgress.setVisibility(View.GONE);
                                chatService.downloadFile(data.getChatId());
                            }
                        } else {
                            chatViewHolder.receiverImageProgress.setVisibility(View.GONE);
                            final int imageSize = (int) context.getResources().getDimension(R.dimen._190dp);
                            final int maxWidth = screenWidth - (int) context.getResources().getDimension(R.dimen._190dp);
                            // Addressed as a file URI, like the sent-image branch.
                            imageLoader.loadImage("file://" + rimgPath, displayOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    final Bitmap bitmap = ChatMethodHelper.scaleCenterCropChatImage(loadedImage, imageSize, maxWidth);
                                    if (bitmap != null) {
                                        chatViewHolder.receiverMediaImage.setImageBitmap(bitmap);
                                        if (!data.isOriginalImageLoaded()) {
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });
                                            data.setOriginalImageLoaded(true);
                                        }
                                    } else {
                                        chatViewHolder.receiverMediaImage.setImageResource(R.drawable.ic_chat_gallery);
                                    }
                                }
                            });
                        }
                        break;
                    case 5:
                        // Received videos always get the thumbnail task. The play icon appears
                        // only when the file is on disk and no transfer is running; otherwise a
                        // spinner shows or a download is requested.
                        chatViewHolder.receiverImageLayout.setVisibility(View.VISIBLE);
                        chatViewHolder.receiverMediaImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        final String videoPath = context.getExternalFilesDir(null) + "/MosipC5Auto/Videos/" + data.getFileName();
                        // If the video file exists, load its thumbnail.
                        if (new File(videoPath).exists() && !data.isMediaDownloadingOrUploading()) {
                            chatViewHolder.receiverImageProgress.setVisibility(View.GONE);
                            chatViewHolder.receiverVideoIcon.setVisibility(View.VISIBLE);
                            final ImageLoadTask task = new ImageLoadTask(chatViewHolder.boundPosition, chatViewHolder, chatViewHolder.receiverMediaImage, data.getThumbnail(), false);
                            task.execute();
                        } else {
                            ImageLoadTask videoThumbTask = new ImageLoadTask(chatViewHolder.boundPosition, chatViewHolder, chatViewHolder.receiverMediaImage, data.getThumbnail(), false);
                            videoThumbTask.execute();
                            if (data.isMediaDownloadingOrUploading()) {
                                chatViewHolder.receiverImageProgress.setVisibility(View.VISIBLE);
                            } else {
                                chatViewHolder.receiverImageProgress.setVisibility(View.GONE);
                                chatService.downloadFile(data.getChatId());
                            }
                        }
                        break;
                    case 6:
                        // Same contact layout as the sent branch: the name followed by each number
                        // on its own line, and nothing is shown if parsing fails.
                        try {
                            JSONObject subjsonobj = new JSONObject(data.getMessage());
                            String message = subjsonobj.getString("name");
                            JSONArray contactArray = subjsonobj.getJSONArray("numbers");
                            JSONArray labelArray = subjsonobj.getJSONArray("labels");
                            for (int i = 0; i < contactArray.length(); i++) {
                                message += "\n" + contactArray.get(i).toString();
                            }
                            chatViewHolder.receiverMessage.setVisibility(View.VISIBLE);
                            chatViewHolder.receiverMessage.setText(message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 3:
                        // Same handling as the sent location: the address text, plus a map
                        // thumbnail only when the address is non-empty.
                        chatViewHolder.receiverLocationLayout.setVisibility(View.VISIBLE);
                        CSLocation location = chatService.getLocationFromChatID(data.getChatId());
                        String msg = location.getAddress();
                        chatViewHolder.receiverLocationAddress.setText(msg);
                        if (msg != null && !msg.equals("")) {
                            MapThumbnailTask task = new MapThumbnailTask(chatViewHolder.boundPosition, chatViewHolder, chatViewHolder.receiverLocationImage);
                            task.execute("location", location.getLat().toString(), location.getLng().toString());
                        }
                        break;
                    case 7:
                        // Whenever the document is missing locally, each bind requests it again
                        // and shows the spinner. The spinner was hidden at the top of the bind, so
                        // it disappears on the first bind after the file exists.
                        final String documentPath = context.getExternalFilesDir(null) + "/MosipC5Auto/Documents/" + data.getFileName();
                        if (!new File(documentPath).exists()) {
                            // Download the document if it is not stored locally
                            chatService.downloadFile(data.getChatId());
                            chatViewHolder.receiverDocumentProgress.setVisibility(View.VISIBLE);
                        }
                        try {
                            chatViewHolder.receiverFileType.setText(data.getFileName().substring(data.getFileName().lastIndexOf(".")).toUpperCase().replace(".", ""));
                            chatViewHolder.documentsLayout.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    //Audio Message content from here
                    case 8:
                        // The play button shows only once the file exists locally. Until then a
                        // spinner shows, and a download is requested unless one is already
                        // running.
                        final String audPath = context.getExternalFilesDir(null) + "/MosipC5Auto/Audios/" + data.getFileName();
                        chatViewHolder.receiverAudioLayout.setVisibility(View.VISIBLE);
                        chatViewHolder.receiverAudioPlayPause.setVisibility(View.GONE);
                        chatViewHolder.receiverAudioProgress.setVisibility(View.GONE);
                        if (new File(audPath).exists()) {
                            chatViewHolder.receiverAudioPlayPause.setVisibility(View.VISIBLE);
                            if (!playingChatId.equals(data.getChatId())) {
                                String duration = getDurationOfAudio(audPath);
                                chatViewHolder.receiverAudioTimer.setText(duration);
                            }
                        } else {
                            chatViewHolder.receiverAudioProgress.setVisibility(View.VISIBLE);
                            if (!data.isMediaDownloadingOrUploading()) {
                                chatService.downloadFile(data.getChatId());
                            }
                        }
                        break;
                }
            }
            // The listeners below are replaced on every bind so they act on this row's item. In
            // selection mode a tap toggles selection; otherwise it opens the media through
            // onChatItemClicked.
            chatViewHolder.senderImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsChatSelectionEnabled) {
                        toggleChatSelection(data);
                    } else {
                        onChatItemClicked(data);
                    }
                }
            });

            chatViewHolder.receiverImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsChatSelectionEnabled) {
                        toggleChatSelection(data);
                    } else {
                        onChatItemClicked(data);
                    }
                }
            });

            chatViewHolder.senderMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsChatSelectionEnabled) {
                        toggleChatSelection(data);
                    } else {
                        onChatItemClicked(data);
                    }
                }
            });

            chatViewHolder.receiverMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsChatSelectionEnabled) {
                        toggleChatSelection(data);
                    } else {
                        onChatItemClicked(data);
                    }
                }
            });

            chatViewHolder.senderLocationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsChatSelectionEnabled) {
                        toggleChatSelection(data);
                    } else {
                        // The location is looked up again at tap time, and a view intent opens a
                        // map URL built from the latitude and longitude. FLAG_ACTIVITY_NEW_TASK is
                        // required because the context is not guaranteed to be an Activity.
                        CSLocation location = chatService.getLocationFromChatID(data.getChatId());
                        Double lat = location.getLat();
                        Double lng = location.getLng();
                        String link = "http://maps.google.com/maps?q=" + "loc:"
                                + lat + "," + lng + "&zoom=14&markers=color:blue%7C" + lat + "," + lng;
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            chatViewHolder.receiverLocationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsChatSelectionEnabled) {
                        toggleChatSelection(data);
                    } else {
                        CSLocation location = chatService.getLocationFromChatID(data.getChatId());
                        Double lat = location.getLat();
                        Double lng = location.getLng();
                        String link = "http://maps.google.com/maps?q=" + "loc:"
                                + lat + "," + lng + "&zoom=14&markers=color:blue%7C" + lat + "," + lng;
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });

            chatViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside selection mode toggleChatSelection returns at once, so a plain tap
                    // on the row background does nothing.
                    toggleChatSelection(data);
                }
            });
            // Enters selection mode with this row already selected. Later long presses leave the
            // selection unchanged. The press is consumed, so no click follows to toggle it back.
            chatViewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!mIsChatSelectionEnabled) {
                        mIsChatSelectionEnabled = true;
                        data.setChatSelected(true);
                        chatInterface.updateChatSelection(data.getChatId());
                        notifyDataSetChanged();
                    }
                    return true;
                }
            });

            // Document bubbles on either side follow the same rule as the other media: toggle
            // selection in selection mode, otherwise open the file.
            chatViewHolder.documentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsChatSelectionEnabled) {
                        toggleChatSelection(data);
                    } else {
                        onChatItemClicked(data);
                    }
                }
            });

            chatViewHolder.senderDocumentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsChatSelectionEnabled) {
                        toggleChatSelection(data);
                    } else {
                        onChatItemClicked(data);
                    }
                }
            });
            // Resets every item's stored audio progress to 0 and gives this item PLAYING_PROGRESS.
            // Tapping the clip that is already loaded pauses or resumes it; any other clip
            // releases the old player, points the shared views at this row, records its ID and
            // plays the downloaded file. A full refresh then redraws every row's play or pause
            // icon.
            chatViewHolder.receiverAudioPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsChatSelectionEnabled) {
                        toggleChatSelection(data);
                    } else {
                        chatViewHolder.receiverAudioSeekBar.setClickable(true);
                        chatViewHolder.receiverAudioSeekBar.setFocusable(true);
                        chatViewHolder.receiverAudioSeekBar.setEnabled(true);
                        for (int i = 0; i < chatList.size(); i++) {
                            chatList.get(i).setAudioProgress(0);

                        }
                        data.setAudioProgress(PLAYING_PROGRESS);
                        if (playingChatId.equals(data.getChatId())) {

                            togglePlayPause();
                        } else {
                            // The previous clip must be released before the shared fields are
                            // repointed, so two players never exist at once.
                            releaseMediaPlayer();
                            seekBar = chatViewHolder.receiverAudioSeekBar;
                            timeLabel = chatViewHolder.receiverAudioTimer;
                            playButton = chatViewHolder.receiverAudioPlayPause;
                            playingChatId = data.getChatId();
                            lastPlayedChatId = data.getChatId();
                            final String audPath = context.getExternalFilesDir(null) + "/MosipC5Auto/Audios/" + data.getFileName();
                            playAudio(audPath);

                        }
                        notifyDataSetChanged();
                    }
                }
            });
            chatViewHolder.receiverAudioPlayPause.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // toggleChatSelection does nothing outside selection mode. Returning false
                    // leaves the long press unconsumed.
                    toggleChatSelection(data);
                    return false;
                }
            });
            chatViewHolder.senderAudioPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsChatSelectionEnabled) {
                        toggleChatSelection(data);
                    } else {
                        chatViewHolder.senderAudioSeekBar.setClickable(true);
                        chatViewHolder.senderAudioSeekBar.setFocusable(true);
                        chatViewHolder.senderAudioSeekBar.setEnabled(true);
                        for (int i = 0; i < chatList.size(); i++) {
                            chatList.get(i).setAudioProgress(0);

                        }
                        data.setAudioProgress(PLAYING_PROGRESS);
                        if (playingChatId.equals(data.getChatId())) {

                            togglePlayPause();
                        } else {
                            releaseMediaPlayer();
                            seekBar = chatViewHolder.senderAudioSeekBar;
                            timeLabel = chatViewHolder.senderAudioTimer;
                            playButton = chatViewHolder.senderAudioPlayPause;
                            playingChatId = data.getChatId();
                            lastPlayedChatId = data.getChatId();
                            // Sent clips are played from the upload path rather than the downloads
                            // folder.
                            final String audPath = data.getUploadFilePath();
                            playAudio(audPath);
                        }
                        notifyDataSetChanged();
                    }

                }
            });
            chatViewHolder.senderAudioPlayPause.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    toggleChatSelection(data);
                    return false;
                }
            });
            // Every change updates PLAYING_PROGRESS. Only a user drag on a playing clip seeks. The
            // bar's max is the clip length in milliseconds, so dragging to 30000 seeks to 30
            // seconds, and that progress is stored on the item at the position captured during
            // this bind.
            chatViewHolder.senderAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    PLAYING_PROGRESS = progress;
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && b) {

                        mediaPlayer.seekTo(progress);
                        // Same truncating percent calculation as in progressUpdater.
                        playbackPercent = ((mediaPlayer.getCurrentPosition() * 100) / mediaPlayer.getDuration());
                        chatList.get(position).setAudioProgress(progress);

                    }

                }

                // Touch tracking needs no handling; seeking happens in onProgressChanged.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            chatViewHolder.receiverAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    PLAYING_PROGRESS = progress;
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && b) {

                        mediaPlayer.seekTo(progress);
                        playbackPercent = ((mediaPlayer.getCurrentPosition() * 100) / mediaPlayer.getDuration());
                        chatList.get(position).setAudioProgress(progress);

                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Only the row whose chat ID equals lastPlayedChatId gets usable seek bars. Every other row
            // has both bars disabled and reset to 0, so a recycled holder does not carry over
            // another clip's progress.
            if (lastPlayedChatId.equals(data.getChatId())) {
                chatViewHolder.receiverAudioSeekBar.setClickable(true);
                chatViewHolder.receiverAudioSeekBar.setFocusable(true);
                chatViewHolder.receiverAudioSeekBar.setEnabled(true);
                chatViewHolder.senderAudioSeekBar.setClickable(true);
                chatViewHolder.senderAudioSeekBar.setFocusable(true);
                chatViewHolder.senderAudioSeekBar.setEnabled(true);

            } else {
                chatViewHolder.receiverAudioSeekBar.setClickable(false);
                chatViewHolder.receiverAudioSeekBar.setFocusable(false);
                chatViewHolder.receiverAudioSeekBar.setEnabled(false);
                chatViewHolder.senderAudioSeekBar.setClickable(false);
                chatViewHolder.senderAudioSeekBar.setFocusable(false);
                chatViewHolder.senderAudioSeekBar.setEnabled(false);
            }
            if (!lastPlayedChatId.equals(data.getChatId())) {
                chatViewHolder.senderAudioSeekBar.setProgress(0);
                chatViewHolder.receiverAudioSeekBar.setProgress(0);
            }

            // For the row of the most recently started clip, the shared seekBar is sized to the
            // player's duration, whichever side the message is on.
            if (seekBar != null && mediaPlayer != null) {
                if (lastPlayedChatId.equals(data.getChatId()) && data.isSender()) {
                    seekBar.setMax(mediaPlayer.getDuration());

                } else if (lastPlayedChatId.equals(data.getChatId()) && !data.isSender()) {
                    seekBar.setMax(mediaPlayer.getDuration());
                }

            }
            // Recycling may give the playing row a different holder, so the shared seekBar and
            // timeLabel are repointed at this holder and synced with the player. The icon shows
            // pause while playing and play otherwise, and every other row shows play.
            if (playingChatId.equals(data.getChatId())) {
                if (data.isSender()) {
                    seekBar = chatViewHolder.senderAudioSeekBar;
                    seekBar.setMax(mediaPlayer.getDuration());
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    timeLabel = chatViewHolder.senderAudioTimer;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        chatViewHolder.senderAudioPlayPause.setBackgroundResource(R.drawable.ic_video_pause);
                    } else {
                        chatViewHolder.senderAudioPlayPause.setBackgroundResource(R.drawable.ic_video_play);
                    }
                } else {

                    seekBar = chatViewHolder.receiverAudioSeekBar;
                    timeLabel = chatViewHolder.receiverAudioTimer;

                    seekBar.setMax(mediaPlayer.getDuration());
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        chatViewHolder.receiverAudioPlayPause.setBackgroundResource(R.drawable.ic_video_pause);
                    } else {
                        chatViewHolder.receiverAudioPlayPause.setBackgroundResource(R.drawable.ic_video_play);
                    }
                }
            } else {
                chatViewHolder.senderAudioPlayPause.setBackgroundResource(R.drawable.ic_video_play);
                chatViewHolder.receiverAudioPlayPause.setBackgroundResource(R.drawable.ic_video_play);
            }

        }
    }

    /**
     * Resolves the local file for a tapped item, the upload path for sent items or a per-type
     * folder for received ones. Only types 4, 5, 7 and 8 are opened, through
     * ChatMethodHelper.openPlayer; other types do nothing. For types 4 and 5, the second switch
     * assigns the path again, so its values are the ones used.
     */
    private void onChatItemClicked(ChatData data) {
        String filePath = "";
        if (data.isSender()) {
            filePath = data.getUploadFilePath();
        } else {
            switch (data.getMessageType()) {
                case 4:
                    filePath = context.getExternalFilesDir(null) + "/MosipC5Auto/Images/" + data.getFileName();
                    break;
                case 5:
                    filePath = "/MosipC5Auto/Videos/" + data.getFileName();
                    break;
            }
            switch (data.getMessageType()) {
                case 4:
                    filePath = context.getExternalFilesDir(null) + "/MosipC5Auto/Images/" + data.getFileName();
                    break;
                case 5:
                    filePath = context.getExternalFilesDir(null) + "/MosipC5Auto/Videos/" + data.getFileName();
                    break;
                case 7:
                    filePath = context.getExternalFilesDir(null) + "/MosipC5Auto/Documents/" + data.getFileName();
                    break;
                case 8:
                    filePath = context.getExternalFilesDir(null) + "/MosipC5Auto/Audios/" + data.getFileName();
                    break;
            }
        }
        switch (data.getMessageType()) {
            case 4:
            case 5:
            case 7:
            case 8:
                ChatMethodHelper.openPlayer(context, filePath);
                break;
        }
    }

    /**
     * Stopping, releasing and nulling the player also ends progressUpdater on its next tick.
     * playingChatId and lastPlayedChatId are left unchanged, and the click handlers overwrite them
     * right after calling this.
     */
    public void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                // Focus is abandoned only when a player actually existed, so calling this with no
                // clip loaded touches neither the player nor the audio manager.
                abandonAudioFocus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares the clip synchronously on the calling thread, starts it, sizes the shared seekBar
     * to its duration, starts progressUpdater after a second and registers the completion handler.
     * The click handlers assign seekBar before calling this, because it is used right after start.
     * Any failure is caught and printed.
     */
    private void playAudio(String audioPath) {
        Uri myUri = Uri.parse(audioPath);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(context, myUri);
            mediaPlayer.prepare();
            mediaPlayer.start();
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setClickable(false);
            position = mediaPlayer.getCurrentPosition();
            seekBar.setProgress((int) playbackPercent);
            progressHandler.postDelayed(progressUpdater, 1000);

            // On completion the player is released and focus is given up. playingChatId is
            // cleared, but lastPlayedChatId is kept, so the finished row keeps usable seek bars
            // while the refresh draws its play icon.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        abandonAudioFocus();
                    }

                    seekBar.setProgress(0);
                    playingChatId = "";
                    notifyDataSetChanged();

                }
            });
            // Requested only after start succeeds, so a failure earlier in the try skips the
            // request.
            requestAudioFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Changes only the player's state. The icon is redrawn by the notifyDataSetChanged the click
     * handler calls next, and pausedByFocus is left as it is.
     */
    private void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {

                mediaPlayer.pause();

            } else {

                mediaPlayer.start();

            }
        }
    }

    /**
     * The same listener instance must be passed to abandonAudioFocus for the request to be
     * removed.
     */
    private void requestAudioFocus() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );
    }

    private void abandonAudioFocus() {
        AudioManager am =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Prepares a temporary player to read the clip length and formats it as minutes and leftover
     * seconds. For example, 185000 ms gives 3 and 185 - 180 = 5, shown as 03:05. Minutes are not
     * capped, so 3725000 ms gives 62:05. Any failure returns an empty string.
     */
    public String getDurationOfAudio(String path) {
        String hms = "";
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(context, Uri.parse(path));
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) duration),
                    TimeUnit.MILLISECONDS.toSeconds((long) duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration)));
            mediaPlayer.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hms;
    }

    /**
     * Caches every sub-view of the two-sided row layout once per holder, so binds never search the
     * view tree again.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {

        LinearLayout parentLayout;
        /**
         * Position this holder was last bound to. The async tasks compare it with the position
         * they were started for before they set a bitmap.
         */
        int boundPosition;
        LinearLayout senderLayout;
        TextView senderMessage, senderTimestamp;
        ImageView senderStatus;

        RelativeLayout senderImageLayout;
        ImageView senderMediaImage, senderVideoIcon;
        FrameLayout senderImageProgress;

        RelativeLayout senderLocationLayout;
        ImageView senderLocationImage;
        TextView senderLocationAddress;

        LinearLayout receiverLayout;

        RelativeLayout senderDocumentsLayout, documentsLayout;
        ProgressBar receiverDocumentProgress, senderDocumentProgress;
        TextView senderFileType;

        //Audio content -- Sender

        LinearLayout senderAudioLayout;
        ImageView senderAudioPlayPause;
        SeekBar senderAudioSeekBar;
        TextView senderAudioTimer;
        ProgressBar senderAudioProgress;

        TextView receiverFileType;

        LinearLayout unreadLayout;
        TextView unreadText;

        TextView receiverMessage, receiverTimestamp;

        RelativeLayout receiverImageLayout;
        ImageView receiverVideoIcon, receiverMediaImage;
        FrameLayout receiverImageProgress;

        RelativeLayout receiverLocationLayout;
        ImageView receiverLocationImage;
        TextView receiverLocationAddress;

        //Audio content -- Receiver

        LinearLayout receiverAudioLayout;
        ImageView receiverAudioPlayPause;
        SeekBar receiverAudioSeekBar;
        TextView receiverAudioTimer;
        ProgressBar receiverAudioProgress;

        /**
         * Each lookup is cast to the view class the layout uses, so a changed type in the layout
         * throws ClassCastException here.
         */
        public ChatViewHolder(View itemView) {
            super(itemView);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.chat_adapter_parent_layout);
            //Sender views
            senderLayout = (LinearLayout) itemView.findViewById(R.id.sender_layout);
            senderMessage = (TextView) itemView.findViewById(R.id.sender_message);
            senderTimestamp = (TextView) itemView.findViewById(R.id.sender_timestamp);
            senderStatus = (ImageView) itemView.findViewById(R.id.sender_message_status);

            senderImageLayout = (RelativeLayout) itemView.findViewById(R.id.sender_image_layout);
            senderMediaImage = (ImageView) itemView.findViewById(R.id.sender_media_image_view);
            senderVideoIcon = (ImageView) itemView.findViewById(R.id.sender_video_play_icon);
            senderImageProgress = (FrameLayout) itemView.findViewById(R.id.sender_image_progressbar_layout);

            senderLocationLayout = (RelativeLayout) itemView.findViewById(R.id.sender_location_layout);
            senderLocationImage = (ImageView) itemView.findViewById(R.id.sender_location_image_view);
            senderLocationAddress = (TextView) itemView.findViewById(R.id.sender_location_address);

            //Receiver views
            receiverLayout = (LinearLayout) itemView.findViewById(R.id.receiver_layout);

            senderDocumentProgress = (ProgressBar) itemView.findViewById(R.id.sender_document_progress);
            senderFileType = (TextView) itemView.findViewById(R.id.sender_document_file_type);

            senderDocumentsLayout = (RelativeLayout) itemView.findViewById(R.id.sender_documents_layout);

            //receiver document content
            documentsLayout = (RelativeLayout) itemView.findViewById(R.id.documents_layout);
            receiverDocumentProgress = (ProgressBar) itemView.findViewById(R.id.receiver_document_progress);


            //Audio content from here

            senderAudioLayout = (LinearLayout) itemView.findViewById(R.id.sender_audio_layout);
            senderAudioPlayPause = (ImageView) itemView.findViewById(R.id.sender_audio_play_pause);
            senderAudioSeekBar = (SeekBar) itemView.findViewById(R.id.sender_audio_seekBar);
            senderAudioTimer = (TextView) itemView.findViewById(R.id.sender_audio_timer);
            senderAudioProgress = (ProgressBar) itemView.findViewById(R.id.sender_audio_progress_bar);

            //Receiver Views
            receiverFileType = (TextView) itemView.findViewById(R.id.receiver_document_file_type);

            unreadLayout = (LinearLayout) itemView.findViewById(R.id.unread_messages_layout);
            unreadText = (TextView) itemView.findViewById(R.id.unread_messages_tv);

            receiverMessage = (TextView) itemView.findViewById(R.id.receiver_message);
            receiverTimestamp = (TextView) itemView.findViewById(R.id.receiver_timestamp);

            receiverImageLayout = (RelativeLayout) itemView.findViewById(R.id.receiver_image_layout);
            receiverVideoIcon = (ImageView) itemView.findViewById(R.id.receiver_video_play_icon);
            receiverMediaImage = (ImageView) itemView.findViewById(R.id.receiver_media_image_view);
            receiverImageProgress = (FrameLayout) itemView.findViewById(R.id.receiver_image_progressbar_layout);

            receiverLocationLayout = (RelativeLayout) itemView.findViewById(R.id.receiver_location_layout);
            receiverLocationImage = (ImageView) itemView.findViewById(R.id.receiver_location_image_view);
            receiverLocationAddress = (TextView) itemView.findViewById(R.id.receiver_location_address);

            receiverAudioLayout = (LinearLayout) itemView.findViewById(R.id.receiver_audio_layout);
            receiverAudioPlayPause = (ImageView) itemView.findViewById(R.id.receiver_audio_play_pause);
            receiverAudioSeekBar = (SeekBar) itemView.findViewById(R.id.receiver_audio_seekBar);

            receiverAudioTimer = (TextView) itemView.findViewById(R.id.receiver_audio_timer);
            receiverAudioProgress = (ProgressBar) itemView.findViewById(R.id.receiver_audio_progress_bar);
        }
    }

    /**
     * <h>MapThumbnailTask</h>
     * This class is used to load the map thumbnail of a location and set it to the current post position
     */
    class MapThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The image view is held weakly so a pending task does not keep a discarded view alive;
         * the holder is kept strongly for the position check.
         */
        private final WeakReference<ImageView> imageViewReference;
        private ChatViewHolder holder;
        public int position = -1;

        public MapThumbnailTask(final int position, ChatViewHolder holder, ImageView imageView) {
            this.position = position;
            this.holder = holder;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bmp = null;
            try {
                String lat = args[1];
                String lng = args[2];
                bmp = MethodHelper.getGoogleMapThumbnail(lat, lng);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            if (isCancelled()) {
                bmp = null;
            }
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bmp != null) {
                        if (holder.boundPosition == position)
                            imageView.setImageBitmap(bmp);
                    }
                }
            }
            super.onPostExecute(bmp);
        }
    }

    /**
     * <h>ImageLoadTask</h>
     * This class is used to load an image or video thumbnail from a file path and set it to the current post position
     */
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private int position;
        private String filePath = "";
        /**
         * Chooses between taking a frame from a video file with ThumbnailUtils at the platform's
         * smallest thumbnail kind and loading filePath through CSDataProvider.
         */
        private boolean isVideo = false;
        private ChatViewHolder holder;

        public ImageLoadTask(final int position, ChatViewHolder holder, ImageView imageView, String filePath, boolean isVideo) {
            this.position = position;
            this.holder = holder;
            this.filePath = filePath;
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.isVideo = isVideo;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bmp = null;
            try {
                if (isVideo) {
                    bmp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                } else {
                    bmp = CSDataProvider.getImageBitmap(filePath);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            if (isCancelled()) {
                bmp = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bmp != null) {
                        if (holder.boundPosition == position)
                            imageView.setImageBitmap(bmp);
                    }
                }
            }
        }
    }

}
