/*
 * Shows one group's chat history in a RecyclerView, read straight from a database cursor.
 * getItemViewType sorts each row by message_type, isSender and ismultidevicemessage into one of
 * seven layouts, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it
 * from the cursor row at that position. Every registered click and long-click listener ends in
 * processClick, which reads the tapped row from a fresh query, toggles multi-selection, and then
 * opens a file, a map or a contact view, starts or stops audio, or passes upload and download taps
 * to handleTransfer. Every refresh goes through swapCursorAndNotifyDataSetChanged, which installs
 * a newly queried cursor and closes the one it replaces, so the adapter owns any cursor given to
 * it. One MediaPlayer and audioplaychatid are shared by all rows: playAudio starts a one-second
 * refresh loop that redraws the playing row, and releaseMediaPlayer ends both playback and the
 * loop.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ca.dao.CSLocation;
import com.ca.wrapper.CSChat;
import com.ca.wrapper.CSDataProvider;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.ui.ContactViewActivity;
import com.telvalin.mosipc5auto.chat.utils.ChatConstants;
import com.telvalin.mosipc5auto.ui.GroupChatAdvancedActivity;
import com.telvalin.mosipc5auto.utils.MethodHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row data comes only from the cursor row at each row's adapter position. getItemViewType and
 * onBindViewHolder both move that one cursor, so no code may rely on where it points between
 * calls. Holders are inner classes because their listeners write the adapter's player, selection
 * and progress fields directly.
 */
public class GroupChatAdvancedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public String tag=GroupChatAdvancedAdapter.class.getSimpleName();
    /**
     * Shared CSChat used for three things here: the location lookup on map taps, upload and
     * download control in handleTransfer, and the read receipts sent while received rows are
     * bound.
     */
    public CSChat chat=new CSChat();
    public int maxThumbWidth=100,maxThumbHeight=100;
    public Context context;
    /**
     * Chat ids of downloads started from this screen. handleTransfer adds an id on DOWNLOAD,
     * without duplicates, and drops it on DOWNLOADCANCEL. Binding drops it once the downloaded
     * file exists at 100 percent. While an id is listed, its row shows the cancel icon instead of
     * the download icon. Because the list is static, every adapter instance in the process shares
     * it, and it survives the screen being rebuilt.
     */
    public static ArrayList<String>filedownloadinitiatedchatids=new ArrayList<>();
    /**
     * Chat ids whose sent media row should show the cancel icon. This class only reads and removes
     * entries. When a sent media row that is still transferring is bound and its id is listed, the
     * row shows the cancel icon and the id is removed at once, so one listing affects one bind.
     * Because the list is static and public, entries can come from other classes and are shared by
     * every instance.
     */
    public static ArrayList<String>uploadfailedchatids=new ArrayList<>();

    /**
     * Adapter positions of the rows picked in selection mode. Entries are boxed Integers, so
     * removal has to go through Integer.valueOf to remove by value; remove with a plain int would
     * remove by index instead.
     */
    public ArrayList<Integer>selectedPositions=new ArrayList<>();
    /**
     * Chat id of the audio message that is playing, or an empty string when none is. Binding
     * compares every audio row against it to choose between the play and the pause button. It must
     * be set before the refresh that follows playAudio, and cleared whenever the player goes away.
     */
    public String audioplaychatid="";
    /**
     * Cursor currently backing the list. It may be null, which getItemCount reports as no rows. It
     * is replaced, and the old one closed, only through swapCursorAndNotifyDataSetChanged.
     */
    public Cursor cursor;
    /**
     * The single player for the whole list, null whenever nothing plays. The refresh runnable, the
     * seek bar listeners and audio binding all check it for null before use. After a successful
     * start, releaseMediaPlayer is the only place in this class that sets it back to null.
     */
    public MediaPlayer mediaPlayer;
    public AudioManager audioManager;
    /**
     * Written by every seek bar listener with the latest bar value. This includes values set in
     * code during binding, because onProgressChanged fires for those as well as for drags.
     */
    public int PLAYING_PROGRESS=0;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * the adapter. The playback ticks run on that thread and touch the cursor and the views, so
     * that thread has to be the main thread.
     */
    public Handler handler=new Handler();
    /**
     * Value matched against destination_groupid in every re-query this class makes: in
     * processClick, the refresh runnable, releaseMediaPlayer, handleTransfer and the audio play
     * path.
     */
    public String groupId="";

    /**
     * Which control a click came from. Sent media holders map their transfer buttons to UPLOAD and
     * UPLOADCANCEL. Received and other-device media holders map the same buttons to DOWNLOAD and
     * DOWNLOADCANCEL. DEFAULT covers taps on the row itself and every long press.
     */
    public enum ChatClickAction{
        DEFAULT,AUDIOPLAY, AUDIOPAUSE,UPLOAD,UPLOADCANCEL,DOWNLOAD,DOWNLOADCANCEL
    }

    /**
     * Reacts only to focus loss: a permanent or transient loss stops playback through
     * releaseMediaPlayer. Gains, ducking and failed requests fall into empty cases, so playback
     * carries on unchanged.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener =new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange){
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                // Another app has taken focus for good. Releasing also clears audioplaychatid and
                // refreshes the list, so the row goes back to its play button.
                case AudioManager.AUDIOFOCUS_LOSS:
                    releaseMediaPlayer();
                    break;
                // A transient loss also releases the player rather than pausing it, so the message
                // starts again from the beginning when play is tapped next.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    releaseMediaPlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    break;
            }

        }
    };

    /**
     * The adapter takes over the given cursor, which may be null, and closes it once a later swap
     * replaces it. The context is used to start activities, load images and show toasts. The
     * contact view is started without FLAG_ACTIVITY_NEW_TASK, so that tap needs an Activity
     * context to open anything.
     */
    public GroupChatAdvancedAdapter(Context context, Cursor cursor,String groupid) {
        this.groupId=groupid;
        this.cursor = cursor;
        this.context=context;
        // Audio focus is requested through this manager when playback starts and abandoned when
        // the player is released.
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)) ;
    }


    // View types: 0 empty, 1 sent text, 2 sent media, 3 received text, 4 received media,
    // 5 media sent from another device, 6 group event
    @Override
    public int getItemViewType(int position) {

        // Moves the shared cursor. onBindViewHolder moves it again to its own position before
        // reading, so leaving the cursor here does not affect binding.
        this.cursor.moveToPosition(position);
        int message_type= this.cursor.getInt(this.cursor.getColumnIndex("message_type"));
        int isSender= this.cursor.getInt(this.cursor.getColumnIndex("isSender"));
        int ismultidevicemessage= this.cursor.getInt(this.cursor.getColumnIndex("ismultidevicemessage"));
        // Any message_type not listed below, including 0, stays 0 and gets the empty layout.
        // Example: message_type 4 with isSender 1 and ismultidevicemessage 1 gives 5. The same row
        // with isSender 0 gives 4, whatever the multi-device flag is. message_type 10 gives 6 for
        // either sender.
        int type= 0;
        // Text-like rows, including the contact type 6, are split only by sender.
        if(message_type==1||message_type==2||message_type==6){
            if(isSender==1){
                type =1;
            }else{
                type=3;
            }
        }
        else if(message_type==3||message_type==4||message_type==5||message_type==7||message_type==8){
            if(isSender==1){
                if(ismultidevicemessage==0) {
                    type=2;
                }else{
                    type=5;
                }

            }else{
                type=4;
            }
        }
        else if(message_type==9||message_type==10||message_type==11){
            type=6;
        }
        return type;
    }

    /**
     * Only empties the list. Rows keep their selection colour until they are bound again, because
     * onBindViewHolder picks each background from this list. Unlike processClick, this does not
     * report the change to the activity.
     */
    public void clearselecteditems(){
        try{
            this.selectedPositions.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the duration tag of a local file path and formats it with formatMilliseconds. An
     * unreadable file or a missing tag gives "00:00".
     */
    public final String getAudioDuration(String uriOfFile){
        try{
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try{
                // Expects a plain file path. A missing or unreadable file throws here and ends in
                // the 00:00 fallback.
                metaRetriever.setDataSource(uriOfFile);
                String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A file without a duration tag yields null, and Long.parseLong(null) throws
                // NumberFormatException; that is how such a file reaches the fallback.
                return formatMilliseconds(Long.parseLong(duration));
            }finally {
                // Runs on the return path as well as the exception path, so the retriever's native
                // resources are released in both cases. The formatted string is already computed
                // by the time this runs.
                metaRetriever.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "00:00";

    }
    /**
     * Same lookup as getAudioDuration, but returns raw milliseconds as an int, with 0 on any
     * failure. Binding uses this value as the seek bar maximum, so bar progress and MediaPlayer
     * positions share the millisecond unit that seekTo expects. A result of 0 leaves the bar with
     * no range.
     */
    public final int getAudioDurationMs(String uriOfFile){
        try{
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try{
                metaRetriever.setDataSource(uriOfFile);
                String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return Integer.parseInt(duration);
            }finally {
                metaRetriever.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Formats epoch milliseconds as day-month-year in the device time zone. The long is boxed and
     * passed to DateFormat.format(Object), which accepts any Number as epoch milliseconds.
     * onBindViewHolder compares two of these strings to decide the date header, so two messages
     * from the same local calendar day always produce equal strings, and messages from different
     * days never do.
     */
    public final String formatDate(long time){
        String sent_time="";
        try{
            String pattern = "dd-MM-yyyy";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            sent_time = simpleDateFormat.format(time);
            return sent_time;
        }catch (Exception e){
            e.printStackTrace();
        }

        return sent_time;
    }
    /**
     * Twelve-hour clock with an AM/PM marker in the default locale. For example, a message at
     * 14:05 local time shows as 02:05 PM. Used for the per-message time label.
     */
    public final String formatTime(long time){
        String sent_time="";
        try{
            String pattern = "hh:mm a";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            sent_time = simpleDateFormat.format(time);
            return sent_time;
        }catch (Exception e){
            e.printStackTrace();
        }
        return sent_time;
    }
    /**
     * Picks a unit by fixed byte thresholds and prints two decimals. Examples: 1536 gives 1.50 Kb,
     * 5242880 gives 5.00 Mb, and 512 gives 0.50 Kb, because anything under 1048576 is shown in Kb.
     * Sizes of 1099511627776 bytes or more give an empty string. DecimalFormat follows the default
     * locale, so the decimal separator may be a comma.
     */
    public String getFileSizeasString(long value){
        String sizeasString="";
        try{
            // Converted to float before dividing so the quotient keeps its fraction; integer
            // division would turn 1536 / 1024 into 1.
            float d = value;
            DecimalFormat precision = new DecimalFormat("0.00");
            if (d < 1048576) {
                sizeasString = (precision.format(d / 1024) + " Kb");
            } else if (d < 1073741824) {
                sizeasString = (precision.format(d / 1048576) + " Mb");
            } else if (d < 1099511627776L) {
                sizeasString = (precision.format(d / 1073741824) + " Gb");
            } else {
                sizeasString = ("");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return sizeasString;
    }
    /**
     * A null cursor, which both the constructor and a swap can set, shows an empty list instead of
     * failing.
     */
    @Override
    public int getItemCount() {
        if(cursor==null){
            return 0;
        }else{
            return cursor.getCount();
        }

    }

    /**
     * Maps the status column to an icon, set as the image view's background: 0 waiting, 1 sent, 4
     * delivered, 5 read. Status 7 writes "failed" into the timestamp text and leaves the icon as
     * it was. Any other value, such as 2 or 3, changes nothing. Callers set the time before this
     * call, so "failed" replaces it.
     */
    public final void setMessageStatusIcon(ImageView imageView, int type,TextView textView){
        switch (type) {
            case 1:
                imageView.setBackgroundResource(R.drawable.ic_msg_sent);
                break;
            case 4:
                imageView.setBackgroundResource(R.drawable.ic_msg_delivered);
                break;
            case 5:
                imageView.setBackgroundResource(R.drawable.ic_msg_read);
                break;
            case 0:
                imageView.setBackgroundResource(R.drawable.ic_msg_waiting);
                break;
            case 7:
                textView.setText("failed");
                break;
            default:
                break;
        }
    }

    /**
     * Holder for sent text and shared-contact rows. A tap or a long press anywhere on the row goes
     * to processClick with view type 1 and the DEFAULT action.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView dateView;
        public RelativeLayout sendLayout;
        public TextView chatSendText;
        public ImageView senderStatusImage;
        public ImageView contactPlaceholder;
        /**
         * Also receives the "failed" label from setMessageStatusIcon, which replaces the time.
         */
        public final TextView timestampText;

        public MyViewHolder1(View itemView) {
            super(itemView);
            dateView=itemView.findViewById(R.id.dateView);
            sendLayout = itemView.findViewById(R.id.send_layout);
            chatSendText = itemView.findViewById(R.id.chat_send_text);
            senderStatusImage=itemView.findViewById(R.id.sender_message_status_img);
            timestampText=itemView.findViewById(R.id.msg_timestamp_tv);
            contactPlaceholder=itemView.findViewById(R.id.contactplaceholder);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public TextView getTimestampText() {
            return timestampText;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return NO_POSITION (-1) while the list is changing.
            // processClick then reads from a cursor placed before its first row; that read throws
            // and is caught there, so the tap is dropped.
            int position=getAdapterPosition();
            processClick(0,position, 1,view,ChatClickAction.DEFAULT);
        }

        @Override
        public boolean onLongClick(View view) {
            int position=getAdapterPosition();
            // Returning true consumes the long press, so the same touch is not also delivered as a
            // click that would toggle the row a second time.
            processClick(1,position, 1,view, ChatClickAction.DEFAULT);
            return true;
        }

    }

    /**
     * Holder for media sent from this device. Image, video, document, location and audio all share
     * one layout, and onBindViewHolder shows the parts each type needs. The holder itself listens
     * to the row, both audio buttons, both transfer buttons and the seek bar.
     */
    public class MyViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener{
        public TextView dateView,audioText,fileSizeText,audioLength;
        public RelativeLayout sendLayout,audioLayout,sentImageLayout,transferLayout;
        public ImageView sentImageView,documentImage,videoPlayIcon,audioPlayButton,audioPauseButton,transferImage,transferCloseImage;
        public ImageView  senderStatusImage;
        public TextView sentImageText;
        public DonutProgress progressBar;
        public ConstraintLayout itemRoot;
        public SeekBar audioSeekBar;
        public final TextView timestampText;
        public int position;

        public MyViewHolder2(View itemView) {
            super(itemView);
            itemRoot=itemView.findViewById(R.id.root_view);
            dateView=itemView.findViewById(R.id.dateView);
            sendLayout = itemView.findViewById(R.id.send_layout);
            sentImageView=itemView.findViewById(R.id.sent_imageview);
            sentImageText=itemView.findViewById(R.id.sentimagetext);
            senderStatusImage=itemView.findViewById(R.id.sender_message_status_img);
            timestampText=itemView.findViewById(R.id.msg_timestamp_tv);
            progressBar=itemView.findViewById(R.id.progressBar);
            transferImage=itemView.findViewById(R.id.uploaddownloadimage);
            transferLayout=itemView.findViewById(R.id.uploaddownloadlayout);
            fileSizeText=itemView.findViewById(R.id.filesize);
            documentImage=itemView.findViewById(R.id.sender_document_img);
            videoPlayIcon=itemView.findViewById(R.id.video_play_icon);
            sentImageLayout=itemView.findViewById(R.id.sent_imagelayout);
            audioLayout=itemView.findViewById(R.id.audiolayout);
            audioText=itemView.findViewById(R.id.audioimagetext);
            audioLength=itemView.findViewById(R.id.audiolength);
            audioPlayButton=itemView.findViewById(R.id.audioplaybutton);
            audioPauseButton=itemView.findViewById(R.id.audiopausebutton);
            transferCloseImage=itemView.findViewById(R.id.uploaddownloadcloseimage);
            audioSeekBar=itemView.findViewById(R.id.audio_seekBar);

            // Long presses are registered on the buttons as well as on the row, so a long press on
            // a button reaches processClick just like one on the row, with the DEFAULT action.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            audioPlayButton.setOnClickListener(this);
            audioPlayButton.setOnLongClickListener(this);

            audioPauseButton.setOnClickListener(this);
            audioPauseButton.setOnLongClickListener(this);

            transferImage.setOnClickListener(this);
            transferImage.setOnLongClickListener(this);

            transferCloseImage.setOnClickListener(this);
            transferCloseImage.setOnLongClickListener(this);

            // The seek bar reports to this holder, which forwards user drags to the shared player.
            audioSeekBar.setOnSeekBarChangeListener(this);
        }


        public TextView getTimestampText() {
            return timestampText;
        }


        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            // One listener serves every control, so the tapped view's id decides the action.
            // Anything that is not a known button counts as the row itself. In this holder the
            // transfer buttons stand for upload and upload cancel.
            if(view.getId()==audioPlayButton.getId()){
                processClick(0,position, 2,view, ChatClickAction.AUDIOPLAY);
            }else if(view.getId()==audioPauseButton.getId()){
                processClick(0,position, 2,view, ChatClickAction.AUDIOPAUSE);
            }else if(view.getId()==transferImage.getId()){
                processClick(0,position, 2,view, ChatClickAction.UPLOAD);
            }else if(view.getId()==transferCloseImage.getId()){
                processClick(0,position, 2,view, ChatClickAction.UPLOADCANCEL);
            }else{
                processClick(0,position, 2,view, ChatClickAction.DEFAULT);
            }

        }

        @Override
        public boolean onLongClick(View view) {
            int position=getAdapterPosition();
            processClick(1,position, 2,view, ChatClickAction.DEFAULT);
            return true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            PLAYING_PROGRESS=i;
            if(mediaPlayer!=null){
                if(mediaPlayer.isPlaying()) {
                    if (b) {
                        // The bar's maximum is the file's duration in milliseconds, so its
                        // progress is already the millisecond offset seekTo takes. Example:
                        // dragging to 30000 on a bar with maximum 120000 jumps playback to 0:30.
                        mediaPlayer.seekTo(i);
                    }
                }


            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }


    /**
     * Holder for received text and contact rows. Besides the bubble it shows the sender's name and
     * the time. Clicks and long presses go to processClick as view type 3.
     */
    public class MyViewHolder3 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView dateView;
        public RelativeLayout receiveLayout;
        public TextView receiveText,receiveTime,senderName;
        public ImageView contactPlaceholder;
        public MyViewHolder3(View itemView) {
            super(itemView);
            dateView=itemView.findViewById(R.id.dateView);
            receiveLayout = itemView.findViewById(R.id.receive_layout);
            receiveText = itemView.findViewById(R.id.chat_receive_text);
            receiveTime= itemView.findViewById(R.id.chat_receive_time);
            contactPlaceholder=itemView.findViewById(R.id.contactplaceholder);
            senderName=itemView.findViewById(R.id.sendername);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            processClick(0,position, 3,view, ChatClickAction.DEFAULT);
        }

        @Override
        public boolean onLongClick(View view) {
            int position=getAdapterPosition();
            processClick(1,position, 3,view, ChatClickAction.DEFAULT);
            return true;
        }
    }

    /**
     * Holder for received media of every kind, with a sender name and a time label. Here the
     * transfer buttons stand for download and download cancel. Its seek bar follows the same rule
     * as in the sent media holder.
     */
    public class MyViewHolder4 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener{
        public TextView dateView,audioText,fileSizeText,audioLength;
        public RelativeLayout receiveLayout,receiveImageLayout,audioLayout,transferLayout;
        public ImageView receiveImageView,documentImage,videoPlayIcon,audioPlayButton,audioPauseButton,transferImage,transferCloseImage;
        public ConstraintLayout rootView;
        public TextView receiveImageText,senderName;
        public TextView receiveTime;
        public SeekBar audioSeekBar;
        public DonutProgress progressBar;
        public int position;
        public MyViewHolder4(View itemView) {
            super(itemView);
            dateView=itemView.findViewById(R.id.dateView);
            receiveLayout = itemView.findViewById(R.id.receive_layout);
            receiveImageLayout=itemView.findViewById(R.id.receive_image_layout);
            receiveImageView = itemView.findViewById(R.id.recv_imageview);
            receiveImageText = itemView.findViewById(R.id.recvimagetext);
            senderName=itemView.findViewById(R.id.sendername);
            rootView=itemView.findViewById(R.id.root_view);
            progressBar=itemView.findViewById(R.id.progressBar);
            transferImage=itemView.findViewById(R.id.uploaddownloadimage);
            transferLayout=itemView.findViewById(R.id.uploaddownloadlayout);
            fileSizeText=itemView.findViewById(R.id.filesize);
            receiveTime=itemView.findViewById(R.id.chat_receive_time);
            documentImage=itemView.findViewById(R.id.sender_document_img);
            videoPlayIcon=itemView.findViewById(R.id.video_play_icon);
            audioLayout=itemView.findViewById(R.id.audiolayout);
            receiveImageLayout=itemView.findViewById(R.id.receive_image_layout);
            audioText=itemView.findViewById(R.id.audioimagetext);
            audioLength=itemView.findViewById(R.id.audiolength);
            audioPlayButton=itemView.findViewById(R.id.audioplaybutton);
            audioPauseButton=itemView.findViewById(R.id.audiopausebutton);
            transferCloseImage=itemView.findViewById(R.id.uploaddownloadcloseimage);
            audioSeekBar=itemView.findViewById(R.id.audio_seekBar);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            audioPlayButton.setOnClickListener(this);
            audioPlayButton.setOnLongClickListener(this);

            audioPauseButton.setOnClickListener(this);
            audioPauseButton.setOnLongClickListener(this);

            transferImage.setOnClickListener(this);
            transferImage.setOnLongClickListener(this);

            transferCloseImage.setOnClickListener(this);
            transferCloseImage.setOnLongClickListener(this);

            audioSeekBar.setOnSeekBarChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            // Same dispatch by view id as the sent holder, except that the transfer buttons mean
            // download and download cancel.
            if(view.getId()==audioPlayButton.getId()){
                processClick(0,position, 4,view, ChatClickAction.AUDIOPLAY);
            }else if(view.getId()==audioPauseButton.getId()){
                processClick(0,position, 4,view, ChatClickAction.AUDIOPAUSE);
            }else if(view.getId()==transferImage.getId()){
                processClick(0,position, 4,view, ChatClickAction.DOWNLOAD);
            }else if(view.getId()==transferCloseImage.getId()){
                processClick(0,position, 4,view, ChatClickAction.DOWNLOADCANCEL);
            }else{
                processClick(0,position, 4,view, ChatClickAction.DEFAULT);
            }

        }

        @Override
        public boolean onLongClick(View view) {
            int position=getAdapterPosition();
            processClick(1,position, 4,view, ChatClickAction.DEFAULT);
            return true;
        }

        /**
         * Only a user drag while the shared player is playing moves playback; progress set during
         * binding is only recorded.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            PLAYING_PROGRESS=i;
            if(mediaPlayer!=null){
                if(mediaPlayer.isPlaying()) {
                    if (b) {
                        mediaPlayer.seekTo(i);
                    }
                }


            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Holder for sent media that carries the multi-device flag. Its file lives at the download
     * path, like a received file, so its transfer buttons map to DOWNLOAD and DOWNLOADCANCEL, and
     * processClick treats it like a received row.
     */
    public class MyViewHolder5 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener,SeekBar.OnSeekBarChangeListener{
        public TextView dateView,audioText,fileSizeText,audioLength;
        public RelativeLayout sendLayout,audioLayout,sentImageLayout,transferLayout;
        public ImageView sentImageView,documentImage,audioPlayButton,audioPauseButton,transferCloseImage,videoPlayIcon,transferImage;
        public ImageView  senderStatusImage;
        public TextView sentImageText;
        public DonutProgress progressBar;
        public SeekBar audioSeekBar;
        public int position;
        public ConstraintLayout rootView;
        public final TextView timestampText;
        public MyViewHolder5(View itemView) {
            super(itemView);
            dateView=itemView.findViewById(R.id.dateView);
            sendLayout = itemView.findViewById(R.id.send_layout);
            sentImageView=itemView.findViewById(R.id.sent_imageview);
            sentImageText=itemView.findViewById(R.id.sentimagetext);
            senderStatusImage=itemView.findViewById(R.id.sender_message_status_img);
            timestampText=itemView.findViewById(R.id.msg_timestamp_tv);
            progressBar=itemView.findViewById(R.id.progressBar);
            transferImage=itemView.findViewById(R.id.uploaddownloadimage);
            transferLayout=itemView.findViewById(R.id.uploaddownloadlayout);
            fileSizeText=itemView.findViewById(R.id.filesize);
            documentImage=itemView.findViewById(R.id.sender_document_img);
            sentImageLayout=itemView.findViewById(R.id.sent_imagelayout);
            audioLayout=itemView.findViewById(R.id.audiolayout);
            audioText=itemView.findViewById(R.id.audioimagetext);
            audioLength=itemView.findViewById(R.id.audiolength);
            audioPlayButton=itemView.findViewById(R.id.audioplaybutton);
            audioPauseButton=itemView.findViewById(R.id.audiopausebutton);
            transferCloseImage=itemView.findViewById(R.id.uploaddownloadcloseimage);
            audioSeekBar=itemView.findViewById(R.id.audio_seekBar);
            videoPlayIcon=itemView.findViewById(R.id.video_play_icon);
            rootView= itemView.findViewById(R.id.root_view);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            audioPlayButton.setOnClickListener(this);
            audioPlayButton.setOnLongClickListener(this);

            audioPauseButton.setOnClickListener(this);
            audioPauseButton.setOnLongClickListener(this);

            transferImage.setOnClickListener(this);
            transferImage.setOnLongClickListener(this);

            transferCloseImage.setOnClickListener(this);
            transferCloseImage.setOnLongClickListener(this);

            audioSeekBar.setOnSeekBarChangeListener(this);
        }


        public TextView getTimestampText() {
            return timestampText;
        }


        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            // Same dispatch as the received media holder: the transfer buttons start or cancel a
            // download.
            if(view.getId()==audioPlayButton.getId()){
                processClick(0,position, 5,view, ChatClickAction.AUDIOPLAY);
            }else if(view.getId()==audioPauseButton.getId()){
                processClick(0,position, 5,view, ChatClickAction.AUDIOPAUSE);
            }else if(view.getId()==transferImage.getId()){
                processClick(0,position, 5,view, ChatClickAction.DOWNLOAD);
            }else if(view.getId()==transferCloseImage.getId()){
                processClick(0,position, 5,view, ChatClickAction.DOWNLOADCANCEL);
            }else{
                processClick(0,position, 5,view, ChatClickAction.DEFAULT);
            }

        }

        @Override
        public boolean onLongClick(View view) {
            int position=getAdapterPosition();
            processClick(1,position, 5,view, ChatClickAction.DEFAULT);
            return true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            PLAYING_PROGRESS=i;
            if(mediaPlayer!=null){
                if(mediaPlayer.isPlaying()) {
                    if (b) {
                        mediaPlayer.seekTo(i);
                    }
                }


            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Holder for group event rows. Nothing in this class registers it as a listener, so taps on
     * event rows reach neither processClick nor selection.
     */
    public class MyViewHolder6 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView dateView;
        public RelativeLayout sendLayout;
        public TextView chatSendText;
        public MyViewHolder6(View itemView) {
            super(itemView);
            dateView=itemView.findViewById(R.id.dateView);
            sendLayout = itemView.findViewById(R.id.send_layout);
            chatSendText = itemView.findViewById(R.id.chat_send_text);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }

    }


    /**
     * Handles every tap from the holders. clicktype is 0 for a click and 1 for a long press,
     * cursorposition is the adapter position, and viewtype is the holder type from
     * getItemViewType. The row is read first, then the selection is updated and reported to the
     * activity. Only a plain click made while no row is selected goes on to open or play anything.
     */
    public void processClick(int clicktype,int cursorposition, int viewtype,View v,ChatClickAction action){
        Cursor cursor1=null;
        try{
            // Clicks read from a freshly queried cursor for this group instead of the adapter's
            // own. That leaves the adapter cursor's position alone, and binding depends on that
            // position. cursorposition must index this query in the same order as the adapter
            // cursor, and the cursor is closed at the end of the method, also when a step throws.
            cursor1= CSDataProvider.getChatCursorByFilter("destination_groupid",groupId);
            // The return value is not checked. A position outside the query makes the reads below
            // throw, and the catch ends the tap with nothing changed.
            cursor1.moveToPosition(cursorposition);
            int chattype=cursor1.getInt(cursor1.getColumnIndex("message_type"));
            String chatid=cursor1.getString(cursor1.getColumnIndex("chat_id"));
            // Passed to openFile as the MIME type for the view intent.
            String ft=cursor1.getString(cursor1.getColumnIndexOrThrow("content_type"));
            boolean transferprogresscompleted=true;
            String uploadfilepath=cursor1.getString(cursor1.getColumnIndexOrThrow("upload_file_path"));
            String filepath=cursor1.getString(cursor1.getColumnIndexOrThrow("download_file_path"));
            Integer filetransferprogress=cursor1.getInt(cursor1.getColumnIndexOrThrow("transfer_percentage"));
            String filename=cursor1.getString(cursor1.getColumnIndexOrThrow("message"));

            // Only received and other-device rows need a finished download before their file
            // counts. Example: a received video at 60 percent leaves transferprogresscompleted
            // false, so filepathuri becomes null and a tap shows the missing-media toast. All
            // other rows use the upload path, with no progress check.
            if(viewtype==4||viewtype==5){
                if(filetransferprogress<100){
                    transferprogresscompleted=false;
                }
            }else{
                filepath=uploadfilepath;
            }
            // On API 24 and later a file URI cannot be exposed to another app, so the file is
            // wrapped in a content URI from the FileProvider whose authority is the package name
            // plus ".provider". That provider must be declared with a path that covers the file;
            // otherwise getUriForFile throws and the catch drops the tap. Older versions use a
            // plain file URI. The result is null when the path is empty, the file is missing or
            // the download is unfinished.
            Uri filepathuri = !filepath.equals("") && new File(filepath).exists() && transferprogresscompleted ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(context.getApplicationContext(),
                            context.getApplicationContext().getPackageName() + ".provider",
                            new File(filepath)) :
                    Uri.fromFile(new File(filepath))) : null;
            // Once something is selected, every click toggles selection
            if(selectedPositions.size()>=1){
                clicktype=1;
            }
            // A row that is already selected is unselected by any tap, click or long press, and
            // its background goes back to the normal colour.
            if(selectedPositions.contains(cursorposition)){
                selectedPositions.remove(Integer.valueOf(cursorposition));
                v.setBackgroundColor(context.getResources().getColor(R.color.header_bg_clr));
            }else{
                // A row is added only for the DEFAULT action. Example: with one row selected, a
                // tap on another row's play button is forced to clicktype 1 but carries AUDIOPLAY,
                // so it neither selects that row nor plays it.
                if(clicktype==1) {
                    if (action == ChatClickAction.DEFAULT) {
                        selectedPositions.add(cursorposition);
                        v.setBackgroundColor(context.getResources().getColor(R.color.chat_options_color));
                    }

                }

            }
            // The activity is told after every tap, with the list as it now stands. This happens
            // even when nothing changed, and also when the list is empty.
            GroupChatAdvancedActivity.handlelongclick(selectedPositions);
            // Reached only while clicktype is still 0, which means no row was selected at the time
            // of the tap. Plain text rows do nothing on tap; a contact row opens the contact view
            // with its chat id.
            if((clicktype==0)&&(viewtype==3||viewtype==1)) {
                if (chattype == 1) {

                } else if (chattype == 6) {
                    Intent intent =new Intent(context, ContactViewActivity.class);
                    intent.putExtra("chatId",chatid);
                    context.startActivity(intent);
                }
            }else if((clicktype==0)&&(viewtype==4||viewtype==2||viewtype==5)){
                // For a location row the coordinates come from the stored location for this chat
                // id, not from the row's message text. They open as a maps link with a query and a
                // marker at the same point.
                if(chattype==3){
                    if(action==ChatClickAction.DEFAULT) {
                        CSLocation cslocation= chat.getLocationFromChatID(chatid);
                        Double lat = cslocation.getLat();
                        Double lon = cslocation.getLng();
                        String geoUri = "https://maps.google.com/maps?q=loc:" + lat + ","
                                + lon + "&zoom=14&markers=color:blue%7C" + lat + "," + lon;

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                        // NEW_TASK lets the view start even when the context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(intent);
                    }

                }else if(chattype==4){
                    if(action==ChatClickAction.DEFAULT) {
                        openFile(filepathuri, ft);
                    }else{
                       handleTransfer(action,chatid,ChatConstants.imagedirectoryreceived+ File.separator+filename);
                    }

                }
                else if(chattype==5){
                    if(action==ChatClickAction.DEFAULT) {
                        openFile(filepathuri, ft);
                    }else{
                        handleTransfer(action,chatid,ChatConstants.videodirectoryreceived+ File.separator+filename);
                    }
                }
                else if(chattype==7){
                    if(action==ChatClickAction.DEFAULT) {
                        openFile(filepathuri, ft);
                    }else{
                        handleTransfer(action,chatid,ChatConstants.docsdirectoryreceived+ File.separator+filename);
                    }
                }
                else if(chattype==8){
                    if(action!=ChatClickAction.DEFAULT) {
                        if (action == ChatClickAction.AUDIOPLAY) {
                            if (filepathuri != null) {
                                // Any earlier playback is released first. That call also clears
                                // audioplaychatid and refreshes the list, so the new chat id has
                                // to be assigned after it, not before.
                                releaseMediaPlayer();
                                audioplaychatid=chatid;
                                playAudio(filepathuri);
                                // Refreshes right away so the tapped row switches to its pause
                                // button without waiting for the first one-second tick.
                                swapCursorAndNotifyDataSetChanged(CSDataProvider.getChatCursorByFilter("destination_groupid",groupId),false,"");
                            } else {
                                Toast.makeText(context, "Media doesn't exist on internal storage!", Toast.LENGTH_SHORT).show();
                            }

                        } else if (action == ChatClickAction.AUDIOPAUSE) {
                        // Pause releases the player outright, so the next play starts from the
                        // beginning.
                        releaseMediaPlayer();
                        }else{
                            handleTransfer(action,chatid,ChatConstants.audiodirectoryreceived+ File.separator+filename);
                        }

                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor1!=null){
                // Closed in finally because this query belongs to the tap alone and is never
                // handed to the adapter.
                cursor1.close();
            }
        }

    }


    /**
     * Plays the given audio on a new player. It asks for long-term music focus, prepares
     * synchronously on the calling thread, starts playback, and then schedules the refresh loop.
     * It overwrites mediaPlayer, so callers release any earlier player first, as processClick
     * does.
     */
    public final void playAudio(Uri uri){
        try{
            // Long-term focus on the music stream; audioFocusListener receives any later focus
            // change.
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(context,uri);
            // prepare() blocks until the source is ready; any failure here jumps to the catch
            // below, before playback or the refresh loop starts.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The first tick runs one second after start, and each tick posts the next one for as
            // long as the player exists.
            handler.postDelayed(playbackProgressRunnable, 1000);
            // When the clip ends, the player is released and the list refreshed. The row goes back
            // to its play button, and the refresh loop stops at its next tick.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseMediaPlayer();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            // A player that failed to prepare cannot be stopped, so releaseMediaPlayer would throw
            // on it. It is released here, focus is given back and the row returns to play.
            if(mediaPlayer!=null){
                mediaPlayer.release();
                mediaPlayer=null;
            }
            audioManager.abandonAudioFocus(audioFocusListener);
            audioplaychatid="";
            Toast.makeText(context,"Error!",Toast.LENGTH_SHORT).show();
        }

    }

    // Refreshes the list every second while audio is playing
    public Runnable playbackProgressRunnable = new Runnable() {
        public void run() {
            try {
                // This loop stops by itself once releaseMediaPlayer nulls the player, because it
                // re-posts only while mediaPlayer is non-null. Each tick queries a new cursor
                // and swaps it in, so the previous cursor is closed once a second during playback.
                if(mediaPlayer!=null){

                    Cursor cursor1= CSDataProvider.getChatCursorByFilter("destination_groupid",groupId);
                    // Each tick rebinds every visible row, so visible audio rows read their
                    // duration tags from disk again once a second while playback runs.
                    swapCursorAndNotifyDataSetChanged(cursor1,false,"");
                    handler.postDelayed(this,1000);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Ends playback and returns rows to their idle state. It is called on pause, on completion, on
     * focus loss and before each new play, and it refreshes the list even when no player exists.
     * The refresh is issued before audioplaychatid is cleared. That order works because
     * notifyDataSetChanged only schedules rebinding for the next layout pass, which comes after
     * this method has returned.
     */
    public void releaseMediaPlayer() {
        try{
            // A fresh query replaces the adapter cursor on every release, and the swap closes the
            // previous cursor.
            Cursor cursor1= CSDataProvider.getChatCursorByFilter("destination_groupid",groupId);
            swapCursorAndNotifyDataSetChanged(cursor1,false,"");
            audioplaychatid="";
            if (mediaPlayer != null) {
                // stop comes before release. Abandoning focus afterwards lets other apps resume
                // their audio.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Search state read by binding. Every swap overwrites both fields, and the swaps made inside
     * this class pass false and an empty string. So a playback tick, a transfer tap or
     * releaseMediaPlayer turns any highlighting off.
     */
    public String searchText="";
    public boolean highlightEnabled=false;


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {


        super.onViewRecycled(holder);
        switch (holder.getItemViewType()) {
            case 0:
            {
                MyViewHolder0 viewHolder = (MyViewHolder0) holder;
            }
            break;
            case 1:
            {
                MyViewHolder1 viewHolder = (MyViewHolder1) holder;
            }
            break;
            case 2:
            {
                MyViewHolder2 viewHolder = (MyViewHolder2) holder;
                Glide.with(context).clear(viewHolder.sentImageView);
            }
            break;
            case 3:
            {
                MyViewHolder3 viewHolder = (MyViewHolder3) holder;
            }
            break;
            case 4:
            {
                MyViewHolder4 viewHolder = (MyViewHolder4) holder;
                Glide.with(context).clear(viewHolder.receiveImageView);
            }
            break;
            case 6:
            {
                MyViewHolder6 viewHolder = (MyViewHolder6) holder;
            }
            break;
            case 5:
            {
                MyViewHolder5 viewHolder = (MyViewHolder5) holder;
                Glide.with(context).clear(viewHolder.sentImageView);
            }
            break;
        }

    }

    /**
     * Colours the first case-insensitive match of searchText red and sets the text again as a
     * Spannable, replacing the plain text set just before. Example: text "Hello hello" with search
     * "LO" gives i 3 and len 5, so characters 3 and 4 turn red. Later matches stay plain.
     */
    public final void highlightSearchText(TextView viewToSpannify,String originalText){
        try {
            if (originalText.toLowerCase().contains(searchText.toLowerCase())) {
                int i = originalText.toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));
                int len = searchText.length()+i;
                if (i != -1) {

                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(originalText);
                    spanText.setSpan(new ForegroundColorSpan(Color.RED), i, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewToSpannify.setText(spanText, TextView.BufferType.SPANNABLE);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Splits milliseconds into hours, minutes and seconds. Hours appear only when nonzero and are
     * not padded; minutes and seconds always have two digits. Examples: 65000 gives 01:05, and
     * 3725000 is 1 hour, 2 minutes and 5 seconds, so it gives 1:02:05.
     */
    public static  String formatMilliseconds(long milliSeconds) {
        String finalTimerString = "";
        try {
            int hours = (int) (milliSeconds / (1000 * 60 * 60));
            int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
            // Add hours if there
            if (hours > 0) {
                finalTimerString = hours + ":";
            }

            // Prepending 0 to seconds if it is one digit
            String secondsString;
            if (seconds < 10) {
                secondsString = "0" + seconds;
            } else {
                secondsString = "" + seconds;
            }

            String minutesString;
            if (minutes < 10) {
                minutesString = "0" + minutes;
            } else {
                minutesString = minutes + "";
            }
            finalTimerString = finalTimerString + minutesString + ":" + secondsString;

        }catch (Exception e){
            e.printStackTrace();
        }
        return finalTimerString;
    }

    /**
     * Moves a calendar for now back one day and compares year, month and day of month with the
     * given time, all in the device time zone. Calendar.add carries across month and year ends, so
     * on the first day of a month the last day of the previous month counts as yesterday.
     */
    public static boolean isYesterday(final long time) {
        final Calendar today = Calendar.getInstance();
        final Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(time);
        today.add(Calendar.DAY_OF_MONTH, -1);
        return (yesterday.get(Calendar.YEAR) == today.get(Calendar.YEAR) && yesterday.get(Calendar.MONTH) == today.get(
                Calendar.MONTH) && yesterday.get(Calendar.DATE) == today.get(Calendar.DATE));
    }

    /**
     * An empty holder is built first, so a view type outside the listed cases, or a layout that
     * fails to inflate, still returns a holder. For each listed type this first view is discarded
     * and the type's own layout is inflated.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_grp_item_empty, parent, false);
        RecyclerView.ViewHolder viewHolder = new MyViewHolder0(v);
        switch (viewType) {
            case 0: {
                try{
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_grp_item_empty, parent, false);
                    viewHolder = new MyViewHolder0(v);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            break;
            case 1:
            {
                try{
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_grp_item1, parent, false);
                    viewHolder = new MyViewHolder1(v);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            break;
            case 2:
            {
                try{
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_grp_item2, parent, false);
                    viewHolder = new MyViewHolder2(v);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            break;
            case 3:
            {
                try{
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_grp_item3, parent, false);
                    viewHolder = new MyViewHolder3(v);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            break;
            case 4:
            {
                try{
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_grp_item4, parent, false);
                    viewHolder = new MyViewHolder4(v);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            break;
            case 6:
            {
                try{
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_grp_item6, parent, false);
                    viewHolder = new MyViewHolder6(v);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            break;
            case 5:
            {
                try{
                    // Other-device media uses its own layout, but MyViewHolder5 looks up the same
                    // view ids as the sent media holder. That layout must therefore provide all of
                    // them, or the listener setup fails and the empty holder is returned.
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_grp_item2_multidevice_chat, parent, false);
                    viewHolder = new MyViewHolder5(v);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            break;
        }

        return viewHolder;
    }




    /**
     * Acts on a transfer button tap, then refreshes the list so the new state shows. UPLOAD
     * resumes and UPLOADCANCEL cancels a sent file's transfer. DOWNLOAD and DOWNLOADCANCEL start
     * and cancel a received one and keep filedownloadinitiatedchatids in step; that list decides
     * whether binding shows the cancel icon or the download icon.
     */
    public final void handleTransfer(ChatClickAction action,String chatid,String filepath){
        try{
            if(action==ChatClickAction.UPLOAD){
                chat.resumeTransfer(chatid);
            }else if(action==ChatClickAction.UPLOADCANCEL){
                chat.cancelTransfer(chatid);
            }else if(action==ChatClickAction.DOWNLOAD){
                // Without a connection the download is not started, the id is not recorded, and no
                // refresh happens.
                if (!MethodHelper.isInternetAvailable(context)) {
                    Toast.makeText(context,"No interent",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Kept free of duplicates, because ArrayList.remove takes out only the first
                // match, and one remove on cancel has to clear the id.
                if(!filedownloadinitiatedchatids.contains(chatid)){
                    filedownloadinitiatedchatids.add(chatid);
                }
                chat.downloadFile(chatid);

            }else if(action==ChatClickAction.DOWNLOADCANCEL){
                chat.cancelTransfer(chatid);
                if(filedownloadinitiatedchatids.contains(chatid)){
                    filedownloadinitiatedchatids.remove(chatid);
                }
            }
            // Refreshes after every action except the offline return above, so changed ids and
            // transfer columns show up.
            swapCursorAndNotifyDataSetChanged(CSDataProvider.getChatCursorByFilter("destination_groupid",groupId),false,"");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Opens a file in whichever app handles its MIME type. A null URI means the file is missing or
     * unfinished, and a toast is shown instead.
     */
    public final void openFile(Uri uri,String fileext){
        try{
            if (uri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // fileext carries the content_type column, which setDataAndType uses as the MIME
                // type when matching an app.
                intent.setDataAndType(uri, fileext);
                // Grants the receiving app read access to the content URI from FileProvider.
                // NEW_TASK allows the start from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Media doesn't exist on internal storage!", Toast.LENGTH_SHORT).show();
            }
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // No installed app handles this type; the toast names the content type that was asked
            // for.
            Toast.makeText(context,"No Application found to open the file<"+fileext+">.",Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Fills one row from the cursor row at position. The background and the media holders'
     * visibilities are reset at the start because holders are reused for other messages. A
     * malformed row, such as bad JSON, throws, and the catch leaves the rest of that row as it
     * was.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try{
            // The background is chosen from the selection list on every bind; without this, a
            // reused holder would keep the highlight of the message it showed before.
            if(selectedPositions.size() > 0 && selectedPositions.contains(position)){
                holder.itemView.setBackgroundColor(this.context.getResources().getColor(R.color.chat_options_color));
            }
            else{
                holder.itemView.setBackgroundColor(this.context.getResources().getColor(R.color.header_bg_clr));
            }
            holder.itemView.setTag(holder);
            cursor.moveToPosition(position);
            // Stays null for the first row, so the first row always shows a date header. Example:
            // if rows 4 and 5 were sent on the same local day their strings are equal and row 5
            // hides its header; if row 5 is from the next day it shows Today, Yesterday or the
            // date.
            String formatteddate=null;
            Long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            String formatteddate1=formatDate(time);
            String formattedtime=formatTime(time);

            // Date of the previous message decides whether the date header is shown
            if (cursor.getPosition()>0) {
                if (cursor.moveToPrevious()) {
                    formatteddate=formatDate(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                    // Moves back to this row, because every read in the switch below uses the
                    // cursor's current position.
                    cursor.moveToNext();
                }
            }
            // The cast in each case relies on onCreateViewHolder having built the holder class for
            // that type.
            switch (holder.getItemViewType()) {
                case 0:
                {
                    MyViewHolder0 viewHolder = (MyViewHolder0) holder;
                }
                break;
                case 1:
                {
                    MyViewHolder1 viewHolder = (MyViewHolder1) holder;
                    if (formatteddate!=null && formatteddate.equals(formatteddate1)) {
                        viewHolder.dateView.setVisibility(View.GONE);
                    } else {
                        viewHolder.dateView.setVisibility(View.VISIBLE);
                        if (DateUtils.isToday(time)) {
                            viewHolder.dateView.setText("Today");
                        } else if (isYesterday(time)) {
                            viewHolder.dateView.setText("Yesterday");
                        } else {
                            viewHolder.dateView.setText(formatteddate1);
                        }
                    }
                    // Status code as read by setMessageStatusIcon. The time is set first so that a
                    // failed status can overwrite it.
                    int syncState= cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    viewHolder.getTimestampText().setText(formattedtime);
                    setMessageStatusIcon(viewHolder.senderStatusImage,syncState,viewHolder.getTimestampText());
                    // Types 1, 2 and 0 show the message column as it is. They hide the contact
                    // icon, which a contact row may have turned on earlier in this reused holder.
                    if(cursor.getInt(cursor.getColumnIndex("message_type")) == 1||cursor.getInt(cursor.getColumnIndex("message_type")) == 2||cursor.getInt(cursor.getColumnIndex("message_type")) == 0) {
                        String msg=cursor.getString(cursor.getColumnIndexOrThrow("message"));
                        viewHolder.chatSendText.setText(msg);
                        viewHolder.contactPlaceholder.setVisibility(View.GONE);
                        if(highlightEnabled) {
                            highlightSearchText(viewHolder.chatSendText,msg);
                        }
                    }
                    else if(cursor.getInt(cursor.getColumnIndex("message_type")) == 6) {

                        // The contact icon shows only for contact rows; the text branch above
                        // hides it again when the holder is reused.
                        viewHolder.contactPlaceholder.setVisibility(View.VISIBLE);
                        String msg=cursor.getString(cursor.getColumnIndexOrThrow("message"));
                        // A contact message is JSON with a name and arrays of numbers and labels;
                        // the name and the first number are shown. A missing key throws
                        // JSONException, and the row keeps whatever text it had.
                        JSONObject jsonObj_ = new JSONObject(msg);
                        JSONArray contactarray = jsonObj_.getJSONArray("numbers");
                        JSONArray labelsarray = jsonObj_.getJSONArray("labels");
                        String contactname = jsonObj_.getString("name");
                        String contactnumber = "";
                        if (contactarray.length() >= 1) {
                            contactnumber = contactarray.get(0).toString();
                        }
                        // Pads the number with spaces to a total length of 25. Example: a
                        // 5-character number gets 20 spaces, since the loop runs from 5 through
                        // 24. A number of 24 or more characters is left as it is.
                        if (contactnumber.length() < 24) {
                            int numberofspaces = contactnumber.length();
                            for (int i = numberofspaces; i <= 24; i++) {
                                contactnumber = contactnumber + " ";
                            }
                        }
                        String contactdisplaytext = contactname + "\n" + contactnumber;
                        viewHolder.chatSendText.setText(contactdisplaytext);
                        if(highlightEnabled) {
                            highlightSearchText(viewHolder.chatSendText,contactdisplaytext);
                        }

                    }


                }
                break;
                case 2:
                {
                    MyViewHolder2 viewHolder = (MyViewHolder2) holder;
                    if (formatteddate!=null && formatteddate.equals(formatteddate1)) {
                        viewHolder.dateView.setVisibility(View.GONE);
                    } else {
                        viewHolder.dateView.setVisibility(View.VISIBLE);
                        if (DateUtils.isToday(time)) {
                            viewHolder.dateView.setText("Today");
                        } else if (isYesterday(time)) {
                            viewHolder.dateView.setText("Yesterday");
                        } else {
                            viewHolder.dateView.setText(formatteddate1);
                        }
                    }
                    int syncState= cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    viewHolder.getTimestampText().setText(formattedtime);
                    setMessageStatusIcon(viewHolder.senderStatusImage,syncState,viewHolder.getTimestampText());
                    // Resets the holder to the image layout before the type-specific branch, which
                    // turns on only what its type needs. Without this, a reused holder could still
                    // show an audio bar or a transfer bar from an earlier message.
                    viewHolder.sentImageView.setVisibility(View.VISIBLE);
                    viewHolder.documentImage.setVisibility(View.GONE);
                    viewHolder.videoPlayIcon.setVisibility(View.GONE);
                    viewHolder.sentImageLayout.setVisibility(View.VISIBLE);
                    viewHolder.audioLayout.setVisibility(View.GONE);
                    viewHolder.transferLayout.setVisibility(View.GONE);


                    int type =  cursor.getInt(cursor.getColumnIndex("message_type"));
                    int transferpercentage=0;
                    // The location message JSON must hold lat and lon. A missing address only
                    // skips the caption, because that lookup has its own catch.
                    if(cursor.getInt(cursor.getColumnIndex("message_type")) == 3){
                        viewHolder.itemRoot.setBackground(this.context.getResources().getDrawable(R.drawable.chat_balloon_sender_image));
                        String messagejson=cursor.getString(cursor.getColumnIndexOrThrow("message"));
                        JSONObject jsonObject = new JSONObject(messagejson);
                        String latitude = jsonObject.getString("lat");
                        String longitude = jsonObject.getString("lon");
                        try{
                            String address = jsonObject.getString("address");
                            if(address!=null){
                                viewHolder.sentImageText.setText(address);
                                viewHolder.sentImageText.setVisibility(View.VISIBLE);
                                if(highlightEnabled==true){
                                    highlightSearchText(viewHolder.sentImageText,address);
                                }
                            }
                        }catch (Exception e){

                        }
                        // Builds a static map image URL centred on the point, with a blue marker
                        // at the same coordinates, 200 by 200 pixels at zoom 16. Glide shows the
                        // placeholder drawable if the image fails to load.
                        String API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
                        String WIDTHxHEIGHT = "200x200";
                        String MAKER ="%7C";
                        String url_part1 = "https://maps.google.com/maps/api/staticmap?center=";
                        String url_part2 = "&zoom=16&size="+WIDTHxHEIGHT+"&sensor=false&markers=color:blue"+MAKER+"";
                        String url_part3="&key=" + API_KEY;
                        String URL = url_part1 + latitude + "," + longitude + url_part2 +latitude + "," + longitude + url_part3;
                        Glide.with(context).load(URL).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.sentImageView);
                    }else if(type == 4){
                        viewHolder.itemRoot.setBackground(this.context.getResources().getDrawable(R.drawable.chat_balloon_sender_image));
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String thumainalkey=cursor.getString(cursor.getColumnIndexOrThrow("thumbainalkey"));
                        int thumainalstatus=cursor.getInt(cursor.getColumnIndexOrThrow("thumbainalstatus"));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("upload_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();
                        // The transfer bar shows only while the source file still exists and the
                        // upload is not at 100 percent. Once the upload is done, or the file is
                        // gone, the bar stays hidden from the reset above.
                        if(sentfileexists && transferpercentage!=100) {
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            // The sent byte count divides by 100 before multiplying, so it
                            // truncates. Example: file_size 2000000 at 45 percent gives 20000 * 45
                            // = 900000, shown as "878.91 Kb/1.91 Mb". A 150-byte file at 50
                            // percent gives 1 * 50 = 50 bytes rather than 75.
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            // The cancel icon replaces the upload icon when chatfileautosendorrecv
                            // is 1 or the id is in uploadfailedchatids. A listed id is removed
                            // right away, so on the next bind only the column decides.
                            if(cursor.getInt(cursor.getColumnIndexOrThrow("chatfileautosendorrecv"))==1||uploadfailedchatids.contains(chatid)){
                                uploadfailedchatids.remove(chatid);
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }

                        }
                        // Image source, in order: the original file if it exists; else the
                        // thumbnail file, when thumbainalkey is non-empty and thumbainalstatus is
                        // 1; else nothing is loaded.
                        if(sentfileexists){
                            Uri imageurifile=Uri.fromFile( new File(uploadfilepath));
                            Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.sentImageView);
                        }else {
                            if(thumainalkey!=null&&(!thumainalkey.equals(""))&&thumainalstatus==1) {
                                // uploadfilepath holds the thumbnail path from here on.
                                uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("thumbfilepath"));
                                boolean sentthumbfileexists = new File(uploadfilepath).exists();
                                if (sentthumbfileexists) {
                                    Uri imageurifile = Uri.fromFile(new File(uploadfilepath));
                                    Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.sentImageView);
                                }
                            }
                        }
                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        viewHolder.sentImageText.setVisibility(View.GONE);

                    }else if(type == 5){
                        viewHolder.itemRoot.setBackground(this.context.getResources().getDrawable(R.drawable.chat_balloon_sender_image));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("upload_file_path"));
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String thumainalkey=cursor.getString(cursor.getColumnIndexOrThrow("thumbainalkey"));
                        int thumainalstatus=cursor.getInt(cursor.getColumnIndexOrThrow("thumbainalstatus"));

                        viewHolder.videoPlayIcon.setVisibility(View.VISIBLE);
                        uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("upload_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();

                        if(sentfileexists && transferpercentage!=100) {
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            if(cursor.getInt(cursor.getColumnIndexOrThrow("chatfileautosendorrecv"))==1||uploadfailedchatids.contains(chatid)){
                                uploadfailedchatids.remove(chatid);
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }

                        }
                        if(sentfileexists){
                            Uri imageurifile=Uri.fromFile( new File(uploadfilepath));
                            Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.sentImageView);
                        }else {
                            if(thumainalkey!=null&&(!thumainalkey.equals(""))&&thumainalstatus==1) {
                                String thumbfilepath=cursor.getString(cursor.getColumnIndexOrThrow("thumbfilepath"));
                                boolean sentthumbfileexists = new File(thumbfilepath).exists();
                                if (sentthumbfileexists) {
                                    Uri imageurifile = Uri.fromFile(new File(thumbfilepath));
                                    Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.sentImageView);
                                }
                            }
                        }
                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        viewHolder.sentImageText.setVisibility(View.GONE);

                    }
                    else if(type == 7){
                        viewHolder.itemRoot.setBackground(this.context.getResources().getDrawable(R.drawable.chat_balloon_send));
                        viewHolder.documentImage.setVisibility(View.VISIBLE);
                        viewHolder.sentImageView.setVisibility(View.GONE);
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("upload_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();

                        if(sentfileexists && transferpercentage!=100) {
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            if(cursor.getInt(cursor.getColumnIndexOrThrow("chatfileautosendorrecv"))==1||uploadfailedchatids.contains(chatid)){
                                uploadfailedchatids.remove(chatid);
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }

                        }
                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        viewHolder.sentImageText.setText(filename);
                        viewHolder.sentImageText.setVisibility(View.VISIBLE);
                        if(highlightEnabled==true){
                            highlightSearchText(viewHolder.sentImageText,filename);
                        }

                    }else if(type == 8){
                        viewHolder.itemRoot.setBackground(this.context.getResources().getDrawable(R.drawable.chat_balloon_send));
                        viewHolder.sentImageLayout.setVisibility(View.GONE);
                        viewHolder.audioLayout.setVisibility(View.VISIBLE);
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("upload_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();

                        if(sentfileexists && transferpercentage!=100) {
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            if(cursor.getInt(cursor.getColumnIndexOrThrow("chatfileautosendorrecv"))==1||uploadfailedchatids.contains(chatid)){
                                uploadfailedchatids.remove(chatid);
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }

                        }
                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        // Sent audio needs only the file at upload_file_path to exist, not a
                        // finished upload.
                        if(new File(uploadfilepath).exists()) {
                            viewHolder.audioLength.setText(getAudioDuration(uploadfilepath));
                            // The duration is read twice, once as text and once in milliseconds.
                            // The millisecond value becomes the bar's maximum, so bar progress and
                            // player position use the same unit.
                            int dur=getAudioDurationMs(uploadfilepath);
                            viewHolder.audioSeekBar.setMax(dur);
                            // For the playing row the pause button shows, and the bar and label
                            // follow the shared player. Example: 65000 ms into a 200000 ms clip,
                            // the label reads 01:05/03:20.
                            if(audioplaychatid.equals(chatid)){
                                viewHolder.audioPlayButton.setVisibility(View.INVISIBLE);
                                viewHolder.audioPauseButton.setVisibility(View.VISIBLE);
                                if(mediaPlayer!=null){
                                    viewHolder.audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                                    viewHolder.audioLength.setText(formatMilliseconds(mediaPlayer.getCurrentPosition())+"/"+getAudioDuration(uploadfilepath));
                                }

                            }else{
                                viewHolder.audioPauseButton.setVisibility(View.INVISIBLE);
                                viewHolder.audioPlayButton.setVisibility(View.VISIBLE);
                                // This setProgress reaches onProgressChanged with fromUser false,
                                // so it never seeks the player.
                                viewHolder.audioSeekBar.setProgress(0);

                            }
                        }else{
                            // Without the file, the label shows zero and the bar has no range.
                            viewHolder.audioLength.setText("00:00");
                            viewHolder.audioSeekBar.setMax(0);
                        }

                        viewHolder.sentImageText.setVisibility(View.GONE);

                    }

                }
                break;
                // Received text or contact, with the sender's display name taken from
                // groupchatsendername; the text rules match the sent text case.
                case 3:
                {
                    MyViewHolder3 viewHolder = (MyViewHolder3) holder;
                    if (formatteddate!=null && formatteddate.equals(formatteddate1)) {
                        viewHolder.dateView.setVisibility(View.GONE);
                    } else {
                        viewHolder.dateView.setVisibility(View.VISIBLE);
                        if (DateUtils.isToday(time)) {
                            viewHolder.dateView.setText("Today");
                        } else if (isYesterday(time)) {
                            viewHolder.dateView.setText("Yesterday");
                        } else {
                            viewHolder.dateView.setText(formatteddate1);
                        }
                    }
                    viewHolder.receiveTime.setText(formattedtime);
                    viewHolder.senderName.setText(cursor.getString(cursor.getColumnIndexOrThrow("groupchatsendername")));
                    if(cursor.getInt(cursor.getColumnIndex("message_type")) == 1||cursor.getInt(cursor.getColumnIndex("message_type")) ==2||cursor.getInt(cursor.getColumnIndex("message_type")) ==0) {
                        String msg=cursor.getString(cursor.getColumnIndexOrThrow("message"));
                        viewHolder.receiveText.setText(msg);
                        viewHolder.contactPlaceholder.setVisibility(View.GONE);
                        if(highlightEnabled) {
                            highlightSearchText(viewHolder.receiveText,msg);
                        }
                    }
                    else if(cursor.getInt(cursor.getColumnIndex("message_type")) == 6) {

                        viewHolder.contactPlaceholder.setVisibility(View.VISIBLE);
                        String msg=cursor.getString(cursor.getColumnIndexOrThrow("message"));
                        JSONObject jsonObj_ = new JSONObject(msg);
                        JSONArray contactarray = jsonObj_.getJSONArray("numbers");
                        JSONArray labelsarray = jsonObj_.getJSONArray("labels");
                        String contactname = jsonObj_.getString("name");
                        String contactnumber = "";
                        if (contactarray.length() >= 1) {
                            contactnumber = contactarray.get(0).toString();
                        }
                        if (contactnumber.length() < 24) {
                            int numberofspaces = contactnumber.length();
                            for (int i = numberofspaces; i <= 24; i++) {
                                contactnumber = contactnumber + " ";
                            }
                        }
                        String contactdisplaytext = contactname + "\n" + contactnumber;
                        viewHolder.receiveText.setText(contactdisplaytext);
                        if(highlightEnabled) {
                            highlightSearchText(viewHolder.receiveText,contactdisplaytext);
                        }

                    }

                    // A receipt is sent from binding while the stored status is 2, 3 or 4. Binding
                    // repeats, for instance on each playback tick, so the call repeats on every
                    // rebind of the row while the status stays in that range.
                    if(cursor.getInt(cursor.getColumnIndexOrThrow("status"))==2
                            ||cursor.getInt(cursor.getColumnIndexOrThrow("status"))==3
                            ||cursor.getInt(cursor.getColumnIndexOrThrow("status"))==4) {
                        chat.sendReadReceipt(cursor.getString(cursor.getColumnIndexOrThrow("chat_id")));
                    }

                }
                break;
                // Received media reads its files from download_file_path. A file counts as present
                // only once it exists and transfer_percentage is 100.
                case 4:
                {
                    MyViewHolder4 viewHolder = (MyViewHolder4) holder;
                    if (formatteddate!=null && formatteddate.equals(formatteddate1)) {
                        viewHolder.dateView.setVisibility(View.GONE);
                    } else {
                        viewHolder.dateView.setVisibility(View.VISIBLE);
                        if (DateUtils.isToday(time)) {
                            viewHolder.dateView.setText("Today");
                        } else if (isYesterday(time)) {
                            viewHolder.dateView.setText("Yesterday");
                        } else {
                            viewHolder.dateView.setText(formatteddate1);
                        }
                    }

                    viewHolder.receiveTime.setText(formattedtime);


                    viewHolder.receiveImageView.setVisibility(View.VISIBLE);
                    viewHolder.documentImage.setVisibility(View.GONE);
                    viewHolder.videoPlayIcon.setVisibility(View.GONE);
                    viewHolder.receiveImageLayout.setVisibility(View.VISIBLE);
                    viewHolder.audioLayout.setVisibility(View.GONE);
                    viewHolder.transferLayout.setVisibility(View.GONE);


                    int type =  cursor.getInt(cursor.getColumnIndex("message_type"));
                    int transferpercentage=0;
                    // The sender name is set before the type branch, so every received media row
                    // shows it.
                    viewHolder.senderName.setText(cursor.getString(cursor.getColumnIndexOrThrow("groupchatsendername")));
                    if(cursor.getInt(cursor.getColumnIndex("message_type")) == 3){
                        viewHolder.rootView.setBackground(this.context.getResources().getDrawable(R.drawable.chat_balloon_recieve_image));
                        String messagejson=cursor.getString(cursor.getColumnIndexOrThrow("message"));
                        JSONObject jsonObject = new JSONObject(messagejson);
                        String latitude = jsonObject.getString("lat");
                        String longitude = jsonObject.getString("lon");
                        try{
                            String address = jsonObject.getString("address");
                            if(address!=null){
                                viewHolder.receiveImageText.setVisibility(View.VISIBLE);
                                viewHolder.receiveImageText.setText(address);
                                if(highlightEnabled==true){
                                    highlightSearchText(viewHolder.receiveImageText,address);
                                }
                            }
                        }catch (Exception e){

                        }
                        String API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
                        String WIDTHxHEIGHT = "200x200";
                        String MAKER ="%7C";
                        String url_part1 = "https://maps.google.com/maps/api/staticmap?center=";
                        String url_part2 = "&zoom=16&size="+WIDTHxHEIGHT+"&sensor=false&markers=color:blue"+MAKER+"";
                        String url_part3="&key=" + API_KEY;
                        String URL = url_part1 + latitude + "," + longitude + url_part2 +latitude + "," + longitude + url_part3;
                        Glide.with(context).load(URL).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.receiveImageView);
                    }else if(type == 4){
                        viewHolder.rootView.setBackground(this.context.getResources().getDrawable(R.drawable.chat_balloon_recieve_image));
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String thumainalkey=cursor.getString(cursor.getColumnIndexOrThrow("thumbainalkey"));
                        int thumainalstatus=cursor.getInt(cursor.getColumnIndexOrThrow("thumbainalstatus"));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();
                        // A finished download drops its id from filedownloadinitiatedchatids.
                        // Every other state, including a missing file at 100 percent, shows the
                        // transfer bar.
                        if(sentfileexists && transferpercentage==100){
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                filedownloadinitiatedchatids.remove(chatid);
                            }

                        }else{
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            // The cancel icon shows while this id's download was started through
                            // handleTransfer and has not yet finished or been cancelled; otherwise
                            // the download icon shows.
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);

                            }else{
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }

                        }
                        if(sentfileexists && transferpercentage==100){
                            Uri imageurifile=Uri.fromFile( new File(uploadfilepath));
                            Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.receiveImageView);
                        }else {
                            if(thumainalstatus==1&&(thumainalkey!=null&&(!thumainalkey.equals("")))) {
                                viewHolder.receiveImageView.setVisibility(View.VISIBLE);
                                uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("thumbfilepath"));
                                boolean sentthumbfileexists = new File(uploadfilepath).exists();
                                if (sentthumbfileexists) {
                                    Uri imageurifile = Uri.fromFile(new File(uploadfilepath));
                                    Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.receiveImageView);
                                }
                            }

                        }


                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        viewHolder.receiveImageText.setText(filename);
                        // For images the file name goes into the caption, which stays hidden; only
                        // document rows show it.
                        viewHolder.receiveImageText.setVisibility(View.GONE);
                        if(highlightEnabled==true){
                            highlightSearchText(viewHolder.receiveImageText,filename);
                        }

                    }else if(type == 5){
                        viewHolder.rootView.setBackground(this.context.getResources().getDrawable(R.drawable.chat_balloon_recieve_image));

                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String thumainalkey=cursor.getString(cursor.getColumnIndexOrThrow("thumbainalkey"));
                        int thumainalstatus=cursor.getInt(cursor.getColumnIndexOrThrow("thumbainalstatus"));

                        viewHolder.videoPlayIcon.setVisibility(View.VISIBLE);
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();
                        if(sentfileexists && transferpercentage==100) {
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                filedownloadinitiatedchatids.remove(chatid);
                            }
                        }else{
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);

                            }else{
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }

                        }

                        if(sentfileexists && transferpercentage==100){
                            Uri imageurifile=Uri.fromFile( new File(uploadfilepath));
                            Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.receiveImageView);
                        }else {
                            if(thumainalstatus==1&&(thumainalkey!=null&&(!thumainalkey.equals("")))) {
                                uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("thumbfilepath"));
                                boolean sentthumbfileexists = new File(uploadfilepath).exists();
                                if (sentthumbfileexists) {
                                    Uri imageurifile = Uri.fromFile(new File(uploadfilepath));
                                    Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.receiveImageView);
                                }
                            }
                        }

                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        viewHolder.receiveImageText.setText(filename);
                        viewHolder.receiveImageText.setVisibility(View.GONE);
                        if(highlightEnabled==true){
                            highlightSearchText(viewHolder.receiveImageText,filename);
                        }

                    }
                    else if(type == 7){
                        // Documents use the plain receive balloon and show their file name instead
                        // of a preview.
                        viewHolder.rootView.setBackground(this.context.getResources().getDrawable(R.drawable.chat_balloon_receive));
                        viewHolder.documentImage.setVisibility(View.VISIBLE);
                        viewHolder.receiveImageView.setVisibility(View.GONE);
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();

                        if(sentfileexists && transferpercentage==100) {
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                filedownloadinitiatedchatids.remove(chatid);
                            }
                        }else{
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);

                            }else{
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }

                        }

                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        viewHolder.receiveImageText.setText(filename);
                        viewHolder.receiveImageText.setVisibility(View.VISIBLE);
                        if(highlightEnabled==true){
                            highlightSearchText(viewHolder.receiveImageText,filename);
                        }

                    }else if(type == 8){
                        // Received audio follows the sent audio rules, except that it reads its
                        // file from the download path.
                        viewHolder.rootView.setBackground(this.context.getResources().getDrawable(R.drawable.chat_balloon_receive));
                        viewHolder.receiveImageLayout.setVisibility(View.GONE);
                        viewHolder.audioLayout.setVisibility(View.VISIBLE);
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();

                        if(sentfileexists && transferpercentage==100) {
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                filedownloadinitiatedchatids.remove(chatid);
                            }

                        }else{
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);

                            }else{
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }

                        }
                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        // Until the download reaches 100 percent the row shows 00:00 and an empty
                        // bar, because the duration of a partial file is not read.
                        if(new File(uploadfilepath).exists() && transferpercentage==100) {
                            viewHolder.audioLength.setText(getAudioDuration(uploadfilepath));
                            int dur=getAudioDurationMs(uploadfilepath);
                            viewHolder.audioSeekBar.setMax(dur);
                            if(audioplaychatid.equals(chatid)){
                                viewHolder.audioPlayButton.setVisibility(View.INVISIBLE);
                                viewHolder.audioPauseButton.setVisibility(View.VISIBLE);
                                if(mediaPlayer!=null){
                                    viewHolder.audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                                    viewHolder.audioLength.setText(formatMilliseconds(mediaPlayer.getCurrentPosition())+"/"+getAudioDuration(uploadfilepath));
                                }

                            }else{
                                viewHolder.audioPauseButton.setVisibility(View.INVISIBLE);
                                viewHolder.audioPlayButton.setVisibility(View.VISIBLE);
                                viewHolder.audioSeekBar.setProgress(0);
                            }
                        }else{
                            viewHolder.audioLength.setText("00:00");
                            viewHolder.audioSeekBar.setMax(0);
                        }
                        // The file name goes into the audio row's label; the time is set again
                        // here with the same value.
                        viewHolder.audioText.setText(filename);
                        viewHolder.receiveTime.setText(formattedtime);
                        if(highlightEnabled==true){
                            highlightSearchText(viewHolder.receiveImageText,filename);
                        }

                    }
                    // Same read-receipt rule as received text rows, repeated on every rebind while
                    // the status is 2, 3 or 4.
                    if(cursor.getInt(cursor.getColumnIndexOrThrow("status"))==2
                            ||cursor.getInt(cursor.getColumnIndexOrThrow("status"))==3
                            ||cursor.getInt(cursor.getColumnIndexOrThrow("status"))==4) {
                        chat.sendReadReceipt(cursor.getString(cursor.getColumnIndexOrThrow("chat_id")));
                    }

                }
                break;
                // Group events show the message text as it is. The type check always passes,
                // because getItemViewType gives type 6 only for message types 9, 10 and 11.
                case 6:
                {
                    MyViewHolder6 viewHolder = (MyViewHolder6) holder;
                    if (formatteddate!=null &&  formatteddate.equals(formatteddate1)) {
                        viewHolder.dateView.setVisibility(View.GONE);
                    } else {
                        viewHolder.dateView.setVisibility(View.VISIBLE);
                        if (DateUtils.isToday(time)) {
                            viewHolder.dateView.setText("Today");
                        } else if (isYesterday(time)) {
                            viewHolder.dateView.setText("Yesterday");
                        } else {
                            viewHolder.dateView.setText(formatteddate1);
                        }
                    }
                    if(cursor.getInt(cursor.getColumnIndex("message_type")) == 9||cursor.getInt(cursor.getColumnIndex("message_type")) == 10||cursor.getInt(cursor.getColumnIndex("message_type")) == 11) {

                        String msg=cursor.getString(cursor.getColumnIndexOrThrow("message"));
                        viewHolder.chatSendText.setText(msg);
                        if(highlightEnabled==true){
                            highlightSearchText(viewHolder.chatSendText,msg);
                        }

                    }

                }   break;
                // Sent media with the multi-device flag. It shows the sent status icon but, like
                // received media, reads its file from download_file_path and uses the download
                // progress rules and the download id list.
                case 5:
                {
                    MyViewHolder5 viewHolder = (MyViewHolder5) holder;
                    if (formatteddate!=null && formatteddate.equals(formatteddate1)) {
                        viewHolder.dateView.setVisibility(View.GONE);
                    } else {
                        viewHolder.dateView.setVisibility(View.VISIBLE);
                        if (DateUtils.isToday(time)) {
                            viewHolder.dateView.setText("Today");
                        } else if (isYesterday(time)) {
                            viewHolder.dateView.setText("Yesterday");
                        } else {
                            viewHolder.dateView.setText(formatteddate1);
                        }
                    }
                    // Hidden first, as in the other media holders, so a reused holder starts
                    // without a transfer bar.
                    viewHolder.transferLayout.setVisibility(View.GONE);
                    int syncState= cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    setMessageStatusIcon(viewHolder.senderStatusImage,syncState,viewHolder.getTimestampText());
                    viewHolder.sentImageView.setVisibility(View.VISIBLE);
                    viewHolder.documentImage.setVisibility(View.GONE);
                    viewHolder.videoPlayIcon.setVisibility(View.GONE);
                    viewHolder.sentImageLayout.setVisibility(View.VISIBLE);
                    viewHolder.audioLayout.setVisibility(View.GONE);


                    int type =  cursor.getInt(cursor.getColumnIndex("message_type"));
                    int transferpercentage=0;
                    // Location rows in this holder use the same map preview as the sent holder but
                    // keep the layout's balloon, because this case never sets a background.
                    if(cursor.getInt(cursor.getColumnIndex("message_type")) == 3){
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String messagejson=cursor.getString(cursor.getColumnIndexOrThrow("message"));
                        JSONObject jsonObject = new JSONObject(messagejson);
                        String latitude = jsonObject.getString("lat");
                        String longitude = jsonObject.getString("lon");
                        try{
                            String address = jsonObject.getString("address");
                            if(address!=null){
                                viewHolder.sentImageText.setVisibility(View.VISIBLE);
                                viewHolder.sentImageText.setText(address);
                                if(highlightEnabled==true){
                                    highlightSearchText(viewHolder.sentImageText,address);
                                }
                            }
                        }catch (Exception e){

                        }
                        String API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
                        String WIDTHxHEIGHT = "200x200";
                        String MAKER ="%7C";
                        String url_part1 = "https://maps.google.com/maps/api/staticmap?center=";
                        String url_part2 = "&zoom=16&size="+WIDTHxHEIGHT+"&sensor=false&markers=color:blue"+MAKER+"";
                        String url_part3="&key=" + API_KEY;
                        String URL = url_part1 + latitude + "," + longitude + url_part2 +latitude + "," + longitude + url_part3;
                        Glide.with(context).load(URL).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.sentImageView);
                    }else if(type == 4){
                        String thumainalkey=cursor.getString(cursor.getColumnIndexOrThrow("thumbainalkey"));
                        int thumainalstatus=cursor.getInt(cursor.getColumnIndexOrThrow("thumbainalstatus"));
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();
                        // The file counts only once it is downloaded in full, and finishing drops
                        // the id from the download list.
                        if(sentfileexists && transferpercentage==100) {
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                filedownloadinitiatedchatids.remove(chatid);
                            }
                        }else {
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            if (filedownloadinitiatedchatids.contains(chatid)) {
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);

                            } else {
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }
                        }
                        if(sentfileexists && transferpercentage==100){
                            Uri imageurifile=Uri.fromFile( new File(uploadfilepath));
                            Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.sentImageView);
                        }else {
                            if(thumainalkey!=null&&(!thumainalkey.equals(""))&&thumainalstatus==1) {
                                uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("thumbfilepath"));
                                boolean sentthumbfileexists = new File(uploadfilepath).exists();
                                if (sentthumbfileexists) {
                                    Uri imageurifile = Uri.fromFile(new File(uploadfilepath));
                                    Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.sentImageView);
                                }
                            }

                        }
                        viewHolder.sentImageText.setVisibility(View.GONE);

                    }else if(type == 5){
                        // Video rows add the play icon and otherwise follow the image rules above.
                        viewHolder.videoPlayIcon.setVisibility(View.VISIBLE);

                        String thumainalkey=cursor.getString(cursor.getColumnIndexOrThrow("thumbainalkey"));
                        int thumainalstatus=cursor.getInt(cursor.getColumnIndexOrThrow("thumbainalstatus"));
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();
                        if(sentfileexists && transferpercentage==100) {
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                filedownloadinitiatedchatids.remove(chatid);
                            }
                        }else {
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            if (filedownloadinitiatedchatids.contains(chatid)) {
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);

                            } else {
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }
                        }
                        if(sentfileexists && transferpercentage==100){
                            Uri imageurifile=Uri.fromFile( new File(uploadfilepath));
                            Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.sentImageView);
                        }else {
                            if(thumainalkey!=null&&(!thumainalkey.equals(""))&&thumainalstatus==1) {
                                uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("thumbfilepath"));
                                boolean sentthumbfileexists = new File(uploadfilepath).exists();
                                if (sentthumbfileexists) {
                                    Uri imageurifile = Uri.fromFile(new File(uploadfilepath));
                                    Glide.with(context).load(imageurifile).apply(new RequestOptions().error(R.drawable.imageplaceholder)).into(viewHolder.sentImageView);
                                }
                            }
                        }
                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        viewHolder.sentImageText.setText(filename);
                        viewHolder.sentImageText.setVisibility(View.GONE);
                        if(highlightEnabled==true){
                            highlightSearchText(viewHolder.sentImageText,filename);
                        }

                    }
                    else if(type == 7){
                        // Documents show the generic icon and the visible file name in place of
                        // the preview.
                        viewHolder.documentImage.setVisibility(View.VISIBLE);

                        viewHolder.sentImageView.setVisibility(View.GONE);
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();

                        if(sentfileexists && transferpercentage==100) {
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                filedownloadinitiatedchatids.remove(chatid);
                            }
                        }else{
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);

                            }else{
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }

                        }
                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        viewHolder.sentImageText.setText(filename);
                        viewHolder.sentImageText.setVisibility(View.VISIBLE);
                        if(highlightEnabled==true){
                            highlightSearchText(viewHolder.sentImageText,filename);
                        }

                    }else if(type == 8){
                        // Audio follows the received audio rules: the duration is read only once
                        // the downloaded file is complete.
                        viewHolder.sentImageLayout.setVisibility(View.GONE);
                        viewHolder.audioLayout.setVisibility(View.VISIBLE);
                        String chatid=cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                        String uploadfilepath=cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                        transferpercentage=cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                        boolean sentfileexists = new File(uploadfilepath).exists();

                        if(sentfileexists && transferpercentage==100) {
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                filedownloadinitiatedchatids.remove(chatid);
                            }
                        }else{
                            viewHolder.transferLayout.setVisibility(View.VISIBLE);
                            Long filesize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                            filesize = filesize / 100;
                            filesize = filesize * transferpercentage;
                            String filesizetext = getFileSizeasString(filesize) + "/" + getFileSizeasString(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                            viewHolder.fileSizeText.setText(filesizetext);
                            viewHolder.progressBar.setProgress(transferpercentage);
                            if(filedownloadinitiatedchatids.contains(chatid)){
                                viewHolder.transferImage.setVisibility(View.GONE);
                                viewHolder.transferCloseImage.setVisibility(View.VISIBLE);

                            }else{
                                viewHolder.transferCloseImage.setVisibility(View.GONE);
                                viewHolder.transferImage.setVisibility(View.VISIBLE);
                            }

                        }
                        String filename=cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                        if(new File(uploadfilepath).exists() && transferpercentage==100) {
                            viewHolder.audioLength.setText(getAudioDuration(uploadfilepath));
                            int dur=getAudioDurationMs(uploadfilepath);
                            viewHolder.audioSeekBar.setMax(dur);
                            if(audioplaychatid.equals(chatid)){
                                viewHolder.audioPlayButton.setVisibility(View.INVISIBLE);
                                viewHolder.audioPauseButton.setVisibility(View.VISIBLE);
                                if(mediaPlayer!=null){
                                    viewHolder.audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                                    viewHolder.audioLength.setText(formatMilliseconds(mediaPlayer.getCurrentPosition())+"/"+getAudioDuration(uploadfilepath));
                                }

                            }else{
                                viewHolder.audioPauseButton.setVisibility(View.INVISIBLE);
                                viewHolder.audioPlayButton.setVisibility(View.VISIBLE);
                                viewHolder.audioSeekBar.setProgress(0);
                            }
                        }else{
                            viewHolder.audioLength.setText("00:00");
                            viewHolder.audioSeekBar.setMax(0);
                        }
                        viewHolder.sentImageText.setVisibility(View.GONE);

                    }

                }
                break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Installs a new cursor, notifies the list and closes the old cursor. The search arguments are
     * stored first, so they apply to the rebind that follows. The adapter owns the new cursor from
     * here on, so callers must not close it.
     */
    public void swapCursorAndNotifyDataSetChanged(Cursor newCursor,boolean highlightsearch,String stext) {
        try{
            this.searchText=stext;
            this.highlightEnabled=highlightsearch;
            // Passing the cursor already in use returns without notifying and without closing it.
            // Closing it here would leave the adapter reading a closed cursor.
            if (this.cursor == newCursor) {

                return;
            }
            Cursor oldCursor = this.cursor;
            try {
                // The switch happens before the old cursor is closed, so no bind started here can
                // read a closed cursor. A null cursor is stored without a notify.
                this.cursor=newCursor;
                if (newCursor != null) {
                    this.notifyDataSetChanged();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Closed even when notifying failed, so each replaced cursor is released exactly once.
            if (oldCursor != null) {
                oldCursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holder for the empty layout used by rows of unlisted message types. Nothing registers it as
     * a listener, so its click methods are not reached from these rows.
     */
    public class MyViewHolder0 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public MyViewHolder0(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }

    }
}
