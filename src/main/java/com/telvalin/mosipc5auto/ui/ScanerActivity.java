/*
 * Hosts a ZXing barcode scanner view inside the content frame, with a custom viewfinder and a
 * flash toggle, and on Android M and later it requests the camera permission at runtime. The
 * camera starts in onResume after this activity registers as the result handler, and it stops in
 * onPause. A decoded result is returned to the caller as "format" and "content" extras with
 * RESULT_OK, and the activity then finishes.
 */
package com.telvalin.mosipc5auto.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.utils.PermissionUtils;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public ZXingScannerView scannerView;
    public Button flashButton;
    /**
     * Mirrors both the torch state and the button's selected state; the click handler flips all
     * three together.
     */
    public boolean flashOn=false;
    public String tag="ScanerActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.telvalin.mosipc5auto.R.layout.activity_scanner);
        try
        {

                flashButton=findViewById(R.id.flash_img);
                ViewGroup viewGroup = (ViewGroup)findViewById(R.id.content_frame);
                // The anonymous subclass overrides createViewFinderView so the scanner draws
                // CustomZXingScannerView instead of its default viewfinder.
                scannerView = new ZXingScannerView(this) {
                    @Override
                    public IViewFinder createViewFinderView(Context context) {
                        return new CustomZXingScannerView(context);
                    }
                };
                viewGroup.addView(scannerView);
                flashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // A tap while the flash is off sets flashOn true, marks the button
                        // selected and turns the torch on; a second tap reverses all three.
                        if(flashOn)
                        {
                            flashOn=false;
                            flashButton.setSelected(false);
                            scannerView.setFlash(false);

                        }
                        else
                        {
                            flashOn=true;
                            flashButton.setSelected(true);
                            scannerView.setFlash(flashOn);
                        }

                    }
                });
                // Runtime permission requests exist only from Android M; earlier versions grant
                // the camera permission at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionUtils.requestPermission(this, new String[]{Manifest.permission.CAMERA});
                }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public void handleResult(Result rawResult) {
        Intent returnIntent = new Intent();
        // The format is the BarcodeFormat enum's name, for example "QR_CODE", and the content is
        // the decoded text.
        returnIntent.putExtra("format", rawResult.getBarcodeFormat().toString());
        returnIntent.putExtra("content", rawResult.getText());
        setResult(RESULT_OK,returnIntent);
        finish();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume reopens it.
        scannerView.stopCamera();    }
    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts on every resume, so results from this
        // session reach handleResult.
        scannerView.setResultHandler(this);    // Register ourselves as a handler for scan results.
        scannerView.startCamera();          // Start camera on resume
    }
}
