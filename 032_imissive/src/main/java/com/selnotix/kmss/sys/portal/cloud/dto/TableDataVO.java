package com.selnotix.kmss.sys.portal.cloud.dto;

public class TableDataVO {

}
