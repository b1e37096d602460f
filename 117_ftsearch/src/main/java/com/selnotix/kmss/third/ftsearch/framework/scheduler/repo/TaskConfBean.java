package com.selnotix.kmss.third.ftsearch.framework.scheduler.repo;

public class TaskConfBean {
}
