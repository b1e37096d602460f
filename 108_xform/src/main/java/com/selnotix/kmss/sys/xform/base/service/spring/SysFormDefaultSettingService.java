/*
 * Returns the default form switch settings as a one-element list. Its single map holds the
 * showMobileStyle value taken from a new SysFormDefaultSwitch.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.base.model.SysFormDefaultSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysFormDefaultSettingService implements IXMLDataBean{

	@SuppressWarnings("rawtypes")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {

		List<Map<String,String>> rtnList = new ArrayList<Map<String,String>>();
		Map<String,String> node = new HashMap<String, String>();
		// A fresh instance is created on each request, so the value is whatever
		// SysFormDefaultSwitch supplies when constructed; nothing is read from the request.
		SysFormDefaultSwitch sysFormSettingInfo = new SysFormDefaultSwitch();
        node.put("showMobileStyle",sysFormSettingInfo.getShowMobileStyle());
		rtnList.add(node);
		

		return rtnList;
	}

}
