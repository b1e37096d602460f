package com.selnotix.kmss.tic.rest.connector.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestMainService;

/**
 * 数据接入-接口配置
 */
public class TicRestMainServiceImp extends BaseServiceImp implements ITicRestMainService {

}
