/*
 * Builds the related-tag graph for a query tag as an XML fragment. getDataList passes the
 * request's queryString and queryType to sysTagMainService.relaTagList. It then writes a sourceTag
 * root labelled with the query and one childNodes element per related tag, carrying the tag's name
 * and its count as association. It also joins the names with semicolons. The result is a
 * one-element list holding a map with the keys tagName and xml.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关系标签cubXML返回
 *
 */
public class SysTagCubXMLService implements IXMLDataBean {

	private ISysTagMainService sysTagMainService;

	public List getDataList(RequestContext requestInfo) throws Exception {

		List rtnList = new ArrayList();
		String queryString=requestInfo.getParameter("queryString");
		String queryType=requestInfo.getParameter("queryType");
		Map parameters=new HashMap();
		parameters.put("queryString",queryString);
		parameters.put("queryType",queryType);
		// Collects "name;" for each related tag; the trailing separator is cut below, e.g. a;b;
		// becomes a;b, and with no related tags it stays empty.
		String tagName="";
		List relaTagList=sysTagMainService.relaTagList(parameters);
		String xml="<sourceTag id='"+escapeXml(queryString)+"'  label='"+escapeXml(queryString)+"' >";
		for(int i=0;i<relaTagList.size();i++){
			SysTagMainRelation sysTagMainRelation=(SysTagMainRelation)relaTagList.get(i);
			xml+="<childNodes>";
			xml+="<node id='"+escapeXml(sysTagMainRelation.getFdTagName())+"' label='"+escapeXml(sysTagMainRelation.getFdTagName())+"'  association='"+escapeXml(String.valueOf(sysTagMainRelation.getCount()))+"'/>";
			xml+="</childNodes>";
			tagName+=sysTagMainRelation.getFdTagName()+";";
		}
		if(StringUtil.isNotNull(tagName)){
			tagName=tagName.substring(0,tagName.length()-1);
		}
		xml+="</sourceTag>";
		Map map=new HashMap();
		map.put("tagName", tagName);
		map.put("xml", xml);
		rtnList.add(map);
		return rtnList;
	}
	
	public void setSysTagMainService(
			ISysTagMainService sysTagMainService) {
		this.sysTagMainService = sysTagMainService;
	}

	/**
	 * Replaces the five XML special characters with entities so values stay inside the
	 * single-quoted attributes; null is returned as null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\'': sb.append("&apos;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
