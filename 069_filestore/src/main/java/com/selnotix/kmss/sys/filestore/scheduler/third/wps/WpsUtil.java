package com.selnotix.kmss.sys.filestore.scheduler.third.wps;

public class WpsUtil {

}
