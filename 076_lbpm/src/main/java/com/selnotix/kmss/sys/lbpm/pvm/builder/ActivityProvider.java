package com.selnotix.kmss.sys.lbpm.pvm.builder;

import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;

/**
 * Gives the behaviour and tasks for an activity type. getTask looks up an existing task by id;
 * createTask builds a new one for an activity.
 */
public interface ActivityProvider {

    /**
     * 根据活动类型和扩展参数获取行为
     * @param activityType
     * @param addtionalParameters
     * @return
     */
    public ExternalActivityBehaviour getBehaviour(String activityType, Parameters addtionalParameters);

    /**
     * 根据活动类型、活动标识和扩展参数获取执行任务实例
     * @param activityType
     * @param id
     * @param addtionalParameters
     * @return
     */
    public Task getTask(String activityType, String id, Parameters addtionalParameters);

    /**
     * 根据活动和扩展参数创建执行任务实例
     * @param activity
     * @return
     */
    public Task createTask(Activity activity, Parameters addtionalParameters);
}
