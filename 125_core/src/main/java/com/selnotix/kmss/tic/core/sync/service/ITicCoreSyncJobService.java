package com.selnotix.kmss.tic.core.sync.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

import java.util.Set;

/**
 * Looked up by the quartz runner as the bean "ticCoreSyncJobService", which loads a job by primary
 * key and iterates its temp functions.
 */
public interface ITicCoreSyncJobService extends IBaseService {

    /**
     * 更新对应端口参数是否启用增量同步(对业务提供)
     *
     * @param functType
     * @param isUse
     */
    void updateChgEnabled(String[] functType, boolean isUse) throws Exception;

    /**
     * 1.使用原则:对端口参数进行启用/禁用后同时调用此方法,参数同请求trigger端口
     * 2.端口参数控制任务触发器单元
     *
     * @param functType 端口类型
     * @param isUse     是否启用
     */
    void updateEnableTicCoreSync(String[] functType, Boolean isUse) throws Exception;

    /**
     * 根据ekp系统定时任务id查询出对应的同步定时任务对象
     *
     * @param ekpQuartzID ekp定时任务id
     * @return 同步定时任务对象
     * @throws Exception
     */
    IBaseModel findByEkpQuartzID(String ekpQuartzID) throws Exception;

    /**
     * 任务运行完成后,修改同步状态值
     *
     * @param ekpQuartzID ekp定时任务ID
     * @throws Exception
     */
    void updateAfterRunJob(String ekpQuartzID) throws Exception;

    /**
     * 根据ekpQuartzID获得表名
     * @param ekpQuartzID
     * @return
     * @throws Exception
     */
    Set findTableByQuartzId(String ekpQuartzID) throws Exception;
}
