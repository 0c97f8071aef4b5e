/*
 * Shows a list of call recordings and plays one of them in a popup dialog. onBindViewHolder fills
 * each row from a RecordingBean: the contact name or number, a formatted duration, and the date
 * and time. It sends a tap to showPlayerDialog and a long press to the hosting context's
 * RecordingHistoryInterface. showPlayerDialog builds the dialog and keeps its duration view, seek
 * bar and play/pause image in fields. startPlayback then creates the MediaPlayer that
 * progressUpdater, the play/pause methods and releaseMediaPlayer all share. Closing the dialog
 * releases the player, and if playback cannot start, the file is handed to an external app through
 * openPlayer.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.interfaces.RecordingHistoryInterface;
import com.telvalin.mosipc5auto.model.RecordingBean;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.MethodHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class RecordHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static LayoutInflater layoutInflater;
    public ArrayList<String> paths;
    public ArrayList<RecordingBean> recordings;
    public Context context;
    public RecordingHistoryInterface listener;
    /**
     * The one player used by all playback methods. It is null when nothing is loaded, and the
     * other playback methods check for null before touching it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Belongs to the player dialog, not to a list row. showPlayerDialog sets it and
     * progressUpdater writes the elapsed time into it.
     */
    public TextView durationView;
    public ImageView playPauseImage;
    public Dialog playerDialog;
    public SeekBar seekBar;
    public boolean mIsChatSelectionEnabled;
    public final String TAG = "RecordHistoryAdapter";
    /**
     * The context must implement RecordingHistoryInterface, or the cast at the end throws
     * ClassCastException when the adapter is built.
     */
    public RecordHistoryAdapter(Context context, ArrayList<RecordingBean> records, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        this.recordings = records;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener = (RecordingHistoryInterface) this.context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_list_item, parent, false);
        RecordViewHolder recordViewHolder = new RecordViewHolder(v, parent.getContext());
        return recordViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        // Final so the long-press listener below can capture it, so that listener reports the id
        // of the recording bound to this row at bind time.
        final RecordingBean recordingBean = recordings.get(position);
        viewHolder.pathView.setText(recordingBean.getPath());
        String contName = ContactMethodHelper.getContactName(recordingBean.getNumber(), context);
        // An empty contact name means no saved contact matched, so the raw number is shown
        // instead.
        if (contName.equals("")) {
            viewHolder.recordsNumberView.setText(recordingBean.getNumber());
        } else {
            viewHolder.recordsNumberView.setText(contName);
        }
        viewHolder.linearRecord.setSelected(false);
        try {
            // Duration is parsed as whole seconds and formatted as "mm:ss", or "h:mm:ss" from an
            // hour up; the last two fields are labelled as minutes and seconds.
            String durationText = MethodHelper.convertSecondsToHMmSs(Long.parseLong(recordingBean.getDuration()));
            // For example "1:02:05" splits into three parts and becomes "1 Hr 02 Min 05 Sec",
            // while "04:30" has two parts and becomes "04 Min 30 Sec".
            String[] arr = durationText.split(":");
            String min = arr[arr.length - 2];
            String sec = arr[arr.length - 1];
            durationText = (arr.length > 2 ? arr[0] + " Hr " : "") + min + " Min " + sec + " Sec";
            viewHolder.durationView.setText(durationText);
        }catch (Exception exc){
            // A non-numeric duration is treated as already colon-separated, e.g. "3:15" becomes "3
            // min 15 sec"; one without a colon, e.g. "", is shown as it is.
            String duration = recordingBean.getDuration();
            String[] arr = duration.split(":");
            if (arr.length > 1) {
                String min = arr[0];
                String sec = arr[1];
                duration = min + " min " + sec + " sec";
            }
            viewHolder.durationView.setText(duration);
        }
        // check device is 12 hrs or 24 hour format
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        // The pattern follows the device setting: 24-hour "HH:mm" such as 14:05, or 12-hour "hh:mm
        // a" such as 02:05 PM.
        SimpleDateFormat dateFormat = null;
        try {
            if (is24HourFormat) {
                dateFormat = new SimpleDateFormat("HH:mm");
            } else {
                dateFormat = new SimpleDateFormat("hh:mm a");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // The bean's time is epoch milliseconds held as a string. If it does not parse, both
            // views are skipped and keep whatever text this recycled row showed before.
            calendar.setTimeInMillis(Long.parseLong(recordingBean.getTime()));
            String time = dateFormat.format(calendar.getTime());
            String dateText = MethodHelper.getDateForRecords(Long.parseLong(recordingBean.getTime()));
            viewHolder.dateView.setText("" + dateText);
            viewHolder.recordTimeView.setText("" + time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.linearRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The path is read back from the row's pathView text set at bind time, and the
                    // name or number shown in the row becomes the dialog title. Any failure shows
                    // a toast instead of playing.
                    String path = viewHolder.pathView.getText().toString();
                    showPlayerDialog(path,viewHolder.recordsNumberView.getText().toString());
                }catch (Exception exc){
                    Toast.makeText(context,"Unable to play",Toast.LENGTH_LONG).show();
                    exc.printStackTrace();
                }

            }
        });
        viewHolder.linearRecord.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener does not also
                // start playback.
                listener.deleteOrShareSingleRecordHistory(recordingBean.getId(), viewHolder.linearRecord);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout linearRecord;
        public TextView pathView,recordTimeView,recordsNumberView,durationView,dateView;

        public RecordViewHolder(View itemView, Context context) {
            super(itemView);
            linearRecord = (RelativeLayout) itemView.findViewById(R.id.linear_record);
            pathView = (TextView) itemView.findViewById(R.id.path);
            recordTimeView = itemView.findViewById(R.id.record_time_tv);
            recordsNumberView = itemView.findViewById(R.id.records_number_tv);
            durationView = itemView.findViewById(R.id.records_duration_tv);
            dateView = itemView.findViewById(R.id.recods_date_tv);
        }
    }

    /**
     * Does nothing while a dialog is already open, because playerDialog stays non-null until its
     * dismiss listener clears it. A new dialog is built for each playback. The dialog views must
     * be looked up before startPlayback runs, since it and progressUpdater use seekBar and
     * durationView.
     */
    public final void showPlayerDialog(final String path,String number){
        try {
            TextView numberTextView;
            RelativeLayout playerLayout;
            if(playerDialog == null) {
                playerDialog = new Dialog(context);
                playerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                playerDialog.setContentView(R.layout.dialog_record_player);
                // A color drawable of 0 is fully transparent, so only the layout's own background
                // shows.
                playerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                numberTextView = (TextView) playerDialog.findViewById(R.id.record_player_contact_name);
                durationView = (TextView) playerDialog.findViewById(R.id.record_playter_duration);
                seekBar = (SeekBar) playerDialog.findViewById(R.id.record_player_seek_bar);
                playerLayout = (RelativeLayout) playerDialog.findViewById(R.id.record_player_play_pause_layout);
                playPauseImage = (ImageView) playerDialog.findViewById(R.id.record_player_play_pause_image_view);
                numberTextView.setText(number);
                playerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPauseMediaPlayer();
                    }
                });
                // Releasing here covers every way the dialog closes, including completion and the
                // error path, both of which call dismiss.
                playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        releaseMediaPlayer();
                        playerDialog = null;
                    }
                });
                playerDialog.show();
                startPlayback(path);
            }
        }catch (Exception exc){
            exc.printStackTrace();
        }
    }
    /**
     * Acts only while playing, and switches to the play icon so a later playPauseMediaPlayer call
     * resumes.
     */
    public void pauseMediaPlayer(){
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                playPauseImage.setBackgroundResource(R.drawable.ic_play_arrow_black);
            }
        }
    }
    /**
     * Toggles on the player's own state, so the icon follows it. With no player the tap is
     * ignored.
     */
    public void playPauseMediaPlayer(){
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                playPauseImage.setBackgroundResource(R.drawable.ic_play_arrow_black);
            }else{
                mediaPlayer.start();
                playPauseImage.setBackgroundResource(R.drawable.ic_pause_black);
            }
        }
    }
    /**
     * Nulling the field ends progressUpdater's loop on its next run and makes repeat calls
     * harmless, as when completion is followed by the dismiss listener.
     */
    public void releaseMediaPlayer(){
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception exc){
            exc.printStackTrace();
        }
    }
    /**
     * Positions are in milliseconds, as MediaPlayer reports them. progress holds a percentage, and
     * startPosition is subtracted from the time shown in the label.
     */
    public double currentPosition = 0,startPosition = 0;
    public double progress;
    /**
     * Created with the looper of the thread that constructs the adapter, so progressUpdater runs
     * on that thread.
     */
    public Handler handler = new Handler();

    public final void startPlayback(String path){
        Uri uri;
        // From API 24 (N) the app's FileProvider supplies a content URI, with the package name
        // plus ".provider" as its authority. Older releases take a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(context,uri);
            // prepare() is synchronous, so getDuration() below is already valid for sizing the
            // seek bar in milliseconds.
            mediaPlayer.prepare();
            mediaPlayer.start();
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setClickable(false);
            currentPosition = mediaPlayer.getCurrentPosition();
            seekBar.setProgress((int)progress);
            // Starts the once-a-second loop that moves the seek bar and updates the time label.
            handler.postDelayed(progressUpdater, 1000);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(mediaPlayer != null){
                        // Only user drags seek. The setProgress calls from progressUpdater arrive
                        // with fromUser false, so they do not seek back.
                        if (fromUser){
                            mediaPlayer.seekTo(progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Frees the player before dismissing the dialog, so the dismiss listener's
                    // releaseMediaPlayer finds null and does nothing.
                    if(mediaPlayer != null){
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    seekBar.setProgress(0);
                    if(playerDialog != null && playerDialog.isShowing()){
                        playerDialog.dismiss();
                    }
                }
            });
        }catch (Exception exc){
            // Any failure while creating, preparing or starting the player closes the dialog and
            // hands the file to an external app instead.
            exc.printStackTrace();
            releaseMediaPlayer();
            if(playerDialog != null && playerDialog.isShowing()){
                playerDialog.dismiss();
            }
            openPlayer(context,path);
        }
    }
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    // Example: at 30,000 ms into a 120,000 ms recording, progress is 25, the seek
                    // bar is set to 30,000 and the label reads 00:30.
                    progress = (int) (currentPosition * 100) / mediaPlayer.getDuration();
                    seekBar.setProgress((int)currentPosition);
                    // With startPosition at its initial 0 this is the elapsed time. For example
                    // 75,000 ms gives 1 minute and 75 - 60 = 15 seconds, shown as 01:15.
                    double timeRemaining = currentPosition - startPosition;
                    durationView.setText(String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                            TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));
                    // Reposts itself only while a player exists, so releasing the player ends the
                    // loop.
                    handler.postDelayed(this, 1000);
                }
            }catch (Exception exc){
                exc.printStackTrace();
            }
        }
    };
    
    /**
     * Opens the file in any installed app that views its MIME type. A missing file shows one
     * toast, and a failure such as no matching app shows another.
     */
    public static void openPlayer(Context ctx,String mediaPath){
        try {
            File file = new File(mediaPath);
            if(file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets startActivity work when ctx is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file)
                        .toString());
                // The MIME type comes from the file extension, for example "mp3" gives
                // "audio/mpeg". An unknown extension yields null.
                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Uri mediaUri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".provider", file);
                intent.setDataAndType(mediaUri, mimetype);
                // The read grant lets the receiving app open this content URI, which it has no
                // other permission to read.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ctx.startActivity(intent);
            }else {
                Toast.makeText(ctx, "Media not available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ctx,"Player Not available",Toast.LENGTH_SHORT).show();
        }
    }
}
