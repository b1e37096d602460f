package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

public abstract class AbstractJob {
}
