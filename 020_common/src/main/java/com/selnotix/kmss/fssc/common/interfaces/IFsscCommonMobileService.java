/*
 * Declares the mobile-side note service: finding a note by subject, updating related notes,
 * creating an expense note from a model id, paging notes, reading attachment data from a request,
 * and looking up a person by login name.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import com.sunbor.web.tag.Page;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IFsscCommonMobileService {
	
	/**
	 * 
	 * @param docSubject
	 * @return
	 * @throws Exception
	 */
	public JSONObject getMobileNote(String  docSubject) throws Exception;
	
	/**
	 * 更新相关信息
	 * @param nmap
	 * @return
	 */
	public JSONObject updateRelationNote(Map<String,String> nmap);
	
	
	public JSONObject createExpenseNote_new(String modelId) throws Exception;
	
	public void getMobileNotePage(Page page, Map<String, String> pageInfo)
			throws Exception;
	
	
	public Object getAttData(HttpServletRequest request)throws Exception;

	public JSONObject getPersonByLoinName(String fdLoginName) throws Exception;
}
