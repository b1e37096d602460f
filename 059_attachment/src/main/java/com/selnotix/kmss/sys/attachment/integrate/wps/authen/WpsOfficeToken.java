package com.selnotix.kmss.sys.attachment.integrate.wps.authen;

public class WpsOfficeToken {

}
