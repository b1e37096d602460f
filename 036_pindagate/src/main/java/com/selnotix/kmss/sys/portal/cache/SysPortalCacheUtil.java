package com.selnotix.kmss.sys.portal.cache;

public class SysPortalCacheUtil {

}
