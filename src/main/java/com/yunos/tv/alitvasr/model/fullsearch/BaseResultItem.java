package com.yunos.tv.alitvasr.model.fullsearch;

/**
 * Base of the full-search result items.
 */
public class BaseResultItem {
}
