/*
 * Service for field-mapping records tied to a document template. Besides the standard model setup
 * hooks and a lazily resolved notify service, it finds the mapping whose docTemplateId equals a
 * given id. getMapping delegates to getFsscCtripFiledMapping, which runs a parameterized HQL query
 * and returns the first match, or null when there is none.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripFiledMappingService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

public class FsscCtripFiledMappingServiceImp extends ExtendDataServiceImp implements IFsscCtripFiledMappingService {

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm inputForm,
			IBaseModel rtnModel, ConvertorContext convertorContext)
			throws Exception {
		rtnModel = super.convertBizFormToModel(inputForm, rtnModel, convertorContext);
		if(rtnModel instanceof FsscCtripFiledMapping){
			FsscCtripFiledMapping fsscCtripFiledMapping = (FsscCtripFiledMapping) rtnModel;
		}
		return rtnModel;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception{
		// The new model gets only the properties copied from the request by FsscCtripUtil.
		FsscCtripFiledMapping fsscCtripFiledMapping = new FsscCtripFiledMapping();
		//其他属性
		FsscCtripUtil.initModelFromRequest(fsscCtripFiledMapping,requestContext);
		return fsscCtripFiledMapping;
	}
	@Override
	public void initCoreServiceFormSetting(IExtendForm inputForm, IBaseModel inputModel,
			RequestContext requestContext) throws Exception {
		FsscCtripFiledMapping fsscCtripFiledMapping = (FsscCtripFiledMapping) inputModel;
	}


	/**
	 * Resolves the bean by name only while the field is still null and then reuses it.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	@Override
	public FsscCtripFiledMapping getMapping(String fdTemplateId) throws Exception {

		return getFsscCtripFiledMapping(fdTemplateId);
	}

	@Override
	public FsscCtripFiledMapping getFsscCtripFiledMapping(String fdTemplateId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscCtripFiledMapping.docTemplateId =:fdFeeTemplateId");
		// The template id is bound as the named parameter fdFeeTemplateId rather than spliced into
		// the HQL.
		hqlInfo.setParameter("fdFeeTemplateId", fdTemplateId);
		List<FsscCtripFiledMapping> list = this.findList(hqlInfo);
		// Returns null for an empty result; when several mappings share a template id, the first
		// in query order is returned, and no ordering is set.
		return ArrayUtil.isEmpty(list) ? null : list.get(0);
	}
}
