/*
 * Plain holder for a client's context, filled in by NativeClientCallback.getThridContext.
 */
package com.alibaba.ailabs.geniesdk.client;

public class ThridContext
{
    public int    version;
    public String context;
    public String appInfo;
    public boolean canExitSkill;
    public String  selectList;
}
