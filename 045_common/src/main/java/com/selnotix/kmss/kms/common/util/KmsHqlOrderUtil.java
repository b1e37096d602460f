/*
 * Builds the text of an HQL ORDER BY list from order beans plus extra raw order fragments. The
 * single-bean overload renders one item, and its form depends on whether the configured driver
 * class names Oracle and on the bean's replace type. The list overload renders each bean that way
 * and joins the results with commas. Every overload ends in getOtherOrder, which appends the
 * non-blank extra fragments after a comma. The single-bean overload writes a default order type
 * back into the bean it is given.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class KmsHqlOrderUtil {

	/**
	 * Each constant carries a leading space so it can be appended straight after a field name with
	 * no separator.
	 */
	public static final String ORDER_TYPE_ASC = " ASC";
	public static final String ORDER_TYPE_DESC = " DESC";

	private static final String DRIVER_ORACLE = "oracle";

	/**
	 * 系统数据连接字符串
	 */
	private static final String SYS_DRIVER_CLASS = ResourceUtil.getKmssConfigString("hibernate.connection.driverClass");

	public static String getOrderBy(KmsHqlOrderBean bean, String... otherOrders) {
		// A missing bean, entity or field gives no item of its own, so only the extra fragments
		// are returned.
		if (bean == null || StringUtils.isBlank(bean.getEntity())
				|| StringUtils.isBlank(bean.getField())) {
			return getOtherOrder(null, otherOrders);
		}

		// A blank order type becomes ascending and is stored in the caller's bean.
		if (StringUtils.isBlank(bean.getOrderType())) {
			bean.setOrderType(ORDER_TYPE_ASC);
		}

		StringBuilder orderHql = null;
		// The dialect's literal for false is used as the replacement for nulls in coalesce and
		// nvl.
		String falseStr = HibernateUtil.toBooleanValueString(false);

		// Outside Oracle, NVL is written as coalesce, and every other replace type, CASE_WHEN
		// included, gives a plain "entity.field ORDER" item.
		if (!isOracle()) {
			if (bean.getOrderReplaceType() == OrderReplaceTypeEnum.ORDER_REPLACE_TYPE_NVL) {
				// Example: entity "doc", field "fdTop" and order " DESC" give
				// "coalesce(doc.fdTop,<false literal>) DESC".
				orderHql = new StringBuilder("coalesce(").append(bean.getEntity())
						.append(".").append(bean.getField()).append(",")
						.append(falseStr).append(")")
						.append(bean.getOrderType());
			} else {
				orderHql = new StringBuilder(bean.getEntity()).append(".")
						.append(bean.getField()).append(bean.getOrderType());
			}

			return getOtherOrder(orderHql.toString(), otherOrders);
		}

		switch (bean.getOrderReplaceType()) {
			// Null rows rank as 1 and all others as 100, so with DESC the non-null rows come
			// first; the field itself is then sorted in the same direction.
			case ORDER_REPLACE_TYPE_CASE_WHEN: {
				//CASE WHEN fdPicUrl is null then 1 else 100 END DESC,fdId desc
				orderHql = new StringBuilder(" case when ").append(bean.getEntity())
						.append(".").append(bean.getField())
						.append(" is null then 1 else 100 end")
						.append(bean.getOrderType()).append(",")
						.append(bean.getEntity()).append(".").append(bean.getField())
						.append(bean.getOrderType());
				break;
			}
			case ORDER_REPLACE_TYPE_NVL: {
				orderHql = new StringBuilder("nvl(").append(bean.getEntity())
						.append(".").append(bean.getField()).append(",")
						.append(falseStr).append(")")
						.append(bean.getOrderType());
				break;
			}
			default:
				break;
		}

		return getOtherOrder(orderHql.toString(), otherOrders);
	}

	/**
	 * Each bean is rendered by the single-bean overload with no extras, and blank results are
	 * skipped; the extras are added once, at the end.
	 */
	public static String getOrderBy(List<KmsHqlOrderBean> beanList, String... otherOrders) {
		if (CollectionUtils.isEmpty(beanList)) {
			return getOtherOrder(null, otherOrders);
		}

		StringBuilder orderHql = new StringBuilder();

		for (KmsHqlOrderBean bean : beanList) {

			String orderItem = getOrderBy(bean);

			if (StringUtils.isBlank(orderItem)) {
				continue;
			}

			orderHql.append(orderItem).append(",");
		}

		// Drops the trailing comma; when no item was appended the builder is empty and nothing is
		// removed.
		if (orderHql.length() > 1) {
			orderHql = orderHql.deleteCharAt(orderHql.length() - 1);
		}

		return getOtherOrder(orderHql.toString(), otherOrders);
	}

	public static String getOrderBy(String... otherOrders) {
		return getOtherOrder(null, otherOrders);
	}

	//拼装排序字段
	private static String getOtherOrder(String orderBy, String... otherOrders) {
		StringBuilder orderHql = new StringBuilder(StringUtils.isBlank(orderBy) ? "" : orderBy);
		if (ArrayUtils.isEmpty(otherOrders)) {
			return orderHql.toString();
		}

		// True only when a leading order exists, so that one separating comma goes before the
		// first extra.
		boolean flag = StringUtils.isBlank(orderBy) ? Boolean.FALSE : Boolean.TRUE;
		boolean isFirst = true;

		for (String otherOrder : otherOrders) {
			if (StringUtils.isBlank(otherOrder)) {
				continue;
			}

			orderHql.append((isFirst && flag) ? "," : "").append(otherOrder).append(",");

			if (isFirst) {
				isFirst = false;
			}
		}

		// isFirst turns false only after an extra was appended, and only then is there a trailing
		// comma to cut.
		if (!isFirst) {
			orderHql = orderHql.deleteCharAt(orderHql.length() - 1);
		}

		return orderHql.toString();
	}

	/**
	 * 方法是否为Oralce数据库
	 */
	private static boolean isOracle() {
		// Case-insensitive substring match on the driver class name; a blank setting counts as not
		// Oracle.
		return (StringUtils.isNotBlank(SYS_DRIVER_CLASS)
				&& SYS_DRIVER_CLASS.toLowerCase().indexOf(DRIVER_ORACLE) > -1 ? Boolean.TRUE : Boolean.FALSE);
	}

}
