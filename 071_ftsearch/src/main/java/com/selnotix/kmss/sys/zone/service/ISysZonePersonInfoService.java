package com.selnotix.kmss.sys.zone.service;

public interface ISysZonePersonInfoService {
}
