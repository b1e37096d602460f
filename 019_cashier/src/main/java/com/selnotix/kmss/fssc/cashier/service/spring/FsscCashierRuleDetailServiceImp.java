package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.fssc.cashier.service.IFsscCashierRuleDetailService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

/**
 * 付款规则配置明细 服务接口实现
 * 
 */
public class FsscCashierRuleDetailServiceImp extends ExtendDataServiceImp
        implements IFsscCashierRuleDetailService {

}
