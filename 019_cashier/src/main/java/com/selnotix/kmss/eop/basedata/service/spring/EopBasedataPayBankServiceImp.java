package com.selnotix.kmss.eop.basedata.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataPayBankService;

/**
 * 基础数据：付款银行账户 服务实现
 */
public class EopBasedataPayBankServiceImp extends BaseServiceImp implements IEopBasedataPayBankService {
}
