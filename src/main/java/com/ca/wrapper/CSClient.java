package com.ca.wrapper;

import android.content.BroadcastReceiver;
import android.content.ContentValues;

import com.ca.dao.CSAppDetails;
import com.ca.dao.CSContact;
import com.ca.dao.CSExplicitEventReceivers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.transfer.AppLogger;
import connection.ConnectionManager;
import database.CallLogDatabase;

import config.AppConfig;

/**
 * Entry point for the SDK session: initialise with the app details, log in, reset, and the
 * settings that go with the session (explicit receivers, group activity in chat). Results arrive
 * as broadcasts: CSCLIENT_INITILIZATION_RESPONSE and CSCLIENT_LOGIN_RESPONSE with RESULT
 * ("success" or "failure") and RESULTCODE, CSCLIENT_ADDCONTACT_RESPONSE after addContacts, and
 * CSCLIENT_NETWORKERROR when the server cannot be reached. Every instance works on the same
 * session, which is kept in CallLogDatabase settings.
 */
public class CSClient {

	private static final String VERSION = "1.0";

	public CSClient() {
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * Stores the server address and the app details and opens a new connection that presents
	 * them. An empty host means the chat server on this machine, or the one named by the system
	 * property mosip.sdk.host.
	 */
	public void initialize(String host, int port, CSAppDetails appDetails) {
		try {
			if (host == null || host.equals("")) {
				host = System.getProperty("mosip.sdk.host", "127.0.0.1");
			}
			CallLogDatabase.setSetting("setings_serverhost", host);
			CallLogDatabase.setIntPref("setings_serverport", port);
			CallLogDatabase.setSetting("setings_appname", appDetails.getAppName() == null ? "" : appDetails.getAppName());
			CallLogDatabase.setSetting("setings_appid", appDetails.getAppID() == null ? "" : appDetails.getAppID());
			AppConfig.logger.info("SDK: initialize " + host + ":" + port + " app " + appDetails.getAppName());
			ConnectionManager.reopen();
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Logs in on the initialised connection. On success the login status becomes 1 and the
	 * credentials are kept, so later connections log in again by themselves.
	 */
	public void login(String username, String password) {
		try {
			JSONObject frame = new JSONObject();
			frame.put("op", "login");
			frame.put("user", username);
			frame.put("password", password);
			AppLogger.pendingPassword = password == null ? "" : password;
			ConnectionManager.login(frame);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Logs out and forgets the session: login status, credentials and app details. The explicit
	 * receivers stay registered.
	 */
	public void reset() {
		try {
			JSONObject frame = new JSONObject();
			frame.put("op", "logout");
			ConnectionManager.sendAndClose(frame);
			CallLogDatabase.setSetting("setings_loginstatus", "0");
			CallLogDatabase.setSetting("setings_phoneNumber", "");
			CallLogDatabase.setSetting("setings_randomid", "");
			CallLogDatabase.setSetting("setings_appid", "");
			CallLogDatabase.setSetting("setings_appname", "");
			AppConfig.pendingGroupUpdates.clear();
			AppConfig.pendingSync = false;
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	public static boolean getLoginstatus() {
		return CSDataProvider.getLoginstatus();
	}

	/**
	 * Keeps the receiver class names the SDK's explicit broadcasts go to. False, and nothing
	 * kept, when a non-empty name is not a BroadcastReceiver of this app.
	 */
	public boolean registerExplicitEventReceivers(CSExplicitEventReceivers receivers) {
		try {
			String[] names = {receivers.getCSUserJoinedReceiver(), receivers.getCSCallReceiverReceiver(),
					receivers.getCSChatReceiverReceiver(), receivers.getCSGroupNotificationReceiverReceiver(),
					receivers.getCSCallMissedReceiver()};
			for (String name : names) {
				if (!name.equals("") && !BroadcastReceiver.class.isAssignableFrom(Class.forName(name))) {
					return false;
				}
			}
			CallLogDatabase.setSetting("setings_userjoinedreceiver", names[0]);
			CallLogDatabase.setSetting("setings_callreceiver", names[1]);
			CallLogDatabase.setSetting("setings_chatreceiver", names[2]);
			CallLogDatabase.setSetting("setings_groupnotificationreceiver", names[3]);
			CallLogDatabase.setSetting("setings_callmissedreceiver", names[4]);
			return true;
		} catch (Exception e) {
			AppLogger.logException(e);
			return false;
		}
	}

	public CSExplicitEventReceivers getRegisteredExplicitEventReceivers() {
		return new CSExplicitEventReceivers(CallLogDatabase.getSetting("setings_userjoinedreceiver"),
				CallLogDatabase.getSetting("setings_callreceiver"),
				CallLogDatabase.getSetting("setings_chatreceiver"),
				CallLogDatabase.getSetting("setings_groupnotificationreceiver"),
				CallLogDatabase.getSetting("setings_callmissedreceiver"));
	}

	/**
	 * When enabled, confirmed group edits are posted into the group's chat as notices.
	 */
	public void enableGroupActivityinChat(boolean enable) {
		CallLogDatabase.setSetting("setings_groupactivityinchat", enable ? "1" : "0");
	}

	/**
	 * Stores the contacts and asks the server which of them are app users; the answer marks them
	 * (contact_isappcontact) and arrives as CSCLIENT_ADDCONTACT_RESPONSE and
	 * CSCONTACTS_CONTACTSUPDATED. Without a session the question waits (AppConfig.pendingSync)
	 * until the next login.
	 */
	public void addContacts(ArrayList<CSContact> contacts) {
		try {
			JSONArray numbers = new JSONArray();
			for (CSContact contact : contacts) {
				ContentValues values = new ContentValues();
				values.put("contact_id", contact.getUniqueIdentifier());
				values.put("contact_name", contact.getName());
				values.put("contact_number", contact.getContact());
				values.put("contact_isfavourite", contact.getIsfavourite() ? 1 : 0);
				CallLogDatabase.saveContact(values);
				numbers.put(contact.getContact());
			}
			JSONObject frame = new JSONObject();
			frame.put("op", "contacts");
			frame.put("numbers", numbers);
			if (!getLoginstatus() || !ConnectionManager.send(frame)) {
				AppConfig.pendingSync = true;
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * The current time on the server's clock, in milliseconds.
	 */
	public long getTime() {
		return AppConfig.clock.currentTime() + AppLogger.serverTimeOffset;
	}
}
