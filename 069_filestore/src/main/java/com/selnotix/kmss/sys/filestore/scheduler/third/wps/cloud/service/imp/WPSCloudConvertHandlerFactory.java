package com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.service.imp;

public class WPSCloudConvertHandlerFactory {

}
