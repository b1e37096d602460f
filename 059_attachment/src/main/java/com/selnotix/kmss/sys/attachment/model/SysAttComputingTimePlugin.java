package com.selnotix.kmss.sys.attachment.model;

public class SysAttComputingTimePlugin {

}
