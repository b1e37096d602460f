/*
 * Returns the direct child categories of the request parameter expertTypeId, or the top-level
 * categories when that parameter is empty, ordered by fdOrder. Each option is a two-element array
 * holding the id first and the name second.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.expert.model.KmsExpertType;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class KmsExpertTypeListService implements IXMLDataBean {
	
	private IKmsExpertTypeService iKmsExpertTypeService;

	public List getDataList(RequestContext xmlContext) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy("kmsExpertType.fdOrder");
		String whereBlock = null;

			String selectdId = xmlContext.getRequest().getParameter(
					"expertTypeId");

			if (!StringUtil.isNull(selectdId)) {
				whereBlock = "kmsExpertType.hbmParent.fdId = :selectdId";
				hqlInfo.setParameter("selectdId", selectdId);

			} else {
				whereBlock = "kmsExpertType.hbmParent is null ";
	

			}

		hqlInfo.setWhereBlock(whereBlock);
		List lists = iKmsExpertTypeService.findList(hqlInfo);
		List options = new ArrayList();
		for (int i = 0; i < lists.size(); i++) {
			KmsExpertType expertType = (KmsExpertType) lists.get(i);

			// Index 0 is the id and index 1 is the name, which is the reverse of the tree
			// service's select order.
			Object[] object = new Object[2];
			object[0] = expertType.getFdId();
			object[1] = expertType.getFdName();
			options.add(object);
		}

		return options;
	}

	public void setKmsExpertTypeService(IKmsExpertTypeService iKmsExpertTypeService) {
		this.iKmsExpertTypeService = iKmsExpertTypeService;
	}

}
