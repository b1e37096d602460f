package com.selnotix.kmss.sys.organization.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the HQL conditions of org queries from an org type mask. The low bits are the types (1
 * org, 2 dept, 4 post, 8 person, 16 group, 32 role; none set means every type). The flag bits
 * narrow the state: 0x100 available, 0x200 unavailable, 0x400 business, 0x800 not business.
 * With neither of a pair set, only available (resp. business) elements are taken; with both,
 * that state is not checked.
 */
public class SysOrgHQLUtil {

	public static final int ORG_TYPE_ALL = 0x3F;

	public static final int ORG_FLAG_AVAILABLE_YES = 0x100;

	public static final int ORG_FLAG_AVAILABLE_NO = 0x200;

	public static final int ORG_FLAG_BUSINESS_YES = 0x400;

	public static final int ORG_FLAG_BUSINESS_NO = 0x800;

	/**
	 * The condition on the type and flags of orgType for the alias tableName, joined by "and" to
	 * whereBlock (when given).
	 */
	public static String buildWhereBlock(int orgType, String whereBlock,
			String tableName) {
		StringBuilder hql = new StringBuilder();
		int types = orgType & ORG_TYPE_ALL;
		if (types != 0 && types != ORG_TYPE_ALL) {
			List<String> typeList = new ArrayList<String>();
			for (int bit = 1; bit <= 32; bit <<= 1) {
				if ((types & bit) != 0) {
					typeList.add(String.valueOf(bit));
				}
			}
			hql.append(tableName).append(".fdOrgType");
			if (typeList.size() == 1) {
				hql.append("=").append(typeList.get(0));
			} else {
				hql.append(" in (").append(StringUtil.join(typeList, ","))
						.append(")");
			}
		}
		appendFlag(hql, tableName + ".fdIsAvailable",
				orgType & (ORG_FLAG_AVAILABLE_YES | ORG_FLAG_AVAILABLE_NO),
				ORG_FLAG_AVAILABLE_NO);
		appendFlag(hql, tableName + ".fdIsBusiness",
				orgType & (ORG_FLAG_BUSINESS_YES | ORG_FLAG_BUSINESS_NO),
				ORG_FLAG_BUSINESS_NO);
		if (StringUtil.isNotNull(whereBlock)) {
			if (hql.length() > 0) {
				hql.append(" and ");
			}
			hql.append("(").append(whereBlock).append(")");
		}
		return hql.toString();
	}

	private static void appendFlag(StringBuilder hql, String property,
			int flags, int noFlag) {
		if (flags != 0 && flags != noFlag && (flags & noFlag) != 0) {
			// both set: either state
			return;
		}
		if (hql.length() > 0) {
			hql.append(" and ");
		}
		hql.append(property).append(flags == noFlag ? "=false" : "=true");
	}

	/**
	 * The condition "below parent" (the whole subtree, parent itself left out) for the alias
	 * tableName, joined by "and" to whereBlock.
	 */
	public static String buildAllChildrenWhereBlock(SysOrgElement parent,
			String whereBlock, String tableName) {
		String hid = parent.getFdHierarchyId().replace("'", "''");
		String hql = tableName + ".fdHierarchyId like '" + hid + "%' and "
				+ tableName + ".fdId<>'" + parent.getFdId().replace("'", "''")
				+ "'";
		if (StringUtil.isNotNull(whereBlock)) {
			hql = "(" + whereBlock + ") and " + hql;
		}
		return hql;
	}

	/**
	 * The hierarchy ids without those that lie under another one of the list, so that each
	 * subtree is matched once.
	 */
	public static List<String> formatHierarchyIdList(List<String> hierarchyIds) {
		List<String> sorted = new ArrayList<String>(hierarchyIds);
		Collections.sort(sorted);
		List<String> rtnList = new ArrayList<String>();
		for (String hid : sorted) {
			if (StringUtil.isNull(hid)) {
				continue;
			}
			if (rtnList.isEmpty()
					|| !hid.startsWith(rtnList.get(rtnList.size() - 1))) {
				rtnList.add(hid);
			}
		}
		return rtnList;
	}
}
