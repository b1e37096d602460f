/*
 * Lists one level of question categories for a selection dialog. It returns the children of the
 * category named by the selectId request parameter, or the top-level categories when that
 * parameter is empty. Each entry is a two-element array holding the id and then the name.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择问答分类列表对话框
 *
 */
public class KmsAskCategoryListDialogService implements IXMLDataBean {
	
	private IKmsAskCategoryService kmsAskCategoryService;
	
	
	public void setKmsAskCategoryService(
			IKmsAskCategoryService kmsAskCategoryService) {
		this.kmsAskCategoryService = kmsAskCategoryService;
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		String whereBlock = null;
		String selectdId = xmlContext.getRequest().getParameter("selectId");
		HQLInfo hqlInfo = new HQLInfo();
		// The HQL parameter is named selectdId, and the where block refers to it by that exact
		// name.
		if (!StringUtil.isNull(selectdId)){
			hqlInfo.setParameter("selectdId", selectdId);
			whereBlock = "kmsAskCategory.hbmParent.fdId = :selectdId";		
		}else{
			whereBlock = "kmsAskCategory.hbmParent is null ";
		}
		hqlInfo.setDistinctType(1);
		hqlInfo.setWhereBlock(whereBlock);
		List lists = kmsAskCategoryService.findList(hqlInfo);
		List options = new ArrayList();
		for (int i = 0; i < lists.size(); i++) {
			KmsAskCategory kmsAskCategory = (KmsAskCategory) lists.get(i);
			// Element 0 is the id and element 1 is the name, the reverse of the column order used
			// by the tree service.
			Object[] object = new Object[2];
			object[0] = kmsAskCategory.getFdId();
			object[1] = kmsAskCategory.getFdName();
			options.add(object);
		}
		return options;
	}
	
}
