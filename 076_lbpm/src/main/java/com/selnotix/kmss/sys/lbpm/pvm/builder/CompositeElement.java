package com.selnotix.kmss.sys.lbpm.pvm.builder;

/**
 * 流程定义的元素
 */
public interface CompositeElement extends ObservableElement {

    /**
     * 获取标识
     * @return
     */
    String getId();

    /**
     * 根据Id查找Activity
     * @param activityId
     * @return
     */
    Activity findActivity(String activityId);

}
