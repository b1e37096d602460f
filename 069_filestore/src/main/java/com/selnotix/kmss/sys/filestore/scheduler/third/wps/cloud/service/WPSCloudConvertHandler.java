package com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.service;

public interface WPSCloudConvertHandler {

}
