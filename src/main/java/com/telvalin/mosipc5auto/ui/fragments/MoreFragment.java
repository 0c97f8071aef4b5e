/*
 * Builds and drives the drawer's secondary menu: a registration status icon, two preference-backed
 * toggles, and rows that open dialogs, start activities or place calls. onAttach must run before
 * onCreateView, because it supplies the context used to register the status receiver and the
 * MainScreenInterface used to close the drawer. onCreateView inflates the layout, seeds the
 * widgets from PreferenceProvider and the static SIP status, and routes every row's click to the
 * single onClick switch. The broadcast receiver updates the icon whenever a registration callback
 * arrives. onResume re-reads the DND preference so the toggle matches changes made while the
 * screen was hidden.
 */
package com.telvalin.mosipc5auto.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.ca.wrapper.CSClient;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.asynctasks.LoginAsyncTask;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.interfaces.MainScreenInterface;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipMethodHelper;
import com.telvalin.mosipc5auto.ui.AboutActivity;
import com.telvalin.mosipc5auto.ui.LoginActivity;
import com.telvalin.mosipc5auto.ui.RecordHistoryActivity;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.SipHelper;

/**
 * Drawer "more" screen: the SIP registration icon, the local toggles for auto record and DND, and
 * entry points for the recordings, service calls, logout, re-login, about/FAQ and share.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    public LinearLayout voiceMailLayout, callForwardLayout, wakeUpCallLayout, logoutLayout;
    public LinearLayout faqLayout, shareLayout, aboutLayout, reRegisterLayout, dndLayout;
    public LinearLayout refreshLayout;
    public LinearLayout recordHistoryLayout;
    /**
     * Both views are static, so each new fragment instance overwrites them and they point at the
     * most recently created view.
     */
    public static TextView mAppUserNameTv, dndTv;
    public ToggleButton autoRecordToggle;
    public ToggleButton dndToggle;

    public PreferenceProvider preferenceProvider;
    /**
     * Null means no logout dialog is showing; showLogoutDialog only builds a new one while this is
     * null, so both buttons reset it to null.
     */
    public Dialog logoutDialog = null;
    public ImageView sipStatusImageView;
    public ConstraintLayout mainLayout;
    public MainScreenInterface mainScreenInterface;

    public Context context;
    public final String TAG = "MoreFragment";
    /**
     * Kept non-null while the number dialog is open, which makes repeated taps on the same or
     * another service row do nothing until it is dismissed.
     */
    public AlertDialog addCallDialog = null;

    /**
     * Ignores the intent's extras and reads the global SipConstants status, so the icon shows
     * whatever status was stored when the broadcast is handled.
     */
    public BroadcastReceiver registrationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action makes equals throw; the catch below absorbs it and leaves the icon
            // unchanged.
            String action = intent.getAction();
            try {
                if (action.equals(Constants.REGISTRATION_STATUS_CALLBACK_ACTION)) {

                    if (SipConstants.PJSIP_REGISTRATION_STATUS == SipConstants.PJSIP_REGISTRATION_SUCCESS) {

                        sipStatusImageView.setBackgroundResource(R.drawable.ic_online);

                    } else {
                        sipStatusImageView.setBackgroundResource(R.drawable.ic_offline);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);

        // The attached context is kept and used later for receiver registration, toasts and
        // dialogs, so onCreateView depends on this having run first.
        context = mContext;
        // The host activity must implement MainScreenInterface, otherwise this cast throws
        // ClassCastException and the fragment cannot attach.
        mainScreenInterface = (MainScreenInterface) context;
    }

    /**
     * Shows a one-field number dialog with the given heading; the second argument only appears as
     * the hint, so the user always types the number. For example, ("Voice Mail", "*97") gives the
     * hint "Ex : *97".
     */
    public final void showAddCallDialog(String title, String deafultCall) {

        if (addCallDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            MoreFragment.this.getLayoutInflater();
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_call, null, false);
            dialogBuilder.setView(dialogView);
            // Not cancelable, so back or an outside tap cannot close it; only the two buttons
            // dismiss it and clear addCallDialog.
            dialogBuilder.setCancelable(false);

            addCallDialog = dialogBuilder.create();
            addCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addCallDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            addCallDialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            // These flags let the dialog appear over the lock screen and wake the display, with a
            // full-screen window.
            addCallDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            addCallDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            addCallDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            addCallDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


            Button okBtn = (Button) dialogView.findViewById(R.id.add_call_ok_button);
            Button cancelBtn = (Button) dialogView.findViewById(R.id.add_call_cancel_button);
            final EditText numberEdittext = (EditText) dialogView.findViewById(R.id.add_call_phone_number_edt);
            ImageView callPickImage = dialogView.findViewById(R.id.contact_pick_img);
            LinearLayout header_lyt = dialogView.findViewById(R.id.lyt_heading);
            TextView heading_txt_tv = dialogView.findViewById(R.id.tv_alert_heading);
            header_lyt.setVisibility(View.VISIBLE);
            heading_txt_tv.setText(title);


            // The contact picker is hidden, so only manual entry is offered here.
            callPickImage.setVisibility(View.GONE);
            numberEdittext.setHint("Ex : " + deafultCall);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (null != addCallDialog) {
                        addCallDialog.dismiss();
                    }

                    addCallDialog = null;
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Surrounding whitespace is trimmed, so a field of only spaces counts as empty
                    // and shows the toast instead of dialing.
                    String number = numberEdittext.getText().toString().trim();
                    if (number.length() > 0) {
                        try {
                            // Placed as an audio call through the shared SIP helper; a failure is
                            // printed, and the dialog still closes below.
                            SipMethodHelper.makeCall(getContext(), preferenceProvider, number, Constants.MEDIA_TYPE_AUDIO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (null != addCallDialog) {
                            addCallDialog.dismiss();
                        }

                        // Clearing the field after dismiss lets the next row tap build a fresh
                        // dialog with its own title and hint.
                        addCallDialog = null;
                    } else {
                        Toast.makeText(context, R.string.enter_number, Toast.LENGTH_SHORT).show();
                    }


                }
            });

            if (addCallDialog != null) {
                addCallDialog.show();
            }

        }
    }

    /**
     * Builds the confirmation dialog only when none exists, so a second tap while it is open does
     * nothing. Any exception during setup is printed and no dialog is shown.
     */
    public final void showLogoutDialog() {
        try {
            if (logoutDialog == null) {

                logoutDialog = new Dialog(context);
                logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                logoutDialog.setContentView(R.layout.dialog_alert);
                logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                logoutDialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;

                TextView alertMsg = logoutDialog.findViewById(R.id.tv_alert_message);
                TextView alertOkbtn = logoutDialog.findViewById(R.id.btn_alert_ok);
                TextView alertCancelbtn = logoutDialog.findViewById(R.id.btn_alert_cancel);

                logoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                alertMsg.setText(context.getString(R.string.logout_text));

                alertOkbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The dialog is dismissed and forgotten before the teardown, so it is gone
                        // even if a later step throws.
                        logoutDialog.dismiss();
                        logoutDialog = null;

                        try {
                            // Teardown order is SIP logout, client reset, local contact and
                            // call-log deletion, then preference wipe. An exception at any step
                            // skips the remaining steps and the navigation.
                            SipHelper.getInstance(getContext().getApplicationContext()).logout(getContext().getApplicationContext());
                            new CSClient().reset();
                            DBHandler dbHandler = DBHandler.getInstance(getContext());
                            dbHandler.deleteAllAppContacts();
                            dbHandler.deleteAllCallLogs();
                            // Clearing preferences also removes the stored username and password
                            // that the refresh row reads.
                            preferenceProvider.clear();
                            Intent loginActivityIntent = new Intent(context, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so back from the
                            // login screen cannot return into the logged-out UI.
                            loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginActivityIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                alertCancelbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                        logoutDialog = null;
                    }
                });


                if (logoutDialog != null) {
                    logoutDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LinearLayout call911Layout;

    @Override
    public void onClick(View v) {
        // Each row id maps to one action. Ids with no case, such as the main layout that is also
        // registered, fall through and do nothing.
        switch (v.getId()) {
            case R.id.lyt_voice_mail: {
                showAddCallDialog("Voice Mail", "*97");
            }
            break;
            case R.id.lyt_wake_up_call: {
                showAddCallDialog("Wake-up Call", "99");
            }
            break;
            case R.id.lyt_call_forward: {
                showAddCallDialog("Call Farwarding", "*74");
            }
            break;
            case R.id.lyt_logout: {
                // The drawer is closed first, so the logout confirmation is shown over the main
                // screen rather than the drawer.
                mainScreenInterface.closeDrawer();
                showLogoutDialog();
            }
            break;
            case R.id.about_layout: {
                Intent i = new Intent(getActivity(), AboutActivity.class);
                // AboutActivity receives the same class for both rows; the "calledFrom" extra of
                // "about" or "faq" selects what it shows.
                i.putExtra("calledFrom", "about");
                startActivity(i);
                mainScreenInterface.closeDrawer();
            }
            break;
            case R.id.faq_layout: {
                Intent i = new Intent(getActivity(), AboutActivity.class);
                i.putExtra("calledFrom", "faq");
                startActivity(i);
            }
            break;
            case R.id.share_layout: {
                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app
                // and the call still works when several apps can handle it.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MosipC5Auto");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hi, I am using MosipC5Auto which is an enterprise level UC/IP-PBX softphone that offers amazing enterprise mobility for Unified Communications. \n" +
                        "Download the app from \n" +
                        "https://play.google.com/store/apps/details?id=com.telvalin.mosipc5auto");
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.share_with)));
                mainScreenInterface.closeDrawer();
            }
            break;
            case R.id.re_register_layout: {
                // Opens the login screen on top of the current task without clearing it, unlike
                // logout, and leaves stored data untouched.
                Intent i = new Intent(context, LoginActivity.class);
                startActivity(i);

                mainScreenInterface.closeDrawer();
            }
            break;
            case R.id.refresh_layout: {
                // Without a network only a toast is shown and the drawer stays open.
                if (MethodHelper.isNetworkAvailable(context)) {
                    String username = preferenceProvider.getStringValue("username");
                    String password = preferenceProvider.getStringValue("password");

                    // The stored username and password are each passed twice, with false as the
                    // last flag; the task then runs asynchronously.
                    LoginAsyncTask reLoginTask = new LoginAsyncTask(context, username, password, username, password, false);
                    reLoginTask.execute();
                    mainScreenInterface.closeDrawer();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.auto_record_toogle_btn: {
                // The preference is written from the toggle's state after the click, so it always
                // matches what the user sees.
                if (autoRecordToggle.isChecked()) {
                    preferenceProvider.setBooleanValue("auto_record_enable", true);
                } else {
                    preferenceProvider.setBooleanValue("auto_record_enable", false);
                }
            }
            break;
            case R.id.record_history_layout: {
                startActivity(new Intent(getActivity(), RecordHistoryActivity.class));
                mainScreenInterface.closeDrawer();
            }
            break;
            case R.id.dnd_layout: {
                // Clicking the whole row simulates a tap on the toggle, which flips it and
                // re-enters onClick through the dnd_toogle_btn case that saves the new value.
                dndToggle.performClick();

            }
            break;
            case R.id.dnd_toogle_btn: {
                if (dndToggle.isChecked()) {
                    preferenceProvider.setBooleanValue("dnd_enable", true);
                } else {
                    preferenceProvider.setBooleanValue("dnd_enable", false);
                }
            }
            break;
            case R.id.lyt_call_911_call: {
                // Unlike the service rows, this passes a fixed number to SipMethodHelper.showAlert
                // instead of opening the number dialog.
                SipMethodHelper.showAlert(getContext(), preferenceProvider, "911", Constants.MEDIA_TYPE_AUDIO);
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more, container, false);

        // The provider is created here, so any path that reads preferences assumes onCreateView
        // has already run.
        preferenceProvider = new PreferenceProvider(getActivity());

        voiceMailLayout = (LinearLayout) view.findViewById(R.id.lyt_voice_mail);
        callForwardLayout = (LinearLayout) view.findViewById(R.id.lyt_call_forward);
        wakeUpCallLayout = (LinearLayout) view.findViewById(R.id.lyt_wake_up_call);
        logoutLayout = (LinearLayout) view.findViewById(R.id.lyt_logout);

        faqLayout = (LinearLayout) view.findViewById(R.id.faq_layout);
        shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
        aboutLayout = (LinearLayout) view.findViewById(R.id.about_layout);
        reRegisterLayout = (LinearLayout) view.findViewById(R.id.re_register_layout);


        refreshLayout = (LinearLayout) view.findViewById(R.id.refresh_layout);

        mAppUserNameTv = (TextView) view.findViewById(R.id.application_username_tv);

        autoRecordToggle = (ToggleButton) view.findViewById(R.id.auto_record_toogle_btn);
        recordHistoryLayout = (LinearLayout) view.findViewById(R.id.record_history_layout);

        dndLayout = (LinearLayout) view.findViewById(R.id.dnd_layout);
        dndTv = (TextView) view.findViewById(R.id.dndTv);
        dndToggle = (ToggleButton) view.findViewById(R.id.dnd_toogle_btn);

        sipStatusImageView = (ImageView) view.findViewById(R.id.sip_status_image_view);

        mainLayout = (ConstraintLayout) view.findViewById(R.id.more_screen_main_layout);
        call911Layout = (LinearLayout) view.findViewById(R.id.lyt_call_911_call);

        // Displays the stored SIP username, not the login username used by the refresh row.
        mAppUserNameTv.setText(preferenceProvider.getStringValue("sip_username"));

        // Only turns auto record on; when the preference is false the toggle keeps its layout
        // default.
        if (preferenceProvider.getBooleanValue("auto_record_enable")) {
            autoRecordToggle.setChecked(true);
        }
        if (preferenceProvider.getBooleanValue("dnd_enable")) {
            dndToggle.setChecked(true);
        } else {
            dndToggle.setChecked(false);
        }

        // Sets the icon from the current global status so it is correct before any broadcast
        // arrives.
        if (SipConstants.PJSIP_REGISTRATION_STATUS == SipConstants.PJSIP_REGISTRATION_SUCCESS) {
            sipStatusImageView.setBackgroundResource(R.drawable.ic_online);
        } else {
            sipStatusImageView.setBackgroundResource(R.drawable.ic_offline);
        }

        // Registered on the attached context each time the view is created and unregistered only
        // in onDestroy.
        context.registerReceiver(registrationReceiver, new IntentFilter(Constants.REGISTRATION_STATUS_CALLBACK_ACTION));

        // Every listener is this fragment, so all clicks go through the one onClick switch keyed
        // on view id.
        autoRecordToggle.setOnClickListener(this);
        recordHistoryLayout.setOnClickListener(this);
        voiceMailLayout.setOnClickListener(this);
        wakeUpCallLayout.setOnClickListener(this);
        callForwardLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

        faqLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        dndLayout.setOnClickListener(this);
        reRegisterLayout.setOnClickListener(this);
        dndToggle.setOnClickListener(this);
        mainLayout.setOnClickListener(this);

        refreshLayout.setOnClickListener(this);
        call911Layout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        // registrationReceiver is assigned at construction and never reassigned here, so this
        // branch always runs.
        if (registrationReceiver != null) {
            context.unregisterReceiver(registrationReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards a resume before onCreateView has created the provider; in that
        // case the toggle is simply unchecked.
        if (preferenceProvider != null && preferenceProvider.getBooleanValue("dnd_enable")) {
            dndToggle.setChecked(true);
        } else {
            dndToggle.setChecked(false);
        }
    }
}
