/*
 * Lets a runnable report an ID; ChainRunnable returns its job's ID through it.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

/**
 * 可识别的运行对象接口
 */
public interface Identifiable {
    public String id();
}
