/*
 * Resolves organisation elements from JSON sent by a web service caller. Each JSON object names
 * one lookup key and its value, e.g. {"Id":"..."} or {"LoginName":"..."}. findSysOrgElement takes
 * a single object, or the first object of an array. findSysOrgList takes every object and drops
 * the ones that find nothing. Each lookup in find asks the organisation service for the first
 * element whose mapped field equals the value and whose fdIsAvailable is true. The service is
 * injected, or else fetched from Spring on first use and kept in the field.
 */
package com.selnotix.kmss.sys.webservice2.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsOrgService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks the named elements up through sysOrgElementService; only available elements are found.
 */
public class SysWsOrgServiceImp implements ISysWsOrgService {

	private IBaseService sysOrgElementService;

	public void setSysOrgElementService(IBaseService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	private IBaseService getService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (IBaseService) SpringBeanUtil.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	@Override
	public SysOrgElement findSysOrgElement(String json) throws Exception {
		if (StringUtil.isNull(json)) {
			return null;
		}
		// A parsed scalar, such as a bare string or number, matches neither branch and yields
		// null.
		Object parsed = JSON.parse(json);
		if (parsed instanceof JSONArray) {
			JSONArray array = (JSONArray) parsed;
			// Only the first array entry is used; the rest are ignored.
			return array.isEmpty() ? null : find(array.getJSONObject(0));
		}
		return parsed instanceof JSONObject ? find((JSONObject) parsed) : null;
	}

	@Override
	public List<SysOrgElement> findSysOrgList(String json) throws Exception {
		List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
		if (StringUtil.isNull(json)) {
			return elements;
		}
		Object parsed = JSON.parse(json);
		// A single object is wrapped into a one-entry array; any other parsed value leaves the
		// array, and so the result, empty.
		JSONArray array = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray();
		if (parsed instanceof JSONObject) {
			array.add(parsed);
		}
		for (int i = 0; i < array.size(); i++) {
			SysOrgElement element = find(array.getJSONObject(i));
			if (element != null) {
				elements.add(element);
			}
		}
		return elements;
	}

	private SysOrgElement find(JSONObject name) throws Exception {
		if (name == null || name.isEmpty()) {
			return null;
		}
		// Only the object's first key counts, so any other keys are ignored; which key is first
		// follows the JSONObject's map order.
		String key = name.keySet().iterator().next();
		String value = name.getString(key);
		if (StringUtil.isNull(value)) {
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		String field;
		// Id, LoginName and Keyword are compared ignoring case. The "No" suffix test is
		// case-sensitive, so "PersonNo" maps to fdNo but "personno" falls to the exception.
		if ("Id".equalsIgnoreCase(key)) {
			field = "fdId";
		} else if ("LoginName".equalsIgnoreCase(key)) {
			// Only the LoginName lookup switches the query to SysOrgPerson; the other keys query
			// the service's own model.
			hqlInfo.setModelName(SysOrgPerson.class.getName());
			field = "fdLoginName";
		} else if ("Keyword".equalsIgnoreCase(key)) {
			field = "fdKeyword";
		} else if (key.endsWith("No")) {
			field = "fdNo";
		} else {
			// An unknown key fails the whole call, also inside findSysOrgList, rather than being
			// skipped.
			throw new IllegalArgumentException("unknown organisation key: " + key);
		}
		hqlInfo.setWhereBlock(field + " = :value and fdIsAvailable = :avail");
		hqlInfo.setParameter("value", value);
		hqlInfo.setParameter("avail", Boolean.TRUE);
		return (SysOrgElement) getService().findFirstOne(hqlInfo);
	}
}
