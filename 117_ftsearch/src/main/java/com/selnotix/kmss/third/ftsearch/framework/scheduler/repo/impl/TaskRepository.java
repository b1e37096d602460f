package com.selnotix.kmss.third.ftsearch.framework.scheduler.repo.impl;

public class TaskRepository {
}
