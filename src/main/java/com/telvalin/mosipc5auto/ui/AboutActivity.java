/*
 * Shows an about screen: it inflates the layout, installs the toolbar as the action bar, writes
 * the installed version name after a prefix string and closes itself when the back image is
 * tapped.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telvalin.mosipc5auto.R;

public class AboutActivity extends AppCompatActivity {

    public Toolbar toolbar;

    public TextView toolbarTitle;

    public ImageView backButton;

    public TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbar = findViewById(R.id.about_toolbar);
        toolbarTitle = findViewById(R.id.about_toolbar_title);
        versionText = findViewById(R.id.about_screen_version_tv);
        setSupportActionBar(toolbar);
        backButton = findViewById(R.id.img_back);

        // The launching intent must carry a "calledFrom" extra; only the value "faq" replaces the
        // title text, and any other value keeps the layout's own title.
        if (getIntent().getStringExtra("calledFrom").equals("faq"))
            toolbarTitle.setText("Help & FAQ's");

        try {
            // The version comes from this package's own PackageInfo, so the text is the
            // version_number string followed directly by versionName with no separator added.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            versionText.setText(getString(R.string.version_number) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
