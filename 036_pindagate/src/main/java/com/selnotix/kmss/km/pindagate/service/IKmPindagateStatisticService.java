/*
 * Base service plus one accessor returning the statistic model for an ID, with a flag controlling
 * creation.
 */
package com.selnotix.kmss.km.pindagate.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

public interface IKmPindagateStatisticService extends IBaseService {
    /**
     * 根据访谈id从数据库中查找该表，不存在，创建并且返回，存在则直接返回
     * @param id
     * @param create
     * @return
     */
    IBaseModel getKmPindagateStatistic(String id, boolean create);
}
