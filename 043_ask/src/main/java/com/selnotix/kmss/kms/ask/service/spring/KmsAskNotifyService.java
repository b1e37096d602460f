/*
 * Builds and sends in-system notifications for the ask module: to experts or category experts for
 * a topic, and to a topic's poster on replies, recommendations, deletions, best-answer marking and
 * timed warnings. It also notifies repliers when a topic ends. Each public send method creates a
 * KmsAskNotifyConfig and returns without sending when its inner notify type is empty. Otherwise it
 * obtains a NotifyContext from the notify service by a message key, sets link, key, type and
 * targets, fills a replace map that always holds the topic subject, and calls send. The notify and
 * org services are injected by setters, while the expert services are fetched lazily from Spring
 * by bean name.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.model.KmsAskNotifyConfig;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class KmsAskNotifyService {

	/**
	 * Cached expert services; each stays null until its getter first looks it up.
	 */
	protected IBaseService kmsExpertInfoService;
	protected IBaseService kmsExpertAreaService;

	/**
	 * Resolves the bean named kmsExpertInfoService on first use and reuses it afterwards; its
	 * findByPrimaryKey(id, null, true) loads the expert records whose fdPerson property holds the
	 * person to notify.
	 */
	public IBaseService getExpertInfoServiceImp() {
		if (kmsExpertInfoService == null) {
			kmsExpertInfoService = (IBaseService) SpringBeanUtil.getBean("kmsExpertInfoService");
		}
		return kmsExpertInfoService;
	}
	/**
	 * Same lazy lookup for kmsExpertAreaService, which sendAskNotifyExpertArea queries by
	 * fdCategoryId.
	 */
	public IBaseService getExpertAreaServiceImp() {
		if (kmsExpertAreaService == null) {
			kmsExpertAreaService = (IBaseService) SpringBeanUtil.getBean("kmsExpertAreaService");
		}
		return kmsExpertAreaService;
	}
	/**
	 * 通知服务
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	/**
	 * 机构人员服务
	 */
	private ISysOrgElementService sysOrgElementService;

	public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	/**
	 * 发站内信
	 */
	public void sendAskNotifyPerson(KmsAskTopic kmsAskTopic) throws Exception {
		// Targets are org elements looked up directly by the ids in the topic's
		// fdPosterTypeListIds, and ids that resolve to nothing are skipped. The message key is the
		// same notifyToExpert context that sendAskNotifyExpert uses.
		KmsAskNotifyConfig kmsAskNotifyConfig = new KmsAskNotifyConfig();
		//如果没有设置提醒方式，不发送提醒
		if (!StringUtil.isNull(kmsAskNotifyConfig.getFdInnerNotifyType())) {
			//获取提醒方式
			String notifyType = kmsAskNotifyConfig.getFdInnerNotifyType();
			String posterTypeListIds = kmsAskTopic.getFdPosterTypeListIds();
			// The id string is split on ';', so "a;b" gives two lookups. A trailing ';' adds no
			// empty id because String.split drops trailing empty strings. The id string must be
			// non-null, or the split throws before any lookup.
			String[] posterTypeListId = posterTypeListIds.split(";");
			IBaseModel kmsExpertInfo = null;
			List<SysOrgElement> personList = new ArrayList<SysOrgElement>();
			SysOrgElement org = null;
			for (int i = 0; i < posterTypeListId.length; i++) {
				org = (SysOrgElement) sysOrgElementService.findByPrimaryKey(posterTypeListId[i]);
				if (org != null) {
					personList.add(org);
				}
			}
			NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
					"kms-ask:kmsAskNotifyConfig.notifyToExpert");
			//创建、获得上下文
			//设置查看链接
			notifyContext.setLink("/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=" + kmsAskTopic.getFdId());
			//设置通知对象（接受通知人对象）是个List<对象>
			notifyContext.setNotifyTarget(personList);
			//设置通知方式
			notifyContext.setNotifyType(notifyType);
			//设置发送主题标示
			notifyContext.setKey("notifyInner");
			//发送类型
			notifyContext.setFlag(2);
			HashMap<String, String> replaceMap = new HashMap<String, String>();
			replaceMap.put("subject", kmsAskTopic.getDocSubject());
			//发送邮件或信息
			sysNotifyMainCoreService.send(kmsAskTopic, notifyContext, replaceMap);
		}

	}

	/**
	 * 发站内信
	 */
	public void sendAskNotifyExpert(KmsAskTopic kmsAskTopic) throws Exception {
		// Here the ids are treated as expert-info ids: each expert found contributes its fdPerson,
		// read reflectively through PropertyUtils, and ids with no expert record are skipped.
		KmsAskNotifyConfig kmsAskNotifyConfig = new KmsAskNotifyConfig();
		//如果没有设置提醒方式，不发送提醒
		if (!StringUtil.isNull(kmsAskNotifyConfig.getFdInnerNotifyType())) {
			//获取提醒方式
			String notifyType = kmsAskNotifyConfig.getFdInnerNotifyType();
			String posterTypeListIds = kmsAskTopic.getFdPosterTypeListIds();
			String[] posterTypeListId = posterTypeListIds.split(";");
			//根据人员id获取专家信息对象
			IBaseModel kmsExpertInfo = null;
			List<SysOrgPerson> personList = new ArrayList<SysOrgPerson>();
			for (int i = 0; i < posterTypeListId.length; i++) {
				kmsExpertInfo = getExpertInfoServiceImp()
						.findByPrimaryKey(posterTypeListId[i], null, true);
				if (kmsExpertInfo != null) {
					// 添加模型对象
					personList.add(
							(SysOrgPerson) PropertyUtils.getProperty(kmsExpertInfo, "fdPerson"));
				}
			}
			NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
					"kms-ask:kmsAskNotifyConfig.notifyToExpert");
			//创建、获得上下文
			//设置查看链接
			notifyContext.setLink("/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=" + kmsAskTopic.getFdId());
			//设置通知对象（接受通知人对象）是个List<对象>
			notifyContext.setNotifyTarget(personList);
			//设置通知方式
			notifyContext.setNotifyType(notifyType);
			//设置发送主题标示
			notifyContext.setKey("notifyInner");
			//发送类型
			notifyContext.setFlag(2);
			HashMap<String, String> replaceMap = new HashMap<String, String>();
			replaceMap.put("subject", kmsAskTopic.getDocSubject());
			//发送邮件或信息
			sysNotifyMainCoreService.send(kmsAskTopic, notifyContext, replaceMap);
		}

	}

	/**
	 * 发站内信
	 */
	public void sendAskNotifyReply(KmsAskPost kmsAskPost) throws Exception {
		// Notifies the topic's poster about a reply unless the replier is that same poster,
		// compared by fdId. The post, not the topic, is passed as the main object to send, and the
		// replier's name fills the person value.
		KmsAskNotifyConfig kmsAskNotifyConfig = new KmsAskNotifyConfig();
		//如果没有设置提醒方式，不发送提醒
		if (StringUtil.isNotNull(kmsAskNotifyConfig.getFdInnerNotifyType())) {
			//如果回复人等于提问人不发送提醒
			if (!kmsAskPost.getFdPoster().getFdId().equals(kmsAskPost.getFdKmsAskTopic()
					.getFdPoster().getFdId())) {
				NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
						"kms-ask:kmsAskNotifyConfig.notifyToPoster");
				//创建、获得上下文
				//设置查看链接
				notifyContext.setLink("/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=" + kmsAskPost.getFdKmsAskTopic().getFdId());
				//设置发送主题标示
				notifyContext.setKey("notifyPoster");
				//设置通知方式
				notifyContext.setNotifyType(kmsAskNotifyConfig.getFdInnerNotifyType());
				List<SysOrgPerson> list = new ArrayList<>();
				list.add(kmsAskPost.getFdKmsAskTopic().getFdPoster());
				//设置通知对象（接受通知人对象）
				notifyContext.setNotifyTarget(list);
				//发送类型
				notifyContext.setFlag(2);
				HashMap<String, String> replaceMap = new HashMap<String, String>();
				replaceMap.put("subject", kmsAskPost.getFdKmsAskTopic().getDocSubject());
				// Example: a reply by a user named X on topic S gives subject=S and person=X as
				// template values.
				replaceMap.put("person", kmsAskPost.getFdPoster().getFdName());
				//发送
				sysNotifyMainCoreService.send(kmsAskPost, notifyContext, replaceMap);
			}
		}
	}

	//发站内信,给提问分类的专家
	public void sendAskNotifyExpertArea(KmsAskTopic kmsAskTopic) throws Exception {
		// Here the ids are category ids. For each one, every expert-area row with that
		// fdCategoryId is loaded, its fdExpertId is resolved to an expert record, and that
		// expert's fdPerson becomes a target. An expert listed under two of the topic's categories
		// is added twice, and the key is notifyInnerArea.
		KmsAskNotifyConfig kmsAskNotifyConfig = new KmsAskNotifyConfig();
		//如果没有设置提醒方式，不发送提醒
		if (!StringUtil.isNull(kmsAskNotifyConfig.getFdInnerNotifyType())) {
			//获取提醒方式
			String notifyType = kmsAskNotifyConfig.getFdInnerNotifyType();
			String posterTypeListIds = kmsAskTopic.getFdPosterTypeListIds();
			String[] posterTypeListId = posterTypeListIds.split(";");
			IBaseModel kmsExpertInfo = null;
			List<SysOrgPerson> personList = new ArrayList<SysOrgPerson>();
			for (int i = 0; i < posterTypeListId.length; i++) {
				//根据categoryId查找专家ID
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("kmsExpertArea.fdCategoryId = :fdCategoryId");
				hqlInfo.setParameter("fdCategoryId", posterTypeListId[i]);
				//获取专家ID 然后在查询人员ID，最后将人添加进通知目标
				List<IBaseModel> list = getExpertAreaServiceImp().findList(hqlInfo);
				if(list.size()>0){
					for (IBaseModel model : list) {
						String fdExpertId = (String) PropertyUtils
								.getProperty(model, "fdExpertId");
						IBaseModel baseModel = getExpertInfoServiceImp().findByPrimaryKey(
								fdExpertId, null, true);
						// 添加模型对象
						personList.add(
								(SysOrgPerson) PropertyUtils.getProperty(baseModel, "fdPerson"));
					}
				}
			}

			NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
					"kms-ask:kmsAskNotifyConfig.notifyToExpert");
			//创建、获得上下文
			//设置查看链接
			notifyContext.setLink("/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=" + kmsAskTopic.getFdId());
			//设置通知对象（接受通知人对象）是个List<对象>
			notifyContext.setNotifyTarget(personList);
			//设置通知方式
			notifyContext.setNotifyType(notifyType);
			//设置发送主题标示
			notifyContext.setKey("notifyInnerArea");
			//发送类型
			notifyContext.setFlag(2);
			HashMap<String, String> replaceMap = new HashMap<String, String>();
			replaceMap.put("subject", kmsAskTopic.getDocSubject());
			//发送邮件或信息
			sysNotifyMainCoreService.send(kmsAskTopic, notifyContext, replaceMap);
		}
	}

	/**
	 *发送结束回复消息给参与回复人
	 *@param  replyList
	 */
	public void sendAskNotifyReplyEnd(List<KmsAskPost> replyList, KmsAskTopic kmsAskTopic)
			throws Exception {
		// Notifies the people who replied to a topic that it has ended, using the
		// notifyToPosterEnd template and linking to the topic.
		KmsAskNotifyConfig kmsAskNotifyConfig = new KmsAskNotifyConfig();
		//如果没有设置提醒方式，不发送提醒
		if (StringUtil.isNotNull(kmsAskNotifyConfig.getFdInnerNotifyType())) {
			NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
					"kms-ask:kmsAskNotifyConfig.notifyToPosterEnd");
			//创建、获得上下文
			//设置查看链接
			notifyContext.setLink("/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=" + kmsAskTopic.getFdId());
			//设置发送主题标示
			notifyContext.setKey("notifyPosterEnd");
			//设置通知方式
			notifyContext.setNotifyType(kmsAskNotifyConfig.getFdInnerNotifyType());
			//设置通知对象（接受通知人对象）是个List<对象>
			List<SysOrgElement> perlist = new ArrayList<>();
			// Replies by the topic's own poster are skipped; a person with several replies is
			// added once per reply, so the target list can repeat.
			for (int i = 0; i < replyList.size(); i++) {
				KmsAskPost post = replyList.get(i);
				if (post.getFdPoster().getFdId().equals(kmsAskTopic.getFdPoster().getFdId())) {
					continue;
				}
				perlist.add(post.getFdPoster());
			}
			//添加回帖人为接受目标
			notifyContext.setNotifyTarget(perlist);
			HashMap<String, String> replaceMap = new HashMap<String, String>();
			replaceMap.put("subject", kmsAskTopic.getDocSubject());
			//发送邮件或信息
			sysNotifyMainCoreService.send(kmsAskTopic, notifyContext, replaceMap);
		}
	}

	/**
	 * 删除问题后，通知提问者删除
	 * **/
	public void sendAskNotifyDelTopic(KmsAskTopic kmsAskTopic, String fdScore)
			throws Exception {
		// Tells a topic's poster that the topic was deleted; the link is set to null, so the
		// message carries no view page.
		KmsAskNotifyConfig kmsAskNotifyConfig = new KmsAskNotifyConfig();
		//如果没有设置提醒方式，不发送提醒
		if (StringUtil.isNotNull(kmsAskNotifyConfig.getFdInnerNotifyType())) {
			//默认情况
			String context = "kms-ask:kmsAskNotifyConfig.notifyToDelTopic";
			HashMap<String, String> replaceMap = new HashMap<String, String>();
			replaceMap.put("subject", kmsAskTopic.getDocSubject());
			// 扣分的情况
			if (StringUtil.isNotNull(fdScore) && !"0".equals(fdScore)) {
				context = "kms-ask:kmsAskNotifyConfig.notifyToDelTopicScore";
				fdScore = String.valueOf(-Integer.parseInt(fdScore));
				replaceMap.put("fdScore", fdScore);
			}
			NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
					context);
			//创建、获得上下文
			//设置发送主题标示
			notifyContext.setKey("notifyDelTopic");
			//设置通知方式
			notifyContext.setNotifyType(kmsAskNotifyConfig.getFdInnerNotifyType());
			notifyContext.setLink(null);
			List<SysOrgElement> notifiers = new ArrayList<SysOrgElement>();
			notifiers.add(kmsAskTopic.getFdPoster());
			//设置通知对象（接受通知人对象）
			notifyContext.setNotifyTarget(notifiers);
			//发送类型
			notifyContext.setFlag(2);
			//发送
			sysNotifyMainCoreService.send(kmsAskTopic, notifyContext, replaceMap);
		}
	}

	/**
	 * 删除回复后，通知回复者删除
	 * 
	 * @param kmsAskPost
	 * @throws Exception
	 */
	public void sendAskNotifyDelPost(KmsAskPost kmsAskPost, String fdScore)
			throws Exception {
		// Tells a reply's author that the reply was deleted, linking to the parent topic and
		// passing that topic as the main object to send.
		KmsAskNotifyConfig kmsAskNotifyConfig = new KmsAskNotifyConfig();
		//如果没有设置提醒方式，不发送提醒
		if (StringUtil.isNotNull(kmsAskNotifyConfig.getFdInnerNotifyType())) {
			//默认情况
			String context = "kms-ask:kmsAskNotifyConfig.notifyToDelPost";
			HashMap<String, String> replaceMap = new HashMap<String, String>();
			replaceMap.put("subject", kmsAskPost.getFdKmsAskTopic().getDocSubject());
			// 扣分的情况
			if (StringUtil.isNotNull(fdScore) && !"0".equals(fdScore)) {
				context = "kms-ask:kmsAskNotifyConfig.notifyToDelPostScore";
				replaceMap.put("fdScore", fdScore);
			}
			NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
					context);
			//创建、获得上下文
			//设置查看链接
			notifyContext.setLink("/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=" + kmsAskPost.getFdKmsAskTopic().getFdId());
			//设置发送主题标示
			notifyContext.setKey("notifyDelPost");
			//设置通知方式
			notifyContext.setNotifyType(kmsAskNotifyConfig.getFdInnerNotifyType());
			List<SysOrgElement> list = new ArrayList<>();
			list.add(kmsAskPost.getFdPoster());
			//设置通知对象（接受通知人对象）
			notifyContext.setNotifyTarget(list);
			//发送类型
			notifyContext.setFlag(2);
			//发送
			sysNotifyMainCoreService.send(kmsAskPost.getFdKmsAskTopic(), notifyContext,
					replaceMap);
		}
	}

	//推荐问题给问题的发布者
	public void sendAskNotifyIntroduce(KmsAskTopic kmsAskTopic, String fdScore)
			throws Exception {
		// Tells a topic's poster that the topic was recommended; KmsAskIntroduceServiceImp.add
		// calls it with a null score, which keeps the default template.
		KmsAskNotifyConfig kmsAskNotifyConfig = new KmsAskNotifyConfig();
		if (StringUtil.isNull(kmsAskNotifyConfig.getFdInnerNotifyType())) {//如果没有设置提醒方式，不发送
			return;
		}
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("subject", kmsAskTopic.getDocSubject());
		//默认情况
		String context = "kms-ask:kmsAskNotifyConfig.notifyToIntroduce";
		// 有积分的情况
		if (StringUtil.isNotNull(fdScore)) {
			context = "kms-ask:kmsAskNotifyConfig.notifyToIntroAdd";
			replaceMap.put("fdScore", fdScore);
		}
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
				context);
		//创建、获得上下文
		//设置查看链接
		notifyContext.setLink("/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=" + kmsAskTopic.getFdId());
		//设置发送主题标示
		notifyContext.setKey("notifyIntroduce");
		//设置通知方式
		notifyContext.setNotifyType(kmsAskNotifyConfig.getFdInnerNotifyType());
		List<SysOrgElement> list = new ArrayList<>();
		list.add(kmsAskTopic.getFdPoster());
		//设置通知方式
		notifyContext.setNotifyType(kmsAskNotifyConfig.getFdInnerNotifyType());
		//设置通知对象（接受通知人对象）
		notifyContext.setNotifyTarget(list);
		//发送
		sysNotifyMainCoreService.send(kmsAskTopic, notifyContext, replaceMap);
	}

	/**
	 * 加精给回复人发送通知
	 */
	public void sendAskNotifyBest(KmsAskPost kmsAskPost, String fdScore)
			throws Exception {
		// Tells a reply's author that the reply was marked best; the post is passed as the main
		// object and the subject comes from its topic.
		KmsAskNotifyConfig kmsAskNotifyConfig = new KmsAskNotifyConfig();
		//如果没有设置提醒方式，不发送提醒
		if (StringUtil.isNotNull(kmsAskNotifyConfig.getFdInnerNotifyType())) {
			HashMap<String, String> replaceMap = new HashMap<String, String>();
			//默认情况
			String context = "kms-ask:kmsAskNotifyConfig.notifyToBester";
			// 有积分的情况
			if (StringUtil.isNotNull(fdScore)) {
				context = "kms-ask:kmsAskNotifyConfig.notifyToBesterScore";
				replaceMap.put("fdScore", fdScore);
			}
			NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
					context);
			//创建、获得上下文
			//设置查看链接
			notifyContext.setLink("/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=" + kmsAskPost.getFdKmsAskTopic().getFdId());
			//设置发送主题标示
			notifyContext.setKey("notifyBest");
			//设置通知方式
			notifyContext.setNotifyType(kmsAskNotifyConfig.getFdInnerNotifyType());
			List<SysOrgElement> list = new ArrayList<>();
			list.add(kmsAskPost.getFdPoster());
			//设置通知对象（接受通知人对象）
			notifyContext.setNotifyTarget(list);
			replaceMap.put("subject", kmsAskPost.getFdKmsAskTopic().getDocSubject());
			//发送
			sysNotifyMainCoreService.send(kmsAskPost, notifyContext, replaceMap);
		}
	}

	/**
	 * 时间到了给提问者接受通知
	 * @param kmsAskTopic
	 * @param fdDayWarn
	 * @throws Exception
	 */
	public void sendAskNotifyWarnQuartz(KmsAskTopic kmsAskTopic, int fdDayWarn)
			throws Exception {
		// Reminds a topic's poster through the close.notifyToPoster template, passing the day
		// count as the fdDay value; for example, fdDayWarn 3 is sent as "3".
		KmsAskNotifyConfig kmsAskNotifyConfig = new KmsAskNotifyConfig();
		//如果没有设置提醒方式，不发送提醒
		if (StringUtil.isNull(kmsAskNotifyConfig.getFdInnerNotifyType())) {
			return;
		}
		//创建、获得上下文
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("subject", kmsAskTopic.getDocSubject());
		replaceMap.put("fdDay", String.valueOf(fdDayWarn));
		String context = "kms-ask:kmsAskNotifyConfig.close.notifyToPoster";
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
				context);
		//设置查看链接
		notifyContext.setLink("/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId="+ kmsAskTopic.getFdId());
		//设置发送主题标示
		notifyContext.setKey("notifyWarnQuartz");
		//设置通知方式
		notifyContext.setNotifyType(kmsAskNotifyConfig.getFdInnerNotifyType());
		List<SysOrgElement> list = new ArrayList<>();
		list.add(kmsAskTopic.getFdPoster());
		//设置通知方式
		notifyContext.setNotifyType(kmsAskNotifyConfig.getFdInnerNotifyType());
		//设置通知对象（接受通知人对象）
		notifyContext.setNotifyTarget(list);
		//发送
		sysNotifyMainCoreService.send(kmsAskTopic, notifyContext, replaceMap);
	}
}
