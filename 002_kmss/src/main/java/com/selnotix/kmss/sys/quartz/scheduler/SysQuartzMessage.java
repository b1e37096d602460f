/*
 * Cluster message that carries whether the default node runs the jobs and the next run time as a
 * long; both values are fixed at construction and read through getters.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

@SuppressWarnings("rawtypes")
public class SysQuartzMessage implements IMessage {

	private static final long serialVersionUID = 8256397154933339506L;

	public SysQuartzMessage(boolean defaultNode, long nextTime) {
		this.defaultNode = defaultNode;
		this.nextTime = nextTime;
	}
	private boolean defaultNode; //是否是默认节点执行任务
	private long nextTime;       //下次执行任务的时间
	
	@Override
	public String toString() {
		return "defaultNode=" + defaultNode + ",nextTime=" + nextTime;
	}

	public long getNextTime() {
		return nextTime;
	}

	public boolean isDefaultNode() {
		return defaultNode;
	}

}
