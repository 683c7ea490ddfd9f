/*
 * Holds the fields each command reads from the incoming JSON, plus the device-state gate that
 * subclasses call first. The constructor copies the header keys named by CommandAttr, passes the
 * uuid to STSLogger as a side effect and decides isLast. CommandParser sets sessionId afterwards.
 * Subclasses such as AudioPlayCommand set priority in their own constructors, override deal and
 * return early when the base deal returns true.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.core.DeviceState;
import com.alibaba.ailabs.custom.logger.STSLogger;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.ailabs.custom.util.StringUtil;
import com.alibaba.fastjson.JSONObject;

public class BaseCommand {

    // 当前命令所属的业务域
    private String commandDomain;

    // 命令名称，为具体的命令
    private String commandName;

    // 原始命令
    private String rawCommand = "";

    // appending data 的数量，0-n, 0表示只有命令，无data
    private int attachmentCount;

    // 优先级数字越大，优先级越高
    protected int priority = 0;

    private String commandId;

	private String requestId;
	
	/**
	 * Compared with "push" in the constructor to force isLast.
	 */
	private String commandType;
	
	/**
	 * Also forwarded to STSLogger whenever it is set.
	 */
	private String uuid;
	
	private String traceId;

    // 归属于哪个会话
    private int sessionId;

    // 标识命令所属的 session
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Stays 0 until CommandParser calls setSessionId after constructing the command.
     */
    public int getSessionId() {
        return this.sessionId;
    }

    /**
     * True for push commands and for those whose JSON sets isLast; some subclasses force it to
     * true after construction.
     */
    private boolean isLast;

    /**
     * { "commandDomain": "system", "commandName":"wakeup", "attachmentCount":0 }
     * 
     * { "commandDomain": "media", "commandName":"audioPlay",
     * "attachmentCount":0, "payload":{ "audioUrl":"xxx"
     * }
     * 
     * }
     * 
     * @param jsonObject
     */
    public BaseCommand(JSONObject jsonObject) {
        // A null object leaves every field at its default, and no uuid reaches STSLogger.
        if (jsonObject == null) {
            return;
        }
        // Serialized copy of the whole incoming object, kept for getRawCommand.
        setRawCommand(jsonObject.toString());
        setCommandDomain(jsonObject.getString(CommandAttr.commandDomain.name()));
        setCommandName(jsonObject.getString(CommandAttr.commandName.name()));
        setCommandId(jsonObject.getString(CommandAttr.commandId.name()));
        setCommandType(jsonObject.getString(CommandAttr.commandType.name()));
        setRequestId(jsonObject.getString(CommandAttr.requestId.name()));
        
        setTraceId(jsonObject.getString(CommandAttr.traceId.name()));
        setUuid(jsonObject.getString(CommandAttr.uuid.name()));
        // getIntValue yields 0 when attachmentCount is absent.
        setAttachmentCount(jsonObject.getIntValue(CommandAttr.attachmentCount.name()));
        
        //推送命令直接标记为最后一条命令
        if(StringUtil.isNotEmpty(commandType) && commandType.equals("push")){
        	LogUtils.i("It is push command, setLast to true!");
        	setLast(true);
        } else {
        	// For other types a missing isLast counts as false.
        	setLast(jsonObject.getBooleanValue(CommandAttr.isLast.name()));
        }
    }

    /**
     * Returns true when the command should go no further, which is any device state below 8. The
     * sessionId argument is not used; the current DeviceState is read instead.
     */
    public boolean deal(int sessionId) {
        LogUtils.d("super deal get state=" + DeviceState.getInstance().getState());
        return DeviceState.getInstance().getState() < DeviceState.WAKE;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandDomain(String commandDomain) {
        this.commandDomain = commandDomain;
    }

    public String getCommandDomain() {
        return this.commandDomain;
    }

    public void setRawCommand(String rawCommand) {
        this.rawCommand = rawCommand;
    }

    public String getRawCommand() {
        return this.rawCommand;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    /**
     * Defaults to 0 unless a subclass constructor changes it.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Called by subclasses after super() to override the value read from the JSON.
     */
    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public boolean isLast() {
        return this.isLast;
    }

    public int getAttachmentCount() {
        return this.attachmentCount;
    }

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}
	
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCommandType() {
		return commandType;
	}

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}
	

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		// Each command constructed from a JSON object passes its uuid to STSLogger here, even when
		// that uuid is null.
		STSLogger.getInstance().setUUID(uuid);
		this.uuid = uuid;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

}
