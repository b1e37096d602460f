/*
 * Builds the option list for a form dictionary tree from the data dictionary model named by the
 * modelName request parameter. Each returned map holds a localized "text" and a "value". List
 * properties and properties without a message key are left out.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 表单字典树
 */
public class ModelPropertyTreeService implements IXMLDataBean {

	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String modelName = xmlContext.getRequest().getParameter("modelName");
		String include = xmlContext.getRequest().getParameter("include");
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		// The model label is resolved once for the request locale and reused for every property
		// value.
		String modelText = ResourceUtil.getString(dict.getMessageKey(), xmlContext.getLocale());
		Iterator iter = dict.getPropertyList().iterator();
		while(iter.hasNext()) {
			SysDictCommonProperty property = (SysDictCommonProperty)iter.next();
			if(property instanceof SysDictListProperty)
				continue;
			HashMap node;
			String pText;
			if(StringUtil.isNotNull(property.getMessageKey())) {
				// With include=person only SysOrgElement or SysOrgPerson properties are kept, and
				// the value is a code path: model "x.Doc" with property "creator" gives
				// "x.Doc.creator".
				if ("person".equals(include)) {
					if ("com.selnotix.kmss.sys.organization.model.SysOrgElement".equals(property.getType())
							|| "com.selnotix.kmss.sys.organization.model.SysOrgPerson".equals(property.getType())) {
						node = new HashMap();
						pText = ResourceUtil.getString(property.getMessageKey(), xmlContext.getLocale());
						node.put("text",pText);
						node.put("value",modelName + "." + property.getName());
						rtnList.add(node);
					}
				}else {
					node = new HashMap();
					pText = ResourceUtil.getString(property.getMessageKey(), xmlContext.getLocale());
					node.put("text",pText);
					// In this branch the value joins display labels instead of names: model label
					// "Document" and property label "Title" give "Document.Title".
					node.put("value",modelText + "." + pText);
					rtnList.add(node);
				}
			}
		}
		return rtnList;
	}

}
