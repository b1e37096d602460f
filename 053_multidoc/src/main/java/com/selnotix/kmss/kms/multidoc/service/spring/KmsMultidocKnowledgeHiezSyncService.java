/*
 * Exposes multidoc knowledge documents as JSON for a knowledge sync consumer. getByHiezSync
 * queries documents with status "30" that are the new version, optionally within a last-modified
 * window, and maps each one through getHiezSyncItem. getByFdId returns the same item shape for a
 * single id. getByIntroduce instead builds a short summary card from the form view of the
 * document, and it needs a live HTTP request. Helpers such as getHiezSyncInfo,
 * getSyncHiezFdAttmain and getSyncHiezReadNum come from the base sync service.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.hiezbase.service.IKmsHiezKnowledgeSyncService;
import com.selnotix.kmss.kms.common.hiezbase.service.spring.KmsBaseHiezKnowledgeSyncService;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocKnowledgeForm;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.DateUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class KmsMultidocKnowledgeHiezSyncService extends KmsBaseHiezKnowledgeSyncService
		implements IKmsHiezKnowledgeSyncService {

	/**
	 * Injected through setMultidocKnowledgeService and used for every lookup in this class.
	 */
	private IKmsMultidocKnowledgeService multidocKnowledgeService;

	@Override
	protected JSONArray getByHiezSync(String type, String startDateTime, String endDateTime) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The base filter keeps only documents whose status is "30" and whose docIsNewVersion
		// equals 1; the optional bounds below narrow this by fdLastModifiedTime.
		StringBuilder whereBlock = new StringBuilder(
				"kmsMultidocKnowledge.docStatus = :docStatus and kmsMultidocKnowledge.docIsNewVersion =1");
		hqlInfo.setParameter("docStatus", "30");
		// Each bound is added only when its string is non-blank, and both comparisons are
		// inclusive. For example, a start of "2020-01-01 00:00:00" with a blank end yields an
		// open-ended range from that time onward, parsed by DateUtil.convertStringToDate.
		if (StringUtils.isNotBlank(startDateTime)) {
			whereBlock.append(" and kmsMultidocKnowledge.fdLastModifiedTime >= :startDateTime");
			hqlInfo.setParameter("startDateTime", DateUtil.convertStringToDate(startDateTime));
		}
		if (StringUtils.isNotBlank(endDateTime)) {
			whereBlock.append(" and kmsMultidocKnowledge.fdLastModifiedTime <= :endDateTime");
			hqlInfo.setParameter("endDateTime", DateUtil.convertStringToDate(endDateTime));
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		JSONArray arrs = new JSONArray();
		List<KmsMultidocKnowledge> listKnowledge =  multidocKnowledgeService.findList(hqlInfo);
		// No matches yields an empty JSON array rather than null.
		if (CollectionUtils.isEmpty(listKnowledge)) {
			return arrs;
		}
		for (KmsMultidocKnowledge knowledge : listKnowledge) {
			JSONObject item = getHiezSyncItem(knowledge);
			if (item == null) {
				continue;
			}
			arrs.add(item);
		}
		return arrs;
	}

	/**
	 * A null document maps to null, which the query loop skips. Times are formatted with
	 * PATTERN_DATETIME. Categories, attachments and the read count are looked up by the document
	 * id plus the model class name, and tags use the "mainDoc" key.
	 */
	private JSONObject getHiezSyncItem(KmsMultidocKnowledge knowledge) throws Exception {
		if (knowledge == null) {
			return null;
		}
		JSONObject item = new JSONObject();
		item.put("fdId", knowledge.getFdId());
		item.put("docSubject", knowledge.getDocSubject());
		item.put("fdDescription", knowledge.getFdDescription());
		item.put("docContent", knowledge.getDocContent());
		item.put("fdModelName", KmsMultidocKnowledge.class.getName());//模块名称
		item.put("fdLastModifyTime",DateUtil.convertDateToString(knowledge.getFdLastModifiedTime(), DateUtil.PATTERN_DATETIME));
		item.put("publishTime", DateUtil.convertDateToString(knowledge.getDocPublishTime(), DateUtil.PATTERN_DATETIME));
		item.put("fdCreator", getSyncHiezCreatorInfo(knowledge.getDocCreator()));
		item.put("outAuthorNames",knowledge.getOuterAuthor());
		item.put("fdCategorys", getHiezSyncInfo(knowledge.getFdId(), KmsMultidocKnowledge.class.getName()));
		item.put("fdAuthors", getSyncHiezfdAuthor(knowledge.getFdDocAuthorList()));
		item.put("fdAttmains", getSyncHiezFdAttmain("attachment", knowledge.getFdId(), KmsMultidocKnowledge.class.getName()));
		item.put("fdTags", getSyncHiezFdTag(knowledge, "mainDoc"));
		item.put("readNum", getSyncHiezReadNum(knowledge.getFdId(), KmsMultidocKnowledge.class.getName()));
		return item;
	}

	@Override
	public JSONObject getByFdId(String fdId) throws Exception {
		// A missing document is an error here, and the message carries the requested fdId;
		// getByIntroduce handles the same case by returning null.
		KmsMultidocKnowledge knowledge =  (KmsMultidocKnowledge) multidocKnowledgeService.findByPrimaryKey(fdId, KmsMultidocKnowledge.class.getName(), true);
		if (knowledge == null) {
			throw new Exception("错误: 知识不存在,fdId: " + fdId);
		}
		return getHiezSyncItem(knowledge);
	}

	@Override
	public JSONObject getByIntroduce(String fdId) throws Exception {
		KmsMultidocKnowledge model = (KmsMultidocKnowledge) multidocKnowledgeService.findByPrimaryKey(fdId, KmsMultidocKnowledge.class, true);
		if (model == null) {
			return null;
		}
		// Reads the request bound to the current thread through Spring's RequestContextHolder, so
		// this method must run on a thread that is serving a request.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		KmsMultidocKnowledgeForm knowledge = new KmsMultidocKnowledgeForm();
		// The model is converted to its form so that display values such as the creator name,
		// category name and counts come from the form rather than the model.
		knowledge = (KmsMultidocKnowledgeForm) multidocKnowledgeService.convertModelToForm(knowledge, model, new RequestContext(request));
		SysDictModel dictModel = SysDataDict.getInstance().getModel(KmsMultidocKnowledge.class.getName());
		JSONObject json = new JSONObject();
		json.put("text", knowledge.getDocSubject());// 标题名称
		json.put("created", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATETIME));//创建时间
		// The link is built from the data-dictionary entry for the multidoc model class plus the
		// document id; the category link is always an empty string.
		json.put("href", getSysDicModelUrl(dictModel,fdId));// 链接地址
		json.put("creator", knowledge.getDocCreatorName());// 创建人名称
		json.put("catename", knowledge.getDocCategoryName());// 所属分类
		json.put("catehref", "");// 所属分类地址
		json.put("evalcount", knowledge.getDocEvalCount());// 评论数
		json.put("readcount", knowledge.getDocReadCount());// 阅读数
		json.put("docscore", knowledge.getDocScore());// 评分
		return json;
	}

	public void setMultidocKnowledgeService(IKmsMultidocKnowledgeService multidocKnowledgeService) {
		this.multidocKnowledgeService = multidocKnowledgeService;
	}
}
