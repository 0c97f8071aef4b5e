package app.util;

import org.webrtc.EglBase;

/**
 * Creates the EGL context that a call's renderers and peer connection share.
 */
public class EglContextProvider {

    public static EglBase create() {
        return EglBase.create();
    }
}
