/*
 * Resolves SDK user ids, local file paths and chat bitmaps, and resends messages through the
 * CSChat service passed in by the caller. User ids take their domain from the stored chat login or
 * SIP domain, so they follow whatever the last account login saved. setFileTrasferPathsHelper
 * fills the shared ChatConstants directory fields, which the other screens read afterwards.
 * getRealPathFromURI is the one path resolver: getImagePath, getPath and sendSharedFile all go
 * through it. forwardChatMessage reads the chat row at the cursor's current position, so the
 * caller must move the cursor there first.
 */
package com.telvalin.mosipc5auto.chat.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ca.dao.CSChatContact;
import com.ca.dao.CSLocation;
import com.ca.wrapper.CSChat;
import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.ui.adapters.RecordHistoryAdapter;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Helpers for the chat screens: SDK user ids, file paths and chat images.
 */
public class ChatMethodHelper {

    /**
     * The SDK knows a user as "number@domain". The domain is the one of the chat login
     * (imlusername); when that has none, the SIP domain without its port is used.
     */
    public static String appendImlDomain(Context context, String number) {
        // Preferences are read on every call, so the domain always reflects the settings stored by
        // the most recent login.
        PreferenceProvider preferenceProvider = new PreferenceProvider(context);
        String domain = "";
        String imlUsername = preferenceProvider.getStringValue("imlusername");
        if (imlUsername != null && imlUsername.contains("@")) {
            // Everything after the first "@" becomes the domain: "user@dom" gives "dom".
            domain = imlUsername.substring(imlUsername.indexOf("@") + 1);
        } else if (preferenceProvider.getStringValue("sip_domain") != null) {
            // The port is cut off at the first colon: "dom:5060" gives "dom". A value without a
            // colon is used whole.
            domain = preferenceProvider.getStringValue("sip_domain").split(":")[0];
        }
        // When neither preference is set, the domain stays "" and the result is "number@".
        return number + "@" + domain;
    }

    public static String appendDomainToUsername(Context context, String username) {
        // Gives exactly the same result as appendImlDomain.
        return appendImlDomain(context, username);
    }

    /**
     * Creates the directory when it is missing and returns the file of that name in it.
     */
    public static File checkFileExistence(String directory, String fileName) {
        File dir = new File(directory);
        if (!dir.exists()) {
            // Missing parent directories are created as well.
            dir.mkdirs();
        }
        // Only the path is built here; the file itself is not created.
        return new File(dir, fileName);
    }

    public static String getImagePath(Context context, Uri uri) {
        // Delegates to getRealPathFromURI, so a failure yields "".
        return getRealPathFromURI(context, uri);
    }

    public static String getPath(Context context, Uri uri) {
        // Delegates to getRealPathFromURI, so a failure yields "".
        return getRealPathFromURI(context, uri);
    }

    /**
     * The file path behind a file, media or document URI; "" when none can be found.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // "" remains the result on every failure path, including exceptions caught below.
        String path = "";
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                // A file URI already holds the path, so no content query is made.
                return uri.getPath();
            }
            Uri contentUri = uri;
            String selection = null;
            String[] selectionArgs = null;
            // DocumentsContract needs API 19. Older systems and non-document URIs skip this block
            // and query the URI itself with no selection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                // Document ids look like "image:42", "primary:Music/a.mp3" or a plain download id.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // "primary:Music/a.mp3" gives the external storage root + "/Music/a.mp3". An
                    // id without a colon makes split[1] throw, the catch handles it, and "" is
                    // returned.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // The last part of the id is parsed as a row id, so "1234" becomes row 1234 of
                    // public downloads. A non-numeric id throws NumberFormatException and the
                    // result is "".
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1]));
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Any prefix other than "image" or "video" is looked up in the audio table.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    // "image:42" selects the row with _ID 42 from the images table.
                    selection = MediaStore.MediaColumns._ID + "=?";
                    selectionArgs = new String[]{split[1]};
                }
            }
            // Only the DATA column, which holds the file path, is requested.
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null) {
                // Only the first matching row is used. A null DATA value leaves the result "".
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    path = cursor.getString(0);
                }
                // The cursor is closed only when no exception occurred before this point.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Scales the image to cover newWidth x newHeight and crops the overflow evenly on both sides.
     * A null source gives null.
     */
    public static Bitmap scaleCenterCropChatImage(Bitmap source, int newHeight, int newWidth) {
        if (source == null) {
            return null;
        }
        // The larger ratio makes the image cover the target. For a 400x200 source and a 100x100
        // target: scale = max(0.25, 0.5) = 0.5, which gives 200x100.
        float scale = Math.max((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        // Continuing the example, left = (100 - 200) / 2 = -50 and top = 0. The draw rectangle
        // runs from -50 to 150, so 50 pixels are cut off each side.
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // A new bitmap is returned every time. The source is left unchanged.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        // A null source rectangle means the whole source is drawn into the destination rectangle.
        canvas.drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
        return dest;
    }

    public static void openPlayer(Context context, String mediaPath) {
        RecordHistoryAdapter.openPlayer(context, mediaPath);
    }

    /**
     * The stored name of the group, or "" when the group is unknown.
     */
    public static String getGroupname(String groupId) {
        String groupName = "";
        // The SDK groups cursor is filtered on the group_id column.
        Cursor cursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
        // Only the first matching row is read.
        if (cursor.moveToFirst()) {
            groupName = cursor.getString(cursor.getColumnIndexOrThrow("group_name"));
        }
        cursor.close();
        return groupName;
    }

    /**
     * Received files go to MosipC5Auto/{Images,Videos,Audios,Documents} under the app's external
     * files directory, sent copies to a "Sent" folder inside each. The folders are created here:
     * that directory needs no storage permission.
     */
    public static void setFileTrasferPathsHelper(Context context) {
        // All eight ChatConstants directories hang off this base path.
        String baseDir = context.getExternalFilesDir(null) + File.separator + "MosipC5Auto" + File.separator;
        ChatConstants.imagedirectoryreceived = baseDir + "Images";
        ChatConstants.videodirectoryreceived = baseDir + "Videos";
        ChatConstants.audiodirectoryreceived = baseDir + "Audios";
        ChatConstants.docsdirectoryreceived = baseDir + "Documents";
        // Each sent folder sits inside its received folder, for example
        // ".../MosipC5Auto/Images/Sent".
        ChatConstants.imagedirectorysent = ChatConstants.imagedirectoryreceived + File.separator + "Sent";
        ChatConstants.videodirectorysent = ChatConstants.videodirectoryreceived + File.separator + "Sent";
        ChatConstants.audiodirectorysent = ChatConstants.audiodirectoryreceived + File.separator + "Sent";
        ChatConstants.docsdirectorysent = ChatConstants.docsdirectoryreceived + File.separator + "Sent";
        for (String dir : new String[]{ChatConstants.imagedirectorysent, ChatConstants.videodirectorysent,
                ChatConstants.audiodirectorysent, ChatConstants.docsdirectorysent}) {
            // Creating each Sent folder also creates its received parent, so all eight directories
            // exist afterwards.
            new File(dir).mkdirs();
        }
    }

    /**
     * MIUI hides notifications on the lock screen until the user allows it in the app's
     * permission editor. On Xiaomi devices that screen is opened once.
     */
    public static void showLockScreenNotificationsMIUI(Activity activity) {
        try {
            PreferenceProvider preferenceProvider = new PreferenceProvider(activity);
            // The manufacturer check is case-insensitive. The flag limits the prompt to one time
            // per install of the preferences.
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !preferenceProvider.getBooleanValue("miui_lockscreen_notifications_asked")) {
                // The flag is stored before the activity starts, so even if the start throws, the
                // screen is not tried again.
                preferenceProvider.setBooleanValue("miui_lockscreen_notifications_asked", true);
                // Where no activity handles this action, startActivity throws and the catch below
                // swallows it.
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends what another app shared, as ChatContactsActivity passes it on. For a shared text,
     * receivedFilepath carries the text itself; for an image, video or audio it is a URI whose file
     * is sent.
     */
    public static void sendSharedFile(Context context, CSChat chatService, String destination, boolean isGroup, String receivedType, String receivedFilepath) {
        // receivedType must not be null. For "text", receivedFilepath is sent as the message body
        // and no path is resolved.
        if (receivedType.equals("text")) {
            chatService.sendMessage(destination, receivedFilepath, isGroup, "", "", "", "", false);
            return;
        }
        String filePath = getRealPathFromURI(context, Uri.parse(receivedFilepath));
        // An empty path sends nothing and shows this toast for any media type. A resolved path
        // with a type other than the three below also sends nothing.
        if (filePath.equals("")) {
            Toast.makeText(context, "No Video Selected", Toast.LENGTH_SHORT).show();
        } else if (receivedType.equals("image")) {
            chatService.sendPhoto(destination, filePath, isGroup, "", "", "", false);
        } else if (receivedType.equals("video")) {
            chatService.sendVideo(destination, filePath, isGroup, "", "", "", false);
        } else if (receivedType.equals("audio")) {
            chatService.sendAudio(destination, filePath, isGroup, "", "", "", false);
        }
    }

    /**
     * Forwards the chat row at the cursor's position to every recipient of contactnumbers (JSON
     * texts {"id", "type"} from ShowCORGMultiSelectActivity; type "Group" sends as a group
     * message). A message whose file is not on this device is skipped without notice, a recipient
     * whose JSON cannot be parsed with a toast.
     */
    public static void forwardChatMessage(Context context, CSChat chatService, Cursor cursor, List<String> contactnumbers) {
        boolean filexist = false;
        // The switch below sends types 1 and 2 as text, 3 as a location, 4 as a photo, 5 as a
        // video, 6 as a contact, 7 as a document and 8 as audio.
        int messageTypeChat = cursor.getInt(cursor.getColumnIndex("message_type"));

        String chatIDToForward = cursor.getString(cursor.getColumnIndex("chat_id"));
        String messageToForward = cursor.getString(cursor.getColumnIndex("message"));
        String uploadfilepath = cursor.getString(cursor.getColumnIndexOrThrow("upload_file_path"));
        String downloadfilepath = cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
        int issender = cursor.getInt(cursor.getColumnIndex("isSender"));
        int ismultidevicemessage = cursor.getInt(cursor.getColumnIndex("ismultidevicemessage"));
        int transferpercentage = cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));

        // Types 1, 3 and 6 carry no local file, so they are always forwarded. Every other type
        // must pass a file check first.
        if (messageTypeChat == 1 || messageTypeChat == 6 || messageTypeChat == 3) {

            filexist = true;
        } else if (issender == 1) {
            // Sent rows with ismultidevicemessage 0 are checked by their upload path. Other sent
            // rows use the download path and require transfer_percentage to be 100.
            if (ismultidevicemessage == 0) {
                if ((new File(uploadfilepath).exists()))
                    filexist = true;
            } else {

                if ((new File(downloadfilepath).exists()) && (transferpercentage == 100))
                    filexist = true;
            }
        } else {
            // Received rows are forwardable only once their download exists and is 100 percent
            // complete.
            if ((new File(downloadfilepath).exists()) && (transferpercentage == 100))
                filexist = true;
        }


        // When the check fails, no recipient gets anything and no notice is shown.
        if (filexist) {
            for (String contactnumber : contactnumbers) {
                String contactId = "";
                boolean isgroupmessage = false;
                try {
                    // {"id":"555","type":"Group"} gives contactId "555" and a group send. Any
                    // other type sends a direct message.
                    JSONObject jsonObject = new JSONObject(contactnumber);
                    contactId = jsonObject.getString("id");
                    String recipienttype = jsonObject.getString("type");
                    isgroupmessage = recipienttype.equals("Group");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, "skipped to a recipient", Toast.LENGTH_SHORT).show();
                    // Only this recipient is skipped; the loop goes on to the next one.
                    continue;
                }

                switch (messageTypeChat) {
                    case 1:

                        chatService.sendMessage(contactId, messageToForward, isgroupmessage, "", "", "", "", false);
                        break;
                    case 2:
                        chatService.sendMessage(contactId, messageToForward, isgroupmessage, "", "", "", "", false);
                        break;

                    case 3:
                        // The location is read again from the SDK by the original chat id, not
                        // taken from the row's text.
                        CSLocation forwardlocation = chatService.getLocationFromChatID(chatIDToForward);
                        chatService.sendLocation(contactId, forwardlocation, isgroupmessage, "", "", "", false);
                        break;
                    case 4:

                        // The path is chosen by the same rule as the existence check above, so the
                        // file that is sent is the one that was checked.
                        if (issender == 1) {
                            if (ismultidevicemessage == 0)
                                chatService.sendPhoto(contactId, uploadfilepath, isgroupmessage, "", "", "", false);
                            else
                                chatService.sendPhoto(contactId, downloadfilepath, isgroupmessage, "", "", "", false);

                        } else {
                            chatService.sendPhoto(contactId, downloadfilepath, isgroupmessage, "", "", "", false);
                        }
                        break;
                    case 5:

                        if (issender == 1) {
                            if (ismultidevicemessage == 0)
                                chatService.sendVideo(contactId, uploadfilepath, isgroupmessage, "", "", "", false);
                            else
                                chatService.sendVideo(contactId, downloadfilepath, isgroupmessage, "", "", "", false);

                        } else {
                            chatService.sendVideo(contactId, downloadfilepath, isgroupmessage, "", "", "", false);
                        }
                        break;
                    case 6:
                        CSChatContact forwardcontact = chatService.getContactFromChatID(chatIDToForward);
                        chatService.sendContact(contactId, forwardcontact, isgroupmessage, "", "", "", false);
                        break;
                    case 7:
                        if (issender == 1) {
                            if (ismultidevicemessage == 0)
                                chatService.sendDocument(contactId, uploadfilepath, isgroupmessage, "", "", "", false);
                            else
                                chatService.sendDocument(contactId, downloadfilepath, isgroupmessage, "", "", "", false);

                        } else
                            chatService.sendDocument(contactId, downloadfilepath, isgroupmessage, "", "", "", false);

                        break;
                    case 8:
                        if (issender == 1) {
                            if (ismultidevicemessage == 0)
                                chatService.sendAudio(contactId, uploadfilepath, isgroupmessage, "", "", "", false);
                            else
                                chatService.sendAudio(contactId, downloadfilepath, isgroupmessage, "", "", "", false);
                        } else
                            chatService.sendAudio(contactId, downloadfilepath, isgroupmessage, "", "", "", false);
                        break;
                    // Types not listed send nothing to this recipient.
                    default:
                        break;
                }

            }

        }
    }
}
