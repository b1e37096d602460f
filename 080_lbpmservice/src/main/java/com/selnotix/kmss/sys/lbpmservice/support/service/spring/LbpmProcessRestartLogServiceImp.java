/*
 * Queries process restart logs by building an HQL where clause from a map of property names to
 * values, with each value bound as a named parameter. findPage returns a paged listing, and
 * getDataList answers an XML data request with one map whose logType flag tells whether any
 * restart log exists for the request's processId.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessRestartLogService;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmProcessRestartLogServiceImp extends BaseServiceImp implements
		ILbpmProcessRestartLogService, IXMLDataBean {

	protected final Logger logger = LoggerFactory
			.getLogger(this.getClass());

	/**
	 * Appends one condition per entry, using the key verbatim as both property and parameter name.
	 * For example, {fdProcessId: "p1"} yields " 1=1 and
	 * lbpmProcessRestartLog.fdProcessId=:fdProcessId".
	 */
	private void setHqlParameter(StringBuilder sb, Map<String, Object> parameter) {
		Iterator<Map.Entry<String, Object>> iterator = parameter
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator
					.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			sb.append(" and lbpmProcessRestartLog.")
					.append(key).append("=:")
					.append(key);
		}
	}

	/**
	 * Binds each value under its key. It must receive the same map passed to setHqlParameter so
	 * that every placeholder gets bound.
	 */
	private void setParameter(HQLInfo hqlInfo, Map<String, Object> parameter) {
		Iterator<Map.Entry<String, Object>> iterator = parameter
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator
					.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			hqlInfo.setParameter(key, value);
		}
	}

	@Override
	public Page findPage(HQLInfo hqlInfo,
			Map<String, Object> whereParameters) throws Exception {
		StringBuilder whereBlock = new StringBuilder();
		// The " 1=1" prefix lets every appended condition start with "and". With an empty map, the
		// clause matches all rows.
		whereBlock.append(" 1=1");
		setHqlParameter(whereBlock, whereParameters);
		hqlInfo.setWhereBlock(whereBlock.toString());
		setParameter(hqlInfo, whereParameters);
		return super.findPage(hqlInfo);
	}

	@Override
	public List<Map<String, Object>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Map<String, Object> data = new HashMap<String, Object>();
		// logType defaults to false, and the result always holds exactly this one map.
		data.put("logType", false);

		String fdProcessId = requestInfo.getParameter("processId");
		Map<String, Object> whereParameters = new HashMap<String, Object>();
		whereParameters.put("fdProcessId", fdProcessId);

		HQLInfo hqlInfo = new HQLInfo();
		StringBuilder whereBlock = new StringBuilder();
		whereBlock.append(" 1=1");
		setHqlParameter(whereBlock, whereParameters);
		hqlInfo.setWhereBlock(whereBlock.toString());
		setParameter(hqlInfo, whereParameters);

		// Only existence matters here, so fetching the first match is enough to set logType to
		// true.
		Object list = findFirstOne(hqlInfo);
		if (list != null) {
			data.put("logType", true);
		}
		result.add(data);
		return result;
	}

}
