/*
 * Base for session managers: keeps the controller, the feedback type of the last result and an
 * optional detail-context listener, and builds the client business-data JSON sent with a request.
 * getClientBusinessData merges a page context string with the listener's sound type and data, then
 * always adds a page-size limit. resetData returns the feedback type to the normal search-result
 * value.
 */
package com.yunos.tv.alitvasr.controller.session;

import android.content.Context;
import android.text.TextUtils;

import com.yunos.tv.alitvasr.controller.Controller;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSessionManager {

    // 正常的搜索结果
    public static final int FEEDBACK_SEARCH_RESULT = 0;
    // 搜索无结果
    public static final int FEEDBACK_SEARCH_NORESULT = 1;
    // 操作成功
    public static final int FEEDBACK_OPR_SUCCESS = 2;
    // 操作失败
    public static final int FEEDBACK_OPR_ERROR = 3;
    // 操作无反应
    public static final int FEEDBACK_OPR_NORESPONSE = 4;
    // 闲聊
    public static final int FEEDBACK_CHAT = 5;
    // 查天气
    public static final int FEEDBACK_WEATHER = 6;
    // 不支持
    public static final int FEEDBACK_NO_SUPPORT = 7;
    // 未知
    public static final int FEEDBACK_UNKNOWN = 8;
    // 没听清
    public static final int FEEDBACK_NO_HEAR = 9;
    // 其他错误
    public static final int FEEDBACK_OTHER = 10;
    // app跳转
    public static final int FEEDBACK_APP_JUMP = 11;


    /**
     * Sound type 0; passing it to setDetailContextListener with a null listener clears whatever
     * listener is set.
     */
    private int SOUND_PAGE_TYPE_NONE = 0;


    protected Controller mController;
    protected Context mContext;
    protected DetailContextListener mDetailContextListener;
    // 反馈类型
    protected int mFeedbackType;

    // 会话id
    protected int mSessionId;


    public BaseSessionManager(Context context) {
        // Keeps the application context, so the manager does not hold the passed-in context alive.
        this.mContext = context.getApplicationContext();
    }

    public Controller getController() {
        return mController;
    }

    public void setController(Controller mController) {
        this.mController = mController;
    }

    public int getFeedbackType() {
        return mFeedbackType;
    }

    public void setFeedbackType(int mFeedbackType) {
        this.mFeedbackType = mFeedbackType;
    }

    public void updateClientContext() {
    }

    /**
     * 重置反馈类型
     */
    public void resetData() {
        this.mFeedbackType = FEEDBACK_SEARCH_RESULT;
    }

    /**
     * A non-null listener always replaces the current one. A null listener clears the current one
     * only when its sound type equals type or type is 0, so one page cannot remove a listener
     * registered with a different type.
     */
    public void setDetailContextListener(DetailContextListener contextListener, int type) {

        if (contextListener != null) {
            this.mDetailContextListener = contextListener;
        } else if (mDetailContextListener != null && (mDetailContextListener.getSoundType() == type || SOUND_PAGE_TYPE_NONE == type)) {
            this.mDetailContextListener = null;
        }
    }

    /**
     * Example: context {"pageType":2,"package":"p","context":{"k":1}} gives pageType 2,
     * packageName "p" and context as the string {"k":1,"pageSizeMax":20}. Without a usable page
     * context the result still carries context {"pageSizeMax":20}.
     */
    public String getClientBusinessData(String context) {

        JSONObject root = new JSONObject();
        JSONObject businessData = new JSONObject();

        if (!TextUtils.isEmpty(context)) {

            try {
                JSONObject pageContext = new JSONObject(context);
                root.put("pageType", pageContext.optInt("pageType"));
                root.put("pageData", pageContext.optJSONObject("data"));
                root.put("packageName", pageContext.optString("package"));
                // When the page supplies a context object, that same object is reused and later
                // gains pageSizeMax.
                if (pageContext.optJSONObject("context") != null) {
                    businessData = pageContext.optJSONObject("context");
                }
                // Put as an object here only to be replaced below by its string form.
                root.put("context", businessData);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Listener data is added even when the page context is missing or fails to parse.
        if (mDetailContextListener != null) {
            try {
                root.put("soundType", mDetailContextListener.getSoundType());
                if (!TextUtils.isEmpty(mDetailContextListener.getSoundData())) {
                    root.put("soundData", mDetailContextListener.getSoundData());
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

        }

        try {
            businessData.put("pageSizeMax", 20);
            // The context is sent as a JSON string, not a nested object.
            root.put("context", businessData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    public String getClientBusinessData() {
        return getClientBusinessData(null);
    }

    public int getSessionId() {
        return mSessionId;
    }
}
