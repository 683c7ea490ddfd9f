package com.alibaba.ailabs.custom.command;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseCommandTest {

    @Test
    public void isLastIsRequiredUnlessPushed() {
        JSONObject push = JSONObject.parseObject("{\"commandDomain\":\"media\",\"commandName\":\"audioPlay\",\"commandType\":\"push\"}");
        assertTrue(new BaseCommand(push).isLast());

        JSONObject reply = JSONObject.parseObject("{\"commandDomain\":\"media\",\"commandName\":\"audioPlay\"}");
        assertThrows(NullPointerException.class, () -> new BaseCommand(reply));
    }
}
