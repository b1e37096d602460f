package com.selnotix.kmss.common.service;

/**
 * A system initialisation bean that is listed by name on the initialisation page.
 */
public interface IKmssSystemInitBean extends IKmssSystemInitializeBean {

	/** The name shown on the initialisation page; null keeps the bean off the list. */
	public String initName();
}
