package com.selnotix.kmss.sys.attachment.thirdSfs.interceptor;

public class SysAttThirdSfsHttpRequestInterceptor {

}
