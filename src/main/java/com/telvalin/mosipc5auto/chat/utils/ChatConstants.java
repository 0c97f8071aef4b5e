package com.telvalin.mosipc5auto.chat.utils;

/**
 * Values shared by the chat screens. The directories are absolute paths under the app's external
 * files directory; ChatMethodHelper.setFileTrasferPathsHelper fills them in, and they stay empty
 * until it has run.
 */
public class ChatConstants {

    /**
     * The destination of the chat screen in front: a group id while a group chat is open, "" when
     * none is.
     */
    public static String CHAT_ACTIVITY_DESTINATION_NUMBER = "";

    /**
     * "uiaction" extra asking ShowCORGMultiSelectActivity to pick the recipients of a forward.
     */
    public static final String UIACTION_FORWARDCHATMESSAGE = "forwardchatmessage";

    public static String imagedirectorysent = "";
    public static String videodirectorysent = "";
    public static String audiodirectorysent = "";
    public static String docsdirectorysent = "";

    public static String imagedirectoryreceived = "";
    public static String videodirectoryreceived = "";
    public static String audiodirectoryreceived = "";
    public static String docsdirectoryreceived = "";
}
