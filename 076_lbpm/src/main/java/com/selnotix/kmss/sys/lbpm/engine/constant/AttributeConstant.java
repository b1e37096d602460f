package com.selnotix.kmss.sys.lbpm.engine.constant;

/**
 * 临时记录的属性名称
 */
public interface AttributeConstant {

    /**
     * 处理人Ids，json数组的字符串形式，[personId1,personId2,...]
     * 当一次性选取后指派的多个处理人员时，将处理人Ids存以此属性中
     */
    public static final String ATT_PRIVILEGERIDS = "privilegerIds";

    /**
     * 处理人Ids，json数组的字符串形式，[personId1,personId2,...]
     * 临时能够处理任务的处理人Ids(用于委托离开等场景动态指定权限)，
     * 当将此属性设置到task对象后，之前任务处理角色将失效
     */
    public static final String ATT_HANDLERIDS = "handlerIds";

    /**
     * 节点权限的数据对象（方便步骤更新权限时记录到流程）
     */
    public static final String ATT_NODE_PRIVILEGERIDS = "nodePrivilegeIds";

}
