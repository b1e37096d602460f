package com.selnotix.kmss.fssc.common.service.spring;

public class FsscCommonPortletService {
}
