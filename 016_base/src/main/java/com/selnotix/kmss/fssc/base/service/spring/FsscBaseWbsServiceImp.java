/*
 * Maintains WBS records, which belong to a company and can have a parent WBS. A saved form gets a
 * new alteration time and user. For a new record, initFormSetting copies the company id and name
 * onto the form. initBizModelSetting builds an available model stamped with creation data, linked
 * to the requested company and, when given, to a parent record. findByFdCompany lists all WBS
 * records of a company.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseWbsForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseWbs;
import com.selnotix.kmss.fssc.base.service.IFsscBaseWbsService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class FsscBaseWbsServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseWbsService {
    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
    	// The parent conversion runs first, so the alteration time and user below overwrite form
    	// values; any other model type is returned as is.
    	model = super.convertBizFormToModel(form, model, context);
    	if(model instanceof FsscBaseWbs) {
        	FsscBaseWbs fsscBaseWbs = (FsscBaseWbs) model;
	    	fsscBaseWbs.setDocAlterTime(new Date());
	    	fsscBaseWbs.setDocAlteror(UserUtil.getUser());
    	}
	    return model;
    }
    
    @Override
    public IExtendForm initFormSetting(IExtendForm form,
                                       RequestContext requestContext) throws Exception {
        FsscBaseWbsForm mainForm = (FsscBaseWbsForm) super.initFormSetting(form, requestContext);
        
        String fdCompanyId = requestContext.getParameter("fdCompanyId");
        
        // The form's company id and name are set only when this lookup returns a company;
        // otherwise the values left by the parent initFormSetting remain.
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
		FsscBaseWbs fsscBaseWbs = new FsscBaseWbs();

        // The company is put on the model only for a non-empty id that resolves to a record.
        String fdCompanyId = requestContext.getParameter("fdCompanyId");
        if(StringUtil.isNotNull(fdCompanyId)){
            FsscBaseCompany company = (FsscBaseCompany) this.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
            if(company != null){
                fsscBaseWbs.setFdCompany(company);
            }
        }

        // A non-empty parentId that resolves to an existing record makes the new WBS its child;
        // without one, the new record has no parent.
        String parentId = requestContext.getParameter("parentId");
        if(StringUtil.isNotNull(parentId)){
        	FsscBaseWbs parent = (FsscBaseWbs) this.findByPrimaryKey(parentId,null,true);
            if(parent != null){
                fsscBaseWbs.setFdParent(parent);
            }
        }
        

		fsscBaseWbs.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseWbs.setDocCreateTime(new Date());
		fsscBaseWbs.setDocAlterTime(new Date());
		fsscBaseWbs.setDocCreator(UserUtil.getUser());
		fsscBaseWbs.setDocAlteror(UserUtil.getUser());

		// This runs after the company, parent and defaults are set, so anything it assigns
		// overrides them.
		FsscBaseUtil.initModelFromRequest(fsscBaseWbs, requestContext);
    	return fsscBaseWbs;
    }
    public void initCoreServiceFormSetting(IExtendForm form,
                                           IBaseModel model, RequestContext requestContext)
            throws Exception {
        FsscBaseWbs fsscBaseWbs = (FsscBaseWbs) model;
    }
    
    @Override
    public List<FsscBaseWbs> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseWbs.fdCompany.fdId=:fdId");
		// A null fdCompany throws NullPointerException here; the result includes both available
		// and unavailable records.
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return this.findList(hqlInfo);
	}
}
