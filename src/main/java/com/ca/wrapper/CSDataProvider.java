/*
 * A static facade over CallLogDatabase for the app's local store. It covers the call log, chats,
 * SMS, contacts, groups, mute and custom notification settings, images, the block list and login
 * settings. It holds no state: each method passes its arguments to a CallLogDatabase method and
 * returns that result, so all query behaviour lives there. Returned Cursors belong to the caller,
 * who closes them, as CSGroups does after reading a group row. getLoginstatus is the one accessor
 * that also writes: it resets the stored login flag when a forced logout is configured.
 */
package com.ca.wrapper;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.calbelia.googleproto.IamLiveProto;

import database.CallLogDatabase;

import config.AppConfig;

/**
 * Every member is static and there is no field or constructor, so the class works only as a
 * namespace for these calls.
 */
public class CSDataProvider {

	/**
	 * The same update as updateCallLogbyCallidAndFilter(String, String, String) below.
	 */
	public static void updateCallLogCursorBycallIdandFilter(String callId,
			String filter, String value) {
		CallLogDatabase.updateCallLogByCallIdAndFilter(callId, filter, value);

	}

	/**
	 * The search methods pass the user's text through unchanged. Any matching, escaping or case
	 * handling of that text happens inside CallLogDatabase.
	 */
	public static Cursor getSearchInCalllogNamesCursor(String text) {
		return CallLogDatabase.getSearchInCallLogNamesCursor(text);
	}

	public static Cursor getGroupsCursor() {
		return CallLogDatabase.getGroupsCursor();
	}

	public static Cursor getSearchGroupsCursor(String text) {
		return CallLogDatabase.getSearchGroupsCursor(text);
	}

	public static Cursor getGroupsCursorCommonwithUser(String phoneNumber) {
		return CallLogDatabase.getGroupsCursorCommonWithUser(phoneNumber);
	}

	/**
	 * CSGroups calls this with "group_id" and a group id, then reads only the first row's
	 * group_name, group_dec and group_profile_pic columns. It uses getColumnIndexOrThrow, so
	 * dropping any of those columns from the result makes its reads throw.
	 */
	public static Cursor getGroupsCursorByFilter(String filter, String value) {
		return CallLogDatabase.getGroupsCursorByFilter(filter, value);
	}

	public static void deleteGroup(String groupId) {
		CallLogDatabase.deleteGroup(groupId);

	}

	public static void updateGroupByFilter(String groupId, String filter,
			String value) {
		CallLogDatabase.updateGroupByFilter(groupId, filter, value);

	}

	public static void deleteGroupContacts(String groupId) {
		CallLogDatabase.deleteGroupContacts(groupId);

	}

	/**
	 * isExcludeSelfContact passes straight through, so any exclusion of the user's own entry is
	 * applied in CallLogDatabase, not here.
	 */
	public static Cursor getGroupContactsCursorByFilter(String filter,
			String value, boolean isExcludeSelfContact) {
		return CallLogDatabase.getGroupContactsCursorByFilter(filter, value, isExcludeSelfContact);
	}

	public static Cursor getGroupContactsCursorByFilterAndSearch(String filter,
			String value, String searchText, boolean isExcludeSelfcontact) {
		return CallLogDatabase.getGroupContactsCursorByFilterAndSearch(filter, value, searchText, isExcludeSelfcontact);
	}

	public static Cursor getGroupContactsCursorFilteredByGroupIdandNumber(
			String groupId, String phoneNumber) {
		return CallLogDatabase.getGroupContactsCursorByGroupIdAndNumber(groupId, phoneNumber);
	}

	public static void addCustomNotificationSetting(String filter1, String value1,
			String filter2, String value2, String filter3) {
		CallLogDatabase.addCustomNotificationSetting(filter1, value1, filter2, value2,filter3);

	}

	public static void updateCustomNotificationSettingByFilter(String filter, String value,
			String filter2, String value2) {
		CallLogDatabase.updateCustomNotificationSettingByFilter(filter, value, filter2, value2);

	}

	public static void updateCustomNotificationSettingByTwoFilters(
			String filter1, String value1, String filter2, String value2,
			String filter3, String value3) {
		CallLogDatabase.updateCustomNotificationSettingByTwoFilters(filter1, value1, filter2, value2, filter3, value3);

	}

	public static void deleteCustomNotificationSettingByFilter(String filter, String value) {
		CallLogDatabase.deleteCustomNotificationSettingByFilter(filter, value);
	}


	/**
	 * groupby is forwarded as given. The grouping column is whatever string the caller supplies.
	 */
	public static Cursor getSearchContactsCursorGroupBy(String text,
			String groupby) {
		return CallLogDatabase.getSearchContactsCursorGroupBy(text, groupby);
	}

	public static Cursor getContactsCursorGroupBy(String groupby) {
		return CallLogDatabase.getContactsCursorGroupBy(groupby);
	}

	/**
	 * The int and String overloads of this and the other ...ByFilter methods are chosen at compile
	 * time by the static type of value. Each reaches the matching CallLogDatabase overload, so
	 * passing "5" instead of 5 takes the String path.
	 */
	public static Cursor getContactsCursorGroupByAndFilter(String groupby,
			String filter, int value) {
		return CallLogDatabase.getContactsCursorGroupByAndFilter(groupby, filter, value);
	}

	public static Cursor getContactsCursorGroupByAndFilter(String groupby,
			String filter, String value) {
		return CallLogDatabase.getContactsCursorGroupByAndFilter(groupby, filter, value);
	}

	public static Cursor getContactsCursorByFilter(String filter, String value) {
		return CallLogDatabase.getContactsCursorByFilter(filter, value);
	}

	public static Cursor getGroupChatMessageInfoCursor() {
		return CallLogDatabase.getGroupChatMessageInfoCursor();
	}

	public static Cursor getGroupChatMessageInfoCursorByFilter(String filter,
			String value) {
		return CallLogDatabase.getGroupChatMessageInfoCursorByFilter(filter, value);
	}

	public static Cursor getChatEditHistoryCursorByFilter(String filter,
			String value) {
		return CallLogDatabase.getChatEditHistoryCursorByFilter(filter, value);
	}

	public static Cursor getContactsCursorByFilter(String filter, int value) {
		return CallLogDatabase.getContactsCursorByFilter(filter, value);
	}

	public static Cursor getFavouriteContactsCursor() {
		return CallLogDatabase.getFavouriteContactsCursor();
	}

	public static Cursor getSearchFavouritesContactsCursor(String text) {
		return CallLogDatabase.getSearchFavouritesContactsCursor(text);
	}

	public static Cursor getSearchFavouritesContactsCursorGroupBy(String text,
			String groupby) {
		return CallLogDatabase.getSearchFavouritesContactsCursorGroupBy(text, groupby);
	}

	public static Cursor getSearchInChatNamesCursor(String text) {
		return CallLogDatabase.getSearchInChatNamesCursor(text);
	}

	public static Cursor getSearchInChatMessagesCursor(String text) {
		return CallLogDatabase.getSearchInChatMessagesCursor(text);
	}

	public static Cursor getImagesCursorByFilter(String filter, String value) {
		return CallLogDatabase.getImagesCursorByFilter(filter, value);
	}

	/**
	 * Despite the "Cursor" in its name, this deletes image rows through removeImagesByFilter and
	 * returns nothing.
	 */
	public static void removeImagesCursorByFilter(String filter, String value) {
		CallLogDatabase.removeImagesByFilter(filter, value);

	}

	/**
	 * The mute queries take an int for the flag value. The two-filter form pairs a String first
	 * value with an int second value, and the arguments keep that order.
	 */
	public static Cursor getMuteSettingsCursorbyFilter(String filter, int value) {
		return CallLogDatabase.getMuteSettingsCursorByFilter(filter, value);
	}

	public static Cursor getMuteSettingsCursorbyTwoFilters(String filter1,
			String value1, String filter2, int value2) {
		return CallLogDatabase.getMuteSettingsCursorByTwoFilters(filter1, value1, filter2, value2);
	}

	public static Cursor getMutedUsersandGroupsCursor() {
		return CallLogDatabase.getMutedUsersAndGroupsCursor();
	}

	public static Cursor getMutedUsersandGroupsCursorByFilter(String filter,
			String value) {
		return CallLogDatabase.getMutedUsersAndGroupsCursorByFilter(filter, value);
	}

	public static void muteUserOrGroup(String remotenumberorgroupId,
			boolean ishourormontherormaxvalue) {
		CallLogDatabase.muteUserOrGroup(remotenumberorgroupId, ishourormontherormaxvalue);

	}

	public static Cursor getSearchInSmsNamesCursorGroupedbyNumebr(String text) {
		return CallLogDatabase.getSearchInSmsNamesCursorGroupedByNumber(text);

	}

	public static Cursor getSearchInAllSmssCursor(String text) {
		return CallLogDatabase.getSearchInAllSmsCursor(text);
	}

	public static Cursor getSearchInAllSmssCursorGroupedbyNumber(String text) {
		return CallLogDatabase.getSearchInAllSmsCursorGroupedByNumber(text);
	}

	public static Cursor getSearchInSingleSmsCursor(String text,
			String phonenumber) {
		return CallLogDatabase.getSearchInSingleSmsCursor(text, phonenumber);

	}

	public static Cursor getSearchInSmsMessagesCursorGroupedbyNumber(String text) {
		return CallLogDatabase.getSearchInSmsMessagesCursorGroupedByNumber(text);
	}

	public static Cursor getSmsCursorGroupedByDestinationnumber() {
		return CallLogDatabase.getSmsCursorGroupedByDestinationNumber();
	}

	public static Cursor getSearchInAllChatsCursor(String text) {
		return CallLogDatabase.getSearchInAllChatsCursor(text);
	}

	/**
	 * Argument order changes here: destinationid comes before text, unlike the other search
	 * methods, which take text first.
	 */
	public static Cursor getSearchInSingleChatCursor(String destinationid,
			String text, int chattype) {
		return CallLogDatabase.getSearchInSingleChatCursor(destinationid, text, chattype);
	}

	public static Cursor getSearchInChatNamesnMessagesCursor(String text) {
		return CallLogDatabase.getSearchInChatNamesAndMessagesCursor(text);
	}

	public static Cursor getSearchInChatNamesnMessagesCursorByMessageType(
			String text,int filetype) {
		return CallLogDatabase.getSearchInChatNamesAndMessagesCursorByMessageType(text,filetype);
	}

	public static Cursor getProfileCursorByFilter(String filter, String value) {
		return CallLogDatabase.getProfileCursorByFilter(filter, value);
	}

	public static Cursor getSearchContactsCursor(String text,
			boolean isexcludeselfcontact) {
		return CallLogDatabase.getSearchContactsCursor(text, isexcludeselfcontact);
	}

	public static Cursor getSearchContactsAndGroupsCursor(String text,
			boolean isexcludeselfcontact) {
		return CallLogDatabase.getSearchContactsAndGroupsCursor(text, isexcludeselfcontact);
	}

	public static Cursor getChatCursorByTwoFilters(String filter1, String value1,
			String filter2, int value2) {
		return CallLogDatabase.getChatCursorByTwoFilters(filter1, value1, filter2, value2);
	}

	public static Cursor getChatCursorByTwoFilters(String filter1, String value1,
			String filter2, String value2) {
		return CallLogDatabase.getChatCursorByTwoFilters(filter1, value1, filter2, value2);
	}

	public static Cursor getCustomnotificationSettingCursorByFilter(String filter,
			String value) {
		return CallLogDatabase.getCustomNotificationSettingCursorByFilter(filter, value);
	}

	public static Cursor getCustomnotificationSettingCursorByTwoFilters(
			String filter1, String value1, String filter2, String value2) {
		return CallLogDatabase.getCustomNotificationSettingCursorByTwoFilters(filter1, value1, filter2, value2);
	}

	public static Cursor getChatCursorByFilter(String filter, int value) {
		return CallLogDatabase.getChatCursorByFilter(filter, value);
	}

	public static Cursor getChatCursorByFilter(String filter, String value) {
		return CallLogDatabase.getChatCursorByFilter(filter, value);
	}

	public static Cursor getSmsCursorByFilter(String filter, String value) {
		return CallLogDatabase.getSmsCursorByFilter(filter, value);
	}

	public static Cursor getSmsCursorByFilter(String filter, int value) {
		return CallLogDatabase.getSmsCursorByFilter(filter, value);
	}

	public static Cursor getSmsCursorByTwoFilters(String filter1, String value1,
			String filter2, String value2) {
		return CallLogDatabase.getSmsCursorByTwoFilters(filter1, value1, filter2, value2);
	}

	public static Cursor getChatCursor() {
		return CallLogDatabase.getChatCursor();
	}

	public static Cursor getSmsCursor() {
		return CallLogDatabase.getSmsCursor();
	}

	public static Cursor getCallLogCursor() {
		return CallLogDatabase.getCallLogCursor();
	}

	public static void updateCallLogbyCallidAndFilter(String callId,
			String filter, String value) {

		CallLogDatabase.updateCallLogByCallIdAndFilter(callId, filter, value);

	}

	/**
	 * The int overload reaches the int form of updateCallLogByCallIdAndFilter. The String form is
	 * reachable under two method names in this class.
	 */
	public static void updateCallLogbyCallidAndFilter(String callId,
			String filter, int value) {
		CallLogDatabase.updateCallLogByCallIdAndFilter(callId, filter, value);

	}

	public static Cursor getContactsCursor(boolean isExcludeSelfContact) {
		return CallLogDatabase.getContactsCursor(isExcludeSelfContact);
	}

	public static Cursor getAppContactsCursor(boolean isExcludeSelfContact) {
		return CallLogDatabase.getAppContactsCursor(isExcludeSelfContact);
	}

	public static Cursor getSearchAppContactsCursor(String Searchtext) {
		return CallLogDatabase.getSearchAppContactsCursor(Searchtext);
	}

	public static Cursor getContactsAndGroupsCursor(boolean isExcludeSelfContact) {
		return CallLogDatabase.getContactsAndGroupsCursor(isExcludeSelfContact);
	}

	public static Cursor getContactsAndGroupsCursorbyFrequency() {
		return CallLogDatabase.getContactsAndGroupsCursorByFrequency();
	}

	public static Cursor getCallLogCursorByFilter(String filter, int value) {
		return CallLogDatabase.getCallLogCursorByFilter(filter, value);
	}

	/**
	 * The two forms differ only in the type of value3. query and both filter/value pairs pass
	 * through in the same order to the matching overload.
	 */
	public static Cursor getCallLogCursorByThreeFilters(String query,
			String filter1, String value1, String filter2, String value2,
			int value3) {
		return CallLogDatabase.getCallLogCursorByThreeFilters(query, filter1, value1, filter2, value2, value3);
	}

	public static Cursor getCallLogCursorByThreeFilters(String query,
			String filter1, String value1, String filter2, String value2,
			String value3) {
		return CallLogDatabase.getCallLogCursorByThreeFilters(query, filter1, value1, filter2, value2, value3);
	}

	public static Cursor getCallLogCursorByTwoFilters(String filter1,
			String value1, String filter2, String value2) {
		return CallLogDatabase.getCallLogCursorByTwoFilters(filter1, value1, filter2, value2);
	}

	public static Cursor getCallLogCursorEitherByTwofilters(String filter1,
			String value1, String filter2, String value2) {
		return CallLogDatabase.getCallLogCursorEitherByTwoFilters(filter1, value1, filter2, value2);
	}

	public static Cursor getCallLogCursorByFilter(String filter1, String value1) {
		return CallLogDatabase.getCallLogCursorByFilter(filter1, value1);
	}

	public static Cursor getCallLogCursorForCallcostbyNumber(String number) {
		return CallLogDatabase.getCallLogCursorForCallCostByNumber(number);
	}

	public static Cursor getCallLogCursorGroupedByNumber() {
		return CallLogDatabase.getCallLogCursorGroupedByNumber();
	}

	public static Cursor getArchivedChatCursorGroupedByRemoteId() {
		return CallLogDatabase.getArchivedChatCursorGroupedByRemoteId();
	}

	public static Cursor getCallLogCursorGroupedByNumberAndSearch(String filter, String text) {
		return CallLogDatabase.getCallLogCursorGroupedByNumberAndSearch(filter, text);
	}

	public static Cursor getCallLogCursorGroupedByNumberAndDate() {
		return CallLogDatabase.getCallLogCursorGroupedByNumberAndDate();
	}

	public static Cursor getSmsCursorForUnreadMessages() {
		return CallLogDatabase.getSmsCursorForUnreadMessages();
	}

	public static Cursor getChatCursorForUnreadMessages() {
		return CallLogDatabase.getChatCursorForUnreadMessages();
	}

	public static Cursor getCallLogCursorGroupedByNumberAndDirection() {
		return CallLogDatabase.getCallLogCursorGroupedByNumberAndDirection();
	}

	public static Cursor getChatCursorGroupByNumberAndUnreadMessages() {
		return CallLogDatabase.getChatCursorGroupByNumberAndUnreadMessages();
	}

	public static Cursor getChatCursorGroupedByRemoteId() {
		return CallLogDatabase.getChatCursorGroupedByRemoteId();
	}




	/**
	 * Named ...Cursor here but backed by CallLogDatabase.getContactByNumber. The result is still a
	 * Cursor the caller must close.
	 */
	public static Cursor getContactCursorByNumber(String number) {
		return CallLogDatabase.getContactByNumber(number);
	}


	/**
	 * Deletes by an int row id, unlike deleteCallLogByFilter, which matches a column against a
	 * String value.
	 */
	public static void deleteCallLogByRowId(int calllogid) {
		CallLogDatabase.deleteCallLogByRowId(calllogid);
	}

	public static void deleteAllCallLog() {
		CallLogDatabase.deleteAllCallLog();
	}

	public static void deleteCallLogByFilter(String filter, String value) {
		CallLogDatabase.deleteCallLogByFilter(filter, value);
	}
	/**
	 * Passes the ordinals of the image, video, document and audio chat types from
	 * IamLiveProto.chatType. An ordinal follows declaration order in the enum, so reordering its
	 * constants changes the numbers the query receives.
	 */
	public static Cursor getChatCursorForPendingDownloads() {
		return CallLogDatabase.getChatCursorForPendingDownloads(IamLiveProto.chatType.E_IMAGE.ordinal(),
				IamLiveProto.chatType.E_VIDEO.ordinal(),
				IamLiveProto.chatType.E_DOCUMENT.ordinal(),
				IamLiveProto.chatType.E_AUDIO.ordinal());
	}

	/**
	 * Same four ordinals in the same order as the pending-download and pending-upload queries,
	 * which keeps the three type lists in step.
	 */
	public static Cursor getChatCursorForPendingUPnDownloads() {
		return CallLogDatabase.getChatCursorForPendingUploadsAndDownloads(IamLiveProto.chatType.E_IMAGE.ordinal(),
				IamLiveProto.chatType.E_VIDEO.ordinal(),
				IamLiveProto.chatType.E_DOCUMENT.ordinal(),
				IamLiveProto.chatType.E_AUDIO.ordinal());
	}

	public static Cursor getChatCursorForPendingUploads() {
		return CallLogDatabase.getChatCursorForPendingUploads(IamLiveProto.chatType.E_IMAGE.ordinal(),
				IamLiveProto.chatType.E_VIDEO.ordinal(),
				IamLiveProto.chatType.E_DOCUMENT.ordinal(),
				IamLiveProto.chatType.E_AUDIO.ordinal());
	}

	public static Cursor getChatCursorFilteredByNumberAndUnreadMessages(String number) {
		return CallLogDatabase.getChatCursorFilteredByNumberAndUnreadMessages(number);
	}

	/**
	 * getFcmID, getPassword and getLoginID each read one settings key. A read matches only the
	 * exact key string, spelled here with the "setings_" prefix that getLoginstatus also uses when
	 * writing.
	 */
	public static String getFcmID(){
		return CallLogDatabase.getSetting("setings_fcmid");
	}

	public static String getPassword(){
		return CallLogDatabase.getSetting("setings_randomid");
	}

	public static String getLoginID() {
		return CallLogDatabase.getSetting("setings_phoneNumber");
	}

	/**
	 * Returns true only when the stored value is exactly "1". Any other string, such as "0", reads
	 * as not signed up.
	 */
	public static boolean getSignUpstatus() {
		return CallLogDatabase.getSetting("setings_isalreadysignedup").equals("1");
	}

	/**
	 * Uses the same "1" convention as getSignUpstatus.
	 */
	public static boolean getLoginstatus() {
		boolean status= CallLogDatabase.getSetting("setings_loginstatus").equals("1");
		// When AppConfig.forceLogout is set, the stored flag is overwritten with "0" and the
		// method returns false. The logged-out state therefore stays in the database after
		// forceLogout is cleared. Each call repeats the write while forceLogout holds, including
		// calls from CSGroups that only check the status.
		if(AppConfig.forceLogout) {
			CallLogDatabase.setSetting("setings_loginstatus", "0");
			status= false;
		}
		return status;
	}

	public static Cursor getSelfProfileCursor() {
		return CallLogDatabase.getSelfProfileCursor();
	}

	/**
	 * The image methods are keyed by an image id. CSGroups calls the matching CallLogDatabase path
	 * lookup with a group's group_profile_pic value, not the group id.
	 */
	public static Bitmap getImageBitmap(String destinationId){
		return CallLogDatabase.getImageBitmap(destinationId);

	}

	public static boolean isAppContactCached(String remote){
		return CallLogDatabase.isAppContactCached(remote);

	}

	public static String getImageFilePath(String destinationid){
		return CallLogDatabase.getImageFilePath(destinationid);
	}

	public static String getImageThumbnailFilePath(String destinationid){
		return CallLogDatabase.getImageThumbnailFilePath(destinationid);
	}


	public static Cursor getSmsCursorFilteredByNumberAndUnreadMessages(String PhoneNumber) {
		return CallLogDatabase.getSmsCursorFilteredByNumberAndUnreadMessages(PhoneNumber);

	}
	/**
	 * Marked deprecated, so each use draws a compiler warning. The number and status pass through
	 * unchanged.
	 */
	@Deprecated
	public static void updateChatMessagebyFilter(String number,int Status){
		CallLogDatabase.updateChatMessageByFilter(number, Status);
	}


	public static Cursor getCustomNotificationSettingCursor() {
		return CallLogDatabase.getCustomNotificationSettingCursor();
	}


	/**
	 * The block-list readers follow the same filter/value pairing as the other ...ByFilter
	 * methods.
	 */
	public static Cursor getBlockedNumbersCursor() {
		return CallLogDatabase.getBlockedNumbersCursor();

	}

	public static Cursor getBlockedNumbersCursorByFilter(String getfilter,String value) {
		return CallLogDatabase.getBlockedNumbersCursorByFilter(getfilter, value);

	}
}
