/*
 * Lists the stored call recordings from RecordingsDB in a RecyclerView and lets the user share or
 * delete one of them, or delete them all. Each load prunes records through deleteNoFileRecords,
 * reads every row, formats each record's time into a day label, switches between the empty text
 * and the delete-all controls, and sets a new adapter. The RecordingHistoryInterface callback
 * stores the tapped row in selectedId and selectedLayout and shows the options bar. The share and
 * delete buttons act on that shared selection and then hide the bar. A "recordHistoryUpdate"
 * broadcast triggers a reload; the receiver, the media player and the database handle are released
 * in onDestroy.
 */
package com.telvalin.mosipc5auto.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.db.RecordingsDB;
import com.telvalin.mosipc5auto.interfaces.RecordingHistoryInterface;
import com.telvalin.mosipc5auto.model.RecordingBean;
import com.telvalin.mosipc5auto.ui.adapters.RecordHistoryAdapter;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;

import java.io.File;
import java.util.ArrayList;

public class RecordHistoryActivity extends Activity implements RecordingHistoryInterface{

	public RecyclerView recyclerView;
	public RecordHistoryAdapter adapter;
	public LinearLayoutManager layoutManager;
	public RecordingsDB recordingsDB;
	/**
	 * Last list read by loadRecordings; shareSelectedRecording searches it for the selected id.
	 */
	public ArrayList<RecordingBean> recordings;

	public TextView noRecordingsText;

	public ImageView clearAllIcon;
	public Toolbar toolbar;

	// Share delete options
	public RelativeLayout optionsBackButton, shareButton, deleteButton;
	/**
	 * Current selection; hideOptions clears only selectedId, so selectedLayout still points at the
	 * last row afterwards.
	 */
	public String selectedId;
	public RelativeLayout selectedLayout;
	public LinearLayout optionsLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which Android enforces by
		// throwing otherwise.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recordings);
		
		// Initialize views
		noRecordingsText = (TextView)findViewById(R.id.norecordings_found_tv);
		clearAllIcon = (ImageView)findViewById(R.id.delete_all_recordings);
		recyclerView = (RecyclerView)findViewById(R.id.recordings_listview);
		toolbar = findViewById(R.id.record_history_toolbar);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		
		// Open recordings db
		recordingsDB = new RecordingsDB(getApplicationContext()).open();
		
		noRecordingsText.setVisibility(View.GONE);
		
		// Register broadcast receiver for fetching updated record histories
		IntentFilter filter = new IntentFilter();
		filter.addAction("recordHistoryUpdate");
		
		optionsLayout = findViewById(R.id.call_records_options_layout);
		optionsBackButton = findViewById(R.id.call_records_options_back);
		shareButton = findViewById(R.id.call_record_share);
		deleteButton = findViewById(R.id.call_record_delete);

		// Registered before the first load so updates sent from here on refresh the list.
		registerReceiver(updateReceiver, filter);
		
		// Fetch all recording histories
		loadRecordings();
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		clearAllIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Delete-all passes no id and no row, so cancelling has no row to deselect.
				showDeleteDialog(true, null, null);
			}
		});
		
		optionsBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideOptions();
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts on whatever row the callback last selected.
				showDeleteDialog(false, selectedId, selectedLayout);
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareSelectedRecording();
			}
		});
		
	}
	
	/**
	 * A previously selected row is deselected first, so only one row appears selected while the
	 * options bar is shown.
	 */
	@Override
	public void deleteOrShareSingleRecordHistory(String id, RelativeLayout layout){
		if(selectedLayout != null) // release prev button ui
			hideOptions();
		selectedId = id;
		selectedLayout = layout;
		layout.setSelected(true);
		optionsLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * After clearing every row, deletes every entry listed in the recordings directory, whether or
	 * not the database knew it; any exception is printed and swallowed.
	 */
	public final void deleteAllRecordings(){
		// Delete all record history
		
		try{
			recordingsDB.deleteAllRows();
			
			File recordingsDir = new File(Constants.CALL_RECORDING_FILE_PATH);
			if(recordingsDir.isDirectory()){
				File[] files = recordingsDir.listFiles();
				for (File file : files) {
					file.delete();
				}
			}
		}catch(Exception e){e.printStackTrace();}
		
	}
	
	public final void deleteRecording(String recordingId){
		// Delete particular recording
		
		try{
			// The path is read before the row is deleted because the row is where the path comes
			// from.
			String recordingPath = recordingsDB.getRecordingPathByID(recordingId);
			recordingsDB.deleteRow(recordingId);
			
			File recordingFile = new File(recordingPath);
			if(recordingFile.exists())
				recordingFile.delete();
			
		}catch(Exception e){e.printStackTrace();}
		
	}
	
	/**
	 * Dereferences selectedLayout, so the guarded callers check it for null before calling.
	 */
	public void hideOptions(){
		optionsLayout.setVisibility(View.GONE);
		selectedLayout.setSelected(false);
		selectedId = null;
	}
	
	
	/**
	 * When isAll is true, id is ignored. OK hides the options of the selected row, cancel deselects the layout.
	 */
	public final void showDeleteDialog(final boolean isAll, final String id, final RelativeLayout layout){
		// Open alert to confirm delete 
		
		try{
			// Show alert dialog
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_alert);
			// A transparent window background lets the dialog layout's own shape show; the
			// animation style is set through the window attributes.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
			
			TextView msg = (TextView)dialog.findViewById(R.id.tv_alert_message);
			TextView ok = (TextView)dialog.findViewById(R.id.btn_alert_ok);
			TextView cancel = (TextView)dialog.findViewById(R.id.btn_alert_cancel);
			
			if(isAll)
				msg.setText(getString(R.string.delete_all_recordings));
			else
				msg.setText(getString(R.string.delete_selected_recording));
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// The options bar is closed before deleting, and the list is reloaded even
					// when a null or empty id skips the single delete.
					if(selectedLayout != null)
						hideOptions();
					if(isAll)
						deleteAllRecordings();
					else{
						if(id != null && id.length() > 0)
							deleteRecording(id);
					}
					loadRecordings();
				}
			});
			
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// Cancel leaves the options bar visible and selectedId set; it only clears the
					// row's highlight.
					if(layout != null)
						layout.setSelected(false);
				}
			});
			
			dialog.show();
			
		}catch(Exception e){e.printStackTrace();}
	}
	
	public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter admits only this action.
			if("recordHistoryUpdate".equals(intent.getAction()))
				loadRecordings();
		}
	};

	public final void loadRecordings(){
		// Fetch all recording history details
		
		recordingsDB.deleteNoFileRecords();
		// Rows are read only after deleteNoFileRecords has run, so the list reflects the pruned
		// table.
		recordings = recordingsDB.getAllRecordings();
		ArrayList<String> recordingDates = new ArrayList<String>();
		for (RecordingBean record : recordings) {
			try{
				// The time is stored as a numeric string; if parsing fails, that record gets no
				// date label but stays in the list.
				recordingDates.add(MethodHelper.getDate(Long.parseLong(record.getTime()), "EEEE, dd MMMM yyyy"));
			}catch(Exception e){e.printStackTrace();}	
		}
		// INVISIBLE rather than GONE keeps the delete-all icon and label's space in the layout
		// when the list is empty.
		if(recordings.size() > 0){
			noRecordingsText.setVisibility(View.GONE);
			clearAllIcon.setVisibility(View.VISIBLE);
			findViewById(R.id.delete_all_recordings_label).setVisibility(View.VISIBLE);
		}else{
			noRecordingsText.setVisibility(View.VISIBLE);
			clearAllIcon.setVisibility(View.INVISIBLE);
			findViewById(R.id.delete_all_recordings_label).setVisibility(View.INVISIBLE);
		}
		
		// A new adapter is built on every load rather than updating the old one in place.
		adapter = new RecordHistoryAdapter(this, recordings, recordingDates);
		recyclerView.setAdapter(adapter);
	}
	
	public final void shareSelectedRecording(){
		// Fetch the selected recording & open share options
		
		String recordingPath= "";
		if(recordings != null){
			RecordingBean bean = null;
			// Every bean is compared with selectedId, and the last match wins.
			for (RecordingBean br : recordings) {
				if(br.getId().equals(selectedId))
					bean = br;
			}
			recordingPath = bean.getPath();
			
			// The authority is the package name plus ".provider"; the content URI it returns is
			// what the receiving app reads instead of a file path.
			Uri uri = FileProvider.getUriForFile(
					this,
					getPackageName() + ".provider",
                    new File(recordingPath));
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("audio/wav");
			intent.putExtra(Intent.EXTRA_STREAM,uri);
			
			// Lets whichever app the user picks read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, "Share Sound File"));
      
			hideOptions();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if( adapter!=null )
			adapter.releaseMediaPlayer();
		// Pairs with the registration in onCreate.
		if (updateReceiver != null) unregisterReceiver(updateReceiver);
		// Closes the handle opened in onCreate.
		recordingsDB.db.close();
	}
	
	@Override
	public void onPause() {
		// Playback is paused before the superclass call whenever the activity leaves the
		// foreground.
		if( adapter!=null )
			adapter.pauseMediaPlayer();
		super.onPause();
	}
}
