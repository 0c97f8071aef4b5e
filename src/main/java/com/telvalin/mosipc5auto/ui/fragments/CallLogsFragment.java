/*
 * Lists grouped call-log entries from DBHandler in a RecyclerView, showing a placeholder when
 * there are none, and lets the user wipe them after a confirmation dialog.
 * getCallLogsAndUpdateOnUI is the reload path that onCreateView, the delete confirmation and the
 * broadcast receiver all call. Each reload builds a fresh adapter and asks the host activity to
 * refresh its delete button. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so broadcast-driven reloads happen only while the view exists.
 */
package com.telvalin.mosipc5auto.ui.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.interfaces.MainScreenInterface;
import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.ui.adapters.CallLogAdapter;
import com.telvalin.mosipc5auto.utils.Constants;

import java.util.ArrayList;

public class CallLogsFragment extends Fragment {
    public Context context;
    public final String TAG = "CallLogsFragment";
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public CallLogAdapter adapter;
    public ArrayList<CallLogDetails> callLogsList = new ArrayList<>();
    public DBHandler dbHandler;
    public MainScreenInterface mainScreenInterface;
    public LinearLayout noCallsLayout;
    /**
     * Reloads the list on every broadcast matching the filter set up in onCreateView. Any
     * exception is printed and swallowed so a failed reload cannot crash the receiver.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                getCallLogsAndUpdateOnUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The cast makes MainScreenInterface a hard requirement: attaching to a host that does not
     * implement it throws ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        mainScreenInterface = (MainScreenInterface) context;
    }

    /**
     * On OK, the dialog is dismissed, all call logs are deleted, and the list is reloaded.
     * Deletion is skipped if dbHandler is still null because onCreateView has not run, but the
     * reload and button update still happen. Cancel only dismisses the dialog.
     */
    public final void showDeleteAllDialog() {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            // The transparent window background lets the dialog_alert layout's own background show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView alertText = dialog.findViewById(R.id.tv_alert_message);
            TextView ok = dialog.findViewById(R.id.btn_alert_ok);
            TextView cancel = dialog.findViewById(R.id.btn_alert_cancel);
            alertText.setText(context.getString(R.string.delete_all_call_logs));

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    if (dbHandler != null) {
                        dbHandler.deleteAllCallLogs();
                    }

                    // This reload already calls updateDeleteCallLogButton once, so the host is
                    // notified twice on this path.
                    getCallLogsAndUpdateOnUI();
                    mainScreenInterface.updateDeleteCallLogButton();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_logs, container, false);
        noCallsLayout = view.findViewById(R.id.no_calls_found_layout);
        recyclerView = view.findViewById(R.id.call_log_recycler_view);
        // dbHandler and both views must be set before getCallLogsAndUpdateOnUI below, which reads
        // all three.
        dbHandler = DBHandler.getInstance(context);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        getCallLogsAndUpdateOnUI();

        // The broadcast action is the package name followed by CALL_LOG_UPDATE_CALLBACK_ACTION, so
        // only this app's broadcasts match.
        context.registerReceiver(receiver, new IntentFilter(context.getPackageName() + Constants.CALL_LOG_UPDATE_CALLBACK_ACTION));

        // Writes a shared static flag: true when the last scroll step moved the content down (dy >
        // 0), false for an upward step or dy of 0.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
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

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * This relies on onCreateView having already set adapter, which getCallLogsAndUpdateOnUI
     * always does.
     */
    @Override
    public void onResume() {
        adapter.notifyDataSetChanged();

        super.onResume();
    }

    /**
     * Replaces the list with the grouped result from DBHandler and swaps in a new adapter instead
     * of updating the old one. An empty result shows the no-calls placeholder.
     */
    public void getCallLogsAndUpdateOnUI() {
        callLogsList.clear();
        callLogsList = dbHandler.getAllCallLogsByGroup(context);

        if (adapter != null) {
            // The outgoing adapter's dialog is dismissed before the adapter is replaced, so the
            // dialog is not left open for rows that are no longer shown.
            adapter.dismissDialog();
        }

        adapter = new CallLogAdapter(context, callLogsList);
        recyclerView.setAdapter(adapter);

        if (callLogsList.size() > 0) {
            noCallsLayout.setVisibility(View.GONE);
        } else {
            noCallsLayout.setVisibility(View.VISIBLE);
        }

        mainScreenInterface.updateDeleteCallLogButton();
    }

    /**
     * Does nothing when the list is empty. Otherwise it only opens the confirmation dialog, and
     * deletion waits for OK.
     */
    public void removeAllCallLogs() {
        if (callLogsList.size() > 0) {
            showDeleteAllDialog();
        }
    }

}
