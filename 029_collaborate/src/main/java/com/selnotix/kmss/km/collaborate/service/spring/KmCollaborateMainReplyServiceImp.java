/*
 * Persists discussion replies under a main collaboration document and keeps that document's reply
 * numbering in step. Adding a reply gives it the next floor number and raises the document's reply
 * count. Deleting one shifts later floors down, detaches replies that pointed to it, restores the
 * author's previous latest reply on their partner record and lowers the count, mostly through bulk
 * HQL updates on the DAO's Hibernate session. To-do notices for replies are sent and withdrawn
 * through the injected notify service under the key "kmCollaborateMainReply".
 */
package com.selnotix.kmss.km.collaborate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMainReply;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainReplyService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Query;

public class KmCollaborateMainReplyServiceImp extends BaseServiceImp implements
		IKmCollaborateMainReplyService {

	/**
	 * Injected through its setter; it must be set before any to-do method runs.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	
	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	/**
	 * Converts the form, stamps creator and time, then passes the model to the overriding
	 * add(IBaseModel) so floor numbering applies.
	 */
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmCollaborateMainReply main = (KmCollaborateMainReply) model;
		main.setDocCreator(UserUtil.getUser());
		main.setDocCreateTime(new Date());
		return add(model);
	}
	
	@Override
	public void deleteReply(KmCollaborateMainReply kmCollaborateMainReply)
			throws Exception {
		// The reply's floor before deletion, which is the boundary for the shift below.
		long floor = kmCollaborateMainReply.getDocReplyFloor();
		// 获得最大的楼层,看是否和删除的楼层相同,如果相同则不需要修改楼层
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("kmCollaborateMainReply.fdCommunicationMain.fdId=:mainId");
		hql.setParameter("mainId", kmCollaborateMainReply
				.getFdCommunicationMain().getFdId());
		hql.setPageNo(1);
		hql.setOrderBy("kmCollaborateMainReply.docReplyFloor desc");
		// Ordering page 1 by floor descending puts this document's highest floor first. When that
		// is the reply being deleted, there are no later floors, and the shift and detach steps
		// are skipped.
		KmCollaborateMainReply maxFloorReply = (KmCollaborateMainReply) findPage(hql)
				.getList().get(0);
		if (!maxFloorReply.getFdId().equals(kmCollaborateMainReply.getFdId())) {

			// 后面的楼层依次减一
			Query query = getBaseDao()
					.getHibernateSession()
					.createQuery(
							"update KmCollaborateMainReply reply set reply.docReplyFloor=reply.docReplyFloor-1 where reply.docReplyFloor>:currentFloor and reply.fdCommunicationMain.fdId=:mainId");

			// 如果有对此回复回复的回复，则设为删除状态
			HQLInfo hqlReferenece = new HQLInfo();
			// Replies whose parent is the deleted one get a null parent and fdIsParentDelete set
			// to true, so they remain but record that their parent is gone.
			hqlReferenece.setWhereBlock("kmCollaborateMainReply.fdParent.fdId=:parentId");
			hqlReferenece.setParameter("parentId", kmCollaborateMainReply.getFdId());
			List<KmCollaborateMainReply> list = findList(hqlReferenece);
			if(list.size()>0){
				getBaseDao().getHibernateSession().createQuery("update KmCollaborateMainReply reply set reply.fdParent.fdId= null,reply.fdIsParentDelete = true where reply.fdParent.fdId=:parentId")
						.setParameter("parentId", kmCollaborateMainReply.getFdId()).executeUpdate();
			}

			// For example, with floors 1 to 5 and floor 3 deleted, the bulk update turns 4 and 5
			// into 3 and 4, leaving no gap.
			query.setParameter("currentFloor", floor);
			query.setParameter("mainId", kmCollaborateMainReply
					.getFdCommunicationMain().getFdId());
			query.executeUpdate();
		}

		// 如果是创建者的话,要在最大楼层恢复前一个创建者的最新回复
		HQLInfo creatorHql = new HQLInfo();
		// Lists this author's replies in the same document, highest floor first; the list still
		// holds the reply being deleted, because delete runs afterwards.
		creatorHql
				.setWhereBlock("kmCollaborateMainReply.fdCommunicationMain.fdId=:mainId and kmCollaborateMainReply.docCreator.fdId=:creatorId");
		creatorHql.setParameter("mainId", kmCollaborateMainReply
				.getFdCommunicationMain().getFdId());
		creatorHql.setParameter("creatorId", kmCollaborateMainReply
				.getDocCreator().getFdId());
		creatorHql.setPageNo(1);
		creatorHql.setOrderBy("kmCollaborateMainReply.docReplyFloor desc");
		List<KmCollaborateMainReply> replyList = findPage(creatorHql).getList();
		if (replyList.size() > 0) {
			KmCollaborateMainReply maxCreatorReply = replyList.get(0);
			// The partner record changes only when the deleted reply is the author's newest. Its
			// latest reply and time then take index 1, the author's next newest, or null when this
			// was the author's only reply.
			if (kmCollaborateMainReply.getFdId().equals(
					maxCreatorReply.getFdId())) {
				Query query = getBaseDao()
						.getHibernateSession()
						.createQuery(
								"update KmCollaboratePartnerInfo partnerInfo set partnerInfo.fdLatestReply=:newLastReply,partnerInfo.fdLatestRTime=:newLastReplyTime where partnerInfo.fdCommunicationMain.fdId=:mainId and partnerInfo.fdPerson.fdId=:personId");
				query
						.setParameter("newLastReply", replyList.size() == 1 ? null
								: replyList.get(1).getFdContent());
				query.setParameter("newLastReplyTime",
						replyList.size() == 1 ? null : replyList.get(1)
								.getDocCreateTime());
				query.setParameter("mainId", kmCollaborateMainReply
						.getFdCommunicationMain().getFdId());
				query.setParameter("personId", kmCollaborateMainReply
						.getDocCreator().getFdId());
				query.executeUpdate();
			}
		}
		// After the entity is deleted, the document's docReplyCount drops by one in a bulk HQL
		// update, matching the increment in add.
		delete(kmCollaborateMainReply);
		getBaseDao()
				.getHibernateSession()
				.createQuery(
						"update KmCollaborateMain main set main.docReplyCount= main.docReplyCount-1 where fdId=:fdId")
				.setParameter("fdId",
						kmCollaborateMainReply.getFdCommunicationMain()
								.getFdId()).executeUpdate();

	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmCollaborateMainReply main = (KmCollaborateMainReply) modelObj;
		// The next floor is the current reply count plus one, or 1 when the count is null; for
		// example, count 4 gives floor 5 and sets the count to 5 on the loaded main document.
		long replySize = main.getFdCommunicationMain().getDocReplyCount() == null ? 1
				: main.getFdCommunicationMain().getDocReplyCount() + 1;
		main.getFdCommunicationMain().setDocReplyCount(replySize);
		main.setDocReplyFloor(replySize);
		// Creator and time are set here too, so calls that bypass add(form, ...) are also stamped.
		main.setDocCreator(UserUtil.getUser());
		main.setDocCreateTime(new Date());
		String mainId =super.add(main);
		 
		return mainId;

	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmCollaborateMainReply main = (KmCollaborateMainReply) modelObj;
		// Only the alteration time is stamped before the inherited update.
		main.setDocAlterTime(new Date());
		super.update(modelObj);
	}
	@Override
	public void addCancelTodo(KmCollaborateMainReply modelObj,
			SysOrgPerson person) throws Exception {
		// Removes only this person from the reply to-do on the main document; other receivers keep
		// theirs.
		sysNotifyMainCoreService.getTodoProvider().removePerson(
				modelObj.getFdCommunicationMain(),
				"kmCollaborateMainReply", person);

	}

	@Override
	public void addSendTodoFromResource(KmCollaborateMainReply modelObj,
			List<SysOrgElement> elements, int notifyType) throws Exception {

		NotifyContext context = sysNotifyMainCoreService
				.getContext("km-collaborate:kmCollaborateMain.notify.reply");
		// The notify type comes from the reply, while the flag comes from the argument.
		context.setNotifyType(modelObj.getFdNotifyType());
		// 只接受 1 和 2，其它类型按 2 处理
		if (notifyType == 2
				|| notifyType == 1) {
			context.setFlag(notifyType);
		} else {
			context.setFlag(2);
		}
		// This key matches the one that cancelTodo and addCancelTodo remove, which ties the
		// notices sent here to their withdrawal.
		context.setKey("kmCollaborateMainReply");
		context.setNotifyTarget(elements);
		// Notices are attached to the main document rather than the reply, and go to the receivers
		// given in elements.
		sysNotifyMainCoreService.send(modelObj.getFdCommunicationMain(),
				context, getReplaceMap(modelObj));

	}

	@Override
	public void cancelTodo(KmCollaborateMainReply model) throws Exception {
		// Removes the reply to-do on the main document for every receiver at once.
		sysNotifyMainCoreService.getTodoProvider().remove(
				model.getFdCommunicationMain(), "kmCollaborateMainReply");
	}

	private HashMap<String, String> getReplaceMap(
			KmCollaborateMainReply modelObj) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The placeholder key is used as spelled, with the main document's subject as its value.
		map.put("kmCollabotateMain.docSubject", modelObj
				.getFdCommunicationMain().getDocSubject());
		return map;

	}

}
