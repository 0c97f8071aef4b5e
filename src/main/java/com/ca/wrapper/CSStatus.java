/*
 * Manages the user's status posts and who may see them. Privacy is stored in two places: the
 * chosen option's ordinal under the int preference "setings_statusprivacy", and per-contact flag
 * columns that mark visible contacts and remember the last except or selected list. The static
 * cursor methods read those flags and the status chats back. createStatus turns a caption and path
 * into a JSON payload; it sends text directly, and stores a photo or video as an own chat row
 * before starting its upload.
 */
package com.ca.wrapper;

import android.content.ContentValues;
import android.database.Cursor;

import app.transfer.AppLogger;
import app.transfer.CallLogSender;
import app.transfer.ChatFileTransfers;

import com.ca.Utils.CSConstants;

import database.CallLogDatabase;

import java.io.File;
import java.util.ArrayList;

import config.AppConfig;

import org.json.JSONObject;

public class CSStatus {

	public CSStatus() {
	}

	/**
	 *
	 * @param contactslist  : contains the selected contacts list of either ALLAPPCONTACTSEXCEPT or SELECTEDAPPCONTACTS option.
	 *                      For ALLAPPCONTACTS option, it is not used
	 */
	public boolean setStatusPrivacy(CSConstants.STATUSPRIVACY privacytype,
									ArrayList<String> contactslist  ) {
		try {


			// Each branch first rewrites contact_isstatus_contact for every contact, then flips
			// only the listed ones, so the two steps cannot be swapped. With ALLAPPCONTACTSEXCEPT
			// and ["111"], every contact becomes 1, then "111" becomes 0 and is marked in the
			// except list; SELECTEDAPPCONTACTS does the reverse. ALLAPPCONTACTS never reads
			// contactslist and leaves both remembered lists as they were.
			switch(privacytype) {
				case ALLAPPCONTACTS:
					CallLogDatabase.setIntPref("setings_statusprivacy",
							CSConstants.STATUSPRIVACY.ALLAPPCONTACTS.ordinal());
					CallLogDatabase.setContactColumnForAll("contact_isstatus_contact",1);
					break;
				case ALLAPPCONTACTSEXCEPT:
					CallLogDatabase.setIntPref("setings_statusprivacy",
							CSConstants.STATUSPRIVACY.ALLAPPCONTACTSEXCEPT.ordinal());
					CallLogDatabase.setContactColumnForAll("contact_isstatus_contact",1);
					//clear the previous list before marking the new one
					CallLogDatabase.updateContactsByFilter("contact_previous_status_except_list", 1, "contact_previous_status_except_list", 0);
					for(String remote: contactslist){
						 CallLogDatabase.updateContactByNumber(remote, "contact_isstatus_contact", 0);
						 CallLogDatabase.updateContactByNumber(remote, "contact_previous_status_except_list", 1);
					}

					break;
				case SELECTEDAPPCONTACTS:
					CallLogDatabase.setIntPref("setings_statusprivacy",
							CSConstants.STATUSPRIVACY.SELECTEDAPPCONTACTS.ordinal());
					CallLogDatabase.setContactColumnForAll("contact_isstatus_contact",0);
					//clear the previous list before marking the new one
					CallLogDatabase.updateContactsByFilter("contact_previous_status_selected_list", 1, "contact_previous_status_selected_list", 0);
					for(String remote: contactslist){
						 CallLogDatabase.updateContactByNumber(remote, "contact_isstatus_contact", 1);
						 CallLogDatabase.updateContactByNumber(remote, "contact_previous_status_selected_list", 1);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 *
	 * @return  the stored status privacy type, ALLAPPCONTACTS by default
	 */
	public CSConstants.STATUSPRIVACY getStatusPrivacy() {
		// Maps 0, 1 and 2 back to constants, so it agrees with the ordinals setStatusPrivacy
		// stores only while the constants keep that declaration order. Any other value, or an
		// exception, yields ALLAPPCONTACTS. The preference is read again for each comparison.
		try {
			if (CallLogDatabase
					.getIntPref("setings_statusprivacy") == 0) {
				return CSConstants.STATUSPRIVACY.ALLAPPCONTACTS;
			} else if (CallLogDatabase
					.getIntPref("setings_statusprivacy") == 1) {
				return CSConstants.STATUSPRIVACY.ALLAPPCONTACTSEXCEPT;
			} else if (CallLogDatabase
					.getIntPref("setings_statusprivacy") == 2) {
				return CSConstants.STATUSPRIVACY.SELECTEDAPPCONTACTS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CSConstants.STATUSPRIVACY.ALLAPPCONTACTS;
	}

	public boolean deleteStatusMessagebyfilter(String filter, String filtervalue,
			boolean issenderdelete, boolean isreceiverdelete) {
		try {
			return new AppLogger().deleteStatusMessages(filter, filtervalue, issenderdelete,
					isreceiverdelete);
		} catch (final Exception e) {
			return false;
		}
	}


	public boolean createStatus(String statusTypePath, String statuscaption,
			CSConstants.STATUSTYPE statustype, String appparameter1,
			String appparameter2) {
		try {
			String fileKey = "";
			// Only PHOTO and VIDEO need a file. Other types keep statusTypePath as the message
			// text and leave fileKey empty, which later selects the direct send.
			if(statustype.ordinal() == CSConstants.STATUSTYPE.PHOTO.ordinal() || statustype.ordinal()== CSConstants.STATUSTYPE.VIDEO.ordinal()) {
				File f = new File(statusTypePath);
				if(!f.exists()) {
					AppConfig.logger.info("Status invalid file path:" + statusTypePath);
					return false;
				}
				// The file goes to the chat bucket under a new key, as a chat file does, and the
				// status carries the key.
				fileKey = CSChat.fileKey(f);
			}
			JSONObject json = new JSONObject();
			// A file status carries the key rather than the local path, and statustype is stored
			// as its ordinal.
			json.put("messageorfilepath", fileKey.equals("") ? statusTypePath : fileKey);
			json.put("caption", statuscaption);
			json.put("statustype", statustype.ordinal());
			json.put("appparam1", appparameter1);
			json.put("appparam2", appparameter2);

			String statusobj = json.toString();
			CallLogSender ls = new CallLogSender();
			if (fileKey.equals("")) {
				// The destination is "status_" plus the current user's id. The 2 matches the
				// chattype the file branch writes into its row.
				ls.sendMessage("status_" + AppConfig.currentUser.getId(),
						statusobj, "", 2);
			} else {
				// An own status row with its file; the message goes out when the upload completes.
				ContentValues values = CSChat.fileRow(CSChat.ownRow("status_" + AppConfig.currentUser.getId(), false,
						statustype == CSConstants.STATUSTYPE.PHOTO ? 4 : 5, statusobj), new File(statusTypePath), fileKey);
				// ownRow receives 4 for PHOTO and 5 for any other file type. chattype is set after
				// fileRow returns, and the row is inserted before the upload starts with its
				// chat_id.
				values.put("chattype", 2);
				CallLogDatabase.insertChat(values);
				ChatFileTransfers.upload(values.getAsString("chat_id"), statusobj, "", "", false);
			}

		} catch (Exception e) {
			// An exception while building or sending the status is a failure, as a missing file is.
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * These cursors read the flag columns setStatusPrivacy maintains: visible contacts, plus the
	 * remembered except and selected lists.
	 */
	public static Cursor getStatusContactCursor() {
		return  CallLogDatabase.getContactsCursorByFlag("contact_isstatus_contact", 1);
	}

	public static Cursor getStatusExceptContactsCursor() {
		return CallLogDatabase.getContactsCursorByFlag("contact_previous_status_except_list", 1);
	}
	public static Cursor getStatusSelectedContactCursor() {
		return CallLogDatabase.getContactsCursorByFlag("contact_previous_status_selected_list", 1);
	}
	public static Cursor getStatusChatCursor(boolean isStatusview) {
		return CallLogDatabase.getStatusChatCursor(isStatusview);
	}
	
	public static Cursor getStatusChatCursorbyfilter(String statusId,String contactId) {
		return CallLogDatabase.getStatusChatCursorByFilter(statusId, contactId);
	}
	
	public static Cursor getStatusChatMessageInfoCursorByTwoFilter(String statusId,String contactId,String remotejid,int isContact) {
		return CallLogDatabase.getStatusChatMessageInfoCursorByTwoFilters(statusId, contactId, remotejid, isContact);
	}

	public static Cursor getStatusChatCursorforlocalunreadmessagesbyfilter(String filtername,String filtervalue) {
		return CallLogDatabase.getStatusChatCursorForLocalUnreadMessagesByFilter(filtername, filtervalue);
	}
}
