package com.selnotix.kmss.eop.basedata.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 基础数据：汇率
 */
public interface IEopBasedataExchangeRateService extends IBaseService {

	/**
	 * 币种相对公司本位币（核算币种）的汇率，没有设置时为null
	 */
	Double getExchangeRate(String fdCurrencyId, String fdCompanyId) throws Exception;
}
