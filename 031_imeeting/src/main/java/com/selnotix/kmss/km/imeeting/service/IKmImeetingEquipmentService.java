/*
 * Equipment service that finds equipment conflicting with a room over a hold duration and finish
 * time, and builds a query fragment for a column against an equipment list.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.model.KmImeetingEquipment;

import java.util.List;
import java.util.Locale;

public interface IKmImeetingEquipmentService extends IBaseService {

	
	public List<KmImeetingEquipment> findConflictEquipment(String roomId,String fdHoldDuration,String fdFinishTime, Locale locale) throws Exception;
	
	public String buildLogicNotIN(String fdColName,List<KmImeetingEquipment> lst) throws Exception;
}
