package com.ca.dao;

/**
 * The receiver classes, by fully qualified name, that get the SDK's explicit broadcasts (actions in
 * CSExplicitEvents). An empty name means no receiver for that event.
 */
public class CSExplicitEventReceivers {

	public String userJoinedReceiver = "";
	public String callReceiver = "";
	public String chatReceiver = "";
	public String groupNotificationReceiver = "";
	public String callMissedReceiver = "";

	public CSExplicitEventReceivers(String userjoined, String callreceiver, String chatreceiver, String groupnotificationreceiver, String callmissedreceiver) {

		userJoinedReceiver = userjoined == null ? "" : userjoined;
		callReceiver = callreceiver == null ? "" : callreceiver;
		chatReceiver = chatreceiver == null ? "" : chatreceiver;
		groupNotificationReceiver = groupnotificationreceiver == null ? "" : groupnotificationreceiver;
		callMissedReceiver = callmissedreceiver == null ? "" : callmissedreceiver;
	}

	public String getCSUserJoinedReceiver() {
		return userJoinedReceiver;
	}

	public String getCSCallReceiverReceiver() {
		return callReceiver;
	}

	public String getCSChatReceiverReceiver() {
		return chatReceiver;
	}

	public String getCSGroupNotificationReceiverReceiver() {
		return groupNotificationReceiver;
	}

	public String getCSCallMissedReceiver() {
		return callMissedReceiver;
	}
}
