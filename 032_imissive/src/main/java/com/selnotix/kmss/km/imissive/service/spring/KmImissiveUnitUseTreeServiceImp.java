/*
 * Turns a request's semicolon-separated ids and URL-encoded, semicolon-separated names into a flat
 * list of node maps, pairing each id with the name at the same position.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendTemplateService;
import com.selnotix.kmss.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmImissiveUnitUseTreeServiceImp implements IXMLDataBean {
	private IKmImissiveSendTemplateService kmImissiveSendTemplateService;

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {

		// Only names is URL-decoded below; ids is split exactly as received.
		String  ids=xmlContext.getParameter("ids");
		String  names=xmlContext.getParameter("names");
		List rtnList=new ArrayList();
		// Missing or empty ids, or missing names, yields an empty tree.
		if(StringUtil.isNull(ids) || names==null){
			return rtnList;
		}
		// This runs after the check above, so names is only needed when ids is sent.
		names=URLDecoder.decode(names, "UTF-8");
		// Both strings are split on ';' and paired by index, so names needs at least as many
		// entries as ids, and any extra names are ignored; for example ids "a;b" with names "X;Y"
		// gives nodes X/a and Y/b.
		String[] idsArr=ids.split(";");
		String[] namesArr=names.split(";");
		for(int i=0;i<idsArr.length;i++){
			HashMap node=new HashMap();
			node.put("text", namesArr[i]);
			node.put("value", idsArr[i]);
			node.put("isAutoFetch", "0");
			rtnList.add(node);
		}

		return rtnList;
	}

	public void setKmImissiveSendTemplateService(
			IKmImissiveSendTemplateService kmImissiveSendTemplateService) {
		this.kmImissiveSendTemplateService = kmImissiveSendTemplateService;
	}

}
