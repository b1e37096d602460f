/*
 * DAO for survey main records, adding a bulk status update and the move of statistic source rows
 * into history.
 */
package com.selnotix.kmss.km.pindagate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmPindagateMainDao extends IBaseDao {

    void updateIndagateStatus(String id, String status) throws Exception;

    void insertStatisticHistory(String fdActionId) throws Exception;

    void deleteStatisticSourceData(String fdActionId) throws Exception;
}
