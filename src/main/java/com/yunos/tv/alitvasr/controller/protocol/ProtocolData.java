/*
 * Carries one query's result to the rest of the program. It holds a result code and type, the
 * question, domain, intent, spoken and written text, an untyped data payload, UI data, trace ids
 * and per-stage timings. It starts as success with unknown type and unknown emotion, and callers
 * fill it through setters. Two setters only fill empty fields, so the first domain or spoken text
 * that arrives is kept over later ones, except that a domain of UNKNOWN can still be replaced.
 * Nested classes hold the int constants for code, type, NLU mode and emotion, and a small
 * film-skip record.
 */
package com.yunos.tv.alitvasr.controller.protocol;

import android.text.TextUtils;

import com.yunos.tv.alitvasr.model.fullsearch.SearchVideoItem;

/**
 * 对外的数据都使用这个类，方便扩展
 */
public class ProtocolData {
    //查询最新数据
    public static final int FLAG_SEARCH_NORMAL = 0;
    //查询推荐，目前是猜你想看
    public static final int FLAG_SEARCH_REC = 1;
    //查询推荐，目前是猜你想看后续页
    public static final int FLAG_SEARCH_BACKUP = 2;

    /**
     * Defaults describe a successful result of unknown type; ProtocolData(int) overwrites only the
     * code.
     */
    private int code = DataCode.CODE_SUCCESS;
    private int type = DataType.UNKNOWN;
    private String question;
    private String domain;
    private String intent;
    private String spokenText;
    private String writtenText;
    private int emotion = EmotionType.EMOTION_UNKNOWN;
    private Object data;
    private Object extraData;
    private long recordTime;
    private boolean hasCommand;
    private boolean openFarMic;
    /**
     * Holds NluMode.IDST (0) or NluMode.DA (1); setNluMode stores any int without checking.
     */
    private int nluMode = NluMode.IDST;//0：表示走idst语义，1：表示走大蒜语义
    private ProtocolUIData uiData;
    private String serviceCode;
    private int flag;
    /**
     * 0 means no error; a non-zero value carries an error code to show to the user.
     */
    private int retCode = 0;//未出错，透传混合器时可以设置错误码提示
    private String nluData;
    private boolean needTts;
    private String voiceId;
    private String commandId;
    private String traceId;
    private String asrLogId;

    /**
     * These four timing fields have no public setter; the private setTime writes them together.
     */
    private int talkStartTime;
    private int streamFirstTime;
    private int nlpTime;
    private int parserTime;
    private FilmSkipData mFilmSkipData;
    private boolean mIsWakeupFree;
    private boolean mFullScreen;
    private String mTips;
    private boolean hasResultList;

    public ProtocolData() {
    }

    public ProtocolData(int code) {
        setCode(code);
    }

    public boolean isHasCommand() {
        return hasCommand;
    }

    public void setHasCommand(boolean hasCommand) {
        this.hasCommand = hasCommand;
    }

    public boolean isOpenFarMic() {
        return openFarMic;
    }

    public void setOpenFarMic(boolean openFarMic) {
        this.openFarMic = openFarMic;
    }

    public int getNluMode() {
        return nluMode;
    }

    public void setNluMode(int mode) {
        this.nluMode = mode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getEmotion() {
        return emotion;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Stores the new domain only if it is non-empty and the current one is null, empty or UNKNOWN
     * in any letter case. With domain "unknown", setDomain("music") stores "music", but a later
     * setDomain("video") leaves "music".
     */
    public void setDomain(String domain) {
        if(!TextUtils.isEmpty(domain)){
            if(TextUtils.isEmpty(this.domain)|| "UNKNOWN".equalsIgnoreCase(this.domain)){
                this.domain = domain;
            }
        }
    }

    public String getSpokenText() {
        return spokenText;
    }

    /**
     * The first non-empty spoken text is kept: once spokenText is non-empty, later calls are
     * ignored, while a null or empty value can still be replaced.
     */
    public void setSpokenTextWhenNull(String sptokenText) {
        if(TextUtils.isEmpty(this.spokenText)){
            this.spokenText = sptokenText;
        }
    }

    public String getWrittenText() {
        return writtenText;
    }

    public void setWrittenText(String writtenText) {
        this.writtenText = writtenText;
    }

    /**
     * Unchecked cast to whatever type the caller assigns the result to; a mismatch shows up as
     * ClassCastException at the caller, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <T>T getExtraData() {
        return (T) extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public String toString() {
        return "ProtocolData{" +
                "code=" + code +
                ", type=" + type +
                ", question='" + question + '\'' +
                ", domain='" + domain + '\'' +
                ", intent='" + intent + '\'' +
                ", spokenText='" + spokenText + '\'' +
                ", writtenText='" + writtenText + '\'' +
                ", emotion=" + emotion +
                ", data=" + data +
                ", extraData=" + extraData +
                ", recordTime=" + recordTime +
                ", hasCommand=" + hasCommand +
                ", openFarMic=" + openFarMic +
                ", nluMode=" + nluMode +
                ", uiData=" + uiData +
                ", serviceCode='" + serviceCode + '\'' +
                ", flag=" + flag +
                ", retCode=" + retCode +
                ", nluData='" + nluData + '\'' +
                ", needTts=" + needTts +
                ", voiceId='" + voiceId + '\'' +
                ", commandId='" + commandId + '\'' +
                ", traceId='" + traceId + '\'' +
                ", asrLogId='" + asrLogId + '\'' +
                ", talkStartTime=" + talkStartTime +
                ", streamFirstTime=" + streamFirstTime +
                ", nlpTime=" + nlpTime +
                ", parserTime=" + parserTime +
                ", mFilmSkipData=" + mFilmSkipData +
                ", mIsWakeupFree=" + mIsWakeupFree +
                ", mFullScreen=" + mFullScreen +
                ", mTips='" + mTips + '\'' +
                ", hasResultList=" + hasResultList +
                '}';
    }

    /**
     * Created on first access, so this getter never returns null and callers can change the
     * returned object in place; toString shows null until the first call.
     */
    public ProtocolUIData getUiData() {
        if(uiData == null){
            uiData = new ProtocolUIData();
        }
        return uiData;
    }
    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getNluData() {
        return nluData;
    }

    public void setNluData(String nluData) {
        this.nluData = nluData;
    }

    public boolean isNeedTts() {
        return needTts;
    }

    public void setNeedTts(boolean needTts) { this.needTts = needTts; }

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public FilmSkipData getFilmSkipData() {
        return mFilmSkipData;
    }

    public void setFilmSkipData(FilmSkipData filmSkipData) {
        mFilmSkipData = filmSkipData;
    }

    public void setWakeupFree(boolean wakeupFree) {
        mIsWakeupFree = wakeupFree;
    }

    public boolean isWakeupFree() {
        return mIsWakeupFree;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public String getTips() {
        return mTips;
    }

    public void setTips(String tips) {
        mTips = tips;
    }

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getAsrLogId() {
        return asrLogId;
    }

    public void setAsrLogId(String asrLogId) {
        this.asrLogId = asrLogId;
    }

    public boolean isHasResultList() {
        return hasResultList;
    }

    public void setHasResultList(boolean hasResultList) {
        this.hasResultList = hasResultList;
    }

    public int getTalkStartTime() {
        return talkStartTime;
    }

    public int getStreamFirstTime() {
        return streamFirstTime;
    }

    public int getNlpTime() {
        return nlpTime;
    }

    public int getParserTime() {
        return parserTime;
    }

    /**
     * Assigns all four stage timings at once, in the same order as their getters.
     */
    private void setTime(int talkStartTime, int streamFirstTime, int nlpTime, int parserTime) {
        this.talkStartTime = talkStartTime;
        this.streamFirstTime = streamFirstTime;
        this.nlpTime = nlpTime;
        this.parserTime = parserTime;
    }

    /**
     * 提供给业务层逻辑修改为文本输入时的同步接口
     * @param textContent
     * @param queryContent
     * @param openFarMic
     */
    public void feedbackToUI(String textContent, String queryContent, boolean openFarMic) {
        // Keeps any earlier spoken text, stores textContent both as written text and as the data
        // payload, and marks the result as FEEDBACK (4).
        setSpokenTextWhenNull(queryContent);
        setWrittenText(textContent);
        setData(textContent);
        setOpenFarMic(openFarMic);
        setType(DataType.FEEDBACK);
    }

    /**
     * Result codes; by their notes only CODE_RECORD_ERROR stops further recognition, and the
     * others let it continue.
     */
    public static class DataCode {
        /**
         * code 相关
         */
        public static final int CODE_SUCCESS = 0;//命令执行成功，继续识别
        public static final int CODE_UNKNOWN = 1;//未知错误，继续识别
        public static final int CODE_RECORD_ERROR = 2;//录音时发生错误，不再识别
        public static final int CODE_NLP_ERROR = 3;//语义失败场景，此时无语音识别结果，继续识别
        public static final int CODE_NO_QUESTION = 4;//未识别到提问内容，继续识别
        /**
         * Package-private, so the start of the custom range, 1000, is visible only inside the
         * protocol package.
         */
        static final int CODE_CUSTOM_MIN = 1000;//自定义错误码的起始码，继续识别
    }

    /**
     * Type values are plain ints stored by setType; nothing here limits type to this list.
     */
    public static class DataType {
        public static final int UNKNOWN = 0; // 未知
        public static final int FULL_SEARCH = 1; // 点播搜索
        public static final int FULL_SEARCH_RECOMMAND = 2; // 影视专用搜索推荐
        public static final int WEATHER = 3; // 电视自带天气
        public static final int FEEDBACK = 4; // 控制
        public static final int CHAT = 5; // UI 显示对话结果
        public static final int TEXT = 6; // 文本：聊天场景，需要tts
        public static final int MATH = 7; // 数学计算
        public static final int CALENDAR = 8; // 农历日历，清晨天气
        public static final int Video_History = 9;//视频历史记录
        public static final int Video_Favor = 10;//视频收藏记录
        public static final int Video_Selection = 11;//选集
        public static final int Video_Definition = 12;//清晰度
        public static final int Video_Ratio = 13;//画面比
        public static final int AI_TEXT = 14;//AI杂类的文本，主要需要TTS的，比如清晨天气等
        public static final int AI_FILM_NEWS = 15;//AI临近开映等
        public static final int AI_MEMO = 16;//AI备忘录等
        public static final int AI_TAKEOUT_DISH_INFO = 17;//AI点外卖单个菜详情
        public static final int AI_TAKEOUT_ORDER_INFO = 18;//AI点外卖列表信息
        public static final int AI_TAKEOUT_PAY = 19;//AI点外卖支付
        public static final int AI_TAKEOUT_PAY_STATUS = 20;//AI点外卖支付状态
        public static final int X1_RECOMMEND = 21;//AI“帮我找儿童、熊出没的动画”
        public static final int APP_History = 22;//历史应用
        public static final int MUSIC = 23;//音乐
        public static final int AI_VIDEO_FULLSEARCH = 24;//视频全搜
        public static final int APP_LOCAL = 25;//本地应用搜索
        public static final int AI_WEATHER = 26;//天气
        public static final int AI_APP = 27;//应用
        public static final int AI_ALARM = 28;//闹钟
        public static final int AI_ENCYCLOPEDIA = 29;//百科
        public static final int AI_APP_UNINSTALL = 30;//卸载应用
        public static final int AI_PAYLOAD = 31;//云端直接下发payload
    }

    /**
     * Values for nluMode.
     */
    public static class NluMode {
        public static final int IDST = 0;
        public static final int DA = 1;
    }

    /**
     * Emotion codes; custom codes start at EMOTION_CUSTOM_MIN.
     */
    public static class EmotionType{
        public static final int EMOTION_UNKNOWN = 0;//unknown
        public static final int EMOTION_DEFAULT = 1;//默认没有
        public static final int EMOTION_COMFORT = 2;//安慰
        public static final int EMOTION_COMEON = 3;//加油
        public static final int EMOTION_DISAGREE = 4;//讨厌，有一点点炫耀又不是很负面
        public static final int EMOTION_SURPRISED = 5;//惊讶
        public static final int EMOTION_HAPPY = 6;//开心
        public static final int EMOTION_DOUBT = 7;//疑惑
        public static final int EMOTION_WEATHER = 8;//天气
        public static final int EMOTION_CUSTOM_MIN = 1000;//自定义情感码的起始码
    }

    /**
     * Plain holder that pairs a tips string with one video item; setFilmSkipData stores the
     * reference as given.
     */
    public static class FilmSkipData {
        public String tips;
        public SearchVideoItem searchVideoItem;
    }
}
