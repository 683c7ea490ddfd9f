/*
 * Single callback for reacting when low memory is reported.
 */
package com.yunos.tv.alitvasr.ui.interfaces;

public interface MemoryListener {

    void onLowMemory();
}
