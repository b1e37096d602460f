package com.selnotix.kmss.tic.rest.connector.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestAuthService;

/**
 * 数据接入授权应用配置
 *
 */
public class TicRestAuthServiceImp extends BaseServiceImp
		implements ITicRestAuthService {

}
