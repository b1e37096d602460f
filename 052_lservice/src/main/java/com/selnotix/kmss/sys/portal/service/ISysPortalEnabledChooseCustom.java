package com.selnotix.kmss.sys.portal.service;

/**
 * Decides whether a portal element may be chosen for the given object.
 */
public interface ISysPortalEnabledChooseCustom {

	public Boolean enableChoose(Object obj);
}
