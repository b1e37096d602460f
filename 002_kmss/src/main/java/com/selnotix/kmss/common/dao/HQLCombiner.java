package com.selnotix.kmss.common.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines the blocks of an HQLInfo into HQL: first each query part (such as the permission
 * filters) adds its join and where blocks, then the select, from, join, where and order by blocks
 * are joined. The parts work on a copy, so one HQLInfo can be built more than once (a count and a
 * list).
 * 
 * Spring beans: "hqlCombiner" with no parts, "kmssAuthHQLBuilder" with the permission parts in
 * queryHQLParts.
 */
public class HQLCombiner implements IHQLBuilder {

	private List<IQueryHQLPart> queryHQLParts = new ArrayList<IQueryHQLPart>();

	public void setQueryHQLParts(List<IQueryHQLPart> queryHQLParts) {
		this.queryHQLParts = queryHQLParts == null ? new ArrayList<IQueryHQLPart>()
				: queryHQLParts;
	}

	public List<IQueryHQLPart> getQueryHQLParts() {
		return queryHQLParts;
	}

	@Override
	public HQLWrapper buildQueryHQL(HQLInfo hqlInfo) throws Exception {
		HQLInfo info = (HQLInfo) hqlInfo.clone();
		for (IQueryHQLPart part : queryHQLParts) {
			part.buildHQLInfo(info);
		}
		return new HQLWrapper(buildHQL(info), info.getParameterList());
	}

	/**
	 * The HQL of the blocks as they are, with no query part applied.
	 */
	public static String buildHQL(HQLInfo info) {
		String alias = info.getModelTable();
		boolean distinct = info.getDistinctType() == HQLInfo.DISTINCT_YES;
		String select = trim(info.getSelectBlock());
		String from = strip(trim(info.getFromBlock()), "from");
		if (from == null) {
			from = info.getModelName() + " " + alias;
		}
		StringBuilder hql = new StringBuilder();
		if (info.isGettingCount()) {
			if (distinct || (select != null && select.toLowerCase().startsWith("distinct "))) {
				String counted = select;
				if (counted == null || counted.indexOf(',') > -1
						|| counted.toLowerCase().startsWith("new ")) {
					counted = alias + ".fdId";
				}
				counted = strip(counted, "distinct");
				hql.append("select count(distinct ").append(counted).append(") ");
			} else {
				hql.append("select count(*) ");
			}
		} else if (select != null) {
			hql.append("select ");
			if (distinct && !select.toLowerCase().startsWith("distinct ")) {
				hql.append("distinct ");
			}
			hql.append(select).append(" ");
		} else if (info.getFromBlock() == null || distinct) {
			hql.append("select ").append(distinct ? "distinct " : "").append(alias).append(" ");
		}
		hql.append("from ").append(from);
		String join = trim(info.getJoinBlock());
		if (join != null) {
			hql.append(join.startsWith(",") ? "" : " ").append(join);
		}
		String where = strip(trim(info.getWhereBlock()), "where");
		if (where != null) {
			hql.append(" where ").append(where);
		}
		String orderBy = strip(trim(info.getOrderBy()), "order by");
		if (!info.isGettingCount() && orderBy != null) {
			hql.append(" order by ").append(orderBy);
		}
		return hql.toString();
	}

	private static String trim(String block) {
		if (block == null) {
			return null;
		}
		block = block.trim();
		return block.length() == 0 ? null : block;
	}

	/** drops a leading keyword ("from", "where", ...) that the block already holds */
	private static String strip(String block, String keyword) {
		if (block != null && block.length() > keyword.length()
				&& block.substring(0, keyword.length()).equalsIgnoreCase(keyword)
				&& Character.isWhitespace(block.charAt(keyword.length()))) {
			return trim(block.substring(keyword.length()));
		}
		return block;
	}
}
