/*
 * Contract for storing, reading and deleting an add-in token and reading its authentication.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.interfaces;

/**
 * 附件组件加密WPS组件接口
 * 
 *
 */
public interface ISysAttachmentWpsAddinProvider {

	void addinAuthentication(String oasisstToken);

	String getAuthentication();

	String getToken();

	void deleteToken();

}
