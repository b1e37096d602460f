package com.selnotix.kmss.dbcenter.echarts.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsTableService;

/**
 * The service the modeling chart pages reach as bean dbEchartsTableService: the records of its model.
 */
public class DbEchartsTableServiceImp extends BaseServiceImp implements IDbEchartsTableService {
}
