/*
 * Meeting resource data access, adding the current maximum flow number per category and the latest
 * process status.
 */
package com.selnotix.kmss.km.meeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmMeetingresInfoDao extends IBaseDao {

    /**
     * 获得当前最大流水号
     */
    public Long getCurrentFlowNumber(String CategoryId) throws Exception;

    /**
     * 查询资源最新流程的状态
     */

    public String searchBlock(String id) throws Exception;

}
