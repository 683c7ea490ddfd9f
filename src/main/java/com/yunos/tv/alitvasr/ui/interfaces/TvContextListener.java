package com.yunos.tv.alitvasr.ui.interfaces;

/**
 * Returns the TV context as JSON text. Pass traverse as false on paths that must return quickly.
 */
public interface TvContextListener {

    /**
     * @param traverse true的话会node遍历,这个耗时会很长，请慎重
     * @param extra    备用参数
     * @return json形式的textString
     */
    String getTvContext(boolean traverse, String extra);
}
