/*
 * Exposes whether the web office is enabled, plus its URL, app id and app key.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.interfaces;

/**
 * WEB版扩展点
 * 
 *
 */
public interface ISysAttachmentWpsWebOfficeProvider {

	boolean isEnabled() throws Exception;

	String getUrl() throws Exception;

	String getAppid() throws Exception;

	String getAppkey() throws Exception;

}
