/*
 * Declares two preview updates: one with no arguments, one per main document id.
 */
package com.selnotix.kmss.kms.wiki.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsWikiPreviewService extends IBaseService {

	void updateCategoryPre() throws Exception;
	
	String updatePre(String fdMainId) throws Exception;
}
