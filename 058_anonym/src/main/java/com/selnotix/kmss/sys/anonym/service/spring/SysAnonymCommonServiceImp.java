/*
 * Stores and looks up anonymous-common records tied to a main anonym record and to a business
 * model given by id and model name. Form-to-model conversion lets the parent copy fields, then
 * stamps the alter time. New models start available with create and alter times set to now, before
 * request values are applied. Lookups build an HQLInfo where-block with named parameters and run
 * it through the inherited findList. The two model-based finders return null rather than an empty
 * list.
 */
package com.selnotix.kmss.sys.anonym.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCommon;
import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymCommonService;
import com.selnotix.kmss.sys.anonym.util.SysAnonymUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

public class SysAnonymCommonServiceImp extends ExtendDataServiceImp implements ISysAnonymCommonService {

	// 通知接口
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form,
			IBaseModel model, ConvertorContext context) throws Exception {
		// The alter time is stamped after the parent's copy so the form cannot overwrite it, and
		// only when the result is a SysAnonymCommon.
		model = super.convertBizFormToModel(form, model, context);
		if(model instanceof SysAnonymCommon){
			SysAnonymCommon sysAnonymCommon=(SysAnonymCommon) model;
			sysAnonymCommon.setDocAlterTime(new Date());
		}
		return model;
	}

	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		SysAnonymCommon sysAnonymCommon=new SysAnonymCommon();
		// Boolean.valueOf("true") yields Boolean.TRUE, so new records start available.
		sysAnonymCommon.setFdIsAvailable(Boolean.valueOf("true"));
		sysAnonymCommon.setDocCreateTime(new Date());
		sysAnonymCommon.setDocAlterTime(new Date());
		// Request values are applied last, after the defaults above.
		SysAnonymUtil.initModelFromRequest(sysAnonymCommon, requestContext);
		return sysAnonymCommon;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysAnonymCommon sysAnonymCommon=(SysAnonymCommon) model;
	}

	@Override
	public List<SysAnonymCommon> findByFdAnonym(SysAnonymMain fdAnonym) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches on the anonym record's id; a null fdAnonym throws NullPointerException at
		// getFdId.
		hqlInfo.setWhereBlock("sysAnonymCommon.fdAnonymId=:fdId");
		hqlInfo.setParameter("fdId", fdAnonym.getFdId());
		return this.findList(hqlInfo);
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}
	
	@Override
	public List<SysAnonymCommon> findByModelIdAndModelName(String modelId,String modelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdModelId = :fdModelId  and fdModelName = :fdModelName");
		hqlInfo.setParameter("fdModelId", modelId);
		hqlInfo.setParameter("fdModelName", modelName);
		// Names the queried entity explicitly, since the where-block uses unqualified field names.
		hqlInfo.setModelName("com.selnotix.kmss.sys.anonym.model.SysAnonymCommon");
		List<SysAnonymCommon> commonList=findList(hqlInfo);
		// An empty result is reported as null, so callers must null-check instead of testing for
		// emptiness.
		if (commonList!=null&&commonList.size()>0) {
			return commonList;
		}
		return null;
	}
    
    @Override
	public SysAnonymCommon findByModelIdAndModelNameAndAnonymId(String modelId, String modelName, String fdAnonymId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"fdModelId = :fdModelId  and fdModelName = :fdModelName and fdAnonymId = :fdAnonymId ");
		hqlInfo.setParameter("fdModelId", modelId);
		hqlInfo.setParameter("fdModelName", modelName);
		hqlInfo.setParameter("fdAnonymId", fdAnonymId);
		hqlInfo.setModelName("com.selnotix.kmss.sys.anonym.model.SysAnonymCommon");
		List<SysAnonymCommon> commonList = findList(hqlInfo);
		if (commonList != null && commonList.size() > 0) {
			// If several rows match all three keys, only the first in query order is returned.
			return commonList.get(0);
		}
		return null;
	}

}
