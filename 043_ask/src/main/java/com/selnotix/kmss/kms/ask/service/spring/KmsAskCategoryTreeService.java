/*
 * Feeds a category tree one level at a time. For the selectId request parameter it returns the
 * children of that category, or the roots when the parameter is empty. Each node is a map whose
 * text is the name and whose value is the id.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmsAskCategoryTreeService implements IXMLDataBean {
	
	private IKmsAskCategoryService kmsAskCategoryService;

	public void setKmsAskCategoryService(
			IKmsAskCategoryService kmsAskCategoryService) {
		this.kmsAskCategoryService = kmsAskCategoryService;
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String docCategoryId = xmlContext.getParameter("docCategory");
		// A request that names a docCategory returns an empty list at once, before any query runs.
		if (StringUtil.isNotNull(docCategoryId)) {
			return rtnList;
		}
		String selectId = xmlContext.getRequest().getParameter("selectId");
		String whereBlock = null;
		HQLInfo hqlInfo = new HQLInfo();
		if (!StringUtil.isNull(selectId)){
			hqlInfo.setParameter("selectdId", selectId);
			whereBlock = "kmsAskCategory.hbmParent.fdId = :selectdId";		
		}else{
			whereBlock = "kmsAskCategory.hbmParent is null ";
		}
		hqlInfo.setWhereBlock(whereBlock);
		// The select block fixes the column order, so findValue returns rows in which info[0] is
		// the name and info[1] is the id.
		hqlInfo.setSelectBlock("kmsAskCategory.fdName,kmsAskCategory.fdId");
		List kmsAskCategorys = kmsAskCategoryService.findValue(hqlInfo);
		for(int i=0;i< kmsAskCategorys.size();i++){
			Object[] info = (Object[]) kmsAskCategorys.get(i);
			HashMap node = new HashMap();
			// The name is turned into a string with toString, while the id is passed through
			// unchanged.
			node.put("text", info[0].toString());
			node.put("value", info[1]);
			rtnList.add(node);
		}			
		return rtnList;
	
	}
	
}
