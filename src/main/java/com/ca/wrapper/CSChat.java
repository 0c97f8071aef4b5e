package com.ca.wrapper;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.MimeTypeMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.transfer.AppLogger;
import app.transfer.CallLogSender;
import app.transfer.ChatFileTransfers;

import com.ca.Utils.CSExplicitEvents;
import com.ca.dao.CSChatContact;
import com.ca.dao.CSLocation;
import com.calbelia.services.CACommonService;

import database.CallLogDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point for one-to-one and group chat. destination is a contact's chat id ("number@domain")
 * or, with isGroup, a group id. Each message is first stored as an own chat row (isSender 1,
 * status 0) and announced locally as CSChatReceiver, so an open chat screen shows it; chatService,
 * a CallLogSender, then sends it, and the server's answer and the receipts raise its status
 * (1 sent, 4 delivered, 5 read, 7 failed). A file is uploaded first and its message goes out when
 * the upload completes. Message types: 1 text, 3 location, 4 image, 5 video, 6 contact,
 * 7 document, 8 audio.
 */
public class CSChat {

	public CallLogSender chatService;

	public CSChat() {
		chatService = new CallLogSender();
	}

	/**
	 * The four strings and the flag are app parameters that a text message does not carry; every
	 * caller passes them empty.
	 */
	public void sendMessage(String destination, String message, boolean isGroup, String appParam1,
			String appParam2, String appParam3, String appParam4, boolean appFlag) {
		sendMessageOfType(destination, message, isGroup, 1);
	}

	public void sendLocation(String destination, CSLocation location, boolean isGroup, String caption,
			String description, String messageId, boolean encrypted) {
		try {
			JSONObject json = new JSONObject();
			json.put("lat", location.getLat());
			json.put("lon", location.getLng());
			json.put("address", location.getAddress() == null ? "" : location.getAddress());
			sendMessageOfType(destination, json.toString(), isGroup, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendContact(String destination, CSChatContact contact, boolean isGroup, String caption,
			String description, String messageId, boolean encrypted) {
		try {
			JSONObject json = new JSONObject();
			json.put("name", contact.getName());
			json.put("numbers", new JSONArray(contact.getNumbers()));
			json.put("labels", new JSONArray(contact.getLabels()));
			sendMessageOfType(destination, json.toString(), isGroup, 6);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendPhoto(String destination, String filePath, boolean isGroup, String caption,
			String description, String messageId, boolean encrypted) {
		sendFile(destination, filePath, isGroup, 4, caption, description, messageId, encrypted);
	}

	public void sendVideo(String destination, String filePath, boolean isGroup, String caption,
			String description, String messageId, boolean encrypted) {
		sendFile(destination, filePath, isGroup, 5, caption, description, messageId, encrypted);
	}

	public void sendDocument(String destination, String filePath, boolean isGroup, String caption,
			String description, String messageId, boolean encrypted) {
		sendFile(destination, filePath, isGroup, 7, caption, description, messageId, encrypted);
	}

	public void sendAudio(String destination, String filePath, boolean isGroup, String caption,
			String description, String messageId, boolean encrypted) {
		sendFile(destination, filePath, isGroup, 8, caption, description, messageId, encrypted);
	}

	private void sendMessageOfType(String destination, String message, boolean isGroup, int messageType) {
		try {
			ContentValues values = ownRow(destination, isGroup, messageType, message);
			CallLogDatabase.insertChat(values);
			announce(values);
			chatService.sendMessage(destination, message, values.getAsString("chat_id"), isGroup ? 1 : 0, messageType);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * The file goes to the bucket under a new key: the time and its own name. Images and videos
	 * also get a thumbnail, "thumb_" + key. A path that is not a file sends nothing.
	 */
	private void sendFile(String destination, String filePath, boolean isGroup, int messageType, String caption,
			String description, String messageId, boolean encrypted) {
		try {
			File file = new File(filePath == null ? "" : filePath);
			if (!file.isFile()) {
				AppConfig.logger.info("Chat file not found:" + filePath);
				return;
			}
			ContentValues values = fileRow(ownRow(destination, isGroup, messageType, caption == null ? "" : caption), file, fileKey(file));
			CallLogDatabase.insertChat(values);
			announce(values);
			ChatFileTransfers.upload(values.getAsString("chat_id"), caption, description, messageId, encrypted);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	static String fileKey(File file) {
		return AppConfig.clock.currentTime() + "_" + file.getName();
	}

	/**
	 * Adds the file's columns to an own row: its key, type, size and path; images and videos also
	 * get a thumbnail key.
	 */
	static ContentValues fileRow(ContentValues values, File file, String fileKey) {
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase());
		values.put("chatfilename", fileKey);
		values.put("content_type", mimeType == null ? "" : mimeType);
		values.put("file_size", file.length());
		values.put("upload_file_path", file.getAbsolutePath());
		values.put("chatfileautosendorrecv", 1);
		int messageType = values.getAsInteger("message_type");
		if (messageType == 4 || messageType == 5) {
			values.put("thumbainalkey", "thumb_" + fileKey + ".jpg");
		}
		return values;
	}

	static ContentValues ownRow(String destination, boolean isGroup, int messageType, String message) {
		ContentValues values = new ContentValues();
		values.put("chat_id", UUID.randomUUID().toString());
		values.put("destination_number", destination);
		values.put("destination_groupid", isGroup ? destination : "");
		values.put("chatgroupingidentifier", destination);
		values.put("chattype", isGroup ? 1 : 0);
		values.put("message_type", messageType);
		values.put("message", message);
		values.put("time", AppConfig.clock.currentTime());
		values.put("isSender", 1);
		values.put("status", 0);
		return values;
	}

	private static void announce(ContentValues values) {
		Intent intent = new Intent(CSExplicitEvents.CSChatReceiver);
		intent.putExtra("chatid", values.getAsString("chat_id"));
		intent.putExtra("destinationnumber", values.getAsString("destination_number"));
		intent.putExtra("destinationname", "");
		intent.putExtra("isgroupmessage", values.getAsInteger("chattype"));
		intent.putExtra("chattype", values.getAsInteger("message_type"));
		LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
	}

	public void sendIsTyping(String destination, boolean isGroup, boolean isTyping) {
		chatService.sendTyping(destination, isGroup, isTyping);
	}

	/**
	 * Answers CSCHAT_GETPRESENCE_RESPONSE once for each number.
	 */
	public void getPresence(List<String> numbers) {
		chatService.getPresence(numbers);
	}

	/**
	 * Marks a received message read and tells its sender; an own or already read message is left
	 * alone.
	 */
	public void sendReadReceipt(String chatId) {
		try {
			Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
			if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("isSender")) == 0
					&& cursor.getInt(cursor.getColumnIndexOrThrow("status")) != 5) {
				String sender = cursor.getString(cursor.getColumnIndexOrThrow(
						cursor.getInt(cursor.getColumnIndexOrThrow("chattype")) == 1 ? "groupchatsender" : "destination_number"));
				CallLogDatabase.setChatInt(chatId, "status", 5);
				chatService.sendReceipt(sender, chatId, 5);
			}
			cursor.close();
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Deletes the rows whose filter column equals filterValue from this device when isLocalDelete
	 * is set. The other flags (deleting for the other party and the message files) are false at
	 * every caller and are not acted on.
	 */
	public boolean deleteChatMessagebyfilter(String filter, String filterValue, boolean isDeleteForAll,
			boolean isLocalDelete, boolean isDeleteUploadedFile, boolean isDeleteDownloadedFile) {
		try {
			if (isLocalDelete) {
				CallLogDatabase.deleteChatsByFilter(filter, filterValue);
			}
			return true;
		} catch (Exception e) {
			AppLogger.logException(e);
			return false;
		}
	}

	/**
	 * Fetches the file of a received message into the app's MosipC5Auto/{Images, Videos,
	 * Documents, Audios} folder under its key; progress and the outcome come as CSCHAT_DOWNLOAD*
	 * events.
	 */
	public void downloadFile(String chatId) {
		try {
			Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
			if (cursor.moveToFirst()) {
				String fileKey = cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
				int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("message_type"));
				String folder = messageType == 4 ? "Images" : messageType == 5 ? "Videos" : messageType == 8 ? "Audios" : "Documents";
				if (!fileKey.equals("")) {
					CallLogDatabase.setChatString(chatId, "download_file_path", CACommonService.appContext.getExternalFilesDir(null)
							+ File.separator + "MosipC5Auto" + File.separator + folder + File.separator + fileKey);
					CallLogDatabase.setChatInt(chatId, "chatfileautosendorrecv", 1);
					ChatFileTransfers.download(chatId, fileKey);
				}
			}
			cursor.close();
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	public void cancelTransfer(String chatId) {
		ChatFileTransfers.cancel(chatId);
	}

	/**
	 * Starts the upload of an own file message again, from where its transfer stopped.
	 */
	public void resumeTransfer(String chatId) {
		CallLogDatabase.setChatInt(chatId, "chatfileautosendorrecv", 1);
		ChatFileTransfers.upload(chatId, "", "", "", false);
	}

	/**
	 * The place of a location message; 0, 0 and no address when the row holds none.
	 */
	public CSLocation getLocationFromChatID(String chatId) {
		CSLocation location = new CSLocation(0.0, 0.0, "");
		try {
			JSONObject json = new JSONObject(messageOf(chatId));
			location = new CSLocation(json.getDouble("lat"), json.getDouble("lon"), json.optString("address"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	/**
	 * The card of a contact message; no name and no numbers when the row holds none.
	 */
	public CSChatContact getContactFromChatID(String chatId) {
		CSChatContact contact = new CSChatContact("", new ArrayList<String>(), new ArrayList<String>());
		try {
			JSONObject json = new JSONObject(messageOf(chatId));
			JSONArray numbers = json.getJSONArray("numbers");
			JSONArray labels = json.getJSONArray("labels");
			for (int i = 0; i < numbers.length(); i++) contact.getNumbers().add(numbers.getString(i));
			for (int i = 0; i < labels.length(); i++) contact.getLabels().add(labels.getString(i));
			contact.setName(json.getString("name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}

	private static String messageOf(String chatId) {
		String message = "";
		Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
		if (cursor.moveToFirst()) {
			message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
		}
		cursor.close();
		return message;
	}
}
