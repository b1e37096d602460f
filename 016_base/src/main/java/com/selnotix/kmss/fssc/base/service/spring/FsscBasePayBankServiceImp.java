/*
 * Service for payment bank accounts: it stamps audit fields on save, prefills the company on new
 * records, lists accounts by company and serves them as value/text pairs through IXMLDataBean.
 * initBizModelSetting attaches the company named by the fdCompanyId request parameter when that
 * company exists, sets defaults, then applies request data. convertBizFormToModel refreshes the
 * alteration data on each save. getDataList returns only available accounts, optionally narrowed
 * to one company.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBasePayBank;
import com.selnotix.kmss.fssc.base.service.IFsscBasePayBankService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 银行信息
 */
public class FsscBasePayBankServiceImp extends FsscBaseBusinessServiceImp implements IFsscBasePayBankService, IXMLDataBean{

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext ctx)
			throws Exception {
		//如果保存则需要刷新修改时间
    	model = super.convertBizFormToModel(form, model, ctx);
    	// Other model types are returned unchanged after the base conversion.
    	if (model instanceof FsscBasePayBank) {
    		FsscBasePayBank fsscBasePayBank = (FsscBasePayBank) model;
			
			//修改时间、修改人
    		fsscBasePayBank.setDocAlterTime(new Date());
			fsscBasePayBank.setDocAlteror(UserUtil.getUser());
        }
		
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscBasePayBank fsscBasePayBank = new FsscBasePayBank();
		
		//设置默认公司
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// An empty parameter, or an id with no matching company, leaves the company unset here.
		if (StringUtil.isNotNull(fdCompanyId)) {
			FsscBaseCompany company = (FsscBaseCompany) this.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
			if (company != null) {
				fsscBasePayBank.setFdCompany(company);
			}
		}
		
		//初始化一些属性
		fsscBasePayBank.setFdIsAvailable(Boolean.valueOf("true"));
		// The company and defaults are set before request data, so any value the request supplies
		// takes precedence.
		fsscBasePayBank.setDocCreateTime(new Date());
		fsscBasePayBank.setDocAlterTime(new Date());
		fsscBasePayBank.setDocCreator(UserUtil.getUser());
		fsscBasePayBank.setDocAlteror(UserUtil.getUser());
		
		//初始化请求来的数据
		FsscBaseUtil.initModelFromRequest(fsscBasePayBank, requestContext);
		
		return fsscBasePayBank;
	}
	
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscBasePayBank fsscBasePayBank = (FsscBasePayBank) model;
	}

	@Override
	public List<FsscBasePayBank> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// fdCompany must not be null, and only its id drives the match.
		hqlInfo.setWhereBlock("fsscBasePayBank.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return this.findList(hqlInfo);
	}
	@Override
	public List<Map<String, String>> getDataList(RequestContext request) throws Exception {
			String fdCompanyId = request.getParameter("fdCompanyId");
	        HQLInfo hqlInfo =new HQLInfo();
	        // Each row becomes a map whose value is the record id and whose text is the account
	        // name followed by the bank account in parentheses, joined with HQL's || operator. For
	        // example, name Ops and account 6222 give the text Ops(6222).
	        hqlInfo.setSelectBlock(" new Map(fsscBasePayBank.fdId as value,fsscBasePayBank.fdAccountName||'('||fsscBasePayBank.fdBankAccount||')' as text) ");
	        StringBuilder where = new StringBuilder(" fsscBasePayBank.fdIsAvailable = :fdIsAvailable ");
	        hqlInfo.setParameter("fdIsAvailable",true);
	        // Without a company id, every available account from all companies is returned.
	        if(StringUtil.isNotNull(fdCompanyId)){
	        	 where.append(" and fsscBasePayBank.fdCompany.fdId = :fdCompanyId");
	        	 hqlInfo.setParameter("fdCompanyId",fdCompanyId);
	        }
	        hqlInfo.setWhereBlock(where.toString());
	        return this.findList(hqlInfo);
	}
}
