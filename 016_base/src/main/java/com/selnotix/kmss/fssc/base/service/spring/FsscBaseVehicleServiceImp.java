/*
 * Maintains vehicle records tied to a company. A saved form gets a new alteration time and user.
 * For a new record, initFormSetting fills the form's company id and name from the fdCompanyId
 * request parameter, and initBizModelSetting builds an available model stamped with creation data.
 * findByFdCompany lists all of a company's vehicles. getDataList returns the available vehicles of
 * the requested company as value/text maps, newest first.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.forms.FsscBaseVehicleForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseVehicle;
import com.selnotix.kmss.fssc.base.service.IFsscBaseVehicleService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class FsscBaseVehicleServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseVehicleService, IXMLDataBean {
    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
    	// The parent conversion runs first, so the alteration time and user set below replace the
    	// form's values; models of any other type pass through unchanged.
    	model = super.convertBizFormToModel(form, model, context);
    	if(model instanceof FsscBaseVehicle) {
        	FsscBaseVehicle fsscBaseVehicle = (FsscBaseVehicle) model;
	    	fsscBaseVehicle.setDocAlterTime(new Date());
	    	fsscBaseVehicle.setDocAlteror(UserUtil.getUser());
    	}
	    return model;
    }
    
    @Override
    public IExtendForm initFormSetting(IExtendForm form,
                                       RequestContext requestContext) throws Exception {
        FsscBaseVehicleForm mainForm = (FsscBaseVehicleForm) super.initFormSetting(form, requestContext);
        
        String fdCompanyId = requestContext.getParameter("fdCompanyId");
        // The form receives the company id and name only when a company is found; otherwise the
        // fields set by the parent initFormSetting stay as they were.
        FsscBaseCompany comp = (FsscBaseCompany) this.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
        if(comp != null) {
        	mainForm.setFdCompanyId(fdCompanyId);
        	mainForm.setFdCompanyName(comp.getFdName());
        }
        return mainForm;
    }

    @Override
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		// 业务新增默认
		FsscBaseVehicle fsscBaseVehicle = new FsscBaseVehicle();
		
		// Unlike the tax-rate service, no company is put on the model here; the company reaches
		// the form through initFormSetting instead.
		fsscBaseVehicle.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseVehicle.setDocCreateTime(new Date());
		fsscBaseVehicle.setDocAlterTime(new Date());
		fsscBaseVehicle.setDocCreator(UserUtil.getUser());
		fsscBaseVehicle.setDocAlteror(UserUtil.getUser());
		
		// This is called after the defaults, so anything it assigns overrides them.
		FsscBaseUtil.initModelFromRequest(fsscBaseVehicle, requestContext);
    	return fsscBaseVehicle;
    }
    public void initCoreServiceFormSetting(IExtendForm form,
                                           IBaseModel model, RequestContext requestContext)
            throws Exception {
        FsscBaseVehicle fsscBaseVehicle = (FsscBaseVehicle) model;
    }

	@Override
    public List<FsscBaseVehicle> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseVehicle.fdCompany.fdId=:fdId");
		// A null fdCompany throws NullPointerException before the query runs.
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return this.findList(hqlInfo);
	}
	
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String fdCompanyId = requestInfo.getParameter("fdCompanyId");
		HQLInfo hqlInfo = new HQLInfo();
		// Each row becomes a map with the keys value (the id) and text (the name). Only available
		// vehicles of the given company are included, and the newest created come first.
		hqlInfo.setSelectBlock("new map(fsscBaseVehicle.fdId as value,fsscBaseVehicle.fdName as text)");
		hqlInfo.setWhereBlock("fsscBaseVehicle.fdCompany.fdId=:fdCompanyId and fsscBaseVehicle.fdIsAvailable=:fdIsAvailable");
		hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		hqlInfo.setParameter("fdIsAvailable",true);
		hqlInfo.setOrderBy("fsscBaseVehicle.docCreateTime desc");
		return this.findList(hqlInfo);
	}
}
