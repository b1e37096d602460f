/*
 * Builds the option list for a property define whose options source is "input". It returns one
 * value/text entry per option, followed by one last entry carrying the display type, structure
 * field name and required flag. For any other options source the list is empty.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.property.constant.IParamConstant;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysPropertyOptionListService implements IXMLDataBean, IParamConstant {

	private ISysPropertyDefineService sysPropertyDefineService;

	public void setSysPropertyDefineService(ISysPropertyDefineService sysPropertyDefineService) {
		this.sysPropertyDefineService = sysPropertyDefineService;
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo) throws Exception {
		String pValue = requestInfo.getParameter("pValue");
		String fdDefineId = requestInfo.getParameter("fdDefineId");
		String required = requestInfo.getParameter("required");
		// A missing or empty required parameter becomes the string "false".
		required = StringUtil.isNotNull(required) ? required : "false";
		List<Map<String, String>> rtn = new ArrayList<Map<String, String>>();
		Map<String, String> rtnMap = null;
		SysPropertyDefine sysPropertyDefine = (SysPropertyDefine) sysPropertyDefineService
				.findByPrimaryKey(fdDefineId);
		String optionsSource = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_options_source");
		if ("input".equals(optionsSource)) {
			String options = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_options");
			// The stored options text and the request's pValue both go to getOptionMap; each map
			// key becomes display text and each value becomes the submitted value.
			Map<String, String> optionMap = SysPropertyUtil.getOptionMap(options, pValue);
			Iterator<Map.Entry<String, String>> iters = optionMap.entrySet().iterator();
			while (iters.hasNext()) {
				Map.Entry<String, String> entry = iters.next();
				entry.getValue();
				rtnMap = new HashMap<String, String>(2);
				rtnMap.put("value", entry.getValue());
				// 显示
				rtnMap.put("text", StringUtil.XMLEscape(entry.getKey()));
				rtn.add(rtnMap);
			}
			// When the source is "input", this settings entry is always the last element, even
			// when there are no options, and it has no value or text keys.
			rtnMap = new HashMap<String, String>(2);
			rtnMap.put("displayType", sysPropertyDefine.getFdDisplayType());
			rtnMap.put("structureName", SysPropertyUtil.getFieldName(sysPropertyDefine.getFdStructureName()));
			rtnMap.put("required", required);
			rtn.add(rtnMap);

		}
		return rtn;
	}
}
