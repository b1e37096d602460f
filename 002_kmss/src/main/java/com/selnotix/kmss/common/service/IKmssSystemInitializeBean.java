package com.selnotix.kmss.common.service;

import com.selnotix.kmss.util.KmssMessages;

/**
 * A bean that fills in its module's initial data when the administrator initialises the system.
 */
public interface IKmssSystemInitializeBean {

	/** Fills in the data; returns the messages to show, or null. */
	public KmssMessages initializeData();
}
