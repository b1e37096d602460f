package com.selnotix.kmss.sys.attachment.integrate.wps;

public class SysAttWpsWebOfficePlugin {

}
