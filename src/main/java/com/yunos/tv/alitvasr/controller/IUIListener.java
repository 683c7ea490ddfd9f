/*
 * Declares a single callback, onShow, that receives one boolean flag.
 */
package com.yunos.tv.alitvasr.controller;

public interface IUIListener{
    void onShow(boolean showInProcess);
}
