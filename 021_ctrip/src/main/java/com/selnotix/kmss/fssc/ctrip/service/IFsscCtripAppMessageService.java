/*
 * Declares six request-handling operations, one desktop and one Mobile variant each for plane,
 * train and hotel. Each takes the servlet request and response directly and returns nothing, so it
 * reads its input from the request.
 */
package com.selnotix.kmss.fssc.ctrip.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IFsscCtripAppMessageService extends IExtendDataService{
	
	/**
	 * With a void result, any output must be written to the response, and every failure propagates
	 * to the caller as an exception.
	 */
	void bookPlaneTicketOfPlane(HttpServletRequest request,HttpServletResponse response)throws Exception;
	
	void bookTicketOfTrain(HttpServletRequest request,HttpServletResponse response)throws Exception;
	
	void bookTicketOfHotel(HttpServletRequest request,HttpServletResponse response)throws Exception;
	
	void bookPlaneTicketOfPlaneMobile(HttpServletRequest request,HttpServletResponse response)throws Exception;
	
	void bookTicketOfTrainMobile(HttpServletRequest request,HttpServletResponse response)throws Exception;
	
	void bookTicketOfHotelMobile(HttpServletRequest request,HttpServletResponse response)throws Exception;

}
