package com.selnotix.kmss.sys.webservice2.util;

public class SysWsUtil {

}
