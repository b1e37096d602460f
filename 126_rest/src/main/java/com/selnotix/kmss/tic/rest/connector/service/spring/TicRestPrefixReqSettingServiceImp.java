package com.selnotix.kmss.tic.rest.connector.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestPrefixReqSettingService;

/**
 * 数据接入-前置请求设置
 *
 */
public class TicRestPrefixReqSettingServiceImp extends BaseServiceImp implements ITicRestPrefixReqSettingService {

}
