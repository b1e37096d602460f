package com.selnotix.kmss.sys.lbpm.pvm.builder;

/**
 * Directed edge from getSource to getDestination, guarded by an optional condition.
 */
public interface Transition {
    /**
     * 连线标识
     * @return
     */
    String getId();

    /**
     * 源节点
     * @return
     */
    Activity getSource();

    /**
     * 目标节点
     * @return
     */
    Activity getDestination();

    /**
     * 转换条件
     * @return
     */
    TransitionCondition getTransitionCondition();
}
