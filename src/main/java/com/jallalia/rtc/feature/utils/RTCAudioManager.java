/*
 * start saves the audio mode and speaker state, switches to MODE_IN_COMMUNICATION, registers for
 * headset-plug and SCO broadcasts, and runs updateAudioDeviceState once. Each later broadcast runs
 * that method again. It rebuilds the output set, picks a device, changes the routing and notifies
 * events only when something differs. stop undoes start and restores the saved values. A non-null
 * events field marks the manager as started, so a second start, or a stop without a start, does
 * nothing.
 */
package com.jallalia.rtc.feature.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Routes a call's sound on AudioManager: to a Bluetooth headset when there is one, else to a
 * wired headset, else to the earpiece; and tells the listener each time the choice or the devices
 * change (a headset is plugged in or out).
 */
public class RTCAudioManager {

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);

        void onProximityChanged(boolean nearEar);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    /**
     * Stays MODE_INVALID until start saves the real mode.
     */
    private int savedMode = AudioManager.MODE_INVALID;
    private boolean savedSpeakerOn;
    private AudioDevice selected = AudioDevice.NONE;
    /**
     * The set last reported, compared with each new set so unchanged updates are skipped.
     */
    private Set<AudioDevice> available = new HashSet<>();

    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent itself is not read; any plug or SCO broadcast triggers a full recheck of
            // the outputs.
            updateAudioDeviceState();
        }
    };

    private RTCAudioManager(Context context) {
        // Registering and unregistering both go through the application context, not the one
        // passed in.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static RTCAudioManager create(Context context) {
        return new RTCAudioManager(context);
    }

    public void start(AudioManagerEvents events) {
        // Without this check a second start would save MODE_IN_COMMUNICATION as the mode to
        // restore.
        if (this.events != null) return;
        this.events = events;
        // Saved before setMode changes it, so stop can put it back.
        savedMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        context.registerReceiver(deviceReceiver, filter);
        updateAudioDeviceState();
    }

    public void stop() {
        if (events == null) return;
        context.unregisterReceiver(deviceReceiver);
        // SCO is ended only if this manager chose Bluetooth and so started it.
        if (selected == AudioDevice.BLUETOOTH) audioManager.stopBluetoothSco();
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        audioManager.setMode(savedMode);
        selected = AudioDevice.NONE;
        events = null;
    }

    public AudioDevice getSelectedAudioDevice() {
        return selected;
    }

    private void updateAudioDeviceState() {
        Set<AudioDevice> devices = new HashSet<>();
        // Output types not in the switch below add nothing, so the set holds at most four devices.
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (info.getType()) {
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    devices.add(AudioDevice.BLUETOOTH);
                    break;
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    devices.add(AudioDevice.WIRED_HEADSET);
                    break;
                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                    devices.add(AudioDevice.EARPIECE);
                    break;
                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                    devices.add(AudioDevice.SPEAKER_PHONE);
                    break;
                default:
                    break;
            }
        }
        // For example, wired headphones, earpiece and speaker give WIRED_HEADSET. A set with none
        // of the first three gives SPEAKER_PHONE, even when it is empty.
        AudioDevice choice = devices.contains(AudioDevice.BLUETOOTH) ? AudioDevice.BLUETOOTH
                : devices.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET
                : devices.contains(AudioDevice.EARPIECE) ? AudioDevice.EARPIECE
                : AudioDevice.SPEAKER_PHONE;
        // The same choice and the same device set mean no audio calls and no event.
        if (choice == selected && devices.equals(available)) return;
        // Moving away from Bluetooth ends SCO before the new route is applied.
        if (selected == AudioDevice.BLUETOOTH && choice != AudioDevice.BLUETOOTH) audioManager.stopBluetoothSco();
        if (choice == AudioDevice.BLUETOOTH) audioManager.startBluetoothSco();
        // For earpiece or speaker the speakerphone flag is left as it is, so a choice of
        // SPEAKER_PHONE does not switch it on here.
        if (choice == AudioDevice.BLUETOOTH || choice == AudioDevice.WIRED_HEADSET) audioManager.setSpeakerphoneOn(false);
        selected = choice;
        available = devices;
        // events is set before start's first update, so the first result is always reported.
        if (events != null) events.onAudioDeviceChanged(selected, available);
    }
}
