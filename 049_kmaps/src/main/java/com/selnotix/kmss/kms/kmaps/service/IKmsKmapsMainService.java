/*
 * Extends IExtendDataService with five operations around KmsKmapsMain: building a filtered
 * HQLInfo, updating properties from a form and a request context, updating a shortcut from a model
 * and a form, preparing a KmsKmapsMainForm for a request, and the argument-less delDiscardMap.
 * Every method may throw Exception.
 */
package com.selnotix.kmss.kms.kmaps.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.kmaps.forms.KmsKmapsMainForm;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;

/**
 * 接口
 */
public interface IKmsKmapsMainService extends IExtendDataService {
	/**
	 * Takes an existing HQLInfo plus a filter key, a filter value and a class info id, and returns
	 * an HQLInfo.
	 */
	public HQLInfo getFilterHql(HQLInfo hqlInfo, String filterKey, String filterValue, String fdClassInfoId)
			throws Exception;
	
	public void updateProperty(IExtendForm form, RequestContext requestInfo) throws Exception;
	
	public void updateShotCut(IBaseModel model,KmsKmapsMainForm form) throws Exception;
	
	public void initFormSetting(KmsKmapsMainForm form, HttpServletRequest request,
			KmsKmapsMain kmsKmapsMain) throws Exception;
	
	public void delDiscardMap() throws Exception;
}
