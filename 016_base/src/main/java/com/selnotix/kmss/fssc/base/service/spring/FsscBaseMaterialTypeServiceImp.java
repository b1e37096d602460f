/*
 * Service for material types: it stamps audit fields on save, seeds new types with defaults and
 * looks up an available type by code. initBizModelSetting builds a new type marked available, with
 * creation and alteration data, before request values are applied. convertBizFormToModel refreshes
 * the alteration time and user on each save. A notify service is resolved lazily from the Spring
 * context.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.fssc.base.service.IFsscBaseMaterialTypeService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 物料类型
 */
public class FsscBaseMaterialTypeServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseMaterialTypeService {
	
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext ctx)
			throws Exception {
		//如果保存则需要刷新修改时间
		model = super.convertBizFormToModel(form, model, ctx);
		// Models of other types pass through untouched after the base conversion.
		if (model instanceof FsscBaseMaterialType) {
			FsscBaseMaterialType fsscBaseMaterialType = (FsscBaseMaterialType) model;
			//修改时间、修改人
			fsscBaseMaterialType.setDocAlterTime(new Date());
			fsscBaseMaterialType.setDocAlteror(UserUtil.getUser());
		}
		
		return model;
	}
	
	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		// Defaults are set first, so request values written afterwards replace them.
		FsscBaseMaterialType fsscBaseMaterialType = new FsscBaseMaterialType();
		
		//初始化一些属性
		fsscBaseMaterialType.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseMaterialType.setDocCreateTime(new Date());
		fsscBaseMaterialType.setDocAlterTime(new Date());
		fsscBaseMaterialType.setDocCreator(UserUtil.getUser());
		fsscBaseMaterialType.setDocAlteror(UserUtil.getUser());
		//初始化请求来的数据
		FsscBaseUtil.initModelFromRequest(fsscBaseMaterialType, requestContext);
		
		return fsscBaseMaterialType;
	}
	
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscBaseMaterialType fsscBaseMaterialType = (FsscBaseMaterialType) model;
	}
	
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	/**
	 * The bean is resolved by name once, then cached in the field for later calls.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService(){
		if(sysNotifyMainCoreService == null)
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		return sysNotifyMainCoreService;
	}

	@Override
	public FsscBaseMaterialType getMaterialTypeByCode(String fdTypeCode) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Both conditions must hold. A type whose code matches but is marked unavailable is not
		// returned, and the result is then null.
		hqlInfo.setWhereBlock("fsscBaseMaterialType.fdCode=:fdTypeCode and fsscBaseMaterialType.fdIsAvailable=:fdIsAvailable");
		hqlInfo.setParameter("fdTypeCode", fdTypeCode);
		hqlInfo.setParameter("fdIsAvailable", true);
		List<FsscBaseMaterialType> typeList = this.findList(hqlInfo);
		// If several available types share one code, the first row of the unordered result is
		// returned.
		return ArrayUtil.isEmpty(typeList) ? null : typeList.get(0);
	}
}
