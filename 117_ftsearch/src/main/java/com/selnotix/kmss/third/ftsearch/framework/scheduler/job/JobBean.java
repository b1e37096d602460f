package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

public class JobBean {
}
