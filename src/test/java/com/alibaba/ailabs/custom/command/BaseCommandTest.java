/*
 * Checks two BaseCommand rules using commands parsed from JSON: how isLast behaves when the field
 * is absent, and that an audioSeek with no mode is still dealt with. The second test changes the
 * shared DeviceState singleton, so it puts the earlier state back afterwards.
 */
package com.alibaba.ailabs.custom.command;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.ailabs.custom.core.DeviceState;
import com.alibaba.ailabs.geniesdk.AiLabsCore;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseCommandTest {

    @Test
    public void isLastIsFalseWhenMissingUnlessPushed() {
        JSONObject push = JSONObject.parseObject("{\"commandDomain\":\"media\",\"commandName\":\"audioPlay\",\"commandType\":\"push\"}");
        // A command whose commandType is push counts as last even though it has no isLast field.
        // Without that type, the same JSON is not last, both as a BaseCommand and as an
        // OnResultCommand.
        assertTrue(new BaseCommand(push).isLast());

        JSONObject reply = JSONObject.parseObject("{\"commandDomain\":\"media\",\"commandName\":\"audioPlay\"}");
        assertFalse(new BaseCommand(reply).isLast());
        assertFalse(new OnResultCommand(reply).isLast());
    }

    @Test
    public void seekWithoutAModeIsDealt() {
        AiLabsCore.getInstance(RuntimeEnvironment.getApplication()); // the bridge registers with it
        int state = DeviceState.getInstance().getState();
        DeviceState.getInstance().setState(DeviceState.WAKE);
        JSONObject seek = JSONObject.parseObject("{\"commandDomain\":\"media\",\"commandName\":\"audioSeek\",\"isLast\":true,\"payload\":{\"time\":30}}");
        try {
            assertTrue(new AudioSeekCommand(seek).deal(0));
        } finally {
            DeviceState.getInstance().setState(state);
        }
    }
}
