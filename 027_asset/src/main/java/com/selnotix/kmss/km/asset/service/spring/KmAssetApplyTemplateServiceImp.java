/*
 * Maintains asset application templates. It stamps the editor and edit time on update, and
 * restricts value queries aimed at templates to those that are available or have no availability
 * flag.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTemplate;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTemplateService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class KmAssetApplyTemplateServiceImp extends BaseServiceImp implements IKmAssetApplyTemplateService {

	@Override
    public void update(IBaseModel modelObj) throws Exception {
		// Without a current user the alteror and alter time are left as they were.
		if(UserUtil.getUser()!=null){
			KmAssetApplyTemplate template = (KmAssetApplyTemplate)modelObj;
			template.setDocAlteror(UserUtil.getUser());
			template.setDocAlterTime(new Date());
		}
		super.update(modelObj);
	}
	
	@Override
	public List findValue(HQLInfo hqlInfo) throws Exception {
		// The filter applies when the query names no model or a model name containing
		// "KmAssetApplyTemplate".
		if (StringUtil.isNull(hqlInfo.getModelName())
				|| hqlInfo.getModelName().contains(KmAssetApplyTemplate.class.getSimpleName())) {//指定查询本模块
			String whereBlock = hqlInfo.getWhereBlock();
			if (StringUtil.isNotNull(whereBlock)) {
				// A where block "a = 1" becomes "a = 1 and (... = :fdIsAvailable or ... is null)";
				// the parentheses keep the OR from escaping the existing condition.
				hqlInfo.setWhereBlock(whereBlock
						+ " and (kmAssetApplyTemplate.fdIsAvailable = :fdIsAvailable or kmAssetApplyTemplate.fdIsAvailable is null)");
			} else {
				hqlInfo.setWhereBlock(
						"kmAssetApplyTemplate.fdIsAvailable = :fdIsAvailable or kmAssetApplyTemplate.fdIsAvailable is null");
			}
			// Binding true means templates with a null flag are treated as available as well.
			hqlInfo.setParameter("fdIsAvailable",true);
		}
		return super.findValue(hqlInfo);
	}
}
