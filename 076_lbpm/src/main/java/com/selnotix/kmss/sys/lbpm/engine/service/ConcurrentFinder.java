package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.ConcurrentNotClosedException;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecutionHolder;

/**
 * 并发信息查找
 *
 */
public interface ConcurrentFinder {

    /**
     * 查找节点的拆分节点
     * 
     * @param node
     *            节点
     * @param executionFinder
     *            分支查找
     * @return 共享拆分信息
     * @throws ConcurrentNotClosedException
     *             节点的并发范围尚未封闭抛出的异常
     */
    TaskExecutionHolder getConcurrentHolder(NodeDefinition node,
            ExecutionFinder executionFinder)
            throws ConcurrentNotClosedException;

    /**
     * 查找并发起始节点和结束节点的共享拆分信息
     * 
     * @param executionFinder
     *            分支查找
     * @param startNode
     *            并发起始节点
     * @param endNode
     *            并发结束节点
     * @return 共享拆分信息
     * @throws ConcurrentNotClosedException
     *             节点的并发范围尚未封闭抛出的异常
     */
    TaskExecutionHolder getConcurrentHolder(ExecutionFinder executionFinder,
            NodeDefinition startNode, NodeDefinition endNode)
            throws ConcurrentNotClosedException;

    /**
     * 查找并发起始节点和结束节点的共享拆分信息
     * 
     * @param startNode
     *            并发起始节点
     * @param endNode
     *            并发结束节点
     * @param executionFinder
     *            分支查找
     * @return 共享拆分信息
     * @throws ConcurrentNotClosedException
     *             节点的并发范围尚未封闭抛出的异常
     */
    TaskExecutionHolder getConcurrentHolder(NodeDefinition startNode,
            NodeDefinition endNode, ExecutionFinder executionFinder)
            throws ConcurrentNotClosedException;

    /**
     * 查找并发起始节点和结束节点的并发范围信息，并发范围中包含共享拆分信息、聚合点信息，及子并发范围信息（如有）。
     * 
     * @param startNode
     *            并发起始节点
     * @param endNode
     *            并发结束节点
     * @param executionFinder
     *            分支查找
     * @return 并发范围信息
     * @throws ConcurrentNotClosedException
     *             节点的并发范围尚未封闭抛出的异常
     */
    ConcurrentScope getConcurrentScope(NodeDefinition startNode,
            NodeDefinition endNode, ExecutionFinder executionFinder)
            throws ConcurrentNotClosedException;

    /**
     * 查找跨范围的并发范围信息
     * 
     * @param startNode
     *            并发起始节点
     * @param endNode
     *            并发结束节点
     * @param executionFinder
     *            分支查找
     * @return 并发范围信息
     * @throws ConcurrentNotClosedException
     *             节点的并发范围尚未封闭抛出的异常
     */

    ConcurrentScope getCrossConcurrentScope(NodeDefinition startNode,
            NodeDefinition endNode, ExecutionFinder executionFinder)
            throws ConcurrentNotClosedException;

    /**
     * 判断节点是否是共享拆分节点
     * 
     * @param node
     *            节点
     * @return true表示是共享拆分节点，false表示不是
     */
    boolean isSplitNode(NodeDefinition node);

    /**
     * 判断是否是聚合点节点
     * 
     * @param node
     *            节点
     * @return true表示是聚合点，false表示不是
     */
    boolean isJoinNode(NodeDefinition node);
}
