package com.selnotix.kmss.third.ftsearch.framework.scheduler.repo.source;

public class JobSource {
}
