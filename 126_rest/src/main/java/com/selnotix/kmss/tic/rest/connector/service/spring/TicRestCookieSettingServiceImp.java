package com.selnotix.kmss.tic.rest.connector.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestCookieSettingService;

/**
 * 数据接入-接口Cookie设置
 *
 */
public class TicRestCookieSettingServiceImp extends BaseServiceImp implements ITicRestCookieSettingService {

}
