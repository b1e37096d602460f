/*
 * Offers a hotel-information sync entry point that, as written, only logs a start and an end
 * warning; it extends the base service class and receives a city service through its setter.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripCityService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsscCtripSynHotalInfoServiceImp extends BaseServiceImp{
	
	private static Logger logger = LoggerFactory.getLogger(FsscCtripSynHotalInfoServiceImp.class);

	private IFsscCtripCityService fsscCtripCityService; 
	public void setFsscCtripCityService(IFsscCtripCityService fsscCtripCityService) {
		this.fsscCtripCityService = fsscCtripCityService;
	}
	
	public void synHotelInfo() throws Exception{
		logger.warn("同步全国酒店信息开始");
		logger.warn("同步全国酒店信息结束");
	}
}
