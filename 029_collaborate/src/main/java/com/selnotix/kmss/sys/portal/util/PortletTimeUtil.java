package com.selnotix.kmss.sys.portal.util;

public class PortletTimeUtil {

}
