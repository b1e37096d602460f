/*
 * Manages question topics in a Q&A module. Creating a topic charges its reward score to the
 * poster's money record before the topic is saved, then notifies experts or a named person
 * depending on the poster type. Closing, pinning, recategorizing and deleting each load the topic
 * by id and save it back; deletion removes the topic's introduces, posts and additions before the
 * topic itself. A scheduled job warns about, and then closes, topics still waiting for replies
 * after a configured number of days. All collaborating services are injected through setters and
 * must be set before any method runs.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.ask.constant.KmsAskConstant;
import com.selnotix.kmss.kms.ask.forms.KmsAskTopicForm;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.model.KmsAskConfig;
import com.selnotix.kmss.kms.ask.model.KmsAskIntroduce;
import com.selnotix.kmss.kms.ask.model.KmsAskMoney;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.model.KmsKnowledgeMoneyConfig;
import com.selnotix.kmss.kms.ask.service.IKmsAskAdditionService;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.kms.ask.service.IKmsAskIntroduceService;
import com.selnotix.kmss.kms.ask.service.IKmsAskMoneyService;
import com.selnotix.kmss.kms.ask.service.IKmsAskPostService;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsAskTopicServiceImp extends BaseServiceImp implements
		IKmsAskTopicService, KmsAskConstant {

	private static final Log logger = LogFactory
			.getLog(KmsAskTopicServiceImp.class);

	/**
	 * Money records are looked up by the user's id, so each user has at most one record, keyed by
	 * that id.
	 */
	protected IKmsAskMoneyService kmsAskMoneyService;

	protected IKmsAskPostService kmsAskPostService;

	protected IKmsAskIntroduceService kmsAskIntroduceService;

	protected KmsAskNotifyService kmsAskNotifyService;

	protected IKmsAskAdditionService kmsAskAdditionService;

	protected IKmsAskCategoryService kmsAskCategoryService;

	public void setKmsAskMoneyService(IKmsAskMoneyService kmsAskMoneyService) {
		this.kmsAskMoneyService = kmsAskMoneyService;
	}

	public void setKmsAskPostService(IKmsAskPostService kmsAskPostService) {
		this.kmsAskPostService = kmsAskPostService;
	}

	public void setKmsAskIntroduceService(
			IKmsAskIntroduceService kmsAskIntroduceService) {
		this.kmsAskIntroduceService = kmsAskIntroduceService;
	}

	public void setKmsAskNotifyService(
			KmsAskNotifyService kmsAskNotifyService) {
		this.kmsAskNotifyService = kmsAskNotifyService;
	}

	public void setKmsAskAdditionService(
			IKmsAskAdditionService kmsAskAdditionService) {
		this.kmsAskAdditionService = kmsAskAdditionService;
	}

	public void setKmsAskCategoryService(
			IKmsAskCategoryService kmsAskCategoryService) {
		this.kmsAskCategoryService = kmsAskCategoryService;
	}

	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// A null result means the form could not be turned into a model, and the request fails
		// with NoRecordException before anything is saved or charged.
		IBaseModel model = convertFormToModel(form, null, requestContext);
		if (model == null) {
			throw new NoRecordException();
		}
		KmsAskTopic kmsAskTopic = (KmsAskTopic) model;
		KmsAskTopicForm kmsAskTopicForm = (KmsAskTopicForm) form;
		String docSubject = kmsAskTopicForm.getDocSubject();
		kmsAskTopicForm.setDocSubject(docSubject);
		kmsAskTopic.setFdPostFrom(MobileUtil.getClientType(requestContext));
		Date date = new Date();
		kmsAskTopic.setDocCreateTime(date);
		// 设置状态为等待回复
		kmsAskTopic.setFdStatus(0);
		kmsAskTopic.setFdReplyCount(0);// 回复数量是0的
		// Creation time and post time share one Date instance, so the two are always equal for a
		// new topic.
		kmsAskTopic.setFdPostTime(date);
		kmsAskTopic.setDocCreator(UserUtil.getUser());
		kmsAskTopic.setFdPoster(UserUtil.getUser());
		kmsAskTopic.setDocReadCount(0L);
		kmsAskTopic.setDocStatus("30");
		// 扣积分
		cutKmsAskMoney(kmsAskTopic);

		String PosterTypeListIds = kmsAskTopicForm
				.getFdPosterTypeListIds();
		// With no target list the poster type is reset to 0 on both model and form; because the
		// notification branch below reads the form, no notification is sent in that case.
		if (StringUtil.isNull(PosterTypeListIds)) {
			kmsAskTopic.setFdPosterType(0);
			kmsAskTopicForm.setFdPosterType("0");
		}

		String fdId = add(kmsAskTopic);

		String type = kmsAskTopicForm.getFdPosterType();

		// Types 1, 2 and 3 each pick one notification; any other non-empty value saves the topic
		// without notifying anyone.
		if (StringUtil.isNotNull(type) && !type.equals("0")) {
			if (type.equals("1")) {// 专家，默认分类
				kmsAskNotifyService.sendAskNotifyExpert(kmsAskTopic);
			} else if (type.equals("2")) {// 专家领域
				kmsAskNotifyService.sendAskNotifyExpertArea(kmsAskTopic);
			} else if (type.equals("3")) {// 指定某人
				kmsAskNotifyService.sendAskNotifyPerson(kmsAskTopic);
			}
		}

		return fdId;
	}

	/**
	 * The request context is not read here, which lets the scheduled job pass null.
	 */
	public void updateCloseTopic(String fdId, RequestContext requestContext)
			throws Exception {
		KmsAskTopic topic = (KmsAskTopic) findByPrimaryKey(fdId);
		topic.setFdStatus(2);// 修改状态为关闭
		topic.setFdEndTime(new Date());
		update(topic);
		// 给所有回复者发送通知
		List<KmsAskPost> list = topic.getFdKmsAskPostList();
		// The reply list is read from the updated topic, so every poster of a reply is told the
		// question has ended.
		kmsAskNotifyService.sendAskNotifyReplyEnd(list, topic);
	}

	public void updateAnswerSetTop(String fdId, String opeType,
			RequestContext requestContext) throws Exception {
		KmsAskTopic topic = (KmsAskTopic) findByPrimaryKey(
				fdId);
		// 置顶
		if ("setTop".equals(opeType)) {
			Date currentTime = new Date();
			topic.setFdSetTopTime(currentTime);
		} else {// 取消置顶
			topic.setFdSetTopTime(null);
		}
		update(topic);

	}

	public void updateCategory(IExtendForm form, RequestContext requestContext)
			throws Exception {
		KmsAskTopicForm topicForm = (KmsAskTopicForm) form;
		KmsAskTopic topic = (KmsAskTopic) findByPrimaryKey(topicForm
				.getFdId());
		String fdKmsAskCategoryId = topicForm
				.getFdKmsAskCategoryId();
		// The topic is reassigned to the category whose id the form carries, and only the topic
		// row is saved.
		KmsAskCategory kmsAskCategory = (KmsAskCategory) kmsAskCategoryService
				.findByPrimaryKey(fdKmsAskCategoryId, null, true);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsAskPost.fdKmsAskTopic.fdId = :fdTopic");
		hqlInfo.setParameter("fdTopic", topicForm.getFdId());
		topic.setFdKmsAskCategory(kmsAskCategory);
		update(topic);

	}

	/**
	 * 悬赏的积分等于 减去发帖者账户上相应的积分 fdScore(悬赏的积分) fdMoneySpend(消费的铜钱) fdMoneyFree
	 * 自由铜钱 fdMoneyWin 赢取铜钱
	 * 
	 * @param kmsAskTopic
	 * @throws Exception
	 */

	protected void cutKmsAskMoney(KmsAskTopic kmsAskTopic) throws Exception {
		// The charge is stored as a negative spend. Example: score 20 with an existing spend of -5
		// gives a new spend of -25, and free and win stay unchanged. A null score charges 0. With
		// no record, a new one is created for the poster with zero free and win and a spend of
		// -20. Both paths save through add.
		int fdMoneySpend = 0;
		fdMoneySpend = (kmsAskTopic.getFdScore() == null ? 0 : kmsAskTopic
				.getFdScore());
		fdMoneySpend = 0 - fdMoneySpend;
		String fdUserId = kmsAskTopic.getFdPoster().getFdId();
		KmsAskMoney kmsAskMoney = (KmsAskMoney) kmsAskMoneyService
				.findByPrimaryKey(fdUserId, null, true);
		int _fdMoneyFree = 0;
		int _fdMoneyWin = 0;
		int _fdMoneySpend = 0;
		if (kmsAskMoney != null) {
			_fdMoneyFree = (kmsAskMoney.getFdMoneyFree() == null ? 0
					: kmsAskMoney.getFdMoneyFree());
			_fdMoneyWin = (kmsAskMoney.getFdMoneyWin() == null ? 0 : kmsAskMoney
					.getFdMoneyWin());
			_fdMoneySpend = (kmsAskMoney.getFdMoneySpend() == null ? 0
					: kmsAskMoney.getFdMoneySpend());
		} else {
			kmsAskMoney = new KmsAskMoney();
			kmsAskMoney.setPerson(kmsAskTopic.getFdPoster());
		}
		kmsAskMoney.setFdMoneyFree(_fdMoneyFree);
		kmsAskMoney.setFdMoneySpend(_fdMoneySpend + fdMoneySpend);
		kmsAskMoney.setFdMoneyWin(_fdMoneyWin);
		kmsAskMoneyService.add(kmsAskMoney);
	}

	/**
	 * Balance = free + win + spend + the configured initial money, where spend is negative.
	 * Example: free 10, win 5, spend -25, init 100 gives 90. A null record yields just the initial
	 * amount; a non-numeric config value throws NumberFormatException.
	 */
	private int getMoneyCurrent(KmsAskMoney kmsAskMoney)
			throws NumberFormatException, Exception {
		int fdMoneyFree = 0;
		int fdMoneyWin = 0;
		int fdMoneySpend = 0;
		if (kmsAskMoney != null) {
			fdMoneyFree = (kmsAskMoney.getFdMoneyFree() == null ? 0
					: kmsAskMoney.getFdMoneyFree());
			fdMoneyWin = (kmsAskMoney.getFdMoneyWin() == null ? 0 : kmsAskMoney
					.getFdMoneyWin());
			fdMoneySpend = (kmsAskMoney.getFdMoneySpend() == null ? 0
					: kmsAskMoney.getFdMoneySpend());
		}
		int fdMoneyInit = Integer.parseInt(new KmsKnowledgeMoneyConfig()
				.getFdInitMoney());
		int scoreCurrent = (fdMoneyFree + fdMoneyWin + fdMoneySpend);
		scoreCurrent = scoreCurrent + fdMoneyInit;
		return scoreCurrent;
	}

	public void deleteTopic(String fdId, RequestContext requestContext)
			throws Exception {
		// Child rows are removed first (introduces, then posts, then additions), then the topic.
		// The delete notice is sent afterwards, using the already-deleted topic object.
		KmsAskTopic topic = (KmsAskTopic) findByPrimaryKey(fdId);

		// 删除这个问题对应的问题描述
		deleteIntroduce(fdId, requestContext);
		// 删除这个问题对应的回复列表
		deletePost(topic);
		deleteAddition(fdId);

		super.delete(topic);
		kmsAskNotifyService.sendAskNotifyDelTopic(topic, null);
	}

	public void deleteIntroduce(String topicId, RequestContext requestContext)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// All introduces of the topic are found by topic id and deleted one by one by their own
		// id; an empty result deletes nothing.
		hqlInfo.setWhereBlock("kmsAskIntroduce.fdKmsAskTopic.fdId = :topicId");
		hqlInfo.setParameter("topicId", topicId);
		List<KmsAskIntroduce> list = kmsAskIntroduceService.findList(hqlInfo);
		if (list == null || list.isEmpty() || list.size() <= 0) {
			return;
		} else {
			for (int i = 0; i < list.size(); i++) {
				KmsAskIntroduce introduce = list.get(i);
				String fdId = introduce.getFdId();
				kmsAskIntroduceService.delete(fdId);
			}
		}
	}

	public void deleteAddition(String topicId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setParameter("topicId", topicId);
		hqlInfo
				.setWhereBlock("kmsAskAddition.fdKmsAskTopic.fdId = :topicId");
		// Selecting only the id makes the query return plain id strings rather than entities,
		// which is why the list is typed as String.
		hqlInfo.setSelectBlock("kmsAskAddition.fdId");
		List<String> list = kmsAskAdditionService.findList(hqlInfo);

		if (list == null || list.isEmpty() || list.size() <= 0) {
			return;
		} else {
			for (int i = 0; i < list.size(); i++) {
				kmsAskAdditionService.delete(list.get(i));
			}
		}
	}

	public void deleteTopicAll(String[] ids, RequestContext requestContext)
			throws Exception {
		for (int i = 0; i < ids.length; i++) {
			// Pending changes from the previous topic's deletes are flushed before the next topic
			// is processed; the first topic needs no flush. A null array throws
			// NullPointerException.
			if (i > 0) {
				flushHibernateSession();
			}
			deleteTopic(ids[i], requestContext);
		}
	}

	public void deletePost(KmsAskTopic topic) throws Exception {
		List<KmsAskPost> list = topic.getFdKmsAskPostList();
		if (list == null || list.isEmpty() || list.size() <= 0) {
			return;
		} else {
			for (int i = 0; i < list.size(); i++) {
				KmsAskPost post = list.get(i);
				String fdId = post.getFdId();
				// Each post is removed through the post service's own delete path rather than by
				// deleting rows directly.
				kmsAskPostService.deletePost(fdId, null, true);
			}
		}
	}

	/**
	 * Reads fdId and fdScoreAdd from the request; a missing amount counts as 0. A negative amount,
	 * or one above the current balance, changes nothing and returns the old score. Otherwise the
	 * amount is taken from spend and the raised score is returned. Example: score 20, add 10,
	 * balance 90: spend -25 becomes -35 and 30 is returned.
	 */
	public int addMoney(RequestContext requestContext) throws Exception {
		String fdId = requestContext.getParameter("fdId");
		String fdmoneyAdd = requestContext.getParameter("fdScoreAdd");
		int moneyCurrent = 0;
		int moneyLast = 0;
		String userId = UserUtil.getUser().getFdId();
		KmsAskMoney kmsAskMoney = new KmsAskMoney();
		kmsAskMoney = (KmsAskMoney) kmsAskMoneyService
				.findByPrimaryKey(userId);
		KmsAskTopic kmsAskTopic = (KmsAskTopic) findByPrimaryKey(fdId);
		int moneyAdd = 0;
		if (StringUtil.isNotNull(fdmoneyAdd)) {
			moneyAdd = Integer.parseInt(fdmoneyAdd);
		}

		moneyCurrent = getMoneyCurrent(kmsAskMoney);
		int fdScore = (kmsAskTopic.getFdScore() == null ? 0 : kmsAskTopic
				.getFdScore());
		// 若调整后的悬赏积分大于账户中积分，则显示原有积分
		if (moneyAdd < 0 || moneyAdd > moneyCurrent) {
			moneyLast = fdScore;

		} else {
			// 减少消费积分并保存
			int fdMoneySpend = kmsAskMoney.getFdMoneySpend() - moneyAdd;
			kmsAskMoney.setFdMoneySpend(fdMoneySpend);
			kmsAskMoneyService.update(kmsAskMoney);
			moneyLast = fdScore + moneyAdd;
			kmsAskTopic.setFdScore(moneyLast);
		}
		return moneyLast;

	}

	public void updateExpertHelp(RequestContext requestContext)
			throws Exception {
		String fdTopicId = requestContext.getParameter("fdId");
		String type = requestContext.getParameter("fdPosterType");
		String fdPosterTypeListIds = requestContext
				.getParameter("fdPosterTypeListIds");
		if (StringUtil.isNotNull(fdTopicId)) {
			KmsAskTopic kmsAskTopic = (KmsAskTopic) findByPrimaryKey(fdTopicId);
			kmsAskTopic.setFdPosterTypeListIds(fdPosterTypeListIds);
			// An empty target list resets the poster type to 0, matching the rule used when a
			// topic is created.
			if (StringUtil.isNull(fdPosterTypeListIds)) {
				kmsAskTopic.setFdPosterType(0);
			}
			update(kmsAskTopic);
			// Notifications go out only when both a type and a target list were given. Type 1 and
			// type 2 are set on the in-memory topic before the matching notify call; other types
			// send nothing.
			if (StringUtil.isNotNull(type)
					&& StringUtil.isNotNull(fdPosterTypeListIds)) {
				if (type.equals("1")) {// 专家，默认分类
					kmsAskTopic.setFdPosterType(1);
					kmsAskNotifyService.sendAskNotifyExpert(kmsAskTopic);
				} else if (type.equals("2")) {// 专家领域
					kmsAskTopic.setFdPosterType(2);
					kmsAskNotifyService.sendAskNotifyExpertArea(kmsAskTopic);
				}
			}

		}
	}

	public void quartzAnswer(SysQuartzJobContext context) throws Exception {
		// Only topics with status '0', which add sets for a topic waiting for replies, are
		// considered.
		List<KmsAskTopic> listTopic = findList(
				"kmsAskTopic.fdStatus='0'", "kmsAskTopic.fdId");
		if (listTopic.isEmpty()) {
			return;
		}
		long currentDay = DateUtil.getDateNumber(new Date());
		long fdPostTime = 0L;
		boolean flagWarn = false;
		boolean flagClose = false;
		for (int i = 0; i < listTopic.size(); i++) {
			KmsAskTopic kmsAskTopic = listTopic.get(i);
			fdPostTime = DateUtil.getDateNumber(kmsAskTopic
					.getFdPostTime());
			// Config is read anew for each topic. The warn point is base minus warn days after
			// posting, and the close point is base days after posting, both in milliseconds.
			// Example: base 30, warn 5: warn from day 25 on, close at day 30.
			int fdDayBase = Integer.parseInt(new KmsAskConfig()
					.getFdDayBase());
			int fdDayWarn = Integer.parseInt(new KmsAskConfig()
					.getFdDayWarn());
			long sendDay = fdPostTime + (fdDayBase - fdDayWarn) * 24 * 60 * 60
					* 1000L;
			long closeDay = fdPostTime + fdDayBase * 24 * 60 * 60 * 1000L;
			flagWarn = sendDay <= currentDay;
			flagClose = closeDay <= currentDay;

			// The warning repeats on every run once its point has passed, for as long as the topic
			// stays open. A topic past both points is warned and then closed in the same run.
			if (flagWarn) {
				if (logger.isDebugEnabled()) {
					logger.debug("预警开始");
				}
				kmsAskNotifyService.sendAskNotifyWarnQuartz(kmsAskTopic,
						fdDayWarn);
			}
			if (flagClose) {
				updateCloseTopic(kmsAskTopic.getFdId(), null);
			}
		}
	}

	/**
	 * 删除待阅
	 */
	public String deleteTopicTodo(RequestContext requestContext)
			throws Exception {
		String fdId = requestContext.getParameter("fdId");
		String url = null;
		if (StringUtil.isNotNull(fdId)) {
			SysNotifyTodo todo = (SysNotifyTodo) sysNotifyTodoService
					.findByPrimaryKey(fdId, null, true);
			if (todo != null && todo.getFdType() == 2) {
				sysNotifyTodoService.deleteCurUser(todo, false);
			}
		}
		String fdTopicId = requestContext.getParameter("fdMainId");
		if (StringUtil.isNotNull(fdTopicId)) {
			KmsAskTopic kmsAskTopic = (KmsAskTopic) findByPrimaryKey(
					fdTopicId, null, true);
			// 去查看问题详情
			if (kmsAskTopic != null) {
				url = requestContext.getContextPath()
						+ "/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId="
						+ fdTopicId;
			}
		}
		return url;

	}

	private ISysNotifyTodoService sysNotifyTodoService;

	public void setSysNotifyTodoService(
			ISysNotifyTodoService sysNotifyTodoService) {
		this.sysNotifyTodoService = sysNotifyTodoService;
	}

	/**
	 * The level is the number of 'x' characters in the hierarchy id minus one. Example: three 'x'
	 * characters give 2; an id with none gives -1.
	 */
	@Override
	public int getLevelCount(KmsAskCategory kmsAskCategory) throws Exception {
		String fdHierarchyId = kmsAskCategory.getFdHierarchyId();
		int countX = 0;
		for (int i = 0; i < fdHierarchyId.length(); i++) {
			if (fdHierarchyId.charAt(i) == 'x') {
				countX++;
			}
		}
		return countX - 1;
	}

	/**
	 * The same level is computed, then the value is prefixed with level minus one zeros. Example:
	 * four 'x' characters give level 3, so "00" + topValue; at level 1 or below no zeros are
	 * added.
	 */
	@Override
	public String getFdSetTopLevel(KmsAskCategory kmsAskCategory, String topValue)
			throws Exception {
		String fdHierarchyId = kmsAskCategory.getFdHierarchyId();
		int countX = 0;
		int levelCount = 0;
		for (int i = 0; i < fdHierarchyId.length(); i++) {
			if (fdHierarchyId.charAt(i) == 'x') {
				countX++;
			}
		}
		levelCount = countX - 1;

		String fdSetTopLevel = "";
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < levelCount - 1; n++) {
			sb.append("0");
		}
		fdSetTopLevel = sb.append(topValue).toString();
		return fdSetTopLevel;
	}
}
