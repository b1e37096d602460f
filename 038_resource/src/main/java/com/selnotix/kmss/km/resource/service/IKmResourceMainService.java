/*
 * Declares the booking operations beyond base CRUD: status, return-time and refusal updates,
 * report content, free-resource and conflict lookups, a scheduled reminder, a no-keeper step and a
 * duplicate check.
 */
package com.selnotix.kmss.km.resource.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.resource.forms.KmResourceMainRefuceForm;
import com.selnotix.kmss.km.resource.forms.KmResourceSelectForm;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface IKmResourceMainService extends IBaseService {

	public String updateDrawTime(String[] ids, String docStatus,  RequestContext requestContext) throws Exception;

	public void updateReturnTime(String[] id, String returnTime,RequestContext requestContext) throws Exception;
	
	public void updateRefuceReason(KmResourceMainRefuceForm kmResourceMainRefuceForm, String id) throws Exception;

	/**
	 * Returns the text that KmResourceReportByUnitMonServiceImp stores as docContent; that caller
	 * passes its month and department ids through unchanged.
	 */
	public String createReportByUnitMon(String selTime, String docDeptIds) throws Exception;

	/**
	 * Returns the text that KmResourceReportByMonServiceImp stores as docContent for the given
	 * month and resource ids.
	 */
	public String createReportByMon(String selTime, String ResourceIds) throws Exception;
	
	public List findSelectFreeList(KmResourceSelectForm kmResourceSelectForm,Locale locale) throws Exception ;

	public List checkResourceConfict(String fdResourceId) throws Exception ;
	
	/**
	 * Takes a quartz job context, so it runs as a scheduled task.
	 */
	public void resourceReturnAwoke(SysQuartzJobContext context) throws Exception;
	
	public void noKeeperProcess() throws Exception;
	
	public String validateRepeatResource(String[] fdResourceIds) throws Exception;
	
	public Map findSelectAllList(KmResourceSelectForm kmResourceSelectForm,Locale locale) throws Exception ;
	
}
