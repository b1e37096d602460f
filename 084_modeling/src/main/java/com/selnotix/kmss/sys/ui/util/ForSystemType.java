package com.selnotix.kmss.sys.ui.util;

/**
 * The portal a portlet is made for: this system's own portal (ekp) or the cloud portal.
 */
public enum ForSystemType {
	ekp, cloud
}
