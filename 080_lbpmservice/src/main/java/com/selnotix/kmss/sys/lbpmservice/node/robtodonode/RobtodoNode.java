/*
 * Review node variant of type "robtodoNode" that adds two integer settings: the distribution form
 * and the notification mode.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robtodonode;

import com.selnotix.kmss.sys.lbpmservice.node.reviewnode.ReviewNode;

/**
 * 抢办节点
 */
public class RobtodoNode extends ReviewNode {
	/**
	 * 派发形式
	 */
	protected int distributeType;

	/**
	 * 提醒方式
	 */
	protected int notifyMode;

	@Override
	public String getType() {
		return "robtodoNode";
	}

	public int getDistributeType() {
		return distributeType;
	}

	public void setDistributeType(int distributeType) {
		this.distributeType = distributeType;
	}

	public int getNotifyMode() {
		return notifyMode;
	}

	public void setNotifyMode(int notifyMode) {
		this.notifyMode = notifyMode;
	}
}
