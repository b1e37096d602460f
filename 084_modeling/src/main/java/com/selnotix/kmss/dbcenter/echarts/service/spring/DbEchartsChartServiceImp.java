package com.selnotix.kmss.dbcenter.echarts.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsChartService;

/**
 * The service the modeling chart pages reach as bean dbEchartsChartService: the records of its model.
 */
public class DbEchartsChartServiceImp extends BaseServiceImp implements IDbEchartsChartService {
}
