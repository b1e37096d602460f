package com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.util;

public class WPSCloudFileUtil {

}
