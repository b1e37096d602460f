/*
 * Keeps audit fields on expense standard schemes, fills in their forms and looks schemes up by a
 * related record. New schemes start as available, with the current user and time as creator,
 * alteror and both timestamps, and then take values from the request. Converting a submitted form
 * refreshes the alteror and alter time after the superclass conversion. Setting up a form adds the
 * company id and name when the request's fdCompanyId finds a stored company. The two finders
 * return every scheme linked to a given company or expense item by matching that record's fdId.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseStandardSchemeForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseStandardScheme;
import com.selnotix.kmss.fssc.base.service.IFsscBaseStandardSchemeService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 描述:费用标准方案服务接口实现
 */
public class FsscBaseStandardSchemeServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseStandardSchemeService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form,IBaseModel model,ConvertorContext context) throws Exception{
		// The superclass conversion comes first so these stamps are not replaced by form values.
		model = super.convertBizFormToModel(form, model, context);
		if(model instanceof com.selnotix.kmss.fssc.base.model.FsscBaseStandardScheme){
			FsscBaseStandardScheme fsscBaseStandardScheme = (FsscBaseStandardScheme) model;
			//修改时间赋值
			fsscBaseStandardScheme.setDocAlterTime(new Date());
			//修改人赋值
			fsscBaseStandardScheme.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	@Override
	public IExtendForm initFormSetting(IExtendForm form,RequestContext requestContext) throws Exception {
		FsscBaseStandardSchemeForm mainForm =(FsscBaseStandardSchemeForm) super.initFormSetting(form, requestContext);
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// The lookup uses the raw fdCompanyId request parameter.
		FsscBaseCompany comp =(FsscBaseCompany) this.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
		// Company fields change only when a stored company is found; if none is found the form is
		// returned as the superclass left it.
		if(comp != null){
			mainForm.setFdCompanyId(fdCompanyId);
			mainForm.setFdCompanyName(comp.getFdName());
		}
		return  mainForm;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception{
		FsscBaseStandardScheme fsscBaseStandardScheme = new FsscBaseStandardScheme();
		//有效
		fsscBaseStandardScheme.setFdIsAvailable(Boolean.valueOf("true"));
		//创建时间赋值
		fsscBaseStandardScheme.setDocCreateTime(new Date());
		//修改时间赋值
		fsscBaseStandardScheme.setDocAlterTime(new Date());
		//创建人赋值
		fsscBaseStandardScheme.setDocCreator(UserUtil.getUser());
		//修改人赋值
		fsscBaseStandardScheme.setDocAlteror(UserUtil.getUser());
		
		// Runs after the defaults, so any field it sets replaces the default above.
		FsscBaseUtil.initModelFromRequest(fsscBaseStandardScheme, requestContext);
		return fsscBaseStandardScheme;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,RequestContext requestContext) throws Exception {
		FsscBaseStandardScheme fsscBaseStandardScheme = (FsscBaseStandardScheme)model;
		
	}

	@Override
	public List<FsscBaseStandardScheme> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		 // fdCompany must not be null, because its id is read directly to bind the named
		 // parameter.
		 HQLInfo hqlInfo = new HQLInfo();
		 // Matches on the related company's fdId, so a company with no schemes gives an empty
		 // list.
		 hqlInfo.setWhereBlock("fsscBaseStandardScheme.fdCompany.fdId=:fdId");
		 hqlInfo.setParameter("fdId",fdCompany.getFdId());
		 return this.findList(hqlInfo);
	}

	@Override
	public List<FsscBaseStandardScheme> findByFdItems(FsscBaseExpenseItem fdItems) throws Exception {
		 // Same lookup as findByFdCompany but on the fdItems relation; fdItems must not be null.
		 HQLInfo hqlInfo = new HQLInfo();
		 hqlInfo.setWhereBlock("fsscBaseStandardScheme.fdItems.fdId=:fdId");
		 hqlInfo.setParameter("fdId",fdItems.getFdId());
		 return this.findList(hqlInfo);
	}
}
