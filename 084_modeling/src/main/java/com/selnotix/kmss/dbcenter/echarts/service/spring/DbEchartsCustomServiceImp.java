package com.selnotix.kmss.dbcenter.echarts.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsCustomService;

/**
 * The service the modeling chart pages reach as bean dbEchartsCustomService: the records of its model.
 */
public class DbEchartsCustomServiceImp extends BaseServiceImp implements IDbEchartsCustomService {
}
