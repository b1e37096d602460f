/*
 * Mutable holder that carries one reply and one partner-info record together. Both start null and
 * are only set and read through the accessors, with no checks.
 */
package com.selnotix.kmss.km.collaborate.model;

public class KmCollaborateContext {

	/**
	 * Stays null until the setter runs, so readers must handle a missing reply.
	 */
	private KmCollaborateMainReply kmCollaborateMainReply = null;

	public KmCollaborateMainReply getKmCollaborateMainReply() {
		return kmCollaborateMainReply;
	}

	public void setKmCollaborateMainReply(
			KmCollaborateMainReply kmCollaborateMainReply) {
		this.kmCollaborateMainReply = kmCollaborateMainReply;
	}

	private KmCollaboratePartnerInfo kmCollaboratePartnerInfo = null;

	public KmCollaboratePartnerInfo getKmCollaboratePartnerInfo() {
		return kmCollaboratePartnerInfo;
	}

	public void setKmCollaboratePartnerInfo(KmCollaboratePartnerInfo kmCollaboratePartnerInfo) {
		this.kmCollaboratePartnerInfo = kmCollaboratePartnerInfo;
	}

}
