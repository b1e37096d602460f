package com.selnotix.kmss.third.ftsearch.framework.scheduler.service;

public interface JobServiceV2 {
}
