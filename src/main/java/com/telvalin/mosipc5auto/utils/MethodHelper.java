package com.telvalin.mosipc5auto.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.VideoCallInfoModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: number checks, date and time labels, call log inserts
 * and device state (network, camera, ringer, services).
 */
public class MethodHelper {

    /**
     * True when the number is the user's own number. Both sides are compared as digits only, so
     * "+1 (555) 010-2030" and "15550102030" match; a domain after "@" is ignored. A missing own
     * number matches nothing.
     */
    public static boolean checkAppNumber(String selfNumber, String number) {
        if (selfNumber == null || number == null) {
            return false;
        }
        String self = selfNumber.split("@")[0].replaceAll("[^0-9]", "");
        String other = number.split("@")[0].replaceAll("[^0-9]", "");
        return self.length() > 0 && self.equals(other);
    }

    /**
     * Formats seconds as mm:ss, with the hours in front from one hour on: 65 gives "01:05" and
     * 3725 gives "1:02:05".
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = seconds / 3600;
        if (h > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return formatter.format(new Date(milliSeconds));
    }

    /**
     * Label of an app call log row: the time for today's calls, "Yesterday" for yesterday's,
     * otherwise the date, for example "Jan 5".
     */
    public static CharSequence getDateForCallLogs(long time, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);

        if (isSameDay(now, then)) {
            return getTimeForCallLogs(time, context);
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(now, then)) {
            return context.getString(R.string.yesterday);
        }
        return getDateForRecords(time);
    }

    /**
     * Label of a device call log row, relative to now, for example "5 minutes ago" or
     * "Yesterday".
     */
    public static CharSequence getRelativeDateForCallLogs(long time, Context context) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * The date alone, for example "Jan 5"; a date of another year adds the year ("Jan 5, 2019").
     */
    public static String getDateForRecords(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return getDate(time, "MMM d");
        }
        return getDate(time, "MMM d, yyyy");
    }

    /**
     * The time of day in the device's 12 or 24 hour setting, for example "10:42" or "10:42 AM".
     */
    public static String getTimeForCallLogs(long time, Context context) {
        if (DateFormat.is24HourFormat(context)) {
            return getDate(time, "HH:mm");
        }
        return getDate(time, "h:mm a");
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reads the extras of an incoming video call event.
     */
    public static VideoCallInfoModel getVideoCallObject(Intent intent) {
        VideoCallInfoModel videoCallInfoModel = new VideoCallInfoModel();
        videoCallInfoModel.setsDstMobNu(intent.getStringExtra("sDstMobNu"));
        videoCallInfoModel.setSrcNumber(intent.getStringExtra("srcnumber"));
        videoCallInfoModel.setCallid(intent.getStringExtra("callid"));
        videoCallInfoModel.setCallType(intent.getStringExtra("callType"));
        videoCallInfoModel.setCallActive(intent.getIntExtra("callactive", 0));
        videoCallInfoModel.setCallStartTime(intent.getLongExtra("callstarttime", System.currentTimeMillis()));
        return videoCallInfoModel;
    }

    /**
     * Colours the first case-insensitive match of the query inside the text.
     */
    public static CharSequence highlightText(String query, String text, Context context) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (query == null || query.length() == 0) {
            return spannable;
        }
        int start = text.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.search_highlight_color)),
                    start, start + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Stores one call in the app's call logs and tells the call log screens to reload.
     */
    public static void insertCallLogs(Context context, String duration, long time, String number, int callType, int mediaType) {
        try {
            DBHandler.getInstance(context).insertCallLog(number, duration, time, callType, mediaType);
            Intent intent = new Intent(context.getPackageName() + Constants.CALL_LOG_UPDATE_CALLBACK_ACTION);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDeviceRingMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static boolean isFrontCameraAvailable() {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Since Android 8 only this app's own services are listed, which is all it asks about.
     */
    public static boolean isGivenServiceRunning(Context context, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Like isNetworkAvailable, and on Android 6+ the active network must also offer internet
     * access.
     */
    public static boolean isInternetAvailable(Context context) {
        if (!isNetworkAvailable(context)) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Downloads a 200x200 static map centred on the point with a blue marker. Returns null when
     * it cannot be loaded. Runs network I/O, so call it off the UI thread.
     */
    public static Bitmap getGoogleMapThumbnail(String lat, String lng) {
        String url = "https://maps.google.com/maps/api/staticmap?center=" + lat + "," + lng
                + "&zoom=16&size=200x200&sensor=false&markers=color:blue%7C" + lat + "," + lng;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
