package com.selnotix.kmss.sys.lbpmservice.node.draftnode;

import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;

/**
 * 起草节点定义。Its handler is the process creator. The reject notify period (day, hour,
 * minute) is how long after a return to the draft node the drafter is reminded.
 */
public class DraftNode extends AbstractManualNode {

	private int rejectNotifyDraft;

	private int hourOfRejectNotifyDraft;

	private int minuteOfRejectNotifyDraft;

	@Override
	public String getType() {
		return "draftNode";
	}

	/** 驳回后提醒起草人周期（天） */
	public int getRejectNotifyDraft() {
		return rejectNotifyDraft;
	}

	public void setRejectNotifyDraft(int rejectNotifyDraft) {
		this.rejectNotifyDraft = rejectNotifyDraft;
	}

	/** 驳回后提醒起草人周期（小时） */
	public int getHourOfRejectNotifyDraft() {
		return hourOfRejectNotifyDraft;
	}

	public void setHourOfRejectNotifyDraft(int hourOfRejectNotifyDraft) {
		this.hourOfRejectNotifyDraft = hourOfRejectNotifyDraft;
	}

	/** 驳回后提醒起草人周期（分钟） */
	public int getMinuteOfRejectNotifyDraft() {
		return minuteOfRejectNotifyDraft;
	}

	public void setMinuteOfRejectNotifyDraft(int minuteOfRejectNotifyDraft) {
		this.minuteOfRejectNotifyDraft = minuteOfRejectNotifyDraft;
	}
}
