/*
 * String constants for event identifiers, each value spelled the same as its field name. The
 * fields are public static and not final, so the values sit in class-level state that other code
 * reads by field name.
 */
package com.ca.Utils;

public class CSExplicitEvents {

    public static String  CSUserJoined = "CSUserJoined";
    public static String  CSPromotionalMessage = "CSPromotionalMessage";
    public static String  CSChatReceiver = "CSChatReceiver";
    public static String  CSGroupNotificationReceiver = "CSGroupNotificationReceiver";
    public static String  CSAddedAsAdminToChannel = "CSAddedAsAdminToChannel";
    public static String  CSLoginElseWhereNotification = "CSLoginElseWhereNotification";
    public static String  CSCallReceiver = "CSCallReceiver";
    public static String  CSCallMissed = "CSCallMissed";
    public static String  CSSmsReceiver = "CSSmsReceiver";
    public static String  CSStreamReceiver = "CSStreamReceiver";
}
