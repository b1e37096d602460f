package com.selnotix.kmss.sys.organization.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import net.sf.json.JSONObject;

import java.util.List;

public interface ISysOrgMatrixService extends IBaseService {

	/**
	 * Looks up an org matrix. The query is {id: matrix id, results: result relation ids split by
	 * ";" or ",", conditionals: [{id: relation id, type, value}]}; a row matches when each
	 * condition value is one of the ";"-separated values of its cell. Gives, per result relation
	 * in the order asked, the elements named in that column of the matching rows.
	 */
	public List<List<SysOrgElement>> matrixCalculationByGroup(JSONObject query)
			throws Exception;
}
