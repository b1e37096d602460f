package com.selnotix.kmss.sys.portal.cloud;

public class CloudPortalCache {

}
