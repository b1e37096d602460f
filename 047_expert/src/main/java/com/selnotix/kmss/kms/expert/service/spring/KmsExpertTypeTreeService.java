/*
 * Supplies expert category tree nodes one level at a time, either the children of the request
 * parameter expertTypeId or the top-level categories, ordered by fdOrder. Each node maps text to
 * the name and value to the id, with isAutoFetch set to "true".
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmsExpertTypeTreeService implements IXMLDataBean {
	
	private IKmsExpertTypeService iKmsExpertTypeService;

	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy("kmsExpertType.fdOrder");
		String whereBlock = null;

			String selectdId = xmlContext.getRequest().getParameter(
					"expertTypeId");
			// 参数中带有DataType=XML时按根目录处理
			if (selectdId != null && selectdId.indexOf("DataType=XML") >= 0) {
				// A value containing "DataType=XML" is treated as empty, so that request loads the
				// top-level categories.
				selectdId = "";
			}
			if (!StringUtil.isNull(selectdId)) {
				whereBlock = "kmsExpertType.hbmParent.fdId = :selectdId";
				hqlInfo.setParameter("selectdId", selectdId);

			} else {
				whereBlock = "kmsExpertType.hbmParent is null ";
	

			}

		hqlInfo.setWhereBlock(whereBlock);
		// The select order fixes the row layout, so info[0] is the name and info[1] is the id.
		hqlInfo.setSelectBlock("kmsExpertType.fdName,kmsExpertType.fdId");
		List kmsExpertTypeList = iKmsExpertTypeService.findValue(hqlInfo);
		for(int i = 0 ; i < kmsExpertTypeList.size() ; i++){
			Object[] info = (Object[]) kmsExpertTypeList.get(i);
			HashMap node = new HashMap();
			node.put("text", info[0]);
			node.put("value", info[1]);
			node.put("isAutoFetch", "true");
			rtnList.add(node);
		}

		return rtnList;
	}

	public void setKmsExpertTypeService(IKmsExpertTypeService iKmsExpertTypeService) {
		this.iKmsExpertTypeService = iKmsExpertTypeService;
	}

}
