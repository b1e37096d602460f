package com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.domain;

public class WPSCloudConvertHandlerResult {

}
