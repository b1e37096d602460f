/*
 * Evaluates a matrix whose rows are stored as a JSON array in SysOrgMatrix.fdData. A row passes
 * only when each conditional's value appears in that row's cell. For each requested result column,
 * the ids in the cells of all passing rows are then gathered and loaded as org elements. matches
 * and cellValues read a cell the same way: a ";"-separated list with each piece trimmed.
 */
package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgMatrix;
import com.selnotix.kmss.sys.organization.service.ISysOrgMatrixService;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SysOrgMatrixServiceImp extends BaseServiceImp implements ISysOrgMatrixService {

	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	@Override
	public List<List<SysOrgElement>> matrixCalculationByGroup(JSONObject query)
			throws Exception {
		List<List<SysOrgElement>> rtnList = new ArrayList<List<SysOrgElement>>();
		SysOrgMatrix matrix = (SysOrgMatrix) findByPrimaryKey(
				query.getString("id"), SysOrgMatrix.class, true);
		// Spaces are removed and both ";" and "," split, so "a; b,c" gives a, b and c, each
		// producing one result list in that order. An empty results string still yields one list.
		String[] resultIds = query.optString("results").replaceAll(" ", "")
				.split("[;,]");
		JSONArray rows = matrix == null || StringUtil.isNull(matrix.getFdData())
				? new JSONArray() : JSONArray.fromObject(matrix.getFdData());
		JSONArray conditionals = query.optJSONArray("conditionals");
		List<JSONObject> matched = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (matches(row, conditionals)) {
				matched.add(row);
			}
		}
		for (String resultId : resultIds) {
			// The linked set keeps ids in the order rows are met and drops duplicates across rows.
			Set<String> ids = new LinkedHashSet<String>();
			for (JSONObject row : matched) {
				ids.addAll(cellValues(row, resultId));
			}
			// Empty or missing cells read as "", which is not an id.
			ids.remove("");
			rtnList.add(sysOrgCoreService.findByPrimaryKeys(ids.toArray(new String[0])));
		}
		return rtnList;
	}

	private static boolean matches(JSONObject row, JSONArray conditionals) {
		// Without conditionals every row matches.
		if (conditionals == null) {
			return true;
		}
		for (int i = 0; i < conditionals.size(); i++) {
			JSONObject conditional = conditionals.getJSONObject(i);
			// A value of " x " is trimmed to "x" and so matches a cell "y; x".
			String value = conditional.optString("value").trim();
			if (!cellValues(row, conditional.getString("id")).contains(value)) {
				return false;
			}
		}
		return true;
	}

	private static List<String> cellValues(JSONObject row, String relationId) {
		List<String> values = new ArrayList<String>();
		for (String value : Arrays.asList(row.optString(relationId).split(";"))) {
			values.add(value.trim());
		}
		return values;
	}
}
