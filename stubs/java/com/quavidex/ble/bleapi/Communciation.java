package com.quavidex.ble.bleapi;

// Stands in for the maker's BLE library (not served): the per-device channel table it asks for.

public interface Communciation<T> {
    void commucateInit(String address);

    void commucateInitAall();

    boolean getCommunication(String address);

    boolean isCommunicte(String address);

    T getCommunicationChannel(String address);
}
