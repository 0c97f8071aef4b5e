/*
 * Binds a list of call log entries to RecyclerView rows, each showing a name or number with an
 * entry count, a date, a call type icon, and a contact photo loaded off the main thread. Tapping a
 * row places an audio or video call, tapping the inner call layout opens CallLogsDetailsActivity,
 * and a long press opens a delete confirmation. Confirming the delete removes the number from the
 * database and from the list, then broadcasts an update. The dialog field allows only one
 * confirmation at a time. mLastClickTime is shared by makeCall and the details tap, so either one
 * suppresses the other within one second.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipMethodHelper;
import com.telvalin.mosipc5auto.ui.CallLogsDetailsActivity;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PermissionUtils;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;

import static com.telvalin.mosipc5auto.sip.SipConstants.IS_SDK_VIDEO_ENABLED;
import static com.telvalin.mosipc5auto.utils.Constants.MEDIA_TYPE_AUDIO;

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final String TAG = "CallLogAdapter";

    public Context context;
    /**
     * Held by reference from the constructor or filterList, so the removals in the delete path
     * change the caller's list object itself.
     */
    public ArrayList<CallLogDetails> callLogs = new ArrayList<>();
    /**
     * Elapsed-realtime milliseconds of the last accepted tap; makeCall and the details tap both
     * read and update it for a one-second debounce.
     */
    public long mLastClickTime = 0;

    /**
     * Non-null while a delete confirmation exists; the long-press handler checks it so a second
     * press does not stack dialogs.
     */
    public Dialog dialog;
    public int selectedPosition = -1;
    public int[] selectedLocation = new int[2];


    /**
     * Stores the given list itself rather than a copy, so later changes made by the caller show
     * after a notify.
     */
    public CallLogAdapter(Context context, ArrayList<CallLogDetails> callLogs) {
        this.context = context;
        this.callLogs = callLogs;
    }

    /**
     * Dismissing runs the dismiss listener set in showDeleteDialog, which clears the row's
     * selected state and nulls the field.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Swaps in the new list and redraws every row; no item-level diff is computed, so row
     * animations are not produced.
     */
    public void filterList(ArrayList<CallLogDetails> list) {
        this.callLogs = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    /**
     * Builds and shows the delete confirmation only when no dialog exists. However the dialog
     * closes, the field is reset to null, so a later long press can open a fresh dialog.
     */
    public final void showDeleteDialog(final String contactNumber, final ConstraintLayout layout) {
        try {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The layout must be set before the findViewById calls below, or they would find
                // no views.
                dialog.setContentView(R.layout.dialog_alert);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
                TextView tv_alert_message = (TextView) dialog.findViewById(R.id.tv_alert_message);
                TextView btn_alert_ok = (TextView) dialog.findViewById(R.id.btn_alert_ok);
                TextView btn_alert_cancel = (TextView) dialog.findViewById(R.id.btn_alert_cancel);


                // Runs however the dialog closes, including back press or an outside touch, so the
                // row highlight is always cleared.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        layout.setSelected(false);
                        // The listener parameter shadows the field, so the qualified name is
                        // needed to reach the adapter's field.
                        CallLogAdapter.this.dialog = null;
                    }
                });

                tv_alert_message.setText(context.getString(R.string.delete_selected_call_log));

                btn_alert_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first also fires the dismiss listener; both paths set the
                        // field to null.
                        dialog.dismiss();
                        dialog = null;
                        layout.setSelected(false);

                        try {
                            // A database failure jumps to the catch below, so the list and the
                            // broadcast stay untouched when the delete throws.
                            DBHandler.getInstance(context).deleteCallLog(contactNumber);


                            // Walks backward so a removal never shifts an element that has not
                            // been visited yet; for numbers [A, B, A] and target A, index 2 is
                            // removed, B is kept, then index 0 is removed, leaving [B].
                            for (int i = callLogs.size() - 1; i >= 0; i--) {
                                if (callLogs.get(i).getContactNumber().equals(contactNumber)) {
                                    callLogs.remove(i);
                                }
                            }
                            // A full refresh is used because several rows at scattered positions
                            // may be gone.
                            notifyDataSetChanged();

                            // The action name is the package name plus a constant, so receivers
                            // listening for it in this app can reload their call logs.
                            Intent intent = new Intent(context.getPackageName() + Constants.CALL_LOG_UPDATE_CALLBACK_ACTION);
                            context.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                btn_alert_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        layout.setSelected(false);
                    }
                });
                if (dialog != null) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores a call request arriving less than 1000 ms after the last accepted one; taps at 5000
     * ms and 5600 ms give a 600 ms gap, so the second is dropped. The number "911" goes through
     * SipMethodHelper.showAlert instead of a direct call. Other numbers return early on the error
     * code.
     */
    public void makeCall(String number, int mediaType) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        PreferenceProvider preferenceProvider = new PreferenceProvider(context);

        if (number.equalsIgnoreCase("911")) {
            SipMethodHelper.showAlert(context, preferenceProvider, number, mediaType);
        } else if (SipMethodHelper.makeCall(context, preferenceProvider, number, mediaType) == SipConstants.MAKE_CALL_ERROR_CODE)
            return;

        // Reached for "911" and for successful calls, so only a failed ordinary call leaves the
        // stored last dialled number unchanged.
        preferenceProvider.setStringValue("lastdialnumber", number);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_call_log, parent, false);
        return new CallLogViewHolder(view, parent.getContext());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only CallLogViewHolder.
        CallLogViewHolder viewHolder = (CallLogViewHolder) holder;

        CallLogDetails callLog = callLogs.get(position);

        viewHolder.contactNameText.setSelected(true);
        viewHolder.contactNumberText.setSelected(true);

        // The entry count is shown in blue after the name, for example "Ann (3)". Html.fromHtml
        // reads the font tag; the name and number are escaped, so they show as plain text.
        @SuppressLint("DefaultLocale") String tempCount = "<font color=#1153AF>" + " (" + callLog.getCount() + ")</font>";
        // With a name, the name and count fill the top line and the number the second. Without a
        // name, the number takes the top line and the second line shows the unknown string.
        if (callLog.getContactName() != null && callLog.getContactName().length() > 0) {
            if (callLog.getLogtype().contains("app")) {
                viewHolder.contactNumberText.setText(callLog.getContactNumber());
                viewHolder.contactNameText.setText(Html.fromHtml(TextUtils.htmlEncode(callLog.getContactName()) + tempCount));
            } else {
                viewHolder.contactNumberText.setText(callLog.getContactNumber());
                viewHolder.contactNameText.setText(Html.fromHtml(TextUtils.htmlEncode(callLog.getContactName()) + tempCount));
            }

            // While a search is active, the number line is replaced by a version with the search
            // text highlighted.
            if (Constants.CONTACTS_SEARCH_TEXT.length() > 0) {
                if (callLog.getLogtype().contains("app")) {
                    viewHolder.contactNumberText.setText(MethodHelper.highlightText(Constants.CONTACTS_SEARCH_TEXT, callLog.getContactNumber(), context));
                } else {
                    viewHolder.contactNumberText.setText(MethodHelper.highlightText(Constants.CONTACTS_SEARCH_TEXT, callLog.getContactNumber(), context));
                }
            }
        } else {
            if (Constants.CONTACTS_SEARCH_TEXT.length() > 0) {
                if (callLog.getLogtype().contains("app")) {
                    viewHolder.contactNameText.setText(MethodHelper.highlightText(Constants.CONTACTS_SEARCH_TEXT, callLog.getContactNumber(), context));
                } else {
                    viewHolder.contactNameText.setText(MethodHelper.highlightText(Constants.CONTACTS_SEARCH_TEXT, callLog.getContactNumber(), context));
                }
            }

            if (callLog.getLogtype().contains("app")) {
                viewHolder.contactNumberText.setText(R.string.unknown);
                viewHolder.contactNameText.setText(Html.fromHtml(TextUtils.htmlEncode(callLog.getContactNumber()) + tempCount));
            } else {
                viewHolder.contactNumberText.setText(R.string.unknown);
                viewHolder.contactNameText.setText(Html.fromHtml(TextUtils.htmlEncode(callLog.getContactNumber()) + tempCount));
            }
        }

        // Only an exact "app" type gets the absolute date form; every other type, including one
        // that merely contains "app", gets the relative form.
        if (callLog.getLogtype().equals("app")) {
            viewHolder.timestampText.setText(MethodHelper.getDateForCallLogs(callLog.getTimeStamp(), context));
        } else {
            viewHolder.timestampText.setText(MethodHelper.getRelativeDateForCallLogs(callLog.getTimeStamp(), context));
        }

        String contactID = null;

        // Without READ_CONTACTS the lookup is skipped, contactID stays null and the row falls back
        // to the position-based avatar.
        if (PermissionUtils.hasPermissions(context, Manifest.permission.READ_CONTACTS))
            contactID = ContactMethodHelper.contactIdByPhoneNumber(context, callLog.getContactNumber());

        if (contactID != null && contactID.length() > 0) {
            // The tag must be set before the task is built, because the task's constructor reads
            // the contact id from it.
            viewHolder.contactImage.setTag(contactID);
            new ContactImageTask(viewHolder.contactImage, position).execute();

        } else {
            // A photo task still running for this recycled view no longer matches the tag.
            viewHolder.contactImage.setTag("");
            // The avatar is picked from the row position, and zero padding undoes the padding a
            // loaded photo may have set on this recycled view.
            viewHolder.contactImage.setImageResource(Utils.getContactAvathar(position));
            viewHolder.contactImage.setPadding(0, 0, 0, 0);
        }

        // Only missed calls, type 3, get the missed colour; every other type resets to the normal
        // colour so recycled rows do not keep red text.
        if (callLog.getCallType() == 3) {
            viewHolder.callTypeText.setTextColor(context.getResources().getColor(R.color.missed_call_color));
        } else {
            viewHolder.callTypeText.setTextColor(context.getResources().getColor(R.color.normal_call_log_color));
        }

        // Type codes are 1 outgoing, 2 incoming, 3 missed, 4 rejected; with any other value
        // neither text nor icon is set here, so the row shows what its view last held.
        switch (callLog.getCallType()) {
            case 1:
                // outgoing call
                viewHolder.callTypeText.setText(R.string.call_type_outgoing);

                if (callLog.getMediaType() == MEDIA_TYPE_AUDIO) {
                    if (callLog.getLogtype() == "native") {
                        viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_outgoing_call);
                    } else {
                        viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_outgoing_call);

                    }
                } else {
                    // outgoing video call
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_outgoing_call_video);
                }
                break;
            case 2:
                // incoming call
                viewHolder.callTypeText.setText(R.string.call_type_incoming);

                if (callLog.getMediaType() == MEDIA_TYPE_AUDIO) {
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_incoming_call);
                } else {
                    // incoming video call
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_incoming_call_video);
                }
                break;
            case 3:
                // missed call
                viewHolder.callTypeText.setText(R.string.call_type_missed);
                if (callLog.getMediaType() == MEDIA_TYPE_AUDIO) {
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_missed_call);
                } else {
                    // missed video call
                    viewHolder.callTypeImage.setBackgroundResource(R.drawable.ic_missed_call_video);
                }
                break;
            case 4:
                // rejected call
                viewHolder.callTypeText.setText(R.string.call_type_rejected);
                // Resource id 0 clears the background, so a rejected call shows no icon.
                viewHolder.callTypeImage.setBackgroundResource(0);
                break;
        }

        // Recreated on every bind, so the captured callLog always matches the row's current item.
        // For video, the SDK path calls Utils.makeVideoCall directly and does not pass through
        // makeCall's debounce or 911 check.
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callLog.getMediaType() == MEDIA_TYPE_AUDIO) {
                    makeCall(callLog.getContactNumber(), MEDIA_TYPE_AUDIO);
                } else if (IS_SDK_VIDEO_ENABLED) {
                    Utils.makeVideoCall(callLog.getContactNumber(), context);
                } else {
                    makeCall(callLog.getContactNumber(), Constants.MEDIA_TYPE_VIDEO);
                }
            }
        });

        // Shares mLastClickTime with makeCall, so opening details within a second of a call tap is
        // ignored and vice versa.
        viewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                if (callLog.getLogtype().equals("app")) {
                    Intent intent = new Intent(context, CallLogsDetailsActivity.class);
                    intent.putExtra(Constants.INTENT_CONTACT_DETAILS_NAME, callLog.getContactName());
                    intent.putExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER, callLog.getContactNumber());
                    // The new-task flag lets startActivity succeed even when context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, CallLogsDetailsActivity.class);
                    intent.putExtra(Constants.INTENT_CONTACT_DETAILS_NAME, callLog.getContactName());
                    intent.putExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER, callLog.getContactNumber());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // While a dialog exists the press is still consumed but does nothing, so the row
                // is not highlighted twice.
                if (dialog == null) {
                    viewHolder.parentLayout.setSelected(true);
                    showDeleteDialog(callLog.getContactNumber(), viewHolder.parentLayout);
                }

                // Consumed, so the press does not also place a call through the row click.
                return true;
            }
        });
    }

    /**
     * Loads the slide_up animation from resources on each call and starts it on the given view.
     */
    public void setFadeAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        view.startAnimation(animation);
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets values.
     */
    public class CallLogViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout parentLayout;
        public ConstraintLayout callLayout;
        public ImageView contactImage;
        public ImageView callTypeImage;
        public TextView contactNameText;
        public TextView contactNumberText;
        public TextView callTypeText;
        public TextView timestampText;


        public CallLogViewHolder(@NonNull View itemView, Context context) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.call_log_parent_layout);
            callLayout = itemView.findViewById(R.id.call_log_call_layout);
            contactImage = itemView.findViewById(R.id.call_log_contact_img);
            callTypeImage = itemView.findViewById(R.id.call_log_call_type_img);
            contactNameText = itemView.findViewById(R.id.call_log_contact_name);
            contactNumberText = itemView.findViewById(R.id.call_log_contact_number);
            callTypeText = itemView.findViewById(R.id.call_log_call_type_tv);
            timestampText = itemView.findViewById(R.id.call_log_timestamp);
        }
    }

    /**
     * Reads a contact photo on a background thread and applies it on the main thread. The contact
     * id is captured from the image view's tag at construction and compared again in
     * onPostExecute, so a recycled view rebound to another row is left alone.
     */
    public class ContactImageTask extends AsyncTask<Object, Void, Bitmap> {
        public String contactId;
        public ImageView imageView;
        public int position;

        public ContactImageTask(ImageView imageView, int position) {
            this.imageView = imageView;
            this.contactId = imageView.getTag().toString();
            this.position = position;
        }

        @Override
        public Bitmap doInBackground(Object... params) {

            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = null;
            try {
                // A tag that does not parse as a long leaves uri null, which makes the task return
                // null and the row fall back to the avatar.
                Long privateId = Long.parseLong(contactId);
                uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, privateId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                InputStream inputStream = null;
                if (uri != null) {
                    // The stream is null when the contact has no photo, which also ends in a null
                    // result.
                    inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
                }
                if (inputStream != null) {
                    try {
                        return BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // check image container tag has proper contact id
            if (!imageView.getTag().toString().equals(contactId))
                return;

            // A loaded photo gets padding from the _5dp dimension; the fallback avatar uses zero
            // padding, matching the no-contact path in onBindViewHolder.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                int padding = (int) context.getResources().getDimension(R.dimen._5dp);
                imageView.setPadding(padding, padding, padding, padding);
            } else {
                imageView.setImageResource(Utils.getContactAvathar(position));
                imageView.setPadding(0, 0, 0, 0);
            }
        }
    }
}
