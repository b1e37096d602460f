package com.selnotix.kmss.dbcenter.echarts.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsChartSetService;

/**
 * The service the modeling chart pages reach as bean dbEchartsChartSetService: the records of its model.
 */
public class DbEchartsChartSetServiceImp extends BaseServiceImp implements IDbEchartsChartSetService {
}
