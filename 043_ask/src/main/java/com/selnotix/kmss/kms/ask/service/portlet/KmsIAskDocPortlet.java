/*
 * Serves topic lists as JSON for portal blocks showing latest, featured and recommended questions.
 * Each method reads the optional rowsize and fdCategoryId parameters, asks the injected topic
 * service for the first page of topics and maps each topic to a flat JSON item under topicList.
 * getLatestAsk and getGoodsAsk build the same query. getScoreAsk orders by score and then drops
 * topics below the configured score.
 */
package com.selnotix.kmss.kms.ask.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.ask.model.KmsAskConfig;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.kms.common.annotations.HttpJSONP;
import com.selnotix.kmss.kms.common.service.spring.KmsBaseDataBeanService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 问问集市首页对外接口(JSONP)
 * 用于“最新问答”、“精华问答”和“推荐问答”portlet
 */
public class KmsIAskDocPortlet extends KmsBaseDataBeanService {
	/**
	 * Must be injected through setKmsAskTopicService before any of the three methods runs.
	 */
	private IKmsAskTopicService kmsAskTopicService;

	/**
	 * Returns up to rowsize topics, ordered first by set-top time and then by most recent post.
	 */
	@HttpJSONP
	public JSON getLatestAsk(RequestContext requestInfo) throws Exception{
		List<KmsAskTopic> latestAskList = new ArrayList<KmsAskTopic>();
		int rowsize = 10;
		String s_rowsize = requestInfo.getParameter("rowsize");
		if (StringUtil.isNotNull(s_rowsize)) {
			// rowsize defaults to 10; a non-numeric value makes Integer.parseInt throw
			// NumberFormatException, and the whole call fails.
			rowsize = (Integer.parseInt(s_rowsize));
		}
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		//获取问答信息列表
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		String whereBlock = "";
		if(StringUtil.isNotNull(fdCategoryId)){
			// Matches any topic whose category hierarchy id contains fdCategoryId anywhere; with
			// no id the where block stays empty and topics from all categories are listed.
			whereBlock = "kmsAskTopic.fdKmsAskCategory.fdHierarchyId like :fdHierarchyId";
			hqlInfo.setParameter("fdHierarchyId", "%"+fdCategoryId+"%");
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmsAskTopic.fdSetTopTime DESC,kmsAskTopic.fdLastPostTime DESC");
		// Only the list for this page is read, so no total count is requested.
		hqlInfo.setGetCount(false);
		latestAskList = kmsAskTopicService.findPage(hqlInfo).getList();
		//返回门户数据 Json数据
		JSONObject returnData = new JSONObject();
		JSONArray dataList = new JSONArray();
		for(int i = 0; i < latestAskList.size();i++){
			KmsAskTopic topic = latestAskList.get(i);
			JSONObject dataItem = new JSONObject();
			dataItem.accumulate("fdId", topic.getFdId());
			dataItem.accumulate("docSubject", topic.getDocSubject());
			// A topic without a creator gets an empty name instead of null.
			dataItem.accumulate("docCreator", topic.getDocCreator() != null ? topic.getDocCreator().getFdName():"");
			// The date comes from fdLastPostTime and is formatted in date style for the request
			// locale.
			dataItem.accumulate("docCreateTime", DateUtil.convertDateToString(topic.getFdLastPostTime(), "date", requestInfo.getLocale()));
			dataItem.accumulate("fdReplyCount", topic.getFdReplyCount());
			dataItem.accumulate("fdStatus", topic.getFdStatus());
			dataItem.accumulate("fdScore", topic.getFdScore());
			// Links to the topic view action under the request's context path.
			dataItem.accumulate("fdUrl",requestInfo.getContextPath()+"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId="+topic.getFdId());
			dataList.add(dataItem);
		}
		returnData.accumulate("topicList", dataList);
		return returnData;
	}

	/**
	 * Takes the same parameters and uses the same filter, order and JSON mapping as getLatestAsk.
	 */
	@HttpJSONP
	public JSON getGoodsAsk(RequestContext requestInfo)  throws Exception{
		List<KmsAskTopic> latestAskList = new ArrayList<KmsAskTopic>();
		int rowsize = 10;
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		String s_rowsize = requestInfo.getParameter("rowsize");
		if (StringUtil.isNotNull(s_rowsize)) {
			// Follows the same parsing rule as getLatestAsk: the default is 10, and non-numeric
			// input throws.
			rowsize = (Integer.parseInt(s_rowsize));
		}
		//获取精华问答信息列表
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		String whereBlock = "";
		if(StringUtil.isNotNull(fdCategoryId)){
			whereBlock = "kmsAskTopic.fdKmsAskCategory.fdHierarchyId like :fdHierarchyId";
			hqlInfo.setParameter("fdHierarchyId", "%"+fdCategoryId+"%");
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmsAskTopic.fdSetTopTime DESC,kmsAskTopic.fdLastPostTime DESC");
		hqlInfo.setGetCount(false);
		latestAskList = kmsAskTopicService.findPage(hqlInfo).getList();
		//返回Json数据
		JSONObject returnData = new JSONObject();
		JSONArray dataList = new JSONArray();
		for(int i = 0; i < latestAskList.size();i++){
			KmsAskTopic topic = latestAskList.get(i);
			JSONObject dataItem = new JSONObject();
			dataItem.accumulate("fdId", topic.getFdId());
			dataItem.accumulate("docSubject", topic.getDocSubject());
			dataItem.accumulate("docCreator", topic.getDocCreator() != null ? topic.getDocCreator().getFdName():"");
			dataItem.accumulate("docCreateTime", DateUtil.convertDateToString(topic.getFdLastPostTime(), "date", requestInfo.getLocale()));
			dataItem.accumulate("fdReplyCount", topic.getFdReplyCount());
			dataItem.accumulate("fdStatus", topic.getFdStatus());
			dataItem.accumulate("fdScore", topic.getFdScore());
			dataItem.accumulate("fdUrl",requestInfo.getContextPath()+"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId="+topic.getFdId());
			dataList.add(dataItem);
		}
		returnData.accumulate("topicList", dataList);
		return returnData;
	}
	
	/*
	 *推荐问答：分数不低于配置分数的问答列表，按置顶时间和分数排序
	 */
	@HttpJSONP
	public JSON getScoreAsk(RequestContext requestInfo)  throws Exception{
		// The page size caps how many topics are read before the score filter runs, so fewer than
		// rowsize items may come back.
		List<KmsAskTopic> latestAskList = new ArrayList<KmsAskTopic>();
		int rowsize = 10;
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		String s_rowsize = requestInfo.getParameter("rowsize");
		if (StringUtil.isNotNull(s_rowsize)) {
			rowsize = (Integer.parseInt(s_rowsize));
		}
		//获取推荐问答信息列表
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setGetCount(false);
		String whereBlock = "";
		if(StringUtil.isNotNull(fdCategoryId)){
			whereBlock = "kmsAskTopic.fdKmsAskCategory.fdHierarchyId like :fdHierarchyId";
			hqlInfo.setParameter("fdHierarchyId", "%"+fdCategoryId+"%");
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmsAskTopic.fdSetTopTime DESC,kmsAskTopic.fdScore DESC");
		latestAskList = kmsAskTopicService.findPage(hqlInfo).getList();
		//返回json数据
		JSONObject returnData = new JSONObject();
		JSONArray dataList = new JSONArray();
		for(int i = 0; i < latestAskList.size();i++){
			KmsAskTopic topic = latestAskList.get(i);
			KmsAskConfig kmsAskConfig = new KmsAskConfig();
			// A new KmsAskConfig is built for each topic and its top score is read each time;
			// Integer.parseInt throws if that value is not an integer.
			String topScore = kmsAskConfig.getFdTopScore();
			// Example: with rowsize 10, a threshold of 50 and four of the ten fetched topics
			// scoring 50 or more, topicList holds four items.
			if(topic.getFdScore()>=Integer.parseInt(topScore)){
				JSONObject dataItem = new JSONObject();
				dataItem.accumulate("fdId", topic.getFdId());
				dataItem.accumulate("docSubject", topic.getDocSubject());
				dataItem.accumulate("docCreator", topic.getDocCreator() != null ? topic.getDocCreator().getFdName():"");
				dataItem.accumulate("docCreateTime", DateUtil.convertDateToString(topic.getFdLastPostTime(), "date", requestInfo.getLocale()));
				dataItem.accumulate("fdReplyCount", topic.getFdReplyCount());
				dataItem.accumulate("fdStatus", topic.getFdStatus());
				dataItem.accumulate("fdScore", topic.getFdScore());
				dataItem.accumulate("fdUrl",requestInfo.getContextPath()+"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId="+topic.getFdId());
				dataList.add(dataItem);
			}
		}
		// When no topic passes the filter, topicList is an empty array rather than missing.
		returnData.accumulate("topicList", dataList);
		return returnData;
	}


	/**
	 * Injection point for the topic service that all three methods use.
	 */
	public void setKmsAskTopicService(IKmsAskTopicService kmsAskTopicService) {
		this.kmsAskTopicService = kmsAskTopicService;
	}
	
}
