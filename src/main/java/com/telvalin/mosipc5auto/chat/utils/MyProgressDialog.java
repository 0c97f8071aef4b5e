/*
 * Shows a dialog whose content is the myprogressdialog layout, with its spinner tinted in
 * header_bg_clr.
 */
package com.telvalin.mosipc5auto.chat.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.telvalin.mosipc5auto.R;

public class MyProgressDialog extends AlertDialog {
    /**
     * Kept so onCreate can read the tint color from resources.
     */
    public Context context;
    public MyProgressDialog(Context context) {
	    super(context);
	    this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myprogressdialog);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // mutate() gives this spinner its own drawable state, so the color filter does not tint
        // other ProgressBars sharing the drawable.
        progressBar.getIndeterminateDrawable().mutate()
        .setColorFilter(context.getResources().getColor(R.color.header_bg_clr),
	                    PorterDuff.Mode.SRC_IN);
    }
}
