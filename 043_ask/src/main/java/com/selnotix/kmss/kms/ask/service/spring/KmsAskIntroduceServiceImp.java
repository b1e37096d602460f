/*
 * Records a recommendation (introduce) of an ask topic by the current user and then tells the
 * topic's poster about it. add reads the topic id from the request, builds the model from the
 * form, and links it to the loaded topic. It stamps the record and the topic with one timestamp,
 * persists the record through the inherited update, and finally calls KmsAskNotifyService with no
 * score. The notifier and the topic DAO are injected through setters and must be set before add
 * runs.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.ask.dao.IKmsAskTopicDao;
import com.selnotix.kmss.kms.ask.model.KmsAskIntroduce;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskIntroduceService;
import com.selnotix.kmss.kms.ask.service.IKmsAskPostService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmsAskIntroduceServiceImp extends BaseServiceImp implements
        IKmsAskIntroduceService {
	protected KmsAskNotifyService kmsAskNotifyService;
	protected IKmsAskPostService kmsAskPostService;
	protected IKmsAskTopicDao kmsAskTopicDao;
	
	public void setKmsAskNotifyService(KmsAskNotifyService kmsAskNotifyService) {
		this.kmsAskNotifyService = kmsAskNotifyService;
	}

	public void setKmsAskPostService(IKmsAskPostService kmsAskPostService) {
		this.kmsAskPostService = kmsAskPostService;
	}

	public void setKmsAskTopicDao(IKmsAskTopicDao kmsAskTopicDao) {
		this.kmsAskTopicDao = kmsAskTopicDao;
	}
	
	@Override
	public String add(IExtendForm form, RequestContext requestContext)throws Exception {
		String fdTopicId = requestContext.getParameter("fdTopicId");
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsAskIntroduce kmsAskIntroduce=(KmsAskIntroduce) model;
		KmsAskTopic kmsAskTopic=(KmsAskTopic) kmsAskTopicDao.findByPrimaryKey(fdTopicId);
		// One Date instance is shared so the record and the topic carry the same time; the topic's
		// fdIntroduceTime is what KmsAskIntroduceXMLService checks for its one-week window.
		Date date=new Date();
		kmsAskIntroduce.setFdPoster(UserUtil.getUser());
		kmsAskIntroduce.setFdIntroduceTime(date);
		kmsAskTopic.setFdIntroduceTime(date);
		kmsAskIntroduce.setFdKmsAskTopic(kmsAskTopic);
		// The record is persisted before the notification is sent; the null score passed to the
		// notifier selects its default introduce template, which has no score value.
		update(kmsAskIntroduce);
		//发推荐的消息提醒
		kmsAskNotifyService.sendAskNotifyIntroduce(kmsAskTopic, null);
		return kmsAskIntroduce.getFdId();
	}
}
