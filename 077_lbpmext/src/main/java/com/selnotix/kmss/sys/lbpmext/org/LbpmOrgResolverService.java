/*
 * Resolves a configured organization string into elements through the core service. A blank string
 * gives an empty list. A JSON object or array is read as lookup-type and value pairs, and any
 * other string is a ';'-separated list of primary keys. Lookup failures become
 * OrgParseRuntimeException, and getOrg accepts at most one match.
 */
package com.selnotix.kmss.sys.lbpmext.org;

import com.selnotix.kmss.sys.lbpm.engine.exception.OrgParseRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgResolverService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.util.Assert;

/**
 * 组织架构解析实现类
 *
 */
public class LbpmOrgResolverService implements ILbpmOrgResolverService {

	/**
	 * Core service behind every lookup; set through the setter at the end of the class.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	public SysOrgElement getOrg(String str) {
		List<SysOrgElement> orgs = getOrgs(str);
		if (orgs.isEmpty()) {
			return null;
		}
		// Spring's Assert.state throws IllegalStateException when the string resolves to more than
		// one element, for example "id1;id2".
		Assert.state(orgs.size() == 1);
		return orgs.get(0);
	}

	/**
	 * The names of the organizations, joined by ";" in the order of the ids.
	 */
	@Override
	public String getOrgName(List<String> orgIds) {
		StringBuilder names = new StringBuilder();
		if (orgIds != null) {
			for (String orgId : orgIds) {
				// Each id goes through getOrgs, so a single entry may itself be a JSON string that
				// yields several names.
				for (SysOrgElement org : getOrgs(orgId)) {
					if (names.length() > 0) {
						names.append(";");
					}
					names.append(org.getFdName());
				}
			}
		}
		return names.toString();
	}

	public List<SysOrgElement> getOrgs(String strs) {
		if (StringUtil.isNull(strs)) {
			// Collections.emptyList is immutable, so callers must not add to the returned list.
			return Collections.emptyList();
		}
		List<SysOrgElement> orgs = new ArrayList<SysOrgElement>();
		// Trimming first keeps surrounding whitespace from hiding the JSON brackets.
		String strsUse = strs.trim();
		if (strsUse.startsWith("{") && strsUse.endsWith("}")) { // 处理单个对象的配置
			JSONObject jsonObjs = JSONObject.fromObject(strsUse);
			orgs.addAll(getOrgs(jsonObjs, strsUse));
			return orgs;
		} else if (strsUse.startsWith("[") && strsUse.endsWith("]")) {
			// Every array item must be a JSON object, and each item may hold several pairs that
			// each resolve to one element.
			JSONArray jsonArr = JSONArray.fromObject(strsUse);
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject jsonObjs = jsonArr.getJSONObject(i);
				orgs.addAll(getOrgs(jsonObjs, strsUse));
			}
			return orgs;
		}
		for (String str : strsUse.split(";")) { // 按分号分隔的主键列表
			if (StringUtil.isNull(str.trim())) {
				continue;
			}
			try {
				// Only exceptions are wrapped here, and the message names the failing id and the
				// whole input string.
				orgs.add(sysOrgCoreService.findByPrimaryKey(
						str.trim()));
			} catch (Exception e) {
				throw new OrgParseRuntimeException(
						"cannot resolver org " + str + "--->" + strs,
						e);
			}
		}
		return orgs;
	}

	private List<SysOrgElement> getOrgs(JSONObject jsonObjs, String strs) {
		List<SysOrgElement> orgs = new ArrayList<SysOrgElement>();
		// Each key and value pair yields one element, in the object's entry order. The first pair
		// that fails stops the whole resolution, and the message names that pair and the whole
		// input.
		Iterator<?> iters = jsonObjs.entrySet().iterator();
		while (iters.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iters.next();
			String key = entry.getKey().toString();
			String val = entry.getValue().toString();
			try {
				orgs.add(getOrg(key, val));
			} catch (Exception e) {
				throw new OrgParseRuntimeException(
						"cannot resolver org " + key + "=" + val
								+ "--->" + strs,
						e);
			}
		}
		return orgs;
	}

	/**
	 * Maps the key to a core-service lookup, and each "No" key passes its own fixed type code to
	 * findByNo. An unknown key throws IllegalArgumentException and a lookup that finds nothing
	 * throws NullPointerException; the caller wraps both.
	 */
	private SysOrgElement getOrg(String key, String val) throws Exception {
		SysOrgElement org = null;
		if ("LoginName".equals(key)) {
			org = sysOrgCoreService
					.findByLoginName(val);
		} else if ("LdapDN".equals(key)) {
			org = sysOrgCoreService
					.findByLdapDN(val);
		} else if ("Keyword".equals(key)) {
			org = sysOrgCoreService
					.findByKeyword(val);
		} else if ("Id".equals(key)) {
			org = sysOrgCoreService
					.findByPrimaryKey(val);
		} else if ("PersonNo".equals(key)) {
			org = sysOrgCoreService.findByNo(val,
					8);
		} else if ("DeptNo".equals(key)) {
			org = sysOrgCoreService.findByNo(val,
					2);
		} else if ("OrgNo".equals(key)) {
			org = sysOrgCoreService.findByNo(val,
					1);
		} else if ("PostNo".equals(key)) {
			org = sysOrgCoreService.findByNo(val,
					4);
		} else if ("GroupNo".equals(key)) {
			org = sysOrgCoreService.findByNo(val,
					16);
		} else {
			throw new IllegalArgumentException(key);
		}
		if (org == null) {
			throw new NullPointerException(
					"org not found:" + key + "=" + val);
		}
		return org;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
}
