package config;

import com.amazonaws.regions.Regions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ice.IceCandidateRecord;
import database.CallLogDatabase;
import model.GroupUpdate;

/**
 * Process-wide SDK state: storage settings for file transfers, call and foreground bookkeeping, the
 * logger and the clock. Everything is static; nothing here is persisted (persisted settings live in
 * CallLogDatabase).
 */
public class AppConfig {

    /**
     * The SDK's logger.
     */
    public static final Logger logger = LoggerFactory.getLogger("AppConfig");

    /**
     * The clock: the wall-clock time in milliseconds.
     */
    public static final Clock clock = new Clock();

    public static class Clock {

        public long currentTime() {
            return System.currentTimeMillis();
        }
    }

    /**
     * The signed-in user. Its id is the login id stored under "setings_phoneNumber".
     */
    public static final User currentUser = new User();

    public static class User {

        public String getId() {
            return CallLogDatabase.getSetting("setings_phoneNumber");
        }
    }

    /* File transfer storage (S3) */
    public static String accessKey = "";
    public static String secretKey = "";
    public static String bucketName = "chatfiles";
    public static String recordingBucket = "callrecordings";
    public static Regions region = Regions.US_EAST_1;
    /** Folder under the app's external files directory that holds call recordings. */
    public static String recordingFolder = "Recordings";

    /* Calls */
    /** Call id to CALLRECORD name, chosen when the call starts or is answered. */
    public static Map<String, String> callRecordSettings = new ConcurrentHashMap<String, String>();
    /** Calls whose recording has started: ids, and id to recording file path. */
    public static List<String> recordedCallIds = new CopyOnWriteArrayList<String>();
    public static Map<String, String> recordedCallMap = new ConcurrentHashMap<String, String>();
    /** ICE candidates that arrived before their call session existed. */
    public static List<IceCandidateRecord> incallCandidates = new CopyOnWriteArrayList<IceCandidateRecord>();
    public static String dstNumber = "";
    public static String brandPin = "";
    public static boolean pstnFlag = false;
    public static int callsCount = 0;

    /* Groups */
    /** Group id to the latest local group notice, kept while logged in. */
    public static Map<String, GroupUpdate> pendingGroupUpdates = new ConcurrentHashMap<String, GroupUpdate>();

    /* Session and foreground state */
    public static boolean forceLogout = false;
    public static boolean inForeground = false;
    public static boolean appForegroundStatus = false;
    public static boolean pendingSync = false;
    public static boolean pendingUpload = false;
    public static boolean chatOffline = false;
    public static int sessionCounter = 0;
    public static int backgroundChatsCount = 0;
    public static int stopCounter = 0;
}
