package com.ca.views;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

/**
 * The SDK's video view: WebRTC's SurfaceViewRenderer under the SDK's own name, so layouts and
 * call code hold it as a CSSurfaceViewRenderer.
 */
public class CSSurfaceViewRenderer extends SurfaceViewRenderer {

    public CSSurfaceViewRenderer(Context context) {
        super(context);
    }

    public CSSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
