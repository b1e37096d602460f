package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;

/**
 * 并发信息接口
 *
 */
public interface ConcurrentScope {

    /**
     * 获取共享拆分节点
     * 
     * @return 节点
     */
    NodeDefinition getSplitNode();

    /**
     * 获取共享聚合点
     * 
     * @return 节点
     */
    NodeDefinition getJoinNode();

    /**
     * 获取某个共享聚合点的聚合信息
     * 
     * @param joinNode
     *            共享聚合点
     * @return 共享聚合点信息
     */
    JoinHolder getJoinHolder(NodeDefinition joinNode);

    /**
     * 获取父并发范围（如果有）
     * 
     * @return 并发范围
     */
    ConcurrentScope getParentScope();
}
