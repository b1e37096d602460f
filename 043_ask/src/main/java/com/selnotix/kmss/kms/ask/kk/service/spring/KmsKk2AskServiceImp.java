/*
 * Creates ask topics and their replies from submitted forms, and lets the form name a poster by
 * login name. add converts the topic form and fills in status, poster, creator, read count and
 * docStatus. It saves the topic, stores its id in the request context under fdTopicId, and passes
 * each reply form to addPost. addPost resolves the reply poster, converts and saves the reply,
 * raises the parent topic's reply count, updates its last-poster fields and sends a reply
 * notification.
 */
package com.selnotix.kmss.kms.ask.kk.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.ask.forms.KmsAskPostForm;
import com.selnotix.kmss.kms.ask.forms.KmsAskTopicForm;
import com.selnotix.kmss.kms.ask.kk.service.IKmsKk2AskService;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.spring.KmsAskTopicServiceImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

public class KmsKk2AskServiceImp extends KmsAskTopicServiceImp implements IKmsKk2AskService {
	protected ISysOrgCoreService sysOrgCoreService;
    
    public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		if (model == null)
			throw new NoRecordException();
		KmsAskTopicForm kmsAskTopicForm = (KmsAskTopicForm) form;
		KmsAskTopic kmsAskTopic = (KmsAskTopic) model;
		kmsAskTopic.setFdStatus(new Integer(0));
		// A poster login name that is blank or matches no person falls back to the current user.
		SysOrgPerson sysOrgPerson = StringUtil.isNotNull(kmsAskTopicForm.getFdPosterName())
				? sysOrgCoreService.findByLoginName(kmsAskTopicForm.getFdPosterName()) : null;
		if (sysOrgPerson == null) {
			sysOrgPerson = UserUtil.getUser();
		}
		kmsAskTopic.setFdPosterType(new Integer(0));
		kmsAskTopic.setFdPoster(sysOrgPerson);
		kmsAskTopic.setDocCreator(sysOrgPerson);
		kmsAskTopic.setDocReadCount(new Long(0));
		// Replies are not saved through the topic; addPost adds them one by one once the topic has
		// an id.
		kmsAskTopic.setFdKmsAskPostList(null);
		kmsAskTopic.setDocStatus("30");
		//保存主题
		String fdId = add(kmsAskTopic);
		List<KmsAskPostForm> list = kmsAskTopicForm.getFdKmsAskPostListForms();
		if(list.size() > 0){
			//保存内容
			requestContext.setParameter("fdTopicId", kmsAskTopic.getFdId());
			for (int i = 0; i < list.size(); i++) {
				addPost(list.get(i), requestContext);
			}
			return fdId;
		}
		return fdId;
	}

	public String addPost(KmsAskPostForm form, RequestContext requestContext)
			throws Exception {

			form.setFdId(null);

			String topicId = requestContext.getParameter("fdTopicId");

			// A reply is saved only when its form carries a poster login name; a name that matches
			// no one falls back to the current user's id.
			if(StringUtil.isNotNull(form.getFdPosterName())){
				SysOrgPerson sysOrgPerson = sysOrgCoreService.findByLoginName(form.getFdPosterName());
				if(sysOrgPerson != null){
					form.setFdPosterId(sysOrgPerson.getFdId());
				}else{
					form.setFdPosterId(UserUtil.getUser().getFdId());
				}
					

				IBaseModel model = convertFormToModel(form, null, requestContext);
				if (model == null)
					throw new NoRecordException();
				KmsAskPost post = (KmsAskPost) model;

				// 如果属于某主题的回复，需要将post与主题挂钩
				KmsAskTopic topic = null;

				if (StringUtil.isNotNull(topicId)) {

					topic = (KmsAskTopic) getBaseDao().findByPrimaryKey(topicId);

					// A null reply count counts as 0, so the first reply sets it to 1.
					topic.setFdReplyCount(new Integer((topic.getFdReplyCount() == null ? 0 : topic.getFdReplyCount()
							.intValue()) + 1));

					topic.setFdLastPoster(post.getFdPoster());
					topic.setFdLastPostTime(post.getFdPostTime());
					
					getBaseDao().update(topic);
				}

				post.setFdKmsAskTopic(topic);
				post.setFdIsBest(new Boolean(false));
				// The reply body is wrapped in a paragraph element before saving.
				post.setDocContent("<p>"+post.getDocContent()+"</p>");
				add(post);
				// 发通知消息
				kmsAskNotifyService.sendAskNotifyReply(post);
			}
		return topicId;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
}
