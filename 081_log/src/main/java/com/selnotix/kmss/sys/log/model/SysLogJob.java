/*
 * Scheduled-job log record that adds a run duration to the base fields and keeps its own messages
 * value behind the lazy-field hooks.
 */
package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class SysLogJob extends BaseSysLogJob implements Serializable,InterceptFieldEnabled{
    
    @Override
    public String getFdMessages() {
        return (String)readLazyField("fdMessages", this.fdMessages);
    }

    @Override
    public void setFdMessages(String fdMessages) {
        this.fdMessages = (String) writeLazyField("fdMessages", this.fdMessages, fdMessages);
    }
    
    /**
     * Separate from the parent's private fdMessages; the overrides above use only this one.
     */
    private String fdMessages;
    
	/**
	 * 运行时长
	 */
	private String fdTaskDuration;

	public String getFdTaskDuration() {
		return fdTaskDuration;
	}

	public void setFdTaskDuration(String fdTaskDuration) {
		this.fdTaskDuration = fdTaskDuration;
	}
}
