/*
 * Constants whose name() strings are the JSON keys that commands are read by.
 */
package com.alibaba.ailabs.custom.command;

/**
 *
 * 通用属性值
 *
 */
public enum CommandAttr {
    commandDomain, commandName, commandId, commandType, payload, attachmentCount, isLast, requestId, uuid, traceId
}
