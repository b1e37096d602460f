package com.selnotix.kmss.sys.lbpm.pvm.builder;

import java.util.List;

/**
 * Activity
 * 活动接口
 */
public interface Activity extends CompositeElement {

    /**
     * 父节点
     * @return
     */
    Activity getParentActivity();

    /**
     * 流出的连线集合
     * @return
     */
    List<? extends Transition> getOutgoingTransitions();

    /**
     *  如果不存在默认的流出连线，返回null，否则返回该连线
     * @return
     */
    Transition getDefaultOutgoingTransition();

    /**
     *  根据id获取单个流出的连线
     * @param transitionName
     * @return
     */
    Transition getOutgoingTransition(String transitionName);

    /**
     *  输入的连线集合
     * @return
     */
    List<? extends Transition> getIncomingTransitions();

    /**
     * 节点类型
     * @return
     */
    String getType();

}
