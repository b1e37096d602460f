/*
 * Turns one ask topic into a data-push form whose body is an HTML digest of the question and its
 * answers. The topic service is the action's base service, and a second cached service loads the
 * supplementary answers. The topic and its posts drive the whole digest, which is built in order:
 * subject, question text, then each answer with its additions.
 */
package com.selnotix.kmss.kms.ask.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.model.KmsAskAddition;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskAdditionService;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.kms.common.actions.KmsCommonDataPushAction;
import com.selnotix.kmss.kms.common.forms.KmsCommonDataPushForm;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmsAskDataPushAction extends KmsCommonDataPushAction {

	protected IKmsAskTopicService kmsAskTopicService;
	protected IKmsAskAdditionService kmsAskAdditionService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsAskTopicService == null) {
			kmsAskTopicService = (IKmsAskTopicService) getBean("kmsAskTopicService");
		}
		return kmsAskTopicService;
	}

	/**
	 * Lazily fetched like the base service; every post in the digest triggers one query through
	 * it.
	 */
	protected IKmsAskAdditionService getKmsAskAdditionService(
			HttpServletRequest request) {
		if (kmsAskAdditionService == null) {
			kmsAskAdditionService = (IKmsAskAdditionService) getBean(
					"kmsAskAdditionService");
		}
		return kmsAskAdditionService;
	}

	@Override
	protected KmsCommonDataPushForm createFormInstance(
			HttpServletRequest request) throws Exception {
		// The topic id comes from the fdModelId parameter and is also written back into the form,
		// so the pushed data stays tied to the same topic.
		String fdId = request.getParameter("fdModelId");
		KmsAskTopic kmsAskTopic = (KmsAskTopic) getServiceImp(request)
				.findByPrimaryKey(fdId);
		List<KmsAskPost> askPostList = kmsAskTopic.getFdKmsAskPostList();
		StringBuffer sb = new StringBuffer();
		// Subject and poster names pass through XMLEscape, while topic, post and addition contents
		// are appended as they are stored, so they keep their own markup.
		sb.append("<br/>");
		sb.append(
				"<span style='font-size:16px;font-weight:bold;font-family:Microsoft YaHei, SimHei, arial;'>"
						+ StringUtil.XMLEscape(kmsAskTopic.getDocSubject()) + "</span>");
		sb.append(
				"<span style='font-family:Microsoft YaHei, SimHei, arial;'>"
						+ kmsAskTopic.getDocContent() + "</span>");

		sb.append("<br/>");
		List<KmsAskAddition> kmsAskAdditionList = null;
		// One block per post, in the order the topic returns them: the poster name in bold green,
		// the fixed answer label, then the post content.
		for (int i = 0; i < askPostList.size(); i++) {
			KmsAskPost kmsAskPost = askPostList.get(i);
			sb.append(
					"<span style='color: #008000;font-size:14px;font-weight:bold;font-family:Microsoft YaHei, SimHei, arial;'>"
							+ StringUtil.XMLEscape(kmsAskPost.getFdPoster().getFdName())
							+ "</span>&nbsp;答："
							+ "<span style='font-family:Microsoft YaHei, SimHei, arial;'>"
							+ kmsAskPost.getDocContent() + "</span>");

			// Additions for this post only, oldest first by creation time, so they read in the
			// order they were written.
			kmsAskAdditionList = getKmsAskAdditionService(request).findList(
					"kmsAskAddition.fdKmsAskPost.fdId = '"
							+ kmsAskPost.getFdId() + "'",
					"kmsAskAddition.docCreateTime asc");
			// With no additions, nothing is appended here and the post still ends with the line
			// break below.
			if (kmsAskAdditionList.size() > 0) {
				for (int j = 0; j < kmsAskAdditionList.size(); j++) {
					KmsAskAddition kmsAskAddition = kmsAskAdditionList.get(j);
					sb.append(
							"<span style='font-family:Microsoft YaHei, SimHei, arial;'>&nbsp;&nbsp;补充回答"
									+ kmsAskAddition.getDocContent()
									+ "</span>");
				}
			}
			// Separates each answer block from the next one.
			sb.append("<br>");
		}
		// The plain, unescaped subject becomes the form subject, while the assembled HTML becomes
		// its content.
		KmsCommonDataPushForm kmsCommonDataPushForm = new KmsCommonDataPushForm();
		kmsCommonDataPushForm.setDocSubject(kmsAskTopic.getDocSubject());
		kmsCommonDataPushForm.setDocContent(sb.toString());
		kmsCommonDataPushForm.setFdModelId(fdId);
		return kmsCommonDataPushForm;
	}

}
