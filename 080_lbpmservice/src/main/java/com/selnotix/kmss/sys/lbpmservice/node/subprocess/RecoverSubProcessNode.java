/*
 * Holds the settings of a recover-subprocess node: one boolean flag and four strings for display
 * id and name and node ids and names, all plain properties with no logic beyond get and set.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess;

public class RecoverSubProcessNode extends AbstractSubProcessNode {
	@Override
	public String getType() {
		return "recoverSubProcessNode";
	}

	/**
	 * Starts as false and changes only through the setter.
	 */
	private boolean recoverSubProcessNote = false;

	public boolean isRecoverSubProcessNote() {
		return recoverSubProcessNote;
	}

	public void setRecoverSubProcessNote(boolean recoverSubProcessNote) {
		this.recoverSubProcessNote = recoverSubProcessNote;
	}

	/**
	 * Stored exactly as given; a null means the value was never set.
	 */
	private String recoverSubDisplayId;

	private String recoverSubDisplayName;

	/**
	 * Node ids and names are each kept as one string; this class neither splits nor checks them,
	 * so their format and any pairing between ids and names are up to the code that sets and reads
	 * them.
	 */
	private String recoverSubNoteNodeIds;

	private String recoverSubNoteNodeNames;

	public String getRecoverSubDisplayId() {
		return recoverSubDisplayId;
	}

	public void setRecoverSubDisplayId(String recoverSubDisplayId) {
		this.recoverSubDisplayId = recoverSubDisplayId;
	}

	public String getRecoverSubDisplayName() {
		return recoverSubDisplayName;
	}

	public void setRecoverSubDisplayName(String recoverSubDisplayName) {
		this.recoverSubDisplayName = recoverSubDisplayName;
	}

	public String getRecoverSubNoteNodeIds() {
		return recoverSubNoteNodeIds;
	}

	public void setRecoverSubNoteNodeIds(String recoverSubNoteNodeIds) {
		this.recoverSubNoteNodeIds = recoverSubNoteNodeIds;
	}

	public String getRecoverSubNoteNodeNames() {
		return recoverSubNoteNodeNames;
	}

	public void setRecoverSubNoteNodeNames(String recoverSubNoteNodeNames) {
		this.recoverSubNoteNodeNames = recoverSubNoteNodeNames;
	}
}
