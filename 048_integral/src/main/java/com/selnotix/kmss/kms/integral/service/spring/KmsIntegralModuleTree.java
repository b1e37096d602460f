/*
 * Provides enabled modules as tree data for a selector. By default each module with
 * fdStartOrStop=1 becomes a node map carrying its name and id. When the request has a non-empty
 * unSelectModule parameter, it instead returns only the names of enabled modules not yet mapped to
 * any score type.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralModuleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsIntegralModuleTree implements IXMLDataBean {
	
	private IKmsIntegralModuleService kmsIntegralModuleService;
	
	public void setKmsIntegralModuleService(
			IKmsIntegralModuleService kmsIntegralModuleService) {
		this.kmsIntegralModuleService = kmsIntegralModuleService;
	}

	/**
	 * The two branches return different shapes. The default is a list of maps, while
	 * unSelectModule gives the raw findValue result.
	 */
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		String unSelectModule = requestInfo.getParameter("unSelectModule");
		//输出已启用但尚未进行模块映射的模块
		if (unSelectModule !=null &&  !unSelectModule.equals("")) {
			return getUnSelectModule();
		}
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsIntegralModule.fdStartOrStop=1");
		hqlInfo.setSelectBlock("kmsIntegralModule.fdName,kmsIntegralModule.fdId");
		List kmsIntegralModuleList = kmsIntegralModuleService.findValue(hqlInfo);
		for(int i=0;i<kmsIntegralModuleList.size();i++){
			Object[] info = (Object[]) kmsIntegralModuleList.get(i);
			// Name is copied to both "text" and "name", and fdId to both "value" and "id".
			Map<String, String> node = new HashMap<String, String>();
			node.put("text",info[0].toString());
			node.put("value",(String)info[1]);
			node.put("name",info[0].toString());
			node.put("id",(String)info[1]);
			node.put("isAutoFetch", "true");
			rtnList.add(node);
		}
		return rtnList;
	}
	
	private List getUnSelectModule() throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		// NOT EXISTS keeps an enabled module only when no KmsIntegralType lists it among its
		// modules.
		hqlInfo.setWhereBlock("kmsIntegralModule.fdStartOrStop=1 and NOT EXISTS(select 1 from com.selnotix.kmss.kms.integral.model.KmsIntegralType kmsIntegralType where kmsIntegralModule.fdId = kmsIntegralType.modules.fdId)");
		hqlInfo.setSelectBlock("kmsIntegralModule.fdName");
		return kmsIntegralModuleService.findValue(hqlInfo);
	}
	
}
