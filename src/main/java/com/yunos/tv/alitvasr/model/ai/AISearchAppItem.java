/*
 * Empty type with no fields or methods.
 */
package com.yunos.tv.alitvasr.model.ai;

public class AISearchAppItem {
}
