package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmFollow;

import java.util.List;

/**
 * Watcher (follow) records, each tied to a process instance and a watcher, with optional node ids.
 * Records can be written from an event context, a task context or raw ids. When fdRecordType is
 * "true", the document flow status is not updated. findNodeIds returns a single value for one
 * record and space-separated values for several. The remove methods declare no checked exceptions,
 * but doFollow, updateFollowInfo, recordFollowInfo and sendNotifyToWatcher do.
 */
public interface ILbpmFollowService {

    /**
     *  1.抽象数据为上下文数据
     *  2.判断是否存在关注人，发送通知
     *  3.更新或新建记录
     *
     * @param 事件执行上下文
     */
    public void doFollow(EventExecutionContext executionContext)
            throws Exception;

    /**
     *   更新或新建记录（包含 记录状态 更新）
     *
     *   1.抽象数据为上下文数据
     *   2.判断是否存在关注人，发送通知
     *   3.更新或新建记录
     *
     * @param 任务执行上下文
     */
    public void doFollow(TaskExecutionContext taskExecutionContext)
            throws Exception;

    /**
     *
     * 业务变更接口：流程状态变更，更新主表，控制状态更新
     *
     */

    /**
     * @param 任务执行上下文
     */
    public void updateFollowInfo(TaskExecutionContext taskExecutionContext)
            throws Exception;

    /**
     *
     * 记录关注信息
     *
     */

    /**
     * 记录关注信息
     * @param 事件执行上下文
     */
    public void recordFollowInfo(EventExecutionContext executionContext)
            throws Exception;

    /**
     * 记录关注信息
     * @param 任务执行上下文
     */
    public void recordFollowInfo(TaskExecutionContext taskExecutionContext)
            throws Exception;

    /**
     * 记录关注信息
     * @param 流程实例id
     * @param 节点Id
     * @param 关注人Id
     */
    public void recordFollowInfo(String fdProcessId, String fdNodeId,
            String fdWatcherId) throws Exception;

    /**
     * 记录关注信息
     * @param 流程实例id
     * @param 节点Id
     * @param 关注人Id
     * @param 状态码
     */
    public void recordFollowInfo(String fdProcessId, String fdNodeId,
            String fdWatcherId,int fdStatus) throws Exception;

    /**
     * 记录关注信息
     * @param 流程实例id
     * @param 节点Id
     * @param 关注人Id
     * @param 记录类型（true/false 是否需要更新文档流程状态，true:不需要
     */
    public void recordFollowInfo(String fdProcessId, String fdNodeId,
            String fdWatcherId, String fdRecordType) throws Exception;

    /**
     * 删除关注信息
     *
     * @param 事件执行上下文
     */
    public void removeFollowInfo(EventExecutionContext executionContext);

    /**
     * 删除关注信息
     *
     * @param 任务执行上下文
     */
    public void removeFollowInfo(TaskExecutionContext taskExecutionContext);

    /**
     * 删除关注信息
     *
     * @param 流程实例id
     * @param 关注人id
     */
    public void removeFollowInfo(String fdProcessId, String fdWatcherId);

    /**
     * 流程远程处理通知时候，触发关注，并分发消息
     *
     * @param 执行上下文
     */
    public void sendNotifyToWatcher(AbstractExecutionContext executionContext)
            throws Exception;

    /**
     * 根据关注人实体，获取流程实例id
     *
     * @param watcherId
     *            关注人id
     */
    public List<String> findProcessIdByWatcherId(String watcherId);

    /**
     * 流程是否为关注流程
     *
     * @param 流程实例id
     * @param 关注人id
     */
    public boolean isWatcherOfCurrentProcess(String processId, String watcherId);

    /**
     * 根据流程实例id，与关注人删除实体
     *
     * @param processId
     * @param watcherId
     */
    public void deleteFollowByProcessIdAndWatcherId(String processId,
            String watcherId);

    /**
     * 根据流程实例id，与关注人查询关注节点值
     * （若是单条记录，返回单值。若是多条记录，空格分隔）
     *
     * @param processId
     * @param watcherId
     */
    public String findNodeIds(String processId, String watcherId);

    /**
     * 根据流程实例id，查询所有关注实体
     *
     * @param processId
     */
    public List<LbpmFollow> findLbpmFollowByProcessId(String processId);

    /**
     * 根据流程实例id，查询和关注人，查询关注实体
     *
     * @param processId
     * @param watcherId
     */
    public LbpmFollow findLbpmFollow(String processId, String watcherId);


    /**
     * 流程是否已通过
     * @param fdProcessId
     */
    public boolean isPassed(String fdProcessId);

}
