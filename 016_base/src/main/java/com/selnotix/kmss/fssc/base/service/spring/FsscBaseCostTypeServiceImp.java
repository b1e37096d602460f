/*
 * Manages cost types: it stamps creator and alteror data when a record is set up or converted from
 * a form, lists all types of a company, and answers data requests with available types as
 * text/value maps, filtered by company when one is given.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostType;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCostTypeService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 费用类型数据层接口的实现
 * 
 */
public class FsscBaseCostTypeServiceImp extends FsscBaseBusinessServiceImp
		implements IFsscBaseCostTypeService, IXMLDataBean {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		// Base conversion runs first, so the alter time and alteror set below become the current
		// time and user.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseCostType) {
			FsscBaseCostType fsscBaseCostType = (FsscBaseCostType) model;
			fsscBaseCostType.setDocAlterTime(new Date());
			fsscBaseCostType.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		FsscBaseCostType fsscBaseCostType = new FsscBaseCostType();
		//带入公司
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// The company is preset only for a non-blank id that resolves to a record; otherwise it
		// stays unset.
		if(StringUtil.isNotNull(fdCompanyId)) {
			FsscBaseCompany company = (FsscBaseCompany)findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
			if(company != null) {
				fsscBaseCostType.setFdCompany(company);
			}
		}
		// New cost types start out available.
		fsscBaseCostType.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseCostType.setDocCreateTime(new Date());
		fsscBaseCostType.setDocAlterTime(new Date());
		fsscBaseCostType.setDocCreator(UserUtil.getUser());
		fsscBaseCostType.setDocAlteror(UserUtil.getUser());
		FsscBaseUtil.initModelFromRequest(fsscBaseCostType, requestContext);
		return fsscBaseCostType;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscBaseCostType fsscBaseCostType = (FsscBaseCostType) model;

	}

	@Override
	public List<FsscBaseCostType> findByFdCompany(FsscBaseCompany fdCompany)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Returns every type of the company, whether available or not.
		hqlInfo.setWhereBlock("fsscBaseCostType.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return findList(hqlInfo);
	}
	@Override
    public List getDataList(RequestContext requestInfo) throws Exception {
		String fdCompanyId = requestInfo.getParameter("fdCompanyId");
		HQLInfo hqlInfo = new HQLInfo();
		// Only available types are listed; the company condition is joined on with "and" only when
		// fdCompanyId is non-blank, so without it types of all companies are returned.
		hqlInfo.setWhereBlock("fsscBaseCostType.fdIsAvailable=:fdIsAvailable");
		hqlInfo.setParameter("fdIsAvailable", true);
		//根据公司筛选
		if(StringUtil.isNotNull(fdCompanyId)){
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "fsscBaseCostType.fdCompany.fdId=:fdCompanyId"));
			hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		}
		
		// Entries use the keys text and value, not the id/name keys returned by the cost center
		// service's getDataList.
		hqlInfo.setSelectBlock("new map(fsscBaseCostType.fdName as text,fsscBaseCostType.fdId as value)");
		return findList(hqlInfo);
    }
}
