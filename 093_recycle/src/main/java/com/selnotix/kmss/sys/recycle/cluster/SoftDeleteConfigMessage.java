/*
 * Carries the soft-delete enabled-modules setting as one string in a cluster message, which
 * SoftDeleteConfigMessageReceiver hands to SoftDeletePlugin.resetEnabledModelsMap on the receiving
 * node.
 */
package com.selnotix.kmss.sys.recycle.cluster;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

public class SoftDeleteConfigMessage implements IMessage {

	private static final long serialVersionUID = -6853316164519000106L;

	/**
	 * Left null by the no-argument constructor; the receiver passes it on unchanged.
	 */
	private String softDeleteConfigEnableModules = null;

	public SoftDeleteConfigMessage(String softDeleteConfigEnableModules) {
		setSoftDeleteConfigEnableModules(softDeleteConfigEnableModules);
	}

	public SoftDeleteConfigMessage() {
	}

	public String getSoftDeleteConfigEnableModules() {
		return softDeleteConfigEnableModules;
	}

	public void setSoftDeleteConfigEnableModules(
			String softDeleteConfigEnableModules) {
		this.softDeleteConfigEnableModules = softDeleteConfigEnableModules;
	}

}
