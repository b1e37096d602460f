/*
 * Returns the stored input and output parameter strings of one function record, found from the
 * funcId request parameter, as a single map inside a list.
 */
package com.selnotix.kmss.tic.core.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找函数参数输入
 * 
 * 
 */
public class TicCoreFindFuncParaInJsonService implements IXMLDataBean {

	private ITicCoreFuncBaseService ticCoreFuncBaseService;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {

		String funcId = requestInfo.getParameter("funcId");

		List rtnValue = new ArrayList();

		Map map = new HashMap();

		// The lookup goes through findFunc by id, whereas the formula service reads a transaction
		// setting by primary key.
		TicCoreFuncBase ticCoreFuncBase = ticCoreFuncBaseService
				.findFunc(funcId);

		map.put("paraIn", ticCoreFuncBase.getFdParaIn());
		map.put("paraOut", ticCoreFuncBase.getFdParaOut());
		// The parameter strings are returned unparsed, in a one-element list.
		rtnValue.add(map);

		return rtnValue;
	}

	public ITicCoreFuncBaseService getTicCoreFuncBaseService() {
		return ticCoreFuncBaseService;
	}

	public void setTicCoreFuncBaseService(
			ITicCoreFuncBaseService ticCoreFuncBaseService) {
		this.ticCoreFuncBaseService = ticCoreFuncBaseService;
	}

}
