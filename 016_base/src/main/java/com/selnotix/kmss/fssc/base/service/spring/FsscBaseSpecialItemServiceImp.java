/*
 * Keeps audit fields on special-item records and fills in their forms. A new item starts as
 * available, with the current user as creator and alteror and the current time as both timestamps,
 * and then takes values from the request. When a submitted form is converted to a model, the
 * alteror and alter time are refreshed. When a form is set up, the company id and name are added
 * if the request's fdCompanyId finds a stored company.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseSpecialItemForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseSpecialItem;
import com.selnotix.kmss.fssc.base.service.IFsscBaseSpecialItemService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 描述:专项项目服务接口实现
 */
public class FsscBaseSpecialItemServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseSpecialItemService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form,IBaseModel model,ConvertorContext context) throws Exception{
		// The superclass conversion runs first, so the two audit stamps below replace whatever the
		// form carried for those fields.
		model = super.convertBizFormToModel(form, model, context);
		if(model instanceof com.selnotix.kmss.fssc.base.model.FsscBaseSpecialItem){
			FsscBaseSpecialItem fsscBaseSpecialItem = (FsscBaseSpecialItem) model;
			//修改时间赋值
			fsscBaseSpecialItem.setDocAlterTime(new Date());
			//修改人赋值
			fsscBaseSpecialItem.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	@Override
	public IExtendForm initFormSetting(IExtendForm form,RequestContext requestContext) throws Exception {
		
		FsscBaseSpecialItemForm mainForm =(FsscBaseSpecialItemForm) super.initFormSetting(form, requestContext);
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// The id comes straight from the request parameter, so the company is looked up by
		// whatever value the caller sent.
		FsscBaseCompany comp =(FsscBaseCompany) this.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
		// Company fields are set only when a stored company is found; otherwise the form keeps
		// what the superclass produced.
		if(comp != null){
			mainForm.setFdCompanyId(fdCompanyId);
			mainForm.setFdCompanyName(comp.getFdName());
		}
		return  mainForm;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception{
		FsscBaseSpecialItem fsscBaseSpecialItem = new FsscBaseSpecialItem();
		//有效
		fsscBaseSpecialItem.setFdIsAvailable(Boolean.valueOf("true"));
		//创建时间赋值
		fsscBaseSpecialItem.setDocCreateTime(new Date());
		//修改时间赋值
		fsscBaseSpecialItem.setDocAlterTime(new Date());
		//创建人赋值
		fsscBaseSpecialItem.setDocCreator(UserUtil.getUser());
		//修改人赋值
		fsscBaseSpecialItem.setDocAlteror(UserUtil.getUser());
		// Runs after the defaults are set, so anything it writes to these fields replaces them.
		FsscBaseUtil.initModelFromRequest(fsscBaseSpecialItem, requestContext);
		return fsscBaseSpecialItem;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,RequestContext requestContext) throws Exception {
		FsscBaseSpecialItem fsscBaseSpecialItem = (FsscBaseSpecialItem)model;
		
	}
}
