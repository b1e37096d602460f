package com.selnotix.kmss.third.ftsearch.framework.scheduler.job.task.factory;

public class TaskFactory {
}
