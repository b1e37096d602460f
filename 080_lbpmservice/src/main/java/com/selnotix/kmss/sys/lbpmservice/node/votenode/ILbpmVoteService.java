package com.selnotix.kmss.sys.lbpmservice.node.votenode;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmVoteMain;

import java.util.List;

/**
 * Access to vote node records and their weighted tallies within one process instance.
 */
public interface ILbpmVoteService {

    /**
     * Removes both the vote items and the main vote records of the process.
     */
    public void deleteByProcessId(String processId);

    /**
     *
     * @param processId 流程实例ID
     * @param nodeFactId 节点实例ID
     * @return 投票记录
     */
    public LbpmVoteMain findByProcessIdAndNodeFactId(String processId, String nodeFactId);

    /**
     * Returns null for a null node instance.
     */
    public LbpmVoteMain findByNodeInstance(NodeInstance nodeInstance);

    /**
     * 获取单个投票节点的投票权重总分
     * @param processId
     * @param nodeFactId
     * @param voteType 1:赞同、2:反对、3:弃权
     * @return
     */
    public Integer getTotalWeightOfVoteNodes(String processId, String nodeFactId, int voteType);

    /**
     * 获取多个投票节点之和的投票权重总分
     * @param processId
     * @param nodeIdsList
     * @param voteType 1:赞同、2:反对、3:弃权
     * @return
     */
    public Integer getTotalWeightOfVoteNodes(String processId, List<String> nodeIdsList, int voteType);


    /**
     * 获取单个投票节点的投票权重总分占比
     * @param processId
     * @param nodeFactId
     * @param voteType 1:赞同、2:反对、3:弃权
     * @return
     */
    public double getTotalWeightRateOfVoteNodes(String processId, String nodeFactId, int voteType);


    /**
     * 获取多个投票节点的投票权重总分占比
     * @param processId
     * @param nodeIdsList
     * @param voteType 1:赞同、2:反对、3:弃权
     * @return
     */
    public double getTotalWeightRateOfVoteNodes(String processId, List<String> nodeIdsList, int voteType);

    /**
     * 获取人员投票权重
     * @param fdTemplateId 文档模板ID
     * @param fdVoterId 投票人ID
     * @return 投票人对应模板的权重值
     * @throws Exception
     */
    public Integer getVoteWeight(String fdTemplateId, String fdVoterId) throws Exception;
}
