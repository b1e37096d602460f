package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseExchangeRate;

import java.util.List;

/**
 * getRateByAccountCurrency returns a primitive double against the company's booking currency,
 * while getExchangeRate and getBudgetRate return boxed Double, so their results may need a null
 * check before arithmetic.
 */
public interface IFsscBaseExchangeRateService extends IFsscBaseBusinessService {

	/**
	 * 源币种查询
	 * 
	 * @throws Exception
	 */
	public List<FsscBaseExchangeRate> findByFdSourceCurrency(FsscBaseCurrency currency)
			throws Exception;

	/**
	 * 目标币种查询
	 * 
	 * @throws Exception
	 */
	public List<FsscBaseExchangeRate> findByFdTargetCurrency(FsscBaseCurrency currency)
			throws Exception;

	/**
	 * 根据公司记账币种获取汇率
	 * 
	 * @param company
	 * @param sourceCurrencyCode
	 * @return
	 * @throws Exception
	 */
	public double getRateByAccountCurrency(FsscBaseCompany company, String sourceCurrencyCode) throws Exception;

	/**
	 * @Description:根据源币种code和目标币种code返回汇率，当前年月
	 * @param sourceCurrencyCode
	 * @param targetCurrencyCode
	 */
	public Double getExchangeRate(String sourceCurrencyCode, String targetCurrencyCode) throws Exception;

	/**
	 * @Description:汇率
	 * @param sourceCurrencyCode
	 * @param targetCurrencyCode
	 * @return
	 * @throws Exception
	 */
	public Double getBudgetRate(String sourceCurrencyCode, String targetCurrencyCode) throws Exception;
}
