package com.selnotix.kmss.util;

import com.selnotix.kmss.common.dao.HQLInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Fills an HQLInfo from the parameters of a list request: the criteria ("q.name", see
 * CriteriaUtil), the conditions added by where(..).eq(..), and the order, taken from the
 * "orderby" and "ordertype" (up/down) parameters, else the default set by order().
 * 
 * <pre>
 * HQLHelper.by(request).where("fdStatus").eq("1").buildHQLInfo(hqlInfo, KmReviewMain.class);
 * </pre>
 */
public class HQLHelper {

	public enum ORDERTYPE {
		asc, desc
	}

	/**
	 * A condition on a property, completed by eq.
	 */
	public class Where {
		private final String property;

		private Where(String property) {
			this.property = property;
		}

		/**
		 * The property must equal the value, bound as a parameter.
		 */
		public HQLHelper eq(Object value) {
			conditions.add(new Object[] { property, value });
			return HQLHelper.this;
		}
	}

	private final Map<?, ?> parameters;

	private final CriteriaValue criteria;

	private final List<Object[]> conditions = new ArrayList<Object[]>();

	private String orderProperty;

	private ORDERTYPE orderType;

	private HQLHelper(Map<?, ?> parameters) {
		this.parameters = parameters;
		this.criteria = new CriteriaValue(parameters);
	}

	public static HQLHelper by(HttpServletRequest request) {
		return new HQLHelper(request == null ? null : request.getParameterMap());
	}

	/**
	 * From a parameter map, values String[] or String.
	 */
	public static HQLHelper by(Map<?, ?> parameters) {
		return new HQLHelper(parameters);
	}

	/**
	 * A helper without parameters: only the conditions and order given to it apply.
	 */
	public static HQLHelper getBuilder() {
		return new HQLHelper(null);
	}

	/**
	 * Leaves the criterion out.
	 */
	public HQLHelper remove(String key) {
		criteria.remove(key);
		return this;
	}

	public Where where(String property) {
		checkProperty(property);
		return new Where(property);
	}

	/**
	 * The order to use when the parameters name none.
	 */
	public HQLHelper order(String property, ORDERTYPE type) {
		this.orderProperty = property;
		this.orderType = type;
		return this;
	}

	private String getParameter(String name) {
		Object value = parameters == null ? null : parameters.get(name);
		if (value instanceof String[]) {
			return ((String[]) value).length > 0 ? ((String[]) value)[0] : null;
		}
		return value == null ? null : value.toString();
	}

	private static void checkProperty(String property) {
		if (!property.matches("[A-Za-z_][\\w.]*")) {
			throw new IllegalArgumentException("property: " + property);
		}
	}

	/**
	 * Adds the conditions, criteria and order to the query of modelClass; the query gets that
	 * model when it has none yet.
	 */
	public HQLHelper buildHQLInfo(HQLInfo hqlInfo, Class<?> modelClass) {
		if (StringUtil.isNull(hqlInfo.getModelName())) {
			hqlInfo.setModelName(modelClass.getName());
		}
		String alias = ModelUtil.getModelTableName(modelClass.getName());
		String where = hqlInfo.getWhereBlock();
		for (Object[] condition : conditions) {
			String property = (String) condition[0];
			String param = "kmss_" + property.replace('.', '_') + "_" + HQLUtil.getFieldIndex();
			where = StringUtil.linkString(where, " and ",
					alias + "." + property + " = :" + param);
			hqlInfo.setParameter(param, condition[1]);
		}
		hqlInfo.setWhereBlock(where);
		CriteriaUtil.buildHql(criteria, hqlInfo, modelClass);
		String property = orderProperty;
		ORDERTYPE type = orderType;
		if (StringUtil.isNotNull(getParameter("orderby"))) {
			property = getParameter("orderby");
			String ordertype = getParameter("ordertype");
			type = "down".equalsIgnoreCase(ordertype) || "desc".equalsIgnoreCase(ordertype)
					? ORDERTYPE.desc : ORDERTYPE.asc;
		}
		if (StringUtil.isNotNull(property)) {
			checkProperty(property);
			if (!property.startsWith(alias + ".")) {
				property = alias + "." + property;
			}
			hqlInfo.setOrderBy(type == ORDERTYPE.desc ? property + " desc" : property);
		}
		return this;
	}
}
