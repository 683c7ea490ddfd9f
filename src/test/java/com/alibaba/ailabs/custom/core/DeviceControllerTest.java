/*
 * Checks that DeviceController.clear() also removes a countdown-ring message that is still
 * waiting. The controller is itself a Handler: a message carrying a ring address is queued one
 * minute ahead, and after clear() no message of that kind may remain.
 */
package com.alibaba.ailabs.custom.core;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.alibaba.ailabs.geniesdk.AiLabsCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceControllerTest {

    @Test
    public void clearDropsAQueuedAlarmRing() {
        AiLabsCore.getInstance(RuntimeEnvironment.getApplication()); // clear() reaches the media bridge
        DeviceController controller = DeviceController.getInstance();
        // The clock is moved an hour forward first, so the queued message's due time lies well
        // after start-up.
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // long past start-up
        controller.sendMessageDelayed(controller.obtainMessage(DeviceController.MSG_PLAY_COUNT_DOWN,
                "http://ring.example/alarm.mp3"), 60000);
        controller.clear();
        assertFalse(controller.hasMessages(DeviceController.MSG_PLAY_COUNT_DOWN));
    }
}
