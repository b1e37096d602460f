/*
 * Holds the settings of a start-subprocess node. Two error-notification flags are derived lazily
 * from the inherited configContent string by parsing it with StartNodeConfiguration and checking
 * for a notify type. The remaining fields are plain properties: a rights flag, a day/hour/minute
 * triple, and a flag with four strings for display id and name and node ids and names.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess;

import com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration.StartNodeConfiguration;

public class StartSubProcessNode extends AbstractSubProcessNode {
	@Override
	public String getType() {
		return "startSubProcessNode";
	}

	/**
	 * Null means not yet computed; the first call to isNotifyPrivilegerOnError parses
	 * configContent and caches the answer, so a later setConfigContent does not change what it
	 * returns.
	 */
	private Boolean notifyPrivilegerOnError = null;

	public boolean isNotifyPrivilegerOnError() {
		if (notifyPrivilegerOnError == null) {
			// Each flag builds its own StartNodeConfiguration, so the first call of both getters
			// parses the same content twice; the result is true only when the on-error notify set
			// contains PRIVILEGER.
			StartNodeConfiguration configuration = new StartNodeConfiguration(this.getConfigContent());
			notifyPrivilegerOnError = configuration.getOnErrorNotify().contains(StartNodeConfiguration.NotifyType.PRIVILEGER);
		}
		return notifyPrivilegerOnError;
	}

	/**
	 * Same lazy cache as the privileger flag, but checking for DRAFTSMAN; it is likewise fixed
	 * after the first call.
	 */
	private Boolean notifyDrafterOnError = null;

	public boolean isNotifyDrafterOnError() {
		if (notifyDrafterOnError == null) {
			StartNodeConfiguration configuration = new StartNodeConfiguration(this.getConfigContent());
			notifyDrafterOnError = configuration.getOnErrorNotify().contains(StartNodeConfiguration.NotifyType.DRAFTSMAN);
		}
		return notifyDrafterOnError;
	}

	/**
	 * Defaults to false and changes only through the setter.
	 */
	private boolean synchronizeRight = false;

	public boolean isSynchronizeRight() {
		return synchronizeRight;
	}

	public void setSynchronizeRight(boolean synchronizeRight) {
		this.synchronizeRight = synchronizeRight;
	}

	/**
	 * The three parts are independent ints that default to 0; nothing here limits the hour or
	 * minute range or combines them into one duration.
	 */
	private int dayOfAbandonSub;

	private int hourOfAbandonSub;

	private int minuteOfAbandonSub;

	public int getDayOfAbandonSub() {
		return dayOfAbandonSub;
	}

	public void setDayOfAbandonSub(int dayOfAbandonSub) {
		this.dayOfAbandonSub = dayOfAbandonSub;
	}

	public int getHourOfAbandonSub() {
		return hourOfAbandonSub;
	}

	public void setHourOfAbandonSub(int hourOfAbandonSub) {
		this.hourOfAbandonSub = hourOfAbandonSub;
	}

	public int getMinuteOfAbandonSub() {
		return minuteOfAbandonSub;
	}

	public void setMinuteOfAbandonSub(int minuteOfAbandonSub) {
		this.minuteOfAbandonSub = minuteOfAbandonSub;
	}

	/**
	 * Defaults to false and changes only through the setter.
	 */
	private boolean distributeParentNote = false;

	public boolean isDistributeParentNote() {
		return distributeParentNote;
	}

	public void setDistributeParentNote(boolean distributeParentNote) {
		this.distributeParentNote = distributeParentNote;
	}

	private String distributeParentDisplayId;

	private String distributeParentDisplayName;

	/**
	 * Node ids and names are kept as single strings with no parsing or checking in this class.
	 */
	private String distributeNoteNodeIds;

	private String distributeNoteNodeNames;

	public String getDistributeParentDisplayId() {
		return distributeParentDisplayId;
	}

	public void setDistributeParentDisplayId(String distributeParentDisplayId) {
		this.distributeParentDisplayId = distributeParentDisplayId;
	}

	public String getDistributeParentDisplayName() {
		return distributeParentDisplayName;
	}

	public void setDistributeParentDisplayName(String distributeParentDisplayName) {
		this.distributeParentDisplayName = distributeParentDisplayName;
	}

	public String getDistributeNoteNodeIds() {
		return distributeNoteNodeIds;
	}

	public void setDistributeNoteNodeIds(String distributeNoteNodeIds) {
		this.distributeNoteNodeIds = distributeNoteNodeIds;
	}

	public String getDistributeNoteNodeNames() {
		return distributeNoteNodeNames;
	}

	public void setDistributeNoteNodeNames(String distributeNoteNodeNames) {
		this.distributeNoteNodeNames = distributeNoteNodeNames;
	}
}
