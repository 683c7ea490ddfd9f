/*
 * Combines the view, UI listener, TV context and low-memory callbacks into one contract.
 */
package com.yunos.tv.alitvasr.ui.interfaces;

import com.yunos.tv.alitvasr.controller.IUIListener;

public interface IUiManager extends IBaseView, IUIListener, TvContextListener, MemoryListener {

}
