package com.selnotix.kmss.third.ftsearch.framework.scheduler.job.task;

public interface ITask {
}
