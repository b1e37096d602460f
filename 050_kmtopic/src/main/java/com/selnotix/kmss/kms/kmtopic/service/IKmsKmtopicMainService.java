/*
 * Service contract for topics that extends the document base-info and extended-data services. It
 * adds operations to fill a topic form from a JSON object, update properties from a request, move
 * a document to another category, and check a named permission on a model.
 */
package com.selnotix.kmss.kms.kmtopic.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.kmtopic.forms.KmsKmtopicMainForm;
import com.selnotix.kmss.sys.doc.service.ISysDocBaseInfoService;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import net.sf.json.JSONObject;

/**
 * 专题  服务类
 */
public interface IKmsKmtopicMainService extends ISysDocBaseInfoService, IExtendDataService {

	public void getAttToDocInfo(JSONObject jsonObject, KmsKmtopicMainForm mainForm)
			throws Exception;

	public void updateProperty(IExtendForm extendForm, RequestContext requestContext) throws Exception;

	public void updateChgCate(String docId, String fdCategoryId, RequestContext requestContext)
			throws Exception;
	public boolean checkModelAuth(IBaseModel modelObj, String perName, String originType) throws Exception;
}
