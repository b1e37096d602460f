/*
 * Handles company groups: new groups start available with creator, alteror and both timestamps set
 * to the current user and time before request values are applied, and each form conversion
 * restamps the alteration time and user.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompanyGroup;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyGroupService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBaseCompanyGroupServiceImp
		extends FsscBaseBusinessServiceImp implements IFsscBaseCompanyGroupService {

	/**
	 * Inherited conversion runs first, then the current time and user are recorded as last
	 * alteration.
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseCompanyGroup) {
			FsscBaseCompanyGroup fsscBaseCompanyGroup = (FsscBaseCompanyGroup) model;
			fsscBaseCompanyGroup.setDocAlterTime(new Date());
			fsscBaseCompanyGroup.setDocAlteror(UserUtil.getUser());
        }
		return model;
	}

	/**
	 * Creates an unsaved group with availability TRUE and creation and alteration stamps from the
	 * current user and time; FsscBaseUtil.initModelFromRequest is called after these defaults are
	 * set.
	 */
	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscBaseCompanyGroup fsscBaseCompanyGroup = new FsscBaseCompanyGroup();
		fsscBaseCompanyGroup.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseCompanyGroup.setDocCreateTime(new Date());
		fsscBaseCompanyGroup.setDocAlterTime(new Date());
		fsscBaseCompanyGroup.setDocCreator(UserUtil.getUser());
		fsscBaseCompanyGroup.setDocAlteror(UserUtil.getUser());
		FsscBaseUtil.initModelFromRequest(fsscBaseCompanyGroup, requestContext);
		return fsscBaseCompanyGroup;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		FsscBaseCompanyGroup fsscBaseCompanyGroup = (FsscBaseCompanyGroup) model;
	}

}
