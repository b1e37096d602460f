package com.selnotix.kmss.sys.zone.model;

public class SysZonePersonInfo {
}
