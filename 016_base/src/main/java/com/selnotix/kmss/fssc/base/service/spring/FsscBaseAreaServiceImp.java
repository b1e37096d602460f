/*
 * Serves area records that belong to a company. Saved forms get the current user and time stamped.
 * A new form is pre-filled with the company named by the request's fdCompanyId. As an
 * IXMLDataBean, getDataList returns a company's available areas as value and text pairs, in their
 * configured order.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.forms.FsscBaseAreaForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseArea;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseAreaService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class FsscBaseAreaServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseAreaService, IXMLDataBean {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseArea) {
			FsscBaseArea fsscBaseArea = (FsscBaseArea) model;
			// 当违反快照机制时，请修改该代码
			fsscBaseArea.setDocAlterTime(new Date());
			fsscBaseArea.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	@Override
	public IExtendForm initFormSetting(IExtendForm form, RequestContext requestContext) throws Exception {
		FsscBaseAreaForm mainForm = (FsscBaseAreaForm) super.initFormSetting(form, requestContext);
		// 处理公司ID带过来的问题
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// The company is looked up with the request id. When no company is found, the form keeps
		// whatever the base initialization produced.
		FsscBaseCompany comp = (FsscBaseCompany) findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
		if (comp != null) {
			mainForm.setFdCompanyId(fdCompanyId);
			mainForm.setFdCompanyName(comp.getFdName());
		}
		return mainForm;
	}
	
	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscBaseArea fsscBaseArea = new FsscBaseArea();
		// A new area starts available, with the current user as creator and alteror.
		fsscBaseArea.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseArea.setDocCreateTime(new Date());
		fsscBaseArea.setDocAlterTime(new Date());
		fsscBaseArea.setDocCreator(UserUtil.getUser());
		fsscBaseArea.setDocAlteror(UserUtil.getUser());
		FsscBaseUtil.initModelFromRequest(fsscBaseArea, requestContext);

		return fsscBaseArea;
	}

	/**
	 * Only casts the model; a model of another type fails with ClassCastException.
	 */
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		FsscBaseArea fsscBaseArea = (FsscBaseArea) model;
	}

	@Override
	public List<FsscBaseArea> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseArea.fdCompany.fdId=:fdId");
		// A null fdCompany fails here with NullPointerException.
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String fdCompanyId = requestInfo.getParameter("fdCompanyId");
		HQLInfo hqlInfo = new HQLInfo();
		// Each row is a map whose "value" is the area id and "text" is the area name. Only
		// available areas of the requested company are returned, ascending by fdOrder.
		hqlInfo.setSelectBlock("new map(fsscBaseArea.fdId as value,fsscBaseArea.fdArea as text)");
		hqlInfo.setWhereBlock("fsscBaseArea.fdCompany.fdId=:fdCompanyId and fsscBaseArea.fdIsAvailable=:fdIsAvailable");
		hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		hqlInfo.setParameter("fdIsAvailable", Boolean.valueOf(true));
		hqlInfo.setOrderBy("fsscBaseArea.fdOrder asc");
		return findList(hqlInfo);
	}
}
