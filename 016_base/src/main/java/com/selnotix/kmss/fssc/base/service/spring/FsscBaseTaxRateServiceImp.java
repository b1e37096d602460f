/*
 * Maintains tax-rate records for the base finance data. A saved form gets a new alteration time
 * and user, and a new record starts available, stamped with creation data and, when the request
 * names one, linked to a company. Lookups return a company's or an account's rate records.
 * getFsscBaseAccountsCom and getFsscBaseTaxRate both find an available rate of a company by exact
 * numeric value; the first returns its account and the second returns the record itself.
 * getDataList runs the second lookup from request parameters and returns a list of at most one
 * map.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseTaxRate;
import com.selnotix.kmss.fssc.base.service.IFsscBaseTaxRateService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FsscBaseTaxRateServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseTaxRateService, IXMLDataBean {
    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
    	// The parent conversion runs first, so the alteration time and user set below overwrite
    	// whatever the form carried; models of any other type are returned unchanged.
    	model = super.convertBizFormToModel(form, model, context);
    	if(model instanceof FsscBaseTaxRate) {
        	FsscBaseTaxRate fsscBaseTaxRate = (FsscBaseTaxRate) model;
	    	fsscBaseTaxRate.setDocAlterTime(new Date());
	    	fsscBaseTaxRate.setDocAlteror(UserUtil.getUser());
    	}
	    return model;
    }
    @Override
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		// 业务新增默认
		FsscBaseTaxRate fsscBaseTaxRate = new FsscBaseTaxRate();

        // The company is attached only when the parameter is non-empty and resolves to a record;
        // otherwise the new rate has no company.
        String fdCompanyId = requestContext.getParameter("fdCompanyId");
        if(StringUtil.isNotNull(fdCompanyId)){
            FsscBaseCompany company = (FsscBaseCompany) this.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
            if(company != null){
                fsscBaseTaxRate.setFdCompany(company);
            }
        }

		fsscBaseTaxRate.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseTaxRate.setDocCreateTime(new Date());
		fsscBaseTaxRate.setDocAlterTime(new Date());
		fsscBaseTaxRate.setDocCreator(UserUtil.getUser());
		fsscBaseTaxRate.setDocAlteror(UserUtil.getUser());
		
		// This is called after the defaults are set, so anything it assigns to the model takes
		// precedence over them.
		FsscBaseUtil.initModelFromRequest(fsscBaseTaxRate, requestContext);
    	return fsscBaseTaxRate;
    }
    public void initCoreServiceFormSetting(IExtendForm form,
                                           IBaseModel model, RequestContext requestContext)
            throws Exception {
        FsscBaseTaxRate fsscBaseTaxRate = (FsscBaseTaxRate) model;
    }
    
    @Override
    public List<FsscBaseTaxRate> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseTaxRate.fdCompany.fdId=:fdId");
		// A null fdCompany throws NullPointerException here, before any query runs.
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return this.findList(hqlInfo);
	}

    @Override
    public List<FsscBaseTaxRate> findByFdAccount(FsscBaseAccountsCom fdAccount) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscBaseTaxRate.fdAccount.fdId=:fdId");
        // A null fdAccount throws NullPointerException here, as in findByFdCompany.
        hqlInfo.setParameter("fdId", fdAccount.getFdId());
        return this.findList(hqlInfo);
    }

    @Override
    public FsscBaseAccountsCom getFsscBaseAccountsCom(String fdCompanyId, double fdRate) throws Exception{
        // An empty or null company id returns null without querying.
        if(StringUtil.isNull(fdCompanyId)){
            return null;
        }
        HQLInfo hqlInfo=new HQLInfo();
        // Selecting fdAccount makes findValue return account objects instead of rate records. The
        // rate must equal fdRate exactly, so a value of 0.13 matches a stored 0.13 but not a
        // stored 13.
        hqlInfo.setSelectBlock("fsscBaseTaxRate.fdAccount");
        hqlInfo.setWhereBlock("fsscBaseTaxRate.fdIsAvailable = :fdIsAvailable and fsscBaseTaxRate.fdCompany.fdId=:fdCompanyId and fsscBaseTaxRate.fdRate = :fdRate");
        hqlInfo.setParameter("fdIsAvailable", Boolean.valueOf(true));
        hqlInfo.setParameter("fdCompanyId", fdCompanyId);
        hqlInfo.setParameter("fdRate", Double.valueOf(fdRate));
        List<FsscBaseAccountsCom> list = this.findValue(hqlInfo);
        // No order is set, so when several rates match, the row the database returns first wins;
        // no match gives null.
        return ArrayUtil.isEmpty(list) ? null : list.get(0);
    }
    /**
     * Uses the same filter as getFsscBaseAccountsCom but has no select block, so the matching rate
     * record itself is returned.
     */
    public FsscBaseTaxRate getFsscBaseTaxRate(String fdCompanyId, double fdRate) throws Exception{
        if(StringUtil.isNull(fdCompanyId)){
            return null;
        }
        HQLInfo hqlInfo=new HQLInfo();
        hqlInfo.setWhereBlock("fsscBaseTaxRate.fdIsAvailable = :fdIsAvailable and fsscBaseTaxRate.fdCompany.fdId=:fdCompanyId and fsscBaseTaxRate.fdRate = :fdRate");
        hqlInfo.setParameter("fdIsAvailable", Boolean.valueOf(true));
        hqlInfo.setParameter("fdCompanyId", fdCompanyId);
        hqlInfo.setParameter("fdRate", Double.valueOf(fdRate));
        List<FsscBaseTaxRate> list = this.findValue(hqlInfo);
        return ArrayUtil.isEmpty(list) ? null : list.get(0);
    }

    @Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map> rtn = new ArrayList<Map>();

		String fdCompanyId = requestInfo.getParameter("fdCompanyId");
		String fdRate = requestInfo.getParameter("fdRate");
		// Both parameters must be present. The rate is parsed with Double.parseDouble, so "13"
		// becomes 13.0, and a non-numeric value throws NumberFormatException out of this method.
		if (StringUtil.isNotNull(fdCompanyId) && StringUtil.isNotNull(fdRate)) {
			FsscBaseTaxRate rate = this.getFsscBaseTaxRate(fdCompanyId, Double.parseDouble(fdRate));
			if (rate != null) {
				// Callers read the record id under fdTaxId and the numeric rate under fdTax.
				Map node = new HashMap<>();
				node.put("fdTaxId", rate.getFdId());
				node.put("fdTax", rate.getFdRate());
				rtn.add(node);
			}
		}

		return rtn;
	}
}
