/*
 * Maintains voucher-type records, each belonging to a company. A saved form gets a new alteration
 * time and user. A new model starts available, is stamped with creation data, and is linked to the
 * company named by the fdCompanyId request parameter when that company exists. findByFdCompany
 * lists every voucher type of a given company, whether available or not.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseVoucherType;
import com.selnotix.kmss.fssc.base.service.IFsscBaseVoucherTypeService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class FsscBaseVoucherTypeServiceImp
        extends
            FsscBaseBusinessServiceImp
        implements
            IFsscBaseVoucherTypeService {
    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
    	// The parent conversion runs first, so the alteration time and user set below replace any
    	// values from the form; models of any other type are returned untouched.
    	model = super.convertBizFormToModel(form, model, context);
    	if(model instanceof FsscBaseVoucherType) {
        	FsscBaseVoucherType fsscBaseVoucherType = (FsscBaseVoucherType) model;
	    	fsscBaseVoucherType.setDocAlterTime(new Date());
	    	fsscBaseVoucherType.setDocAlteror(UserUtil.getUser());
    	}
	    return model;
    }
    @Override
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		// 业务新增默认
		FsscBaseVoucherType fsscBaseVoucherType = new FsscBaseVoucherType();

        // The company is linked only when the parameter is non-empty and a matching company record
        // is found; otherwise the new voucher type is left without a company.
        String fdCompanyId = requestContext.getParameter("fdCompanyId");
        if(StringUtil.isNotNull(fdCompanyId)) {
            FsscBaseCompany company = (FsscBaseCompany) this.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
            if (company != null) {
                fsscBaseVoucherType.setFdCompany(company);
            }
        }

        fsscBaseVoucherType.setFdIsAvailable(Boolean.valueOf("true"));
        fsscBaseVoucherType.setDocCreateTime(new Date());
        fsscBaseVoucherType.setDocAlterTime(new Date());
        fsscBaseVoucherType.setDocCreator(UserUtil.getUser());
        fsscBaseVoucherType.setDocAlteror(UserUtil.getUser());

        // This is called after the defaults are set, so anything it assigns to the model overrides
        // them.
        FsscBaseUtil.initModelFromRequest(fsscBaseVoucherType, requestContext);
    	return fsscBaseVoucherType;
    }
    public void initCoreServiceFormSetting(IExtendForm form,
                                           IBaseModel model, RequestContext requestContext)
            throws Exception {
        FsscBaseVoucherType fsscBaseVoucherType = (FsscBaseVoucherType) model;
    }
    
    @Override
    public List<FsscBaseVoucherType> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseVoucherType.fdCompany.fdId=:fdId");
		// A null fdCompany throws NullPointerException here; no availability filter is applied.
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return this.findList(hqlInfo);
	}
}
