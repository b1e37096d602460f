package com.selnotix.kmss.sys.attachment.plugin.customPage.model;

public class SysAttCustomPagePlugin {

}
