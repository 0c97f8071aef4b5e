/*
 * Static helpers for the video call feature, with one instance method for group photos. Outgoing
 * calls go through makeVideoCall, which checks a fixed series of conditions before opening
 * VideoCallActivity. Incoming calls go through startCall, which on a worker thread either rejects
 * the call as busy and logs it as missed, or opens the call screen when the call began less than
 * 50 seconds ago. It shows a notification instead on Android 10 and later when no activity is
 * running. The click time and the cached font are shared static state.
 */
package com.telvalin.mosipc5auto.video.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ca.app.App;
import com.ca.wrapper.CSCall;
import com.ca.wrapper.CSClient;
import com.ca.wrapper.CSDataProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.telvalin.mosipc5auto.MosipC5AutoApp;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.utils.ChatConstants;
import com.telvalin.mosipc5auto.model.VideoCallInfoModel;
import com.telvalin.mosipc5auto.notwork.IRepository;
import com.telvalin.mosipc5auto.notwork.RetrofitClient;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipManager;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.NotificationHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.ui.VideoCallActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utils {

    //Define Tag of this class
    public static String utilsTag = "utils";
    public static String emptyString = "";


    public static String getTag() {
        return utilsTag;
    }

    /**
     * Elapsed-realtime stamp of the last makeVideoCall that passed the one-second guard. It is
     * shared by all callers and starts at 0.
     */
    public static long lastClickTime;

    public static String fontsDir = "fonts/";
    /**
     * All four font paths name the same asset file.
     */
    public static String awesomeFontPath = fontsDir + "fontawesome-webfont.ttf";
    public static String iconFontPath = fontsDir + "fontawesome-webfont.ttf";
    public static String iconFontPathB = fontsDir + "fontawesome-webfont.ttf";
    public static String iconFontPathC = fontsDir + "fontawesome-webfont.ttf";
    public static Typeface webTypeFace;

    /**
     * Built from the asset on the first call and reused after that, so the context only matters
     * the first time.
     */
    public static Typeface getTypeface(Context context) {
        if (webTypeFace == null) {
            webTypeFace = Typeface.createFromAsset(context.getAssets(), awesomeFontPath);
        }
        return webTypeFace;
    }

    /**
     * Builds the contact URI from the id and opens its photo stream, asking for the
     * high-resolution photo. Returns null when the contact has no photo or when any step throws.
     */
    public static Bitmap loadContactPhoto(long contactId) {
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            try (InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(MosipC5AutoApp.appContext.getContentResolver(), uri, true)) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * The id is ignored; every contact gets the same drawable.
     */
    public static int getContactAvathar(int contactId) {
        return R.drawable.ic_contact_avatar;
    }


    public static int getGroupAvathar(int contactId) {
        return R.drawable.ic_group_contact_avatar;
    }


    public static void makeVideoCall(final String mobilenumber, final Context ctx) {
        // Drops calls made within 1000 ms of the last accepted one. For example, last 5000 and now
        // 5600 gives 600 < 1000, so the call is ignored. The stamp is updated before the checks
        // below, so a call later refused with a toast still starts a new one-second window.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
        }
        try {
            PreferenceProvider preferenceProvider = new PreferenceProvider(ctx);
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // The checks run in this order: a phone call in progress, the user's own number, no
            // network, SIP not registered. Each failure shows a toast and returns without starting
            // a call.
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                Toast.makeText(ctx, ctx.getString(R.string.call_not_allowed_while_in_gsm), Toast.LENGTH_SHORT).show();
                return;
            }
            if (MethodHelper.checkAppNumber(preferenceProvider.getStringValue("sip_username"), mobilenumber)) {
                Toast.makeText(ctx, ctx.getString(R.string.call_not_allowed_same_number_error), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!MethodHelper.isNetworkAvailable(ctx)) {
                Toast.makeText(ctx, ctx.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                return;
            }

            if (SipConstants.PJSIP_REGISTRATION_STATUS != SipConstants.PJSIP_REGISTRATION_SUCCESS) {
                Toast.makeText(ctx, ctx.getString(R.string.please_register), Toast.LENGTH_SHORT).show();
                return;
            }

            new CSClient();
            if (CSClient.getLoginstatus()) {
                Intent videocallintent = new Intent(ctx, VideoCallActivity.class);
                // With activities on the stack the screen opens in a new task. With none, that
                // task is also cleared.
                if (App.getActivityStackCount() > 0) {
                    videocallintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    videocallintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                videocallintent.putExtra("dstnumber", mobilenumber);
                videocallintent.putExtra("isinitiatior", true);
                ctx.startActivity(videocallintent);
            } else {
                // When not logged in, this starts SDK registration and asks the user to retry; no
                // call is placed.
                MosipC5AutoApp.sdkRegistration();
                Toast.makeText(ctx, "temporarily unable to connect the calls. Please try in sometime", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Decodes the image at the given path and writes it back to the same file as JPEG at quality
     * 100. It then asks the media scanner to index the file. A null or empty path does nothing.
     */
    public static void saveImageToGallery(Context ctx, String absolutePathOfImage) {
        try {
            String path = absolutePathOfImage;
            if (path != null && !path.isEmpty()) {
                if (ctx.getExternalFilesDir(ChatConstants.imagedirectorysent).exists()) {
                    ctx.getExternalFilesDir(ChatConstants.imagedirectorysent).mkdirs();
                }
                try {
                    Bitmap bitmap = null;
                    bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(),
                            Uri.fromFile(new File(absolutePathOfImage)));
                    File resFile = new File(path);
                    // An image that cannot be read gives no bitmap; the file is then left as it is,
                    // not emptied by opening it for writing. The stream is closed on any failure.
                    if (bitmap != null) {
                        try (FileOutputStream out = new FileOutputStream(resFile)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The scan is requested even when decoding or writing failed, and its completion
                // callback does nothing.
                MediaScannerConnection.scanFile(ctx,
                        new String[]{new File(path).toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Typeface webTypeFace_Light, webTypeFace_Regular, webTypeFace_Bold, webTypeFace_Medium;

    /**
     * Looks up the group's profile picture id and resolves its thumbnail file. If the file exists,
     * Glide loads it circle-cropped with a default group image on error; otherwise the default
     * group avatar is set. Any exception is printed and swallowed.
     */
    public void getGroupProfilePhoto(String groupId, final WeakReference<ImageView> weakReferenceOfIcon,
                                     Context ctx, int position) {
        try {
            String picid = "";
            Cursor mCursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
            // Only the first matching row is read. With no match the id stays empty.
            if (mCursor.getCount() > 0) {
                mCursor.moveToNext();
                picid = mCursor.getString(mCursor
                        .getColumnIndexOrThrow("group_profile_pic"));
            }
            mCursor.close();
            String filepath = CSDataProvider
                    .getImageThumbnailFilePath(picid);
            String largeFilepath = CSDataProvider
                    .getImageFilePath(picid);

            if (filepath != null && new File(filepath).exists()) {
                // The cache signature is the file length plus its last-modified time, added as
                // numbers. For example, 2048 bytes and 5000 ms give the key "7048", so a rewritten
                // file usually gets a new key and is not served from cache.
                Glide.with(ctx)
                        .load(Uri.fromFile(new File(filepath)))
                        .apply(new RequestOptions().error(R.drawable.defaultgroup))
                        .apply(RequestOptions.circleCropTransform())
                        .apply(new RequestOptions().signature(new ObjectKey(
                                String.valueOf(new File(filepath).length() + new File(filepath)
                                        .lastModified()))))
                        .into(weakReferenceOfIcon.get());

            } else {
                // The position is passed as the id but the result is the same drawable for any
                // value.
                weakReferenceOfIcon.get().setImageResource(
                        Utils.getGroupAvathar(position));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this device's Firebase token with the push server for the stored SIP account. It
     * does nothing when no register URL is stored. The request is queued asynchronously and both
     * callbacks are empty, so success or failure is never reported.
     */
    public static void sendDeviceIdAndExtensionToServer(final Context ctx, String sipUserName, String sipPass) {
        PreferenceProvider preferenceProvider = new PreferenceProvider(ctx);
        String selfNumber = preferenceProvider.getStringValue("sip_username");
        String regUrl = preferenceProvider.getStringValue("register_url");
        if (regUrl != null && !regUrl.equals("")) {
            String domainName = preferenceProvider.getStringValue("sip_domain");
            if (domainName.contains(":"))
                domainName = domainName.split(":")[0];
            String userName = selfNumber + "@" + domainName;
            // The push endpoint is reached by swapping "addextension" in the registration URL for
            // "pushtoken".
            regUrl = regUrl.replace("addextension", "pushtoken");
            // A URL on this one host and port is sent to another host on the same port.
            if (regUrl.contains("203.0.113.10:4443"))
                regUrl = regUrl.replace("203.0.113.10:4443", "push.example:4443");

            RetrofitClient.getRestClient().create(IRepository.class)
                    .sendPushToken(regUrl, userName, sipPass, FirebaseInstanceId.getInstance().getToken(), "1", "1")
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                        }
                    });
        }
    }


    /**
     * Handles an incoming video call on a new thread so the caller returns at once. issecondcall
     * is passed through to the call screen unchanged.
     */
    public static void startCall(final Context context, Intent intent, final boolean issecondcall) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    try {
                        String sDstMobNu = intent.getStringExtra("sDstMobNu");
                        String callid = intent.getStringExtra("callid");
                        int callActive = intent.getIntExtra("callactive", 0);
                        String callType = intent.getStringExtra("callType");
                        String srcnumber = intent.getStringExtra("srcnumber");
                        CSClient csClient = new CSClient();

                        // Without a start-time extra, the current client time is used, which makes
                        // the age check below 0 and so always opens the screen.
                        long callstarttime = intent.getLongExtra("callstarttime", csClient.getTime());
                        final PreferenceProvider preferenceProvider = new PreferenceProvider(context);
                        // Reject the incoming video call when another call is active or do-not-disturb is on
                        if (SipManager.getCallListInfo().size() > 0 || preferenceProvider.getBooleanValue("dnd_enable")) {
                            // The call is ended with status 200 and reason "UserBusy". It is then
                            // logged as a missed video call at the current time rather than the
                            // intent's start time, and announced with the general missed-call
                            // notification.
                            CSCall csCall = new CSCall();
                            csCall.endVideoCall(srcnumber, callid, 200, "UserBusy");
                            if (srcnumber.contains("@")) {
                                srcnumber = srcnumber.split("@")[0];
                            }
                            MethodHelper.insertCallLogs(context, "00:00", System.currentTimeMillis(), srcnumber, 3,
                                    Constants.MEDIA_TYPE_VIDEO);
                            NotificationHelper.getInstance(context).showNotificationForMissedCall(srcnumber);
                            return;
                        }

                        String calldirection = "";
                        Cursor mCursor = CSDataProvider.getCallLogCursorByFilter("calllog_callid",
                                callid);
                        if (mCursor.getCount() > 0) {
                            mCursor.moveToNext();
                            calldirection = mCursor.getString(mCursor
                                    .getColumnIndexOrThrow("calllog_dir"));
                        }
                        mCursor.close();
                        // Age of the call in whole seconds. For example, a start of 10000 ms and
                        // now 70000 ms gives 60, so nothing is opened and the call is left alone;
                        // 30 would open the screen.
                        long timediff = (csClient.getTime() - callstarttime) / 1000;
                        if (timediff < 50) {
                            // Cleared before the screen opens so the new incoming call is not
                            // treated as already closed.
                            VideoCallActivity.isClosedVideoIncomingCall = false;
                            Intent nvideocallintent = new Intent(context.getApplicationContext(), VideoCallActivity.class);
                            if (App.getActivityStackCount() > 0) {
                                nvideocallintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                nvideocallintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            // Every extra the call screen needs is copied from the broadcast, with
                            // isinitiatior false marking this side as the receiver.
                            nvideocallintent.putExtra("secondcall", issecondcall);
                            nvideocallintent.putExtra("isinitiatior", false);
                            nvideocallintent.putExtra("sDstMobNu", sDstMobNu);
                            nvideocallintent.putExtra("callactive", callActive);
                            nvideocallintent.putExtra("callType", callType);
                            nvideocallintent.putExtra("srcnumber", srcnumber);
                            nvideocallintent.putExtra("callid", callid);
                            nvideocallintent.putExtra("callstarttime", callstarttime);
                            // Android 10 and later limit starting activities from the background.
                            // With no activity running, the intent is therefore handed to a
                            // notification built from the same call details instead of being
                            // started directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && App.getActivityStackCount() == 0) {
                                NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
                                VideoCallInfoModel videoCallInfoModel = MethodHelper.getVideoCallObject(intent);
                                notificationHelper.getVideoCallSensitiveNotification(nvideocallintent, videoCallInfoModel);
                            } else {
                                context.startActivity(nvideocallintent);
                            }
                        }


                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {
        }
    }

}
