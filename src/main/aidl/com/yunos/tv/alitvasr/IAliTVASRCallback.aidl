package com.yunos.tv.alitvasr;

import android.os.Bundle;

// A client's side of IAliTVASR.registerCallback.
interface IAliTVASRCallback {
    String getAppContextData(in Bundle data);
    Bundle asrToClient(int id, in Bundle data);
    Bundle getSceneInfo(in Bundle data);
    Map handleASRCommand(in Bundle data);
    void onASRStatusUpdate(in Bundle status);
}
