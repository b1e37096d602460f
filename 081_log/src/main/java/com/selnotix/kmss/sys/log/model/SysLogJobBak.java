/*
 * History-table copy of the job log, with the same duration text as SysLogJob and its own lazily
 * handled messages field.
 */
package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 计划任务日志历史表
 */
public class SysLogJobBak extends BaseSysLogJob implements Serializable,InterceptFieldEnabled{
    
	/**
     * 消息
     */
    @Override
        public String getFdMessages() {
            return (String)readLazyField("fdMessages",this.fdMessages);
        }
    @Override
        public void setFdMessages(String fdMessages) {
            this.fdMessages = (String)writeLazyField("fdMessages",this.fdMessages,fdMessages);
        }

     /**
      * Distinct from BaseSysLogJob's private field of the same name; only the overrides here read
      * or write it.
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
