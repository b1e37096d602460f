/*
 * Contract for extensions that take a string-to-string parameter map and return a boolean result.
 */
package com.selnotix.kmss.sys.attachment.plugin.wpsAddons.service;

import java.util.Map;

public interface ISysAttachmentWpsAddonsExt {
	
	boolean execute(Map<String,String> params) throws Exception;

}
