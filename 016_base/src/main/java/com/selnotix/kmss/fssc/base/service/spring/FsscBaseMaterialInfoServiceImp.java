/*
 * Service for material info records: it stamps audit fields on save, seeds new records with
 * defaults and looks records up by material type or by code. initBizModelSetting sets creation and
 * alteration data, availability and a status of "1", then lays request values over them. Saves
 * pass through convertBizFormToModel, which refreshes the alteration time and user after the base
 * conversion. A notify service is fetched from the Spring context on first use and kept in a
 * field.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.fssc.base.service.IFsscBaseMaterialInfoService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 物料信息
 */
public class FsscBaseMaterialInfoServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseMaterialInfoService {

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext ctx)
			throws Exception {
		//如果保存则需要刷新修改时间
		model = super.convertBizFormToModel(form, model, ctx);
    	// Only a material info model gets its alteration time and user refreshed, and other types
    	// are returned as the base conversion left them.
    	if (model instanceof FsscBaseMaterialInfo) {
    		FsscBaseMaterialInfo fsscBaseMaterialInfo = (FsscBaseMaterialInfo) model;
			fsscBaseMaterialInfo.setDocAlterTime(new Date());
			fsscBaseMaterialInfo.setDocAlteror(UserUtil.getUser());
        }
		
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		// Request data is applied last, so any field it supplies overrides the defaults set here.
		FsscBaseMaterialInfo fsscBaseMaterialInfo = new FsscBaseMaterialInfo();

		//初始化一些属性
		fsscBaseMaterialInfo.setDocCreateTime(new Date());
		fsscBaseMaterialInfo.setDocAlterTime(new Date());
		fsscBaseMaterialInfo.setFdIsAvailable(Boolean.TRUE);
		fsscBaseMaterialInfo.setFdStatus(String.valueOf("1"));
		fsscBaseMaterialInfo.setDocCreator(UserUtil.getUser());
		fsscBaseMaterialInfo.setDocAlteror(UserUtil.getUser());
		//初始化请求来的数据
		FsscBaseUtil.initModelFromRequest(fsscBaseMaterialInfo, requestContext);
		
		return fsscBaseMaterialInfo;
	}
	
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscBaseMaterialInfo fsscBaseMaterialInfo = (FsscBaseMaterialInfo) model;
	}

	@Override
	public List<FsscBaseMaterialInfo> findByFdType(FsscBaseMaterialType fdType) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The filter is on the type's id, so fdType must not be null, and a type with no materials
		// gives an empty list.
		hqlInfo.setWhereBlock("fsscBaseMaterialInfo.fdType.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdType.getFdId());
		return this.findList(hqlInfo);
	}
	
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	/**
	 * The bean is looked up by name on the first call and the cached instance is reused
	 * afterwards.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService(){
		if(sysNotifyMainCoreService == null)
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		return sysNotifyMainCoreService;
	}

	@Override
	public FsscBaseMaterialInfo getMaterialInfoByCode(String fdCode) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseMaterialInfo.fdCode=:fdCode");
		hqlInfo.setParameter("fdCode", fdCode);
		List<FsscBaseMaterialInfo> infoList = this.findList(hqlInfo);
		// No ordering is set, so when several records share a code the one returned is whichever
		// the query yields first, and no match returns null.
		return ArrayUtil.isEmpty(infoList) ? null : infoList.get(0);
	}
	
}
