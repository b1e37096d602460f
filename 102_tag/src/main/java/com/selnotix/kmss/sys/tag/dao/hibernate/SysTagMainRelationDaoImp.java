/*
 * Pages through tag-document relation records using two HQL queries. findPage first runs a
 * count(distinct …) query that buildHQL builds in count mode. Only when the total is positive does
 * it build a list query. That query wraps the caller's from, join and where blocks in an fdId
 * subquery and selects distinct rows under a fresh alias. replaceTempName moves the caller's alias
 * in the select and order-by blocks onto that fresh alias. The static index supplies the alias
 * numbers for every instance.
 */
package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.tag.dao.ISysTagMainRelationDao;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import org.hibernate.Query;

/**
 * 标签与主文档关系DAO实现类
 */
public class SysTagMainRelationDaoImp extends BaseDaoImp implements
		ISysTagMainRelationDao {
	/**
	 * Static, so every instance shares it; each buildHQL call takes the next number, which gives
	 * kmss_tmp_1, kmss_tmp_2 and so on.
	 */
	private static int index = 1;

	@Override
	public Page findPage(HQLInfo hqlInfo) throws Exception {
		Page page = null;
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}
		// When counting is off, the row size stands in as the total. For example, a row size of 20
		// gives a total of 20, so the list query still runs.
		int total = hqlInfo.getRowSize();// 只有在hqlInfo设置了为不统计时，才不能设置成0
		// 先统计总数
		if (hqlInfo.isGetCount()) {
			TimeCounter.logCurrentTime("Dao-findPage-count", true,
					getClass());
			hqlInfo.setModelName(getModelName());
			Query query = getSession().createQuery(
					buildHQL(hqlInfo, 1));
			List parameterList = hqlInfo.getParameterList();
			// Each named parameter is bound, and the Hibernate type is passed only when one is
			// given.
			for (int i = 0; i < parameterList.size(); i++) {
				HQLParameter parameter = (HQLParameter) parameterList.get(i);
				if (parameter.getType() == null) {
					query.setParameter(parameter.getName(),
							parameter.getValue());
				} else {
					query.setParameter(parameter.getName(),
							parameter.getValue(), parameter.getType());
				}
			}

			// The count query returns a single Long row, which is narrowed to int here.
			total = ((Long) query.iterate().next()).intValue();
			TimeCounter.logCurrentTime("Dao-findPage-count", false,
					getClass());
		}
		TimeCounter.logCurrentTime("Dao-findPage-list", true,
				getClass());
		// A zero total skips the list query and falls through to the empty page below.
		if (total > 0) {
			page = new Page();
			page.setRowsize(hqlInfo.getRowSize());
			page.setPageno(hqlInfo.getPageNo());
			page.setTotalrows(total);
			// Called after rowsize, pageno and totalrows are set and before getStart is read for
			// the first result.
			page.excecute();
			Query q = getSession().createQuery(
					buildHQL(hqlInfo, 2));

			// The parameters are bound again because the list query is a separate Query object
			// built from different HQL.
			List parameterList = hqlInfo.getParameterList();
			for (int i = 0; i < parameterList.size(); i++) {
				HQLParameter parameter = (HQLParameter) parameterList.get(i);
				if (parameter.getType() == null) {
					q.setParameter(parameter.getName(), parameter.getValue());
				} else {
					q.setParameter(parameter.getName(), parameter.getValue(),
							parameter.getType());
				}
			}

			// 取当页数据
			q.setFirstResult(page.getStart());
			q.setMaxResults(page.getRowsize());
			page.setList(q.list());
		}
		if (page == null) {
			page = Page.getEmptyPage();
		}
		TimeCounter.logCurrentTime("Dao-findPage-list", false,
				getClass());
		return page;
	}

	/**
	 * queryType 1 builds the count query and any other value builds the list query. With model M,
	 * alias m, no select or from block, where "m.x = :p" and order "m.y", the list query becomes:
	 * select distinct kmss_tmp_3 from M kmss_tmp_3 where kmss_tmp_3.fdId in (select m.fdId from M
	 * m where m.x = :p ) order by kmss_tmp_3.y
	 */
	private String buildHQL(HQLInfo hqlInfo, int queryType) throws Exception {
		StringBuffer hql = new StringBuffer();
		// Each call takes a new number, so the count query and the list query of one findPage get
		// different aliases.
		String tempName = "kmss_tmp_" + getNextIndex();
		if (queryType == 1) {// 计算总数
			hql.append("select count(distinct " + hqlInfo.getSelectBlock()
					+ " ) ");
			if (StringUtil.isNull(hqlInfo.getFromBlock())) {
				hql.append("from " + hqlInfo.getModelName() + " "
						+ hqlInfo.getModelTable() + " ");
			} else {
				hql.append("from " + hqlInfo.getFromBlock() + " ");
			}
		} else {// 查询列表，外层按子查询的fdId去重
			if (StringUtil.isNull(hqlInfo.getSelectBlock())) {
				hql.append("select distinct " + tempName + " ");
			} else {
				hql.append("select distinct "
						+ replaceTempName(hqlInfo.getSelectBlock(), hqlInfo
								.getModelTable(), tempName) + " ");
			}

			hql.append("from " + hqlInfo.getModelName() + " "
					+ tempName + " ");
			hql.append("where " + tempName + ".fdId in (");
			hql.append("select " + hqlInfo.getModelTable() + ".fdId ");
			if (StringUtil.isNull(hqlInfo.getFromBlock())) {
				hql.append("from " + hqlInfo.getModelName() + " "
						+ hqlInfo.getModelTable() + " ");
			} else {
				hql.append("from " + hqlInfo.getFromBlock() + " ");
			}
		}
		// In count mode the join and where blocks extend the main query; in list mode they go
		// inside the fdId subquery, which is closed just below.
		if (!StringUtil.isNull(hqlInfo.getJoinBlock())) {
			hql.append(hqlInfo.getJoinBlock() + " ");
		}
		if (!StringUtil.isNull(hqlInfo.getWhereBlock())) {
			hql.append("where " + hqlInfo.getWhereBlock() + " ");
		}
		if (queryType != 1) {// 查询列表
			hql.append(")");
			if (!StringUtil.isNull(hqlInfo.getOrderBy())) {
				// The order by is placed outside the subquery, so it has to name the outer alias
				// rather than the caller's alias.
				hql.append(" order by "
						+ replaceTempName(hqlInfo.getOrderBy(), hqlInfo
								.getModelTable(), tempName));
			}
		}
		return hql.toString();
	}

	/**
	 * 获取索引
	 */
	private static int getNextIndex() {
		// Post-increment returns the current value and then advances it, so the first call returns
		// 1.
		return index++;
	}

	/**
	 * 替换别名
	 * 
	 * @param srcName
	 *            原语句
	 * @param fromName
	 *            原别名
	 * @param toName
	 *            新别名
	 * @return 替换别名后的语句
	 */
	private static String replaceTempName(String srcName, String fromName,
			String toName) {
		// fromName matches only after the start or a non-word character and before a dot or a
		// non-word character. So "m.y" becomes "kmss_tmp_3.y", while "mm.y" is left unchanged.
		// fromName is used as a regex.
		return srcName.replaceAll("(^|\\W)" + fromName + "(\\.|\\W)", "$1"
				+ toName + "$2");
	}

}
