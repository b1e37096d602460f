/*
 * Query context for simple HQL queries. buildHql hands the whole context to
 * SimpleHQLUtil.buildHQLInfo, which can read the two HQLWhere lists kept here as well as whatever
 * the base context holds. The constructors only forward the request and/or application model to
 * the base class.
 */
package com.selnotix.kmss.sys.modeling.base.result.context;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.util.hql.SimpleHQLUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.HQLWhere;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ModelingSimpleHqlContext extends ModelingHqlBaseContext {

	@Override
	public HQLInfo buildHql() throws Exception {
		return SimpleHQLUtil.buildHQLInfo(this);
	}

	public ModelingSimpleHqlContext() {
	}
	public ModelingSimpleHqlContext(HttpServletRequest request) {
		super(request);
	}

	public ModelingSimpleHqlContext(ModelingAppModel fdModel) {
		super(fdModel);
	}
	public ModelingSimpleHqlContext(HttpServletRequest request, ModelingAppModel fdModel) {
		super(request, fdModel);
	}

	/**
	 * Both lists start empty rather than null, so callers can add to them directly. The setters
	 * replace the list object as a whole.
	 */
	private List<HQLWhere> conditionEntries = new ArrayList();
	private List<HQLWhere> whereEntries = new ArrayList();

	public List<HQLWhere> getConditionEntries() {
		return conditionEntries;
	}

	public void setConditionEntries(List<HQLWhere> conditionEntries) {
		this.conditionEntries = conditionEntries;
	}

	public List<HQLWhere> getWhereEntries() {
		return whereEntries;
	}

	public void setWhereEntries(List<HQLWhere> whereEntries) {
		this.whereEntries = whereEntries;
	}

}
