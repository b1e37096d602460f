package com.selnotix.kmss.sys.portal.cloud.util;

public class ListDataUtil {

}
