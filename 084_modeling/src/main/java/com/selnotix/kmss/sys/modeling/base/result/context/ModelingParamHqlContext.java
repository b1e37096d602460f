/*
 * Query context driven by parameter definitions. It carries where conditions, where parameters,
 * order expressions, SQL parameters and a where build type, and builds its HQL by handing itself
 * to ParameterHQLUtil. isNoWhere and isWhereAll classify the inherited whereType and sqlWhereType
 * together with these lists.
 */
package com.selnotix.kmss.sys.modeling.base.result.context;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.hql.ParameterHQLUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.HQLWhere;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.NameExpression;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ModelingParamHqlContext extends ModelingHqlBaseContext {

	/**
	 * Unlike the parent's lists, these fields start null until their setters run.
	 */
	private String whereBuildType;
	private List<Parameter> whereParameterList;
	private List<HQLWhere> where;
	private List<NameExpression> orderList;

	private List<Parameter> sqlParams;

	@Override
	public HQLInfo buildHql() throws Exception {
		return ParameterHQLUtil.buildHQLInfo(this);
	}

	public ModelingParamHqlContext() {
		super();
	}

	public ModelingParamHqlContext(HttpServletRequest request) {
		super(request);
	}

	public ModelingParamHqlContext(ModelingAppModel fdModel) {
		super(fdModel);
	}

	public ModelingParamHqlContext(HttpServletRequest request,
			ModelingAppModel fdModel) {
		super(request, fdModel);
	}

	public List<HQLWhere> getWhere() {
		return where;
	}

	public void setWhere(List<HQLWhere> where) {
		this.where = where;
	}

	public List<Parameter> getWhereParameterList() {
		return whereParameterList;
	}

	public void setWhereParameterList(List<Parameter> whereParameterList) {
		this.whereParameterList = whereParameterList;
	}

	public List<Parameter> getSqlParams() {
		return sqlParams;
	}

	public void setSqlParams(List<Parameter> sqlParams) {
		this.sqlParams = sqlParams;
	}

	public List<NameExpression> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<NameExpression> orderList) {
		this.orderList = orderList;
	}

	public String getWhereBuildType() {
		return whereBuildType;
	}

	public void setWhereBuildType(String whereBuildType) {
		this.whereBuildType = whereBuildType;
	}

	// 无where条件
	public boolean isNoWhere() {
		// Evaluates as (not ALL and no where and no parameters and SQL type N) or SQL type Y, so
		// SQL type Y alone returns true whatever the lists hold. An unset sqlWhereType reads as
		// "0" from the parent getter.
		if (!ModelingHQLConstant.WHERE_TYPE_ALL.equals(getWhereType())
				&& ArrayUtil.isEmpty(where)
				&& ArrayUtil.isEmpty(whereParameterList)
				&& ModelingHQLConstant.SQL_WHERE_TYPE_N.equals(getSqlWhereType()) || ModelingHQLConstant.SQL_WHERE_TYPE_Y.equals(getSqlWhereType())) {
			return true;
		}
		return false;
	}

	public boolean isWhereAll() {
		// Returns false only when whereType is not ALL and at least one of these holds: where is
		// non-empty, whereParameterList is non-empty, or the SQL where type is not N. A whereType
		// of ALL always returns true.
		if (!ModelingHQLConstant.WHERE_TYPE_ALL.equals(getWhereType())
				&& (!ArrayUtil.isEmpty(where)
				|| !ArrayUtil.isEmpty(whereParameterList)
				|| !ModelingHQLConstant.SQL_WHERE_TYPE_N.equals(getSqlWhereType()))) {
			return false;
		}
		return true;
	}

}
