/*
 * Stand-in for me.dm7.barcodescanner:zxing (not served by the registry). The real view drives the
 * device camera and decodes frames with ZXing; a JVM has no camera, so this one only holds the
 * viewfinder overlay, the flash state and the result handler. Only the members this app's code
 * uses are here.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ResultHandler resultHandler;
    public IViewFinder viewFinderView;
    public boolean flash = false;
    public boolean cameraStarted = false;

    public ZXingScannerView(Context context) {
        super(context);
    }

    /**
     * Subclasses supply their own overlay here.
     */
    public IViewFinder createViewFinderView(Context context) {
        return null;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Adds the overlay the first time the camera starts, as the real view does.
     */
    public void startCamera() {
        if (viewFinderView == null) {
            viewFinderView = createViewFinderView(getContext());
            if (viewFinderView instanceof View) {
                addView((View) viewFinderView);
            }
        }
        if (viewFinderView != null) {
            viewFinderView.setupViewFinder();
        }
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void setFlash(boolean flag) {
        flash = flag;
    }
}
