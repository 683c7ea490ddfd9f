/*
 * Adds nothing to BaseSessionManager beyond passing the context to its constructor.
 */
package com.quavidex.cgenie.sdkImpl;

import android.content.Context;

import com.yunos.tv.alitvasr.controller.session.BaseSessionManager;

public class SessionManager extends BaseSessionManager {
    public SessionManager(Context context) {
        super(context);
    }
}
