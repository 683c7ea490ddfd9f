/*
 * Runs a countdown sequence as a singleton Handler on its own background thread, so every message
 * below is handled one at a time off the main thread. Each MSG_COUNT_DOWN carries the whole task
 * list in obj and the current index in arg1. Handling it sends that task's text as a system text
 * frame, schedules its voice clip, and then re-posts itself for the next task at that task's
 * target time. After the last task it schedules MSG_STOP_COUNT_DOWN, which tears down TTS through
 * MediaManager.
 */
package com.quavidex.cgenie.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.command.CountDownCommand;
import com.alibaba.ailabs.custom.core.DeviceController;
import com.alibaba.ailabs.custom.core.GatewayBridge;
import com.alibaba.ailabs.custom.event.TextSynthesizeEventParams;
import com.alibaba.ailabs.custom.util.LogUtils;

import java.util.List;

/**
 * 计时器工具类
 * Utility class for count down timer
 */
public class CountDownUtils extends Handler
{
    /**
     * The handler thread's looper backs the singleton, so playback calls made from handleMessage
     * never block the caller's thread.
     */
    private static HandlerThread mHandlerThread = new HandlerThread(CountDownUtils.class.getSimpleName()); // 创建一个Handler线程处理声音
    private static CountDownUtils intance;

    /**
     * getLooper returns null for a thread that was never started, which would break the
     * constructor call in getInstance.
     */
    static
    {
        // The looper is only available once the thread is running
        mHandlerThread.start();
    }

    private int lastMsg = -1;
    private long lastMsgTimeStamp = 0L;

    private CountDownUtils(Looper looper)
    {
        super(looper);
    }

    public static CountDownUtils getInstance()
    {
        if (intance == null)
        {
            synchronized (CountDownUtils.class)
            {
                if (intance == null)
                {
                    // The instance is bound to the background looper, not to the thread that first
                    // asks for it.
                    intance = new CountDownUtils(mHandlerThread.getLooper());
                }
            }
        }
        return intance;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // resume audio after regaining focus
            case DeviceController.MSG_AUDIO_RESUME:
                MediaOutputBridge.getInstance().resumeAudioPlayingForGainFocus();
                break;
            case DeviceController.MSG_COUNT_DOWN: {
                LogUtils.d("receive MSG_COUNT_DOWN message");
                // obj must be the task list and arg1 an index into it; the same list object is
                // passed on to every later step.
                List<CountDownCommand.CountDownCommandTask> countDownCommandTaskList = ((List<CountDownCommand.CountDownCommandTask>) msg.obj);
                int index = msg.arg1;
                CountDownCommand.CountDownCommandTask task = countDownCommandTaskList.get(index);
                String textString = task.textString;
                long current_time = task.current_time;
                String voiceUrl = task.voiceUrl;
                TextSynthesizeEventParams params = new TextSynthesizeEventParams();
                params.setInputText(textString);
                // The text frame is sent for every task, whether or not it has a voice clip.
                GatewayBridge.getInstance().sendSysTextFrame(params);
                if (!TextUtils.isEmpty(voiceUrl))
                {
                    // Picks the delay for the voice clip. A target 5000 ms ahead plays after about
                    // 5000 ms, while a target within one second, or already past, plays after a
                    // fixed 1000 ms.
                    if (current_time > (System.currentTimeMillis() + 1000))
                    {
                        Message messageDelay = this.obtainMessage(DeviceController.MSG_PLAY_COUNT_DOWN, voiceUrl);
                        LogUtils.d("send MSG_PLAY_COUNT_DOWN message after:" + (current_time - System.currentTimeMillis()));
                        this.sendMessageDelayed(messageDelay, current_time - System.currentTimeMillis());
                    }
                    else
                    {
                        Message messageDelay = this.obtainMessage(DeviceController.MSG_PLAY_COUNT_DOWN, voiceUrl);
                        LogUtils.d("send MSG_PLAY_COUNT_DOWN message after 1000ms");
                        this.sendMessageDelayed(messageDelay, 1000);
                    }
                }
                // Only one MSG_COUNT_DOWN is pending at a time, because each step posts the next
                // one. A target time already in the past gives a negative delay, which Handler
                // treats as zero, so that step runs at once.
                if (index != (countDownCommandTaskList.size() - 1))
                {
                    index = index + 1;
                    CountDownCommand.CountDownCommandTask nextTask = countDownCommandTaskList.get(index);
                    Message message = this.obtainMessage(DeviceController.MSG_COUNT_DOWN, index, 0, countDownCommandTaskList);
                    this.sendMessageDelayed(message, (nextTask.current_time - System.currentTimeMillis()));
                }
                else
                {
                    // The teardown is delayed by half of currentLength, in seconds; a
                    // currentLength of 10 gives 5000 ms.
                    this.sendMessageDelayed(this.obtainMessage(DeviceController.MSG_STOP_COUNT_DOWN, voiceUrl), (task.currentLength / 2) * 1000);
                }
                break;
            }
            // MediaManager suspends music first and skips the clip if TTS is already playing.
            case DeviceController.MSG_PLAY_COUNT_DOWN: {
                String voiceUrl = (String) msg.obj;
                MediaManager.getInstance().playCountDown(voiceUrl);
                break;
            }
            // destroy TTS after the last count down
            case DeviceController.MSG_STOP_COUNT_DOWN:
                MediaManager.getInstance().destoryTTS();
                break;
            default:
                break;
        }
        // elapsedRealtime is monotonic, so this timestamp is unaffected by wall-clock changes.
        lastMsg = msg.what;
        lastMsgTimeStamp = SystemClock.elapsedRealtime();
    }
}
