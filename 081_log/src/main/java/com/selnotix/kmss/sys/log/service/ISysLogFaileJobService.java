package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.model.SysLogJob;

import java.util.List;

/**
 * 失败计划任务的service接口
 */
public interface ISysLogFaileJobService extends IBaseService {
    /**
     * 通知管理员产生的失败的计划任务
     */
    void notifyAdminByFailureJob() throws Exception;

    /**
     * 获取当日产生的失败的计划任务
     *
     * @return
     * @throws Exception
     */
    List<SysLogJob> getFailureJobsByDay() throws Exception;

    /**
     * 根据页面查询条件获取findListHQLInfo
     *
     * @param whereBlock
     * @param hqlInfo
     * @return
     * @throws Exception
     */
    HQLInfo changeFindListHQLInfo(String whereBlock, HQLInfo hqlInfo) throws Exception;
}
