/*
 * Names the property keys of a job definition. BaseDefinition.loadProps finds these public String
 * constants by reflection and copies the matching property values.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

public class JobDefinition extends BaseDefinition {

    public static final String JobProp_JobType = "jobtype";
    public static final String JobProp_JobName = "jobname";

    public static final String JobProp_TimeExp = "timeexp";   // 时间表达式
    public static final String JobProp_TimeZone = "timezone"; // 时区设置
    public static final String JobProp_ExecTime = "exectime"; // 执行的时刻

    public static final String JobProp_IsActivity = "isactivity";
}
