package com.ca.Utils;

/**
 * Enums of the SDK's public API. Several are stored or compared by ordinal, so the order of the
 * constants is part of their meaning (see each enum).
 */
public class CSConstants {

    /**
     * Stored by name() under "setings_preferred_audio_codec" and read back with valueOf.
     */
    public enum PreferredAudioCodec {
        opus,
        G729
    }

    /**
     * Stored by name() under "setings_preferred_video_codec" and read back with valueOf.
     */
    public enum PreferredVideoCodec {
        VP8,
        H264
    }

    public enum CALLRECORD {
        RECORD,
        DONTRECORD
    }

    /**
     * The ordinal is stored under "setings_ice_transport_type". The order is that of
     * org.webrtc.PeerConnection.IceTransportsType, so the stored ordinal names the same policy there.
     */
    public enum IceTransportsType {
        NONE,
        RELAY,
        NOHOST,
        ALL
    }

    /**
     * The ordinal is stored under "setings_statusprivacy", and CSStatus.getStatusPrivacy compares
     * it with 0, 1 and 2 in this order.
     */
    public enum STATUSPRIVACY {
        ALLAPPCONTACTS,
        ALLAPPCONTACTSEXCEPT,
        SELECTEDAPPCONTACTS
    }

    /**
     * PHOTO and VIDEO carry a file path; TEXT carries the status text itself. The ordinal goes
     * into the status JSON as "statustype".
     */
    public enum STATUSTYPE {
        PHOTO,
        VIDEO,
        TEXT
    }

    /**
     * Sent by ordinal as the "AudioDevice" extra of CSCALL_SELECTEDAUDIODEVICE; VideoCallActivity
     * compares that extra with these ordinals.
     */
    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH
    }
}
