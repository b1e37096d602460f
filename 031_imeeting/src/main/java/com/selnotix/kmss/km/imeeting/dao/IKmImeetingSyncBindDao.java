package com.selnotix.kmss.km.imeeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Adds only a delete that is keyed by both the module record id and the meeting id.
 */
public interface IKmImeetingSyncBindDao extends IBaseDao {

    /**
    * 根据模块id和会议id删除数据
    * @param moduleId 具体模块记录ID
    * @param meetingId 会议主文档ID（主文档类型为：KmImeetingMain）
    * @return int 删除记录数量
    * @throws Exception
    */
    public int delete(String moduleId, String meetingId) throws Exception;
}
