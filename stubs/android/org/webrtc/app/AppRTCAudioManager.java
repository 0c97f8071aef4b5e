// Stand-in for the WebRTC sample code's AppRTC audio manager (not served).
package org.webrtc.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AppRTC audio manager that ships with the WebRTC engine's sample code (not
 * served). It keeps the members the call code uses and routes audio through the platform
 * AudioManager: speaker phone, wired headset, earpiece and Bluetooth SCO.
 */
public class AppRTCAudioManager {

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    private final Context context;
    private final AudioManager audioManager;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;

    public AppRTCAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * The speaker is always there; the earpiece only on a phone; a wired headset and Bluetooth
     * when the platform reports them.
     */
    public Set<AudioDevice> getAudioDevices() {
        Set<AudioDevice> devices = new HashSet<>();
        devices.add(AudioDevice.SPEAKER_PHONE);
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            devices.add(AudioDevice.EARPIECE);
        }
        if (audioManager.isWiredHeadsetOn()) {
            devices.add(AudioDevice.WIRED_HEADSET);
        }
        if (audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()) {
            devices.add(AudioDevice.BLUETOOTH);
        }
        return devices;
    }

    public void selectAudioDevice(AudioDevice device) {
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (device == AudioDevice.BLUETOOTH) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        selectedAudioDevice = device;
    }

    public void setAudioMode(int mode) {
        audioManager.setMode(mode);
    }

    public void stop() {
        if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        selectedAudioDevice = AudioDevice.NONE;
    }
}
