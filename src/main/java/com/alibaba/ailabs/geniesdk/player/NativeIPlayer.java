/*
 * Implements IPlayer with control methods that log or do nothing and return 0, or null for
 * getAudioInfo. Status callbacks fan out to a listener list guarded by this object's own lock.
 * Registration adds non-null listeners to a list created on first use. onStatus copies that list
 * under the same lock and calls each listener in registration order.
 */
package com.alibaba.ailabs.geniesdk.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NativeIPlayer implements IPlayer, IPlayerListener {

    /**
     * Null until the first registration; onStatus treats null as empty.
     */
    List<IPlayerListener> mListeners;

    @Override
    public int play(String jsonString) {
        Log.d("geniesdk", ">>>play<<< payload:" + jsonString);
        return 0;
    }

    @Override
    public int stop() {
        Log.d("geniesdk", ">>>stop<<<");
        return 0;
    }

    @Override
    public int stop(String id) {
        return 0;
    }

    @Override
    public int pause() {
        Log.d("geniesdk", ">>>pause<<<");
        return 0;
    }

    @Override
    public int resume() {
        Log.d("geniesdk", ">>>resume<<<");
        return 0;
    }

    @Override
    public int suspend() {
        Log.d("geniesdk", ">>>suspend<<<");
        return 0;
    }

    @Override
    public int seek(String seekMode, int seekTime) {
        Log.d("geniesdk", ">>>seek<<< seekMode:" + seekMode + ",seekTime:" + seekTime);
        return 0;
    }

    @Override
    public int getStatus() {
        Log.d("geniesdk", ">>>getStatus<<<");
        return 0;
    }

    @Override
    public int getProgress() {
        Log.d("geniesdk", ">>>getProgress<<<");
        return 0;
    }

    @Override
    public void registerListener(IPlayerListener l) {
        synchronized (this) {
            if (l != null) {
                if (mListeners == null) {
                    mListeners = new ArrayList<IPlayerListener>();
                }
                // There is no duplicate check, so a listener registered twice gets each status
                // twice.
                mListeners.add(l);
            }
        }
    }

    @Override
    public void unregisterListener(IPlayerListener l) {
        synchronized (this) {
            if (mListeners != null && l != null) {
                // remove drops only the first equal entry, so a listener registered twice stays
                // once.
                mListeners.remove(l);
            }
        }
    }

    /**
     * forwards the status to all registered listeners
     */
    @Override
    public void onStatus(int id, int status) {
        Log.d("geniesdk", ">>>onStatus<<< id:" + id + ", status:" + status);
        synchronized (this) {
            // Listeners are called while holding the lock, so other threads cannot register or
            // unregister until every listener has run. A copy is walked, so a listener may
            // unregister itself from its own callback.
            List<IPlayerListener> listeners = mListeners != null
                    ? new ArrayList<IPlayerListener>(mListeners) : new ArrayList<IPlayerListener>();
            int listenersCount = listeners.size();
            for (int index = 0; index < listenersCount; index++) {
                listeners.get(index).onStatus(id, status);
            }
        }
    }

    @Override
    public String getAudioInfo() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }


}
