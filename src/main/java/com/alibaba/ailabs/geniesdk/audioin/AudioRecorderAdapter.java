/*
 * Captures microphone audio, or accepts audio fed in from outside, and passes each chunk to one
 * registered IRecorderListener. It can end the session when VadEngineJni returns 2 or a timeout
 * passes. startTalk spawns a thread that runs doRecord's blocking read loop, while startRecord
 * followed by repeated startFeed calls drives the same listener with outside audio. The volatile
 * mIsRecording flag is shared by both paths and is the only stop signal. SDKRecorder remembers
 * which path was started last, and start() uses it to choose between them. setListener must be
 * called before recording or feeding, because the listener is used without a null check.
 */
package com.alibaba.ailabs.geniesdk.audioin;

import android.media.AudioRecord;

import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.ailabs.geniesdk.VadEngineJni;
import com.alibaba.ailabs.geniesdk.record.IRecorder;
import com.alibaba.ailabs.geniesdk.record.IRecorderListener;

public class AudioRecorderAdapter implements IRecorder
{
    
    /**
     * Created lazily and returned by getInstance.
     */
    private static AudioRecorderAdapter audioRecorderAdapter;
    
    private IRecorderListener recorderListener;
    // 是否正在录音
    private volatile boolean mIsRecording = false;
    // 是否启动录音
    private volatile boolean mStartingRecord = false;
    //录音来源
    protected int mSource;
    //录制频率
    protected int mFrequence;
    //录制通道
    protected int mChannel;
    //录制编码格式
    protected int mFormat;
    
    protected int mInputType;
    
    //是否语音检测
    private boolean vadStatus = false;
    
    /**
     * Starts as true, is set true by startTalk and false by startRecord, and is read by start() to
     * choose between the built-in microphone loop and the registered custom recorder.
     */
    private boolean SDKRecorder = true;
    
    /**
     * Wall-clock start of the current VAD window in milliseconds. It is set to 0 after a VAD stop,
     * so a later timeout check sees a very large elapsed time and returns true.
     */
    private long vad_start = 0l;
    
    private IRecorder customRecorder;
    
    /**
     * VAD timeout in milliseconds, measured from vad_start.
     */
    public long TIME_OUT = 8000L;
    
    public void setVadTimeout(long time)
    {
        this.TIME_OUT = time;
    }
    
    
    /**
     * Synchronized so two callers cannot both pass the mStartingRecord check. The flag stays set
     * until doRecord has started the AudioRecord or failed, so calls made in that window only
     * reset the VAD and return.
     */
    public synchronized void startTalk()
    {
        SDKRecorder = true;
        
        VadEngineJni.getInstance().vadReset();
        
        if(mStartingRecord)
        {
            return;
        }
        mStartingRecord = true;
        new Thread()
        {
            @Override
            public void run()
            {
                if(mIsRecording)
                {
                    mIsRecording = false;
                    // 先让上一个录音线程停止运行，等待上一个录音线程退出，这个地方可能不太合理，需要小心处理
                    try
                    {
                        sleep(200);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Set before doRecord so its while loop runs; this thread then stays inside
                // doRecord until the flag is cleared.
                mIsRecording = true;
                doRecord();
            }
        }.start();
    }
    
    /**
     * Only clears the flag. The recording thread notices it after its current read returns and
     * then sends onStopRecord itself.
     */
    public void stopTalk()
    {
        mIsRecording = false;
    }
    
    /**
     * 设置参数
     *
     * @param frequence 录制频率
     * @param chancel 录制通道
     * @param source 录音来源
     * @param format 录制编码格式
     * @param inputType 输入设备类型
     */
    public void setParams(int frequence, int chancel, int source, int format, int inputType)
    {
        this.mFrequence = frequence;
        this.mChannel = chancel;
        this.mSource = source;
        this.mFormat = format;
        this.mInputType = inputType;
    }
    
    public static AudioRecorderAdapter getInstance()
    {
        if(audioRecorderAdapter == null)
        {
            audioRecorderAdapter = new AudioRecorderAdapter();
        }
        return audioRecorderAdapter;
    }
    
    /**
     * 使用通用录音机时，需要注册，获取设备参数
     *
     * @param recrder
     */
    public void setCustomRecorder(IRecorder recrder)
    {
        this.customRecorder = recrder;
    }
    
    /**
     * 给SDK提供数据
     *
     * @param buffer
     * @param size
     */
    public void startFeed(byte[] buffer, int size)
    {
        
        // Data is accepted only between startRecord and stopRecord; outside that window it is
        // dropped with an error log.
        if(!mIsRecording)
        {
            LogUtils.e("Native record is not running ,feed failed");
            return;
        }
        recorderListener.onRecordData(mInputType, buffer, size);
        // The single | evaluates both sides, so while VAD is enabled vadProcess sees every fed
        // chunk even if the timeout has already passed. Example: with vad_start at 1000 and
        // TIME_OUT at 8000, a chunk fed at 9000 gives 8000 >= 8000, which ends the session.
        if(vadStatus && (VadEngineJni.getInstance().vadProcess(buffer, size) == 2 | vadTimeOut()))
        {//为true表示有效语音检测打开
            
            VadEngineJni.getInstance().vadReset();
            //已经检测不到语音
            stopRecord();
            vad_start = 0l;
        }
    }
    
    /**
     * True once TIME_OUT or more milliseconds have passed since vad_start.
     */
    private boolean vadTimeOut()
    {
        return (System.currentTimeMillis() - vad_start) >= TIME_OUT ? true : false;
    }
    
    /**
     * Switches to fed-audio mode: later start() calls go to the custom recorder, the VAD window
     * restarts now, and startFeed begins accepting data.
     */
    public void startRecord()
    {
        SDKRecorder = false;
        VadEngineJni.getInstance().vadReset();
        recorderListener.onStartRecord(mInputType, null);
        mIsRecording = true;
        vad_start = System.currentTimeMillis();
    }
    
    public void stopRecord()
    {
        mIsRecording = false;
        recorderListener.onStopRecord(mInputType);
    }
    
    /**
     * Sends text straight to the listener as one final stream between start and stop callbacks,
     * with no audio involved.
     */
    public void textToNlp(String text)
    {
        recorderListener.onStartRecord(mInputType, null);
        recorderListener.onStream(mInputType, text, true, true);
        recorderListener.onStopRecord(mInputType);
    }
    
    private void doRecord()
    {//记录MIC声音
        // Each read fills at most 640 bytes; at 16000 Hz, 16-bit mono this is 320 samples, or 20
        // ms of audio.
        byte[] buffer = new byte[640];
        // The internal buffer is 5 * 1024 = 5120 bytes.
        AudioRecord record = new AudioRecord(mSource, mFrequence, mChannel, mFormat, 5 * 1024);
        try
        {
            recorderListener.onStartRecord(mInputType, null);
            record.startRecording();
            // Cleared only after startRecording succeeds, so startTalk calls made while the device
            // is opening return early.
            mStartingRecord = false;
            int len = 0;
            vad_start = System.currentTimeMillis();
            while(mIsRecording)
            {
                // read returns the number of bytes read, and that count goes to the listener
                // unchanged.
                len = record.read(buffer, 0, buffer.length);
                recorderListener.onRecordData(mInputType, buffer, len);
                if(vadStatus && (VadEngineJni.getInstance().vadProcess(buffer, buffer.length) == 2 | vadTimeOut()))
                {//为true表示有效语音检测打开
                    VadEngineJni.getInstance().vadReset();
                    //已经检测不到语音
                    mIsRecording = false;
                    vad_start = 0l;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // 启动失败（麦克风被占用或没有权限）也要清除，否则之后的启动请求都会直接返回
            mStartingRecord = false;
        }
        // Reached both when the loop ends and when the try block fails, so the listener hears a
        // stop even if starting the device failed.
        recorderListener.onStopRecord(mInputType);
        // 没能初始化的录音机不能 stop，但仍要 release
        if(record.getState() == AudioRecord.STATE_INITIALIZED)
        {
            record.stop();
        }
        record.release();
        LogUtils.d("######recorder stop");
    }
    
    public boolean getVadStatus()
    {
        return vadStatus;
    }
    
    /**
     * 打开有效语音检测
     */
    public void enableVad()
    {
        vadStatus = true;
    }
    
    /**
     * 关闭有效语音检测 VAD
     */
    public void disableVad()
    {
        vadStatus = false;
    }
    
    @Override
    public void init()
    {
    }
    
    @Override
    public void deinit()
    {
    }
    
    /**
     * Always returns 0. In fed mode with no custom recorder registered, it does nothing.
     */
    @Override
    public int start(int inputType)
    {
        if(SDKRecorder)
        {
            startTalk();
        }
        else
        {
            if(customRecorder != null)
            {
                customRecorder.start(inputType);
            }
        }
        return 0;
    }
    
    @Override
    public void close(int inputType)
    {
    }
    
    /**
     * Clears the recording flag through stopTalk and returns 0. Unlike stopRecord, it sends no
     * onStopRecord itself.
     */
    @Override
    public int stop(int inputType)
    {
        stopTalk();
        return 0;
    }
    
    @Override
    public void setListener(IRecorderListener recorderListener)
    {
        this.recorderListener = recorderListener;
    }
    
    @Override
    public int getSampleBytes(int inputType)
    {
        return mFormat;
    }
    
    @Override
    public int getSampleRate(int inputType)
    {
        return mFrequence;
    }
    
    @Override
    public int getSampleChannel(int inputType)
    {
        return mChannel;
    }
    
    @Override
    public boolean isNeedAsr(int inputType)
    {
        return true;
    }
    
    @Override
    public int getVirtualInputDeviceType(int inputType)
    {
        return mInputType;
    }
    
}
