package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.ask.service.IKmsAskMoneyAlterService;

/**
 * 积分变更记录接口实现
 */
public class KmsAskMoneyAlterServiceImp extends BaseServiceImp implements IKmsAskMoneyAlterService {

}
