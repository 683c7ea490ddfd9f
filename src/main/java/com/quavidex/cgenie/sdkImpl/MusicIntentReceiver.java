/*
 * Turns system broadcasts into app actions. A noisy-audio broadcast shows a short toast, and
 * media-button key releases are mapped to string commands posted on the default EventBus.
 * Bluetooth changes to connected or disconnected call a logging hook. Play/pause toggles according
 * to the shared MediaManager singleton's current playback state.
 */
package com.quavidex.cgenie.sdkImpl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.quavidex.cgenie.bean.EventBusMessage;
import com.quavidex.cgenie.player.MediaManager;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("InlinedApi")
public class MusicIntentReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "MusicIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // The key event comes from the intent extras. Only key releases are acted on, so a
            // press that delivers both a down and an up event posts one command, not two.
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            Log.e(LOG_TAG, "ACTION_MEDIA_BUTTON!, keycode :" + event.getKeyCode() + " action:" + event.getAction());
            if (KeyEvent.ACTION_UP == event.getAction()) {
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    // Posts the opposite of the current state: if MediaManager reports audio
                    // playing, "device_pause" is sent, otherwise "device_play".
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (MediaManager.getInstance().isAudioPlaying()) {
                            EventBus.getDefault().post(new EventBusMessage("device_pause"));
                        } else {
                            EventBus.getDefault().post(new EventBusMessage("device_play"));
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        EventBus.getDefault().post(new EventBusMessage("device_play"));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        EventBus.getDefault().post(new EventBusMessage("device_pause"));
                        break;
                    // Stop posts the same command as pause.
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        EventBus.getDefault().post(new EventBusMessage("device_pause"));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        EventBus.getDefault().post(new EventBusMessage("device_pre"));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        EventBus.getDefault().post(new EventBusMessage("device_next"));
                        break;
                }
            }
        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            // If the extra is missing, the state defaults to disconnected, so updateTime still
            // runs.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
            // Intermediate states such as connecting or disconnecting fall through without action.
            if (state == BluetoothAdapter.STATE_CONNECTED || state == BluetoothAdapter.STATE_DISCONNECTED) { //连接或断开时处理
                updateTime();
            }
        }
    }

    /**
     * Only writes a log entry.
     */
    void updateTime() {
        Log.i(LOG_TAG, "updateTime");
    }
}
