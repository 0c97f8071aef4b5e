/*
 * Displays the audio call layout and nothing else; create and resume only defer to the base
 * activity, with no views bound and no listeners set.
 */
package com.telvalin.mosipc5auto.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.telvalin.mosipc5auto.R;

public class AudioCall2Activity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_call);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
