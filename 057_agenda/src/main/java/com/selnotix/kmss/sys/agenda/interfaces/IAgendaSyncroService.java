package com.selnotix.kmss.sys.agenda.interfaces;

import java.util.List;

/**
 * Calendar sync contract keyed by modelName plus docId. The deleteCalElement overload taking a
 * single personId expects a calendar id as its second argument, not a document id. Every method
 * declares Exception, so callers must handle or propagate failures.
 */
public interface IAgendaSyncroService {

    /**
     * 根据日程ID构建统一日程参数类
     *
     * @param calId
     * @param modelName
     * @param docId
     * @return
     * @throws Exception
     */
    public CommonCal getCommonCal(String calId, String modelName, String docId)
            throws Exception;

    /**
     * 添加日程
     *
     * @param cal
     * @throws Exception
     */
    public void addCalElement(CommonCal cal) throws Exception;

    /**
     * 修改日程
     *
     * @param cal
     * @throws Exception
     */
    public void updateCalElement(CommonCal cal) throws Exception;

    /**
     * 增加日程
     *
     * @param cal
     * @param personIds
     * @throws Exception
     */
    public void addCalElement(CommonCal cal, List<String> personIds)
            throws Exception;

    /**
     * 修改日程
     *
     * @param cal
     * @param personIds
     * @throws Exception
     */
    public void updateCalElement(CommonCal cal, List<String> personIds)
            throws Exception;

    /**
     * 删除日程
     *
     * @param modelName
     * @param docId
     * @param personIds
     * @throws Exception
     */
    public void deleteCalElement(String modelName, String docId,
            List<String> personIds) throws Exception;

    /**
     * 删除日程
     *
     * @param modelName
     * @param calId
     * @param personId
     * @throws Exception
     */
    public void deleteCalElement(String modelName, String calId, String personId)
            throws Exception;

    /**
     * 删除日程
     *
     * @param modelName
     * @param docId
     * @throws Exception
     */
    public void deleteCalElement(String modelName, String docId)
            throws Exception;

    /**
     * 获取日程相关人
     *
     * @param fdId
     * @param modelName
     * @return
     * @throws Exception
     */
    public List<String> getCalPersonIds(String fdId, String modelName)
            throws Exception;
}
