package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.ask.service.IKmsAskMoneyService;

/**
 * 问答积分接口实现
 */
public class KmsAskMoneyServiceImp extends BaseServiceImp implements IKmsAskMoneyService {

}
