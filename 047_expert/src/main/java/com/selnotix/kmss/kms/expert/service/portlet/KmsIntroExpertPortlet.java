/*
 * Builds the intro-expert portlet data for one model record, wrapped as {"kmsExpertList": [...]}.
 * getDataJSON takes the intro-expert record whose fdPhase sorts first in descending order for the
 * request's fdModelId. For each expert it adds the name, view URL, photo URL and ask flag. When
 * the multidoc plugin is present it also adds the newest matching document written by that
 * expert's person. The multidoc service is looked up from Spring on first use and kept in a field.
 * The wrapper is returned even when the list is empty.
 */
package com.selnotix.kmss.kms.expert.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.kms.common.util.KmsAttUrlUtil;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.model.KmsIntroExpert;
import com.selnotix.kmss.kms.expert.service.IKmsIntroExpertService;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsIntroExpertPortlet implements IKmsDataBean {
	
	private IKmsIntroExpertService kmsIntroExpertService;
	/**
	 * Not injected; filled lazily by getKmsMultidocKnowledgeServiceImp, so read it only through
	 * that method.
	 */
	private IBaseService kmsMultidocKnowledgeService;
	
	/**
	 * Fetches the bean named "kmsMultidocKnowledgeService" on the first call and caches it, so
	 * later calls skip the lookup.
	 */
	protected IBaseService getKmsMultidocKnowledgeServiceImp() {
		if (kmsMultidocKnowledgeService == null)
			kmsMultidocKnowledgeService = (IBaseService) SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
		return kmsMultidocKnowledgeService;
	}
	
	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		String fdModelId = requestInfo.getParameter("fdModelId");
		JSONObject wrapper = new JSONObject();
		JSONObject dataObject = null;
		JSONArray kmsExpertList = new JSONArray();
		if (StringUtil.isNotNull(fdModelId)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setPageNo(1);
			hqlInfo.setRowSize(1);
			hqlInfo.setWhereBlock("kmsIntroExpert.fdModelId = :fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			hqlInfo.setOrderBy("kmsIntroExpert.fdPhase DESC");
			// Uses findList with descending fdPhase and only reads element 0, so the record with
			// the highest phase wins.
			List<KmsIntroExpert> resultList = kmsIntroExpertService.findList(hqlInfo);
			if (resultList.size() > 0) {
				List<KmsExpertInfo> kmsExpertInfoList = resultList.get(0).getFdExpertList();
				for (int i = 0; i < kmsExpertInfoList.size(); i++) {
					dataObject = new JSONObject();
					KmsExpertInfo expert = kmsExpertInfoList.get(i);
					// Defaults stay empty when no document is found, which gives a docUrl ending
					// in "fdId=" and an empty docSubject.
					String docSubject = "";
					String multidocId = "";
					dataObject.put("fdId", expert.getFdId());
					dataObject.put("fdName", expert.getFdName());
					dataObject.put("fdUrl", new StringBuilder().append(requestInfo.getContextPath())
							.append("/kms/expert/kms_expert_info/kmsExpertInfo.do?method=view&fdExpertId=")
							.append(expert.getFdId())
							.append("&expert=true&fdPersonId=")
							.append(expert.getFdPerson().getFdId()).toString());
					// Class.forName throws when the class cannot be loaded, so the plugin check
					// guards it; the assignability test keeps the SysDocBaseInfo cast below valid.
					if (PluginUtil.isExist("/kms/multidoc")) {
						Class clas = Class.forName("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge");
						if (SysDocBaseInfo.class.isAssignableFrom(clas)) {
							HQLInfo hql = new HQLInfo();
							// Selects documents created by the expert's person with docStatus
							// "30", newest first; only the first one is used.
							hql.setWhereBlock("kmsMultidocKnowledge.docCreator.fdId = :fdId and kmsMultidocKnowledge.docStatus = :docStatus");
							hql.setParameter("fdId", expert.getFdPerson().getFdId());
							hql.setParameter("docStatus", "30");
							hql.setOrderBy("kmsMultidocKnowledge.docCreateTime DESC");
							List<SysDocBaseInfo> kmsMultidocKnowledgeList = getKmsMultidocKnowledgeServiceImp().findList(hql);
							if (kmsMultidocKnowledgeList.size() > 0) {
								SysDocBaseInfo doc = kmsMultidocKnowledgeList.get(0);
								docSubject = doc.getDocSubject() != null ? doc.getDocSubject() : "";
								multidocId = doc.getFdId();
							}
							// Both doc keys are written whenever this branch runs, even if no
							// document matched.
							dataObject.put("docUrl", new StringBuilder().append(requestInfo.getContextPath())
									.append("/kms/multidoc/kms_multidoc_knowledge/kmsMultidocKnowledge.do?method=view&fdId=")
									.append(multidocId).toString());
							// The subject is XML-escaped before it goes into the JSON.
							dataObject.put("docSubject", StringUtil.XMLEscape(docSubject));
						}
					}
					if (PluginUtil.isExist("/kms/ask")) {
						dataObject.put("hasAsk", "true");
					}
					String fdExpert = requestInfo.getParameter("expert");
					// The request's "expert" parameter is passed unchanged to the attachment URL
					// helper, with the context path in front.
					dataObject.put("fdImg", new StringBuilder().append(requestInfo.getContextPath()).append(KmsAttUrlUtil.getAttUrl(expert.getFdPerson().getFdId(), fdExpert)).toString());
					kmsExpertList.add(dataObject);
				}
			}
		}
		// The key is always present, so callers get an empty array rather than a missing field.
		wrapper.put("kmsExpertList", kmsExpertList);
		return wrapper;
	}

	public void setKmsIntroExpertService(
			IKmsIntroExpertService kmsIntroExpertService) {
		this.kmsIntroExpertService = kmsIntroExpertService;
	}
}
