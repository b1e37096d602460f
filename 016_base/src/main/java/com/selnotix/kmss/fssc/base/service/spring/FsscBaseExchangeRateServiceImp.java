/*
 * Maintains exchange-rate records between a company's currencies and answers rate lookups. Every
 * lookup builds the same HQL filter: source currency, target currency (the company's account or
 * budget currency), company, the available flag, and a rate type chosen by the fdRateEnabled
 * switch. getRateByAccountCurrency falls back to 1.0, while getExchangeRate and getBudgetRate fall
 * back to null. getDataList packs both rates and the currency code into one map for a data-bean
 * request. findPage adds a display string for each rate on the listed page.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseExchangeRate;
import com.selnotix.kmss.fssc.base.service.IFsscBaseExchangeRateService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FsscBaseExchangeRateServiceImp extends FsscBaseBusinessServiceImp
		implements IFsscBaseExchangeRateService,IXMLDataBean {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
			throws Exception {
		// The superclass copies the form first, so the editor and edit-time stamps are the last
		// values written; non-rate models pass through unchanged.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseExchangeRate) {
			
			FsscBaseExchangeRate fsscBaseExchangeRate = (FsscBaseExchangeRate) model;
			fsscBaseExchangeRate.setDocAlterTime(new Date());
			fsscBaseExchangeRate.setDocAlteror(UserUtil.getUser());
			
		}
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscBaseExchangeRate fsscBaseExchangeRate = new FsscBaseExchangeRate();
		
		// When the request names a stored company, it is pre-filled together with its account
		// currency as the target. A company without an account currency leaves the target empty,
		// and a blank or unknown id leaves both unset.
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		if (StringUtil.isNotNull(fdCompanyId)) {
			FsscBaseCompany company = (FsscBaseCompany) this
					.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
			if (company != null) {
				fsscBaseExchangeRate.setFdCompany(company);
				if(company.getFdAccountCurrency() != null) {
					fsscBaseExchangeRate.setFdTargetCurrency(company.getFdAccountCurrency());
				}
				
			}
		}
		
		fsscBaseExchangeRate.setFdIsAvailable(Boolean.valueOf("true"));
		
		fsscBaseExchangeRate.setDocCreateTime(new Date());
        fsscBaseExchangeRate.setDocAlterTime(new Date());
        // Type "1" is the type the lookups below select when the fdRateEnabled switch is not "1";
        // String.valueOf on a String returns it unchanged.
        fsscBaseExchangeRate.setFdType(String.valueOf("1"));
		fsscBaseExchangeRate.setDocCreator(UserUtil.getUser());
		fsscBaseExchangeRate.setDocAlteror(UserUtil.getUser());


		FsscBaseUtil.initModelFromRequest(fsscBaseExchangeRate, requestContext);
		return fsscBaseExchangeRate;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscBaseExchangeRate fsscBaseExchangeRate = (FsscBaseExchangeRate) model;

	}

	@Override
	public List<FsscBaseExchangeRate> findByFdSourceCurrency(FsscBaseCurrency fdSourceCurrency) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches by source currency id only, across all companies, types and availability states.
		hqlInfo.setWhereBlock("fsscBaseExchangeRate.fdSourceCurrency.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdSourceCurrency.getFdId());
		return this.findList(hqlInfo);
	}

	@Override
	public List<FsscBaseExchangeRate> findByFdTargetCurrency(FsscBaseCurrency fdTargetCurrency) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches by target currency id only, with no company, type or availability filter.
		hqlInfo.setWhereBlock("fsscBaseExchangeRate.fdTargetCurrency.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdTargetCurrency.getFdId());
		return this.findList(hqlInfo);
	}

	@Override
	public double getRateByAccountCurrency(FsscBaseCompany fdCompany, String fdCurrencyId) throws Exception {
		// Returns the neutral rate 1.0 without querying when the company or the currency id is
		// missing.
		if (fdCompany == null || StringUtil.isNull(fdCurrencyId)) {
			return 1.0;
		}
		HQLInfo hqlInfo = new HQLInfo();
		// Only the rate column is selected, and the result list is then treated as Double values.
		hqlInfo.setSelectBlock("fsscBaseExchangeRate.fdRate as rate");
		StringBuffer where = new StringBuffer();
		where.append("fsscBaseExchangeRate.fdSourceCurrency.fdId=:fdSourceCurrencyId ");
		where.append("and fsscBaseExchangeRate.fdTargetCurrency.fdId=:fdTargetCurrencyId ");
		where.append("and fsscBaseExchangeRate.fdCompany.fdId=:fdCompanyId ");
		where.append("and fsscBaseExchangeRate.fdIsAvailable=:fdIsAvailable ");
		where.append("and fsscBaseExchangeRate.fdType=:fdType ");
		hqlInfo.setWhereBlock(where.toString());

		hqlInfo.setParameter("fdSourceCurrencyId", fdCurrencyId);
		hqlInfo.setParameter("fdTargetCurrencyId", fdCompany.getFdAccountCurrency().getFdId());
		hqlInfo.setParameter("fdCompanyId", fdCompany.getFdId());
		hqlInfo.setParameter("fdIsAvailable", true);
		// 判断是否启用中间价
        String value = FsscBaseUtil.getSwitchValue("fdRateEnabled");
        // A switch value of "1" picks rows of type "2"; null or any other value picks type "1",
        // the type new rates get by default.
        if ("1".equals(value)) {
            hqlInfo.setParameter("fdType", "2");
        } else {
            hqlInfo.setParameter("fdType", "1");
        }
		List<Double> list = this.findList(hqlInfo);
		// No matching row also gives 1.0. With several matches, the first one listed wins, since
		// no order is set.
		return ArrayUtil.isEmpty(list) ? 1.0 : list.get(0);
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// 汇率信息和本位币信息
		String fdCompanyId = requestInfo.getParameter("fdCompanyId");
		// fdCurrencyId is the source currency of both queries below and also the id resolved for
		// the code key.
		String fdCurrencyId = requestInfo.getParameter("fdCurrencyId");
		String type = requestInfo.getParameter("type");
		// A blank company id ends the request with null before the type is even checked.
		if (StringUtil.isNull(fdCompanyId)) {
			return null;
		}
		if ("getRateByCurrency".equals(type)) {// 根据币种获取汇率
			List<Map<String,Object>> rtn = new ArrayList<Map<String,Object>>();
			FsscBaseCompany comp = (FsscBaseCompany) this
					.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
			if (comp == null) {
				return null;
			}
			HQLInfo hqlInfo = new HQLInfo();
			// Rows come back as maps with the keys id and rate; the code below reads only rate.
			hqlInfo.setSelectBlock("new map(fsscBaseExchangeRate.fdId as id,fsscBaseExchangeRate.fdRate as rate)");
			StringBuffer where = new StringBuffer();
			where.append("fsscBaseExchangeRate.fdSourceCurrency.fdId=:fdSourceCurrencyId ");
			where.append("and fsscBaseExchangeRate.fdTargetCurrency.fdId=:fdTargetCurrencyId ");
			where.append("and fsscBaseExchangeRate.fdCompany.fdId=:fdCompanyId ");
			where.append("and fsscBaseExchangeRate.fdIsAvailable=:fdIsAvailable ");
			where.append("and fsscBaseExchangeRate.fdType=:fdType ");
			hqlInfo.setWhereBlock(where.toString());
			
			hqlInfo.setParameter("fdSourceCurrencyId", fdCurrencyId);
			hqlInfo.setParameter("fdTargetCurrencyId", comp.getFdAccountCurrency().getFdId());
			hqlInfo.setParameter("fdCompanyId", comp.getFdId());
			hqlInfo.setParameter("fdIsAvailable", true);
			// 判断是否启用中间价
	        String value = FsscBaseUtil.getSwitchValue("fdRateEnabled");
	        if ("1".equals(value)) {
	            hqlInfo.setParameter("fdType", "2");
	        } else {
	            hqlInfo.setParameter("fdType", "1");
	        }
			List<Map<String, Object>> list = this.findList(hqlInfo);
			// A single map is returned and filled step by step; each key is added only when its
			// value could be read.
			Map<String, Object> map = new HashMap<String, Object>();
			rtn.add(map);
			// The pattern 0.00#### keeps at least two and at most six decimals: 6.5 becomes 6.50,
			// and 6.123456789 becomes 6.123457.
			DecimalFormat df = new DecimalFormat("0.00####");
			// If no rate row exists, list.get(0) throws and the catch swallows it, so
			// fdExchangeRate is simply absent from the map.
			try {
				Number rate = (Number) list.get(0).get("rate");
				map.put("fdExchangeRate", df.format(rate));
			} catch (Exception e) {

			}
			rtn.get(0).put("fdStandardCurrencyId", comp.getFdAccountCurrency().getFdId());
			
			// The same query is rerun with only the target switched to the budget currency; every
			// other parameter, including the rate type, carries over.
			hqlInfo.setParameter("fdTargetCurrencyId", comp.getFdBudgetCurrency().getFdId());
			list = this.findList(hqlInfo);
			try {
				Number rate = (Number) list.get(0).get("rate");
				map.put("fdBudgetRate", df.format(rate));
			} catch (Exception e) {

			}
			
			// The currency's char code is added under code only when fdCurrencyId resolves to a
			// stored currency.
			FsscBaseCurrency currency = (FsscBaseCurrency) this
					.findByPrimaryKey(fdCurrencyId, FsscBaseCurrency.class, true);
			if (null != currency) {
				rtn.get(0).put("code", currency.getFdChar());
			}
			return rtn;
		}
		// Any type other than getRateByCurrency yields null.
		return null;
	}
	
	@Override
	public Double getExchangeRate(String fdCurrencyId, String fdCompanyId) throws Exception {
	    // Stays null unless a row is found and its rate can be cast to Double.
	    Double exchange = null;
	    FsscBaseCompany comp = (FsscBaseCompany) this
                .findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
        // A missing company or account currency returns null, not the 1.0 used by
        // getRateByAccountCurrency.
        if (comp == null || comp.getFdAccountCurrency() == null) {
            return null;
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("new map(fsscBaseExchangeRate.fdId as id,fsscBaseExchangeRate.fdRate as rate)");
        StringBuffer where = new StringBuffer();
        where.append("fsscBaseExchangeRate.fdSourceCurrency.fdId=:fdSourceCurrencyId ");
        where.append("and fsscBaseExchangeRate.fdTargetCurrency.fdId=:fdTargetCurrencyId ");
        where.append("and fsscBaseExchangeRate.fdCompany.fdId=:fdCompanyId ");
        where.append("and fsscBaseExchangeRate.fdIsAvailable=:fdIsAvailable ");
        where.append("and fsscBaseExchangeRate.fdType=:fdType ");
        hqlInfo.setWhereBlock(where.toString());
        
        hqlInfo.setParameter("fdSourceCurrencyId", fdCurrencyId);
        hqlInfo.setParameter("fdTargetCurrencyId", comp.getFdAccountCurrency().getFdId());
        hqlInfo.setParameter("fdCompanyId", comp.getFdId());
        hqlInfo.setParameter("fdIsAvailable", true);
        // 判断是否启用中间价
        String value = FsscBaseUtil.getSwitchValue("fdRateEnabled");
        if ("1".equals(value)) {
            hqlInfo.setParameter("fdType", "2");
        } else {
            hqlInfo.setParameter("fdType", "1");
        }
        List<Map<String, Object>> list = this.findList(hqlInfo);
        // An empty result makes get(0) throw; the catch turns that case, and a rate that is not a
        // Double, into a null return.
        try {
            exchange = (Double) list.get(0).get("rate");
        } catch (Exception e) {

        }
	    
	    return exchange;
	}

	@Override
    public Double getBudgetRate(String fdCurrencyId, String fdCompanyId) throws Exception {
	    Double exchange = null;
        FsscBaseCompany comp = (FsscBaseCompany) this
                .findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
        // Same query as getExchangeRate but aimed at the budget currency; a company without one
        // yields null.
        if (comp == null || comp.getFdBudgetCurrency() == null) {
            return null;
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("new map(fsscBaseExchangeRate.fdId as id,fsscBaseExchangeRate.fdRate as rate)");
        StringBuffer where = new StringBuffer();
        where.append("fsscBaseExchangeRate.fdSourceCurrency.fdId=:fdSourceCurrencyId ");
        where.append("and fsscBaseExchangeRate.fdTargetCurrency.fdId=:fdTargetCurrencyId ");
        where.append("and fsscBaseExchangeRate.fdCompany.fdId=:fdCompanyId ");
        where.append("and fsscBaseExchangeRate.fdIsAvailable=:fdIsAvailable ");
        where.append("and fsscBaseExchangeRate.fdType=:fdType ");
        hqlInfo.setWhereBlock(where.toString());
        
        hqlInfo.setParameter("fdSourceCurrencyId", fdCurrencyId);
        hqlInfo.setParameter("fdTargetCurrencyId", comp.getFdBudgetCurrency().getFdId());
        hqlInfo.setParameter("fdCompanyId", comp.getFdId());
        hqlInfo.setParameter("fdIsAvailable", true);
        // 判断是否启用中间价
        String value = FsscBaseUtil.getSwitchValue("fdRateEnabled");
        if ("1".equals(value)) {
            hqlInfo.setParameter("fdType", "2");
        } else {
            hqlInfo.setParameter("fdType", "1");
        }
        List<Map<String, Object>> list = this.findList(hqlInfo);
        try {
            exchange = (Double) list.get(0).get("rate");
        } catch (Exception e) {

        }
        
        return exchange;
    }
	
    @Override
    public Page findPage(HQLInfo hqlInfo) throws Exception {
	    // The superclass page is returned as is; the loop only sets fdRateStr on each row for
	    // display.
	    Page page = super.findPage(hqlInfo);
	    List<FsscBaseExchangeRate> lists = page.getList();
	    if(!lists.isEmpty()) {
	        for (FsscBaseExchangeRate exchangeRate : lists) {
	            Double fdRate = exchangeRate.getFdRate();
	            // Going through String.valueOf keeps the digits the double prints, so 0.1 stays
	            // 0.1 rather than the exact binary expansion new BigDecimal(0.1) would give.
	            BigDecimal bd = new BigDecimal(String.valueOf(fdRate));
                String rate = bd.toPlainString();
                // A single trailing zero is dropped, but a result ending in the decimal point is
                // reset: 2.0 first becomes "2." and then goes back to "2.0", while 1.5 passes
                // unchanged.
                String substring = rate.substring(rate.length() -1);
                if("0".equals(substring)) {
                    rate = rate.substring(0,rate.length() -1);
                }
                if(rate.endsWith(".")) {
                    rate = bd.toPlainString();
                }
                exchangeRate.setFdRateStr(rate);
            }
	        return page;
	    }
	    return page;
	}
}
