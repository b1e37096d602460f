/*
 * Declares a seven-argument save that returns json-simple JSON, unlike the net.sf type used
 * elsewhere, plus a job-context variant.
 */
package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import org.json.simple.JSONObject;

public interface ISysAttToggleService {

	public JSONObject saveToggleAttchment(String fdId,String WchartName,String formName,String attId,String fileName,int toggleType, int Num) throws Exception;
	
	public void saveAndDoToggleAttchment(SysQuartzJobContext context);
}
