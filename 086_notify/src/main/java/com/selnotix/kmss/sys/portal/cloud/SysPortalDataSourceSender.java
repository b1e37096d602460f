package com.selnotix.kmss.sys.portal.cloud;

public class SysPortalDataSourceSender {

}
