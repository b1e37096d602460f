package com.selnotix.kmss.sys.attachment.thirdSfs.util;

public class SysAttThirdProxyUtil {

}
