/*
 * Declares the service for dispatched documents on top of IBaseService. It covers document
 * numbers, either by a number rule id or from the document alone, bookmarks for a given model id,
 * and a uniqueness check of a number. It also covers the updates of attachment rights, reading
 * rights, circulation and issuer, which each take a KmSmissiveMainForm with the RequestContext.
 * updateDocNum instead reads the raw HttpServletRequest.
 */
package com.selnotix.kmss.km.smissive.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.smissive.forms.KmSmissiveMainForm;
import com.selnotix.kmss.km.smissive.model.KmSmissiveMain;

import javax.servlet.http.HttpServletRequest;

public interface IKmSmissiveMainService extends IBaseService {

	public void addWpsBookMarks(String fdModelId) throws Exception;

	public String initdocNumByNumberId(KmSmissiveMain kmSmissiveMain,
			String fdNumberId) throws Exception;

	public String getdocNumByNumberId(KmSmissiveMain kmSmissiveMain,
			String fdNumberId) throws Exception;

	public String getdocNum(KmSmissiveMain kmSmissiveMain) throws Exception;

	public String updateDocNum(HttpServletRequest request) throws Exception;

	public void updateAttachmentRight(KmSmissiveMainForm form,
			RequestContext requestContext) throws Exception;

	public void updateRight(KmSmissiveMainForm form,
			RequestContext requestContext) throws Exception;

	public void addCirculation(KmSmissiveMainForm form,
			RequestContext requestContext) throws Exception;

	public void updateIssuer(KmSmissiveMainForm form,
			RequestContext requestContext) throws Exception;

	/**
	 * Returns a Boolean object rather than a boolean, so a caller that unboxes the result must be
	 * prepared for null.
	 */
	public Boolean checkUniqueNum(String fdId, String TempId, String docNum)
			throws Exception;
}
