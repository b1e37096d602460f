/*
 * Builds the JSON data for a portlet that lists the ask topics of one group. The request
 * parameters rowsize, fdGroupId and fdKeyWord shape an HQL query run through the injected topic
 * service. Each returned topic becomes a JSON object holding its subject, id, reply count, poster
 * login name, poster display name and a context-relative URL. Without a group id the result is an
 * empty array.
 */
package com.selnotix.kmss.kms.ask.kk.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsKk2AskPortlet implements IKmsDataBean {
	private IKmsAskTopicService kmsAskTopicService;
	/*
	 * 根据接口请求的实现
	 * (non-Javadoc)
	 * @see com.selnotix.kmss.kms.common.interfaces.IKmsDataBean#getDataJSON(com.selnotix.kmss.common.actions.RequestContext)
	 */
	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		/*组织数据*/
		JSONArray jsonArray = new JSONArray();
		/*获取查询大小*/
		String s_rowsize = requestInfo.getParameter("rowsize");
		// Defaults to three rows when rowsize is absent; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		int rowSize = 3;
		if (StringUtil.isNotNull(s_rowsize)) {
			rowSize = Integer.parseInt(s_rowsize);
		}
		/*获取栏目ID*/
		String fdGroupId = null;
		String s_groupId = requestInfo.getParameter("fdGroupId");
		if (StringUtil.isNotNull(s_groupId)) {
			fdGroupId = s_groupId;
		}
		/*获取搜索内容*/
		String fdKeyWord = requestInfo.getParameter("fdKeyWord");
		/*栏目存在*/
		if (StringUtil.isNotNull(fdGroupId)) {
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "kmsAskTopic.fdGroupId =:fdGroupId";
			hqlInfo.setParameter("fdGroupId", fdGroupId);
			/*有内容，模糊查询*/
			if (StringUtil.isNotNull(fdKeyWord)) {
				// The keyword is wrapped in % on both sides, so fdKeyWord=java matches any subject
				// containing java.
				whereBlock += " and kmsAskTopic.docSubject like :fdKeyWord";
				hqlInfo.setParameter("fdKeyWord", "%".concat(fdKeyWord).concat("%"));
			}
			hqlInfo.setWhereBlock(whereBlock);
			// Only one page of rows is needed, so the total count query is skipped.
			hqlInfo.setGetCount(false);
			/*查询结果集的大小*/
			hqlInfo.setRowSize(rowSize);
			// Newest topics come first, so rowsize=3 yields the three most recent matches.
			hqlInfo.setOrderBy("docCreateTime desc");
			/*查询*/
			List<KmsAskTopic> list = kmsAskTopicService.findPage(hqlInfo).getList();
			if (list.size() > 0) {
				for (KmsAskTopic kmsAskTopic : list) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("docSubject", kmsAskTopic.getDocSubject());
					jsonObject.put("fdId", kmsAskTopic.getFdId());
					jsonObject.put("fdReplyCount", kmsAskTopic.getFdReplyCount());
					SysOrgPerson person = kmsAskTopic.getFdPoster();
					jsonObject.put("fdLoginName", person.getFdLoginName());
					jsonObject.put("fdUrl", requestInfo.getContextPath() + ModelUtil.getModelUrl(kmsAskTopic));
					jsonObject.put("fdName", person.getFdName());
					jsonArray.add(jsonObject);
				}
				return jsonArray;
			}
		}
		return jsonArray;
	}

	public void setKmsAskTopicService(IKmsAskTopicService kmsAskTopicService) {
		this.kmsAskTopicService = kmsAskTopicService;
	}
}
