package com.selnotix.kmss.eop.basedata.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 基础数据：付款银行账户
 */
public interface IEopBasedataPayBankService extends IBaseService {
}
