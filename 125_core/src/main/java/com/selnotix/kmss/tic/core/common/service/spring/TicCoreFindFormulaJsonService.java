/*
 * Returns the stored input and output parameter strings of one transaction setting, looked up from
 * the funcId request parameter, as a single map inside a list.
 */
package com.selnotix.kmss.tic.core.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicCoreFindFormulaJsonService implements IXMLDataBean {

	private ITicCoreTransSettService ticCoreTransSettService;

	@Override
	@SuppressWarnings("rawtypes")
	public List getDataList(RequestContext requestInfo) throws Exception {

		String funcId = requestInfo.getParameter("funcId");

		List rtnValue = new ArrayList();

		Map map = new HashMap();

		// funcId is used as the primary key of a transaction setting here, not of a function
		// record.
		TicCoreTransSett ticCoreTransSett = (TicCoreTransSett) ticCoreTransSettService
				.findByPrimaryKey(funcId);

		map.put("paraOut", ticCoreTransSett.getFdParaOut());
		map.put("paraIn", ticCoreTransSett.getFdParaIn());
		// The result is always a one-element list, and both parameter strings are passed back
		// exactly as stored.
		rtnValue.add(map);

		return rtnValue;
	}

	public ITicCoreTransSettService getTicCoreTransSettService() {
		return ticCoreTransSettService;
	}

	public void setTicCoreTransSettService(
			ITicCoreTransSettService ticCoreTransSettService) {
		this.ticCoreTransSettService = ticCoreTransSettService;
	}

}
