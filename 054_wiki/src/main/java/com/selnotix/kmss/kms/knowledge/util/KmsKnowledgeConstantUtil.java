/*
 * Narrows a category query to a set of template types by adding a named in-list parameter to an
 * HQLInfo.
 */
package com.selnotix.kmss.kms.knowledge.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;

/**
 * 知识库常用的查询条件
 */
public class KmsKnowledgeConstantUtil {

	/**
	 * 限定分类的模板类型：fdTemplateType 是以逗号分隔的类型列表，例如 "2,3"，条件以 and 接到原有条件后
	 */
	public static void buildHqlByTemplateType(String fdTemplateType,
			HQLInfo hqlInfo, String tableName) {
		String param = "kms_template_type_" + HQLUtil.getFieldIndex();
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ", tableName + ".fdTemplateType in (:" + param + ")"));
		// The list is trimmed, then split on commas and any spaces around them, so " 2 , 3 "
		// becomes ["2", "3"]. A null list throws NullPointerException at trim.
		hqlInfo.setParameter(param,
				Arrays.asList(fdTemplateType.trim().split("\\s*,\\s*")));
	}
}
