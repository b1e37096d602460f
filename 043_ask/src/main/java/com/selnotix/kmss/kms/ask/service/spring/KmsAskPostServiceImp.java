/*
 * Manages answers posted to ask topics, covering adding, deleting and marking a best answer, and
 * it keeps the parent topic's counters and state in step. add builds a post from the form, stamps
 * the current user and time, and updates the topic's reply count and last-poster fields. It then
 * saves the post and sends a reply notice. deletePost removes the post's comments, agrees and
 * additions before the post itself, and may decrement the topic's reply count. updateBestAnswer
 * flags the post, closes its topic, credits the topic's score to the poster's money record and
 * sends notices.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.ask.constant.KmsAskConstant;
import com.selnotix.kmss.kms.ask.dao.IKmsAskTopicDao;
import com.selnotix.kmss.kms.ask.model.KmsAskAgree;
import com.selnotix.kmss.kms.ask.model.KmsAskComment;
import com.selnotix.kmss.kms.ask.model.KmsAskMoney;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskAdditionService;
import com.selnotix.kmss.kms.ask.service.IKmsAskCommentService;
import com.selnotix.kmss.kms.ask.service.IKmsAskMoneyService;
import com.selnotix.kmss.kms.ask.service.IKmsAskPostService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 回复信息表 服务器实现
 * 
 */
public class KmsAskPostServiceImp extends BaseServiceImp implements
		IKmsAskPostService, KmsAskConstant {
	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Used directly to load and save the parent topic when the reply count changes.
	 */
	protected IKmsAskTopicDao kmsAskTopicDao;

	protected IKmsAskCommentService kmsAskCommentService;

	protected IKmsAskMoneyService kmsAskMoneyService;

	/**
	 * Concrete notify class rather than an interface; called after each add, delete and
	 * best-answer change.
	 */
	protected KmsAskNotifyService kmsAskNotifyService;
	
	
	protected IKmsAskAdditionService kmsAskAdditionService;

	public void setKmsAskTopicDao(IKmsAskTopicDao kmsAskTopicDao) {
		this.kmsAskTopicDao = kmsAskTopicDao;
	}

	public void setKmsAskCommentService(IKmsAskCommentService kmsAskCommentService) {
		this.kmsAskCommentService = kmsAskCommentService;
	}


	public void setKmsAskMoneyService(IKmsAskMoneyService kmsAskMoneyService) {
		this.kmsAskMoneyService = kmsAskMoneyService;
	}
	
	public void setKmsAskNotifyService(KmsAskNotifyService kmsAskNotifyService) {
		this.kmsAskNotifyService = kmsAskNotifyService;
	}
	public void setKmsAskAdditionService(
			IKmsAskAdditionService kmsAskAdditionService) {
		this.kmsAskAdditionService = kmsAskAdditionService;
	}
	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		// The id is cleared, and null is passed as the existing model, so the post is built fresh
		// from the form and no id sent by the request carries over.
		form.setFdId(null);
		IBaseModel model = convertFormToModel(form, null,
				requestContext);
		// A failed conversion is reported as a missing record rather than saving an empty post.
		if (model == null) {
			throw new NoRecordException();
		}
		KmsAskPost post = (KmsAskPost) model;
		logger.debug("Content = " + post.getDocContent());
		post.setFdPostTime(new Date());
		post.setFdPoster(UserUtil.getUser());
		String topicId = requestContext.getParameter("fdTopicId");
		KmsAskTopic topic = null;
		// The topic is loaded and updated only when the request carries fdTopicId; otherwise the
		// post is saved with no topic and the method returns that empty parameter. Example: a
		// reply count of 4 becomes 5, and a null count becomes 1.
		if (StringUtil.isNotNull(topicId)) {
			topic = (KmsAskTopic) kmsAskTopicDao.findByPrimaryKey(topicId);
			topic.setFdReplyCount(new Integer(
					(topic.getFdReplyCount() == null ? 0 : topic
							.getFdReplyCount().intValue()) + 1));
			topic.setFdLastPoster(post.getFdPoster());
			topic.setFdLastPostTime(post.getFdPostTime());
			kmsAskTopicDao.update(topic);
		}
		// May be null when no topic id was given.
		post.setFdKmsAskTopic(topic);
		// 是否最佳答案
		post.setFdIsBest(new Boolean(false));
		
		// The topic is already updated at this point, before the post row is written.
		add(post);
		
		// 发送通知 
		kmsAskNotifyService.sendAskNotifyReply(post);
		
		// Returns the topic id taken from the request, not the new post's id.
		return topicId;
	}

	@Override
	public String deletePost(String fdId, RequestContext requestContext,
			Boolean flag) throws Exception {
		KmsAskPost post = (KmsAskPost) findByPrimaryKey(fdId);
		KmsAskTopic topic = post.getFdKmsAskTopic();
		// flag must not be null, because !flag unboxes it. When flag is true, or the post has no
		// topic, the notice and the reply-count decrement are skipped and only the post and its
		// children are removed.
		if(!flag && topic != null){
			// 发送通知
			kmsAskNotifyService.sendAskNotifyDelPost(post, null);
			// A null count is read as 0 before subtracting one; for example, 5 becomes 4.
			topic.setFdReplyCount(new Integer(
					(topic.getFdReplyCount() == null ? 0 : topic
							.getFdReplyCount().intValue()) - 1));
			kmsAskTopicDao.update(topic);
		}
		// 删除回答下的所有评论
		if (post.getFdCommentNum() != null && post.getFdCommentNum() > 0) {
				deletePostComment(fdId);
		}
		// 删除回答下的所有赞同
		if (post.getFdAgreeNum() != null && post.getFdAgreeNum() > 0) {
			deletePostAgree(fdId);
		}
		
		// 删除回答下的所有追问、追答
		deletePostAddition(fdId);
		// 删除回答
		super.delete(post);
		// Read from the in-memory post after deletion, so the id is still available.
		return post.getFdId();
	}

	@Override
	public void updateBestAnswer(String fdId, RequestContext requestContext)
			throws Exception {
		KmsAskPost kmsAskPost = (KmsAskPost) findByPrimaryKey(fdId);
		kmsAskPost.setFdIsBest(new Boolean(true));
		KmsAskTopic kmsAskTopic = kmsAskPost.getFdKmsAskTopic();
		// Status 1 and an end time mark the topic as closed once a best answer is chosen.
		kmsAskTopic.setFdStatus(1);
		kmsAskTopic.setFdEndTime(new Date());
		kmsAskPost.setFdKmsAskTopic(kmsAskTopic);
		// Only the post is saved here; the topic changes are carried through the post's reference,
		// with no separate topic update.
		super.update(kmsAskPost); 
		// 修改积分
		addKmsAskMoney(kmsAskPost);
		// 发送通知
		kmsAskNotifyService.sendAskNotifyBest(kmsAskPost, null);
		// 发布人已采纳最佳答案，向其他回复者发送通知。
		List<KmsAskPost> list = kmsAskTopic.getFdKmsAskPostList( );
		// The whole post list of the topic is passed, including the post just marked best.
		kmsAskNotifyService.sendAskNotifyReplyEnd(list, kmsAskTopic);
	}

	/**
	 * 删除回答的所有评论
	 * @param  fdid 回答的ID主键
	 */
	public void deletePostComment(String fdid) throws Exception {
		// Comments are loaded and deleted one at a time through the comment service, so any
		// per-entity delete logic in that service runs for each.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmsAskComment.fdKmsAskPost.fdId=:fdKmsAskPostId";
		hqlInfo.setParameter("fdKmsAskPostId", fdid);
		hqlInfo.setWhereBlock(whereBlock);
		List<KmsAskComment> listComment = kmsAskCommentService.findList(hqlInfo);
		if (listComment != null && !listComment.isEmpty() && listComment.size() > 0) {
			for (int i = 0; i < listComment.size(); i++) {
				KmsAskComment kmsAskComment = listComment.get(i);
				kmsAskCommentService.delete(kmsAskComment);
			}
		}
	}

	/**
	 * 删除回答的所有赞同
	 * @param  fdId 回答的ID主键
	 */
	public void deletePostAgree(String fdId) throws Exception {
		// Unlike comments, agrees are removed with one bulk HQL delete on the current Hibernate
		// session, without loading each entity.
		String hql = "delete from " + KmsAskAgree.class.getName()
				+ " kmsAskAgree where kmsAskAgree.fdKmsAskPost.fdId=:fdKmsAskPostId";
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKmsAskPostId", fdId);
		query.executeUpdate();
	}
	
	/**
	 * 删除所有的追问、追答
	 * @param fdId 回答的ID主键
	 * @throws Exception
	 */
	public void deletePostAddition(String fdId) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsAskAddition.fdKmsAskPost.fdId = :fdKmsAskPostId");
		hqlInfo.setParameter("fdKmsAskPostId", fdId);
		// Only ids are selected, so the list holds Strings and each addition is deleted by its id.
		hqlInfo.setSelectBlock("kmsAskAddition.fdId");
		List<String> list = kmsAskAdditionService.findList(hqlInfo);
		if (list != null && !list.isEmpty() && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				kmsAskAdditionService.delete(list.get(i));
			}
		}
	}

	/**
	 * 修改赏金值
	 * @param  kmsAskPost 回答实体
	 */
	private void addKmsAskMoney(KmsAskPost kmsAskPost) throws Exception {
		// Score awarded to the poster; the topic's fdScore, or 0 when it is null.
		int fdScore = 0;
		String fdUserId = kmsAskPost.getFdPoster().getFdId();
		// 根据人员ID查找积分
		KmsAskMoney kmsAskMoney = (KmsAskMoney) kmsAskMoneyService
				.findByPrimaryKey(fdUserId, null, true);
		// 查找赏金回答贴
		KmsAskTopic kmsAskTopic = kmsAskPost.getFdKmsAskTopic();
		if (kmsAskTopic.getFdScore() == null) {
			fdScore = 0;
		} else {
			fdScore = kmsAskTopic.getFdScore().intValue();
		}
		// 增加获奖赏金值
		int _fdMoneyFree = 0;
		int _fdMoneyWin = 0;
		int _fdMoneySpend = 0;
		// Existing balances are kept, and nulls are read as 0. Example: win 30 and topic score 20
		// give win 50, while free and spend are written back unchanged.
		if (kmsAskMoney != null) {
			_fdMoneyFree = kmsAskMoney.getFdMoneyFree() == null ? 0
					: kmsAskMoney.getFdMoneyFree().intValue();
			_fdMoneyWin = kmsAskMoney.getFdMoneyWin() == null ? 0 : kmsAskMoney
					.getFdMoneyWin().intValue();
			_fdMoneySpend = kmsAskMoney.getFdMoneySpend() == null ? 0
					: kmsAskMoney.getFdMoneySpend().intValue();
		} else {
			// A new record for the poster starts with free, win and spend at 0, so win ends equal
			// to the topic score.
			kmsAskMoney = new KmsAskMoney();
			kmsAskMoney.setPerson(kmsAskPost.getFdPoster());
		}
		kmsAskMoney.setFdMoneyFree(Integer.valueOf(_fdMoneyFree));
		kmsAskMoney.setFdMoneySpend(Integer.valueOf(_fdMoneySpend));
		kmsAskMoney.setFdMoneyWin(Integer.valueOf(_fdMoneyWin + fdScore));
		// add is used to save in both branches, for the existing record as well as the new one.
		kmsAskMoneyService.add(kmsAskMoney);
	}

}
