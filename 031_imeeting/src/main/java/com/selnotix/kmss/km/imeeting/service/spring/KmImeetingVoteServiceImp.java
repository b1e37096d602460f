/*
 * Manages meeting votes. When the option type is "default", adding a vote fills in three fixed
 * options. Votes can be looked up by their temporary id. Deleting a vote first asks the external
 * system to drop its mapped vote template, and a failing reply stops the local delete.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingVoteForm;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMapping;
import com.selnotix.kmss.km.imeeting.model.KmImeetingVote;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMappingService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingVoteService;
import com.selnotix.kmss.km.imeeting.util.BoenUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class KmImeetingVoteServiceImp extends BaseServiceImp implements IKmImeetingVoteService {

	private IKmImeetingMappingService kmImeetingMappingService;

	/**
	 * Fetches the mapping service bean by name on the first call and caches it for later deletes.
	 */
	public IKmImeetingMappingService getKmImeetingMappingService() {
		if (kmImeetingMappingService == null) {
			kmImeetingMappingService = (IKmImeetingMappingService) SpringBeanUtil.getBean("kmImeetingMappingService");
		}
		return kmImeetingMappingService;
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		KmImeetingVoteForm voteForm = (KmImeetingVoteForm) form;
		String optionType = voteForm.getFdVoteOptionType();
		// Options are replaced only when the type is exactly "default"; any other type keeps the
		// options the form already has.
		if ("default".equals(optionType)) {
			List<String> options = new ArrayList<String>();
			options.add("同意");
			options.add("反对");
			options.add("弃权");
			voteForm.setFdVoteOptions(options);
		}
		return super.add(form, requestContext);
	}

	@Override
	public List<KmImeetingVote> findByTemporaryId(String fdTemporaryId) throws Exception {
		List<KmImeetingVote> result = new ArrayList<KmImeetingVote>();
		HQLInfo hqlInfo = new HQLInfo();
		// Uses a named parameter to return every vote whose fdTemporaryId matches; an empty list
		// means none matched.
		hqlInfo.setWhereBlock("kmImeetingVote.fdTemporaryId = :fdTemporaryId");
		hqlInfo.setParameter("fdTemporaryId", fdTemporaryId);
		result = findList(hqlInfo);
		return result;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		KmImeetingVote kmImeetingVote = (KmImeetingVote) modelObj;
		// 推送到外部系统里面去删除
		KmImeetingMapping kim = getKmImeetingMappingService().findByModelId(kmImeetingVote.getFdId(),
				getModelName());
		// A vote with no external mapping is deleted locally only. A mapped one is removed
		// remotely first, so a remote failure throws before super.delete runs.
		if (kim != null) {
			// 推送
			deleteVoteTemplatesToBoen(kim.getFdThirdSysId());
		}
		super.delete(modelObj);
	}

	/**
	 * 删除投票模版到外部系统中去
	 * 
	 * @param voteId
	 * @throws Exception
	 */
	private void deleteVoteTemplatesToBoen(String voteId) throws Exception {
		// The external vote template is addressed by the third-party id stored in the mapping,
		// appended to the external base URL.
		String url = BoenUtil.getBoenUrl() + "/openapi/voteTemplate/" + voteId;
		String result = BoenUtil.sendDelete(url);
		// 验证返回是否正常
		if (StringUtil.isNotNull(result)) {
			JSONObject res = JSONObject.fromObject(result);
			// An empty reply is treated as success. A reply whose status is not 1 throws with the
			// reply's message, for example status 0 with message "x" throws "x".
			if (res.getInt("status") != 1) {
				String message = (String) res.get("message");
				throw new RuntimeException(message);
			}
		}
	}

}
