package com.selnotix.kmss.sys.filestore.scheduler.third.wps.center.api;

public interface WPSCenterApi {

}
