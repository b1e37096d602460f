/*
 * Builds the expert list shown by a portlet for one model record, returned as a bare JSON array.
 * getDataJSON reads the request's fdModelId and takes the intro-expert record with the highest
 * fdPhase for that model. It then turns each expert on that record into a JSON object with its
 * view URL, photo URL, an ask flag and its first area's category name. A missing fdModelId or no
 * matching record gives an empty array.
 */
package com.selnotix.kmss.kms.expert.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.kms.common.util.KmsAttUrlUtil;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.kms.expert.model.KmsExpertArea;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.model.KmsIntroExpert;
import com.selnotix.kmss.kms.expert.service.IKmsIntroExpertService;
import com.selnotix.kmss.kms.expert.util.KmsExpertUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsIntroExpertLightBluePortlet implements IKmsDataBean {
	
	/**
	 * Set through the setter below; getDataJSON only uses it when fdModelId is not blank.
	 */
	private IKmsIntroExpertService kmsIntroExpertService;
	
	public void setKmsIntroExpertService(IKmsIntroExpertService kmsIntroExpertService) {
		this.kmsIntroExpertService = kmsIntroExpertService;
	}
	
	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		String fdModelId = requestInfo.getParameter("fdModelId");
		JSONObject dataObject = null;
		JSONArray kmsExpertList = new JSONArray();
		if (StringUtil.isNotNull(fdModelId)) {
			HQLInfo hqlInfo = new HQLInfo();
			// Page 1 with one row, sorted by fdPhase descending, keeps only the highest phase: for
			// phases 1, 2 and 3 only the phase-3 record is read.
			hqlInfo.setPageNo(1);
			hqlInfo.setRowSize(1);
			hqlInfo.setWhereBlock("kmsIntroExpert.fdModelId = :fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			hqlInfo.setOrderBy("kmsIntroExpert.fdPhase DESC");
			List<KmsIntroExpert> resultList = kmsIntroExpertService.findPage(hqlInfo).getList();
			// An empty result skips the loop and falls through to return the empty array.
			if (resultList.size() > 0) {
				List<KmsExpertInfo> kmsExpertInfoList = resultList.get(0)
						.getFdExpertList();
				for (int i = 0; i < kmsExpertInfoList.size(); i++) {
					dataObject = new JSONObject();
					KmsExpertInfo expert = kmsExpertInfoList.get(i);
					dataObject.put("fdId", expert.getFdId());
					dataObject.put("fdName", expert.getFdName());
					// With context path "/app", expert "e1" and person "p1" this gives
					// "/app/kms/expert/kms_expert_info/kmsExpertInfo.do?method=view&fdExpertId=e1&expert=true&fdPersonId=p1".
					dataObject.put(
							"fdUrl",
							new StringBuilder().append(requestInfo.getContextPath())
									.append("/kms/expert/kms_expert_info/kmsExpertInfo.do?method=view&fdExpertId=")
									.append(expert.getFdId())
									.append("&expert=true&fdPersonId=")
									.append(expert.getFdPerson().getFdId()).toString());
					// When the ask plugin is absent the key is left out rather than set to
					// "false".
					if (PluginUtil.isExist("/kms/ask")) {
						dataObject.put("hasAsk", "true");
					}
					// The request's "expert" parameter goes unchanged to the attachment URL helper
					// with the person id, and the context path is put in front of the result.
					String fdExpert = requestInfo.getParameter("expert");
					dataObject.put("fdImg", new StringBuilder().append(requestInfo.getContextPath()).append(
							KmsAttUrlUtil.getAttUrl(expert.getFdPerson().getFdId(), fdExpert))
							.toString());
					// Only the first area's category name is used; an expert with no areas gets no
					// expertType key.
					List<KmsExpertArea> list = KmsExpertUtil.getExpertAreaList(expert.getFdId());
					if (list.size() > 0) {
						dataObject.put("expertType", list.get(0).getFdCategoryName());
					}
					kmsExpertList.add(dataObject);
				}
				return kmsExpertList;
			}
		}
		return kmsExpertList;
	}
}
