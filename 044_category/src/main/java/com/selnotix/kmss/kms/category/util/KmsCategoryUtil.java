/*
 * Static helpers for knowledge categories. One hands request-based model setup to SysTokenUtil;
 * the other finds a document's category links and returns its categories as a JSON array.
 */
package com.selnotix.kmss.kms.category.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.category.model.KmsCategoryKnowledgeRel;
import com.selnotix.kmss.kms.category.service.IKmsCategoryKnowledgeRelService;
import com.selnotix.kmss.sys.authentication.token.server.util.SysTokenUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 知识分组的公共方法
 */
public class KmsCategoryUtil {

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext requestContext) throws Exception {
		// Delegates entirely, so which request parameters are read is decided by SysTokenUtil.
		SysTokenUtil.initModelFromRequest(model, requestContext);
	}

	/**
	 * 文档所属的分组（fdId、fdName），供知识同步使用
	 */
	public static JSONArray getHiezSyncInfo(String fdId, String fdModelName)
			throws Exception {
		IKmsCategoryKnowledgeRelService service = (IKmsCategoryKnowledgeRelService) SpringBeanUtil
				.getBean("kmsCategoryKnowledgeRelService");
		HQLInfo hqlInfo = new HQLInfo();
		// Named parameters carry the id and model name, so neither is spliced into the query text.
		hqlInfo.setWhereBlock("kmsCategoryKnowledgeRel.fdMainId = :fdMainId"
				+ " and kmsCategoryKnowledgeRel.fdModelName = :fdModelName");
		hqlInfo.setParameter("fdMainId", fdId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		// Gets every link whose document id and model name both match; a document with no links
		// gives an empty list and so "[]".
		List<KmsCategoryKnowledgeRel> rels = service.findList(hqlInfo);
		JSONArray arrs = new JSONArray();
		// One {fdId, fdName} object per link, in the order the service returns them; two links to
		// the same category would give two equal entries.
		for (KmsCategoryKnowledgeRel rel : rels) {
			JSONObject item = new JSONObject();
			item.put("fdId", rel.getFdCategory().getFdId());
			item.put("fdName", rel.getFdCategory().getFdName());
			arrs.add(item);
		}
		return arrs;
	}
}
