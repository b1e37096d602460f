package com.selnotix.kmss.km.vote.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.vote.forms.KmVoteMainForm;
import com.selnotix.kmss.km.vote.forms.KmVoteMainItemForm;
import com.selnotix.kmss.km.vote.model.KmVoteComment;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.km.vote.model.KmVoteMainItem;
import com.selnotix.kmss.km.vote.model.KmVoteRecord;
import com.selnotix.kmss.km.vote.service.IKmVoteCategoryService;
import com.selnotix.kmss.km.vote.service.IKmVoteCommentService;
import com.selnotix.kmss.km.vote.service.IKmVoteMainItemService;
import com.selnotix.kmss.km.vote.service.IKmVoteMainService;
import com.selnotix.kmss.km.vote.service.IKmVoteRecordService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateDetailOper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 业务实现：投票
 */
public class KmVoteMainServiceImp extends BaseServiceImp implements
		IKmVoteMainService {

	private static final Log logger = LogFactory
			.getLog(KmVoteMainServiceImp.class);

	private IKmVoteCommentService kmVoteCommentService;

	private IKmVoteRecordService kmVoteRecordService;

	private IKmVoteCategoryService kmVoteCategoryService;

	/**
	 * Expands departments and other non-person org elements into their persons in toSysOrgPerson,
	 * and turns bare elements into persons in getPerson.
	 */
	protected ISysOrgCoreService sysOrgCoreService;

	/**
	 * Setter注入KmVoteMainItemService
	 */
	protected IKmVoteMainItemService kmVoteMainItemService;

	public void setKmVoteCategoryService(
			IKmVoteCategoryService kmVoteCategoryService) {
		this.kmVoteCategoryService = kmVoteCategoryService;
	}

	public void setKmVoteRecordService(IKmVoteRecordService kmVoteRecordService) {
		this.kmVoteRecordService = kmVoteRecordService;
	}

	public void setKmVoteCommentService(
			IKmVoteCommentService kmVoteCommentService) {
		this.kmVoteCommentService = kmVoteCommentService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setKmVoteMainItemService(
			IKmVoteMainItemService kmVoteMainItemService) {
		this.kmVoteMainItemService = kmVoteMainItemService;
	}

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// shouldVoteNum stays 0 when the vote has no voters that expand to persons; in that case
		// the form gets no expected count and no turnout rate.
		int shouldVoteNum = 0;
		long voteItemNum = 0;
		// 首选项
		long maxItem = 0;
		// 次选项
		long secondItem = 0;
		KmVoteMain kmVoteMain = (KmVoteMain) model;
		// 投票分类
		kmVoteMain.getFdVoteCategory();
		// 已投票人数
		long voteNum = kmVoteMain.getFdVoteNum();
		// 实际应投票人数
		List<SysOrgElement> fdVoters = kmVoteMain.getFdVoters();
		List<SysOrgPerson> voterPerson = this.toSysOrgPerson(fdVoters);
		// A percent instance multiplies by 100, so with two fraction digits 3 votes out of 4
		// voters formats as 75.00% (the exact symbols depend on the default locale).
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(2);
		if (voterPerson != null && !voterPerson.isEmpty()) {
			shouldVoteNum = voterPerson.size();
		}
		KmVoteMainForm kmVoteMainForm = (KmVoteMainForm) super
				.convertModelToForm(form, model, requestContext);
		if (shouldVoteNum != 0) {
			kmVoteMainForm.setFdShouldVoteNum(String.valueOf(shouldVoteNum));
			// The + 0.0 forces floating-point division; integer division would give 0 for any
			// turnout below 100%.
			kmVoteMainForm
					.setFdVoteRate(nf.format(((voteNum + 0.0) / shouldVoteNum)));
		}
		// 设置每个投票项的百分比和颜色
		List<KmVoteMainItemForm> kmVoteMainItemForms = (List<KmVoteMainItemForm>) kmVoteMainForm
				.getFdVoteItems();
		// Each item's share is measured against the number of people who voted, not against all
		// ballots cast. With multi-choice votes the shares can therefore add up to more than 100%.
		// A count string that is not numeric makes Long.valueOf throw NumberFormatException.
		for (int i = 0; i < kmVoteMainItemForms.size(); i++) {
			KmVoteMainItemForm kmVoteMainItemForm = kmVoteMainItemForms.get(i);
			// 投票的个数
			voteItemNum = Long
					.valueOf(kmVoteMainItemForm.getFdVoteItemNum());
			if (voteNum != 0) {
				// 投票的百分比=该投票项的投票数/已投票人数
				kmVoteMainItemForm.setFdVoteItemRate(nf
						.format(((voteItemNum + 0.0) / voteNum)));
			} else {
				// The concatenation yields the literal 0.00%, which is used when nobody has voted
				// yet so there is no division by zero.
				kmVoteMainItemForm.setFdVoteItemRate("0." + 0 + 0 + "%");
			}
			// This pass finds the highest count and the second-highest distinct count. For counts
			// [2, 7, 4]: i=0 sets max=2, i=1 moves 2 down to second and sets max=7, i=2 has 4
			// below 7 and above 2, so second=4. For [5, 5, 3], the tie leaves second at 0 until 3
			// arrives.
			if (i == 0) {
				maxItem = Long.valueOf(kmVoteMainItemForm.getFdVoteItemNum());
			} else if (i == 1) {
				if (Long.valueOf(kmVoteMainItemForm.getFdVoteItemNum()) > maxItem) {
					secondItem = maxItem;
					maxItem = Long
							.valueOf(kmVoteMainItemForm.getFdVoteItemNum());
				} else if (Long.valueOf(kmVoteMainItemForm.getFdVoteItemNum()) != (maxItem)) {
					secondItem = Long
							.valueOf(kmVoteMainItemForm.getFdVoteItemNum());
				}
			} else {
				if (Long.valueOf(kmVoteMainItemForm.getFdVoteItemNum()) > maxItem) {
					secondItem = maxItem;
					maxItem = Long
							.valueOf(kmVoteMainItemForm.getFdVoteItemNum());
				} else if ((Long.valueOf(kmVoteMainItemForm.getFdVoteItemNum()) < maxItem)
						&& (Long.valueOf(kmVoteMainItemForm.getFdVoteItemNum()) > secondItem)) {
					secondItem = Long
							.valueOf(kmVoteMainItemForm.getFdVoteItemNum());
				}
			}
		}
		// Colour codes: every item tied for the top count gets 2, and every item at the runner-up
		// count gets 1. Any other item gets 3 or 4 at random, so its colour can change on each
		// view. When secondItem stays 0, items with zero votes also get 1.
		for (KmVoteMainItemForm kmVoteMainItemForm : kmVoteMainItemForms) {
			if (Long.valueOf(kmVoteMainItemForm.getFdVoteItemNum()) == maxItem) {
				kmVoteMainItemForm.setFdColor("2");
			} else if (Long.valueOf(kmVoteMainItemForm.getFdVoteItemNum()) == secondItem) {
				kmVoteMainItemForm.setFdColor("1");
			} else {
				String[] defaultColor = { "3", "4" };
				kmVoteMainItemForm.setFdColor(defaultColor[(Math.random() > 0.5) ? 1
						: 0]);
			}
		}
		// 设置结束时间，已发布未结束的投票会给出剩余时间的计时
		if ("0".equals(kmVoteMain.getFdVoteStatus())
				&& (kmVoteMain.getFdExpireTime() != null)) {
			long diffMills = kmVoteMain.getFdExpireTime().getTime()
					- new Date().getTime();
			if (diffMills >= 0) {
				// The remainder is split into whole units. For 90,061,000 ms left: days = 1, hours
				// = 25 − 24 = 1, and minutes = 1501 − 1440 − 60 = 1.
				long days = diffMills / (24 * 60 * 60 * 1000);
				long hours = (diffMills / (60 * 60 * 1000) - days * 24);
				long mins = ((diffMills / (60 * 1000)) - days * 24 * 60 - hours
						* 60);
				kmVoteMainForm.setExpireTimeDays(days + "");
				kmVoteMainForm.setExpireTimeHours(hours + "");
				kmVoteMainForm.setExpireTimeMinutes(mins + "");
			}
		}
		return kmVoteMainForm;
	}

	/**
	 * 排重
	 */
	private List<SysOrgPerson> toSysOrgPerson(List<SysOrgElement> sysOrgElements)
			throws Exception {
		// 取出投票人
		Set<SysOrgPerson> sysOrgPersons = new HashSet<SysOrgPerson>();
		// A null or empty input gives an empty list, never null. Because results go into a
		// HashSet, a person reached through several elements, such as directly and through a
		// department, appears once as far as SysOrgPerson equality allows. The returned list's
		// order is therefore unspecified.
		if (sysOrgElements != null && !sysOrgElements.isEmpty()) {
			for (SysOrgElement sysOrgElement : sysOrgElements) {
				// 8：人员
				if (sysOrgElement.getFdOrgType().intValue() == 8) {
					sysOrgPersons.add(getPerson(sysOrgElement));
				// 4：岗位下的人员
				} else if (sysOrgElement.getFdOrgType().intValue() == 4) {
					// For an element of type 4, only its directly listed persons are taken, each
					// converted through getPerson.
					List<SysOrgElement> fdPersons = sysOrgElement
							.getFdPersons();
					if (CollectionUtils.isNotEmpty(fdPersons)) {
						for (SysOrgElement person : fdPersons) {
							sysOrgPersons.add(getPerson(person));
						}
					}
					// 部门以及它下面的人员
				} else {
					// Any other type is searched for all child elements of type 8 through the org
					// core service, which covers nested members.
					List<SysOrgPerson> SysOrgPersons = sysOrgCoreService
							.findAllChildren(sysOrgElement, 8);
					if (SysOrgPersons != null && !SysOrgPersons.isEmpty()) {
						for (SysOrgPerson sysOrgPerson : SysOrgPersons) {
							sysOrgPersons.add(sysOrgPerson);
						}
					}
				}
			}
		}
		return new ArrayList<SysOrgPerson>(sysOrgPersons);
	}

	/**
	 * 得到SysOrgPerson
	 */
	private SysOrgPerson getPerson(SysOrgElement person) throws Exception {
		if (person instanceof SysOrgPerson) {
			return (SysOrgPerson) person;
		} else {
			// Elements that are not already SysOrgPerson instances are converted by the org core
			// service's format call; the result is cast to SysOrgPerson.
			return (SysOrgPerson) sysOrgCoreService.format(person);
		}
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmVoteMain kmVoteMain = (KmVoteMain) modelObj;
		List<KmVoteMainItem> options = kmVoteMain
				.getFdVoteItems();
		// Each option's image is stored before the vote itself is saved.
		for (KmVoteMainItem option : options) {
			kmVoteMainItemService.updateOptionImgae(option);
		}
		// A vote whose docStatus is not "10" and has no effect time starts immediately: its effect
		// time is set to now and it is marked started. An effect time set in advance is left for
		// updateVoteToDo to start.
		if (!"10".equals(kmVoteMain.getDocStatus())
				&& kmVoteMain.getFdEffectTime() == null) {
			kmVoteMain.setFdEffectTime(new Date());
			kmVoteMain.setFdIsStart(true);
		}
		String id = super.add(modelObj);
		flushHibernateSession();
		if (!"10".equals(kmVoteMain.getDocStatus())) {
			sendParticipatedVoteTodo(kmVoteMain, 1);
		}
		return id;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmVoteMain kmVoteMain = (KmVoteMain) modelObj;
		List<KmVoteMainItem> options = kmVoteMain
				.getFdVoteItems();
		// The stored attachment id is compared with the one on the option. If none is stored, the
		// image is saved. If a different non-empty one came in, the old attachment is deleted
		// first.
		for (KmVoteMainItem option : options) {
			String fdAttId = kmVoteMainItemService
					.findOptionImage(option.getFdId());
			if (StringUtil.isNull(fdAttId)) {
				kmVoteMainItemService.updateOptionImgae(option);
			} else if (StringUtil.isNotNull(option.getFdAttId())
					&& !fdAttId.equals(option.getFdAttId())) {
				kmVoteMainItemService.deleteOptionImgae(fdAttId);
				kmVoteMainItemService.updateOptionImgae(option);
			}
			kmVoteMainItemService.updateOptionImgae(option);
		}
		if (!"10".equals(kmVoteMain.getDocStatus())
				&& kmVoteMain.getFdEffectTime() == null) {
			kmVoteMain.setFdEffectTime(new Date());
			kmVoteMain.setFdIsStart(true);
			sendParticipatedVoteTodo(kmVoteMain, 1);
		}
		super.update(modelObj);
	}

	@Override
	public Boolean checkHasVoted(KmVoteMain kmVoteMain) throws Exception {
		SysOrgPerson sysOrgPerson = UserUtil.getUser();
		String fdVotedIds = kmVoteMain.getFdVotedIds();
		String fdVotedNames = kmVoteMain.getFdVotedNames();
		// 已投票人IDs和姓名不为空，并且包含当前用户的ID和姓名，则视为已投票
		if (StringUtil.isNotNull(fdVotedIds)
				&& StringUtil.isNotNull(fdVotedNames)
				&& fdVotedIds.indexOf(sysOrgPerson.getFdId()) >= 0
				&& fdVotedNames.indexOf(sysOrgPerson.getFdName()) >= 0) {
			return true;
		}
		return false;
	}

	/*
	 * @param kmVoteMain
	 * 
	 * @return true：当前用户不是授权投票人但是有权限查看
	 * 
	 * @throws Exception
	 */
	@Override
	public Boolean checkIsNotAuthVoteButCanView(KmVoteMain kmVoteMain)
			throws Exception {
		SysOrgPerson sysOrgPerson = UserUtil.getUser();
		List<SysOrgElement> voters = kmVoteMain.getFdVoters();
		List<SysOrgPerson> votersPerson = this.toSysOrgPerson(voters);
		List<SysOrgElement> viewer = kmVoteMain.getFdViewer();
		List<SysOrgPerson> viewersPerson = this.toSysOrgPerson(viewer);
		// 授权投票人不为空时，不在投票人中的创建人只能查看
		if (votersPerson != null && !votersPerson.isEmpty()) {
			// The first case is a creator who is not among the expanded voters; it only applies
			// when there are voters at all.
			if (!votersPerson.contains(sysOrgPerson)
					&& sysOrgPerson.equals(kmVoteMain.getDocCreator())) {
				return true;
			}
		}
		// The second case is a listed viewer who is not a voter; it needs both the voter and
		// viewer lists to expand to at least one person.
		if ((votersPerson != null && !votersPerson.isEmpty())
				&& (viewersPerson != null && !viewersPerson.isEmpty())) {
			if (!votersPerson.contains(sysOrgPerson)
					&& viewersPerson.contains(sysOrgPerson)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void updateVote(String fdId, String[] fdVoteItemIds,
			RequestContext requestContext) throws Exception {
		if (StringUtil.isNull(fdId) || fdVoteItemIds == null
				|| fdVoteItemIds.length <= 0)
			throw new UnexpectedRequestException();
		// The optional "sleep" parameter pauses the request for that many seconds, but only while
		// debug logging is enabled. A missing or non-numeric value gives 0.
		int sleep = StringUtil.getIntFromString(requestContext
				.getParameter("sleep"), 0);
		// 并发投票调试：仅在开启调试日志时暂停
		if (sleep > 0 && logger.isDebugEnabled()) {
			logger.info("正在进行并发投票调试：投票人[" + UserUtil.getKMSSUser().getUserName()
					+ "]，投票ID[" + fdId + "]，投票暂停：" + sleep + "秒。");
			Thread.sleep(sleep * 1000L);
			logger.info("休眠结束，正在更新投票...");
		}
		try {
			String docContent = null;
			KmVoteMain kmVoteMain = (KmVoteMain) findByPrimaryKey(fdId);
			Boolean hasVoted = checkHasVoted(kmVoteMain);
			// 判断当前投票是否是“正在投票”状态以及当前用户是否已经投过票，以解决多次点击投票或按回退强制重复投票等情况
			if ("0".equals(kmVoteMain.getFdVoteStatus()) && !hasVoted) {
				SysOrgPerson sysOrgPerson = UserUtil.getUser();
				String fdVotedIds = kmVoteMain.getFdVotedIds();
				String fdVotedNames = kmVoteMain.getFdVotedNames();
				StringBuffer fdMainItemNames = new StringBuffer();
				// 设置已投票人的IDs和name，避免重复投票
				if (StringUtil.isNotNull(fdVotedIds)) {
					// Each voter is appended as id plus ";", so two voters give "id1;id2;".
					// sendParticipatedVoteTodo later splits this string on ";" to skip people who
					// have voted.
					kmVoteMain.setFdVotedIds(fdVotedIds.concat(sysOrgPerson
							.getFdId()
							+ ";"));
					kmVoteMain
							.setFdVotedNames(fdVotedNames.concat(sysOrgPerson
									.getFdName()
									+ ";"));
				} else {
					kmVoteMain.setFdVotedIds(sysOrgPerson.getFdId() + ";");
					kmVoteMain.setFdVotedNames(sysOrgPerson.getFdName() + ";");
				}
				// 已投票人数加1
				kmVoteMain.setFdVoteNum(kmVoteMain.getFdVoteNum() + 1);
				List<KmVoteMainItem> kmVoteMainItems = kmVoteMain
						.getFdVoteItems();
				if (kmVoteMainItems != null && !kmVoteMainItems.isEmpty()) {
					// Submitted ids that match no item of this vote are ignored, but the voter is
					// still counted. Matched item names are joined with " ; " in the item order of
					// the vote, not the order submitted.
					for (KmVoteMainItem kmVoteMainItem : kmVoteMainItems) {
						for (String fdVoteItemId : fdVoteItemIds) {
							if (kmVoteMainItem.getFdId().equals(fdVoteItemId)) {
								// 该投票项已投票人数加1
								kmVoteMainItem
										.setFdVoteItemNum(kmVoteMainItem
												.getFdVoteItemNum() + 1);
								fdMainItemNames
										.append(fdMainItemNames.length() > 0 ? " ; "
												+ kmVoteMainItem.getFdName()
												: kmVoteMainItem.getFdName());
								break;
							}
						}
					}
				}
				if (UserOperHelper
						.allowLogOper("participatedVote", getModelName())) {
					// The logged old values are the strings before appending and the count minus
					// one.
					IUserUpdateOper updateOper = UserOperContentHelper
							.putUpdate(kmVoteMain)
							.putSimple("fdVotedIds", fdVotedIds,
									kmVoteMain.getFdVotedIds())
							.putSimple("fdVotedNames", fdVotedNames,
									kmVoteMain.getFdVotedNames())
							.putSimple("fdVoteNum", kmVoteMain.getFdVoteNum() - 1,
									kmVoteMain.getFdVoteNum());
					IUserUpdateDetailOper updateDetailOper = updateOper
							.createOper4Detail("fdVoteItems");
					for (KmVoteMainItem kmVoteMainItem : kmVoteMainItems) {
						if (!java.util.Arrays.asList(fdVoteItemIds)
								.contains(kmVoteMainItem.getFdId())) {
							continue;
						}
						// The old item count is logged as the new count minus one, with 0 kept as
						// 0.
						updateDetailOper
								.putUpdate(kmVoteMainItem)
								.putSimple(
										"fdVoteItemNum",
										kmVoteMainItem.getFdVoteItemNum() == 0?0:( kmVoteMainItem
												.getFdVoteItemNum() - 1),
										kmVoteMainItem.getFdVoteItemNum());
					}
				}
				// 保存投票
				super.update(kmVoteMain);
				// 如果用户在投票页面输入了投票内容信息，保存投票内容
				docContent = requestContext.getParameter("docContent");
				String kmVoteCommentId = null;
				if (StringUtil.isNotNull(docContent)) {
					KmVoteComment kmVoteComment = new KmVoteComment();
					kmVoteComment.setDocContent(docContent);
					// 和投票执行人相关联
					kmVoteComment.setFdKmVoteMain(kmVoteMain);
					kmVoteCommentService.add(kmVoteComment);
					kmVoteCommentId = kmVoteComment.getFdId();
					if (UserOperHelper.allowLogOper("participatedVote",
							this.getModelName())) {
						UserOperContentHelper.putUpdate(kmVoteComment).putSimple(
								"docContent", null, docContent);
					}
				}
				// 添加投票记录
				KmVoteRecord record = new KmVoteRecord();
				record.setKmVoteMain(kmVoteMain);
				record.setKmVoteCommentId(kmVoteCommentId);
				// Arrays.toString renders ["a","b"] as "[a, b]". Removing the brackets and
				// replacing the comma gives "a ;  b", with the original space kept after the new
				// separator.
				record.setFdMainItemIds(Arrays.toString(fdVoteItemIds)
						.replace("[", "").replace("]", "").replace(",", " ; "));
				record.setFdMainItemNames(fdMainItemNames.toString());
				kmVoteRecordService.add(record);
				// 删除待办
				cancelParticipatedVoteTodo(kmVoteMain, sysOrgPerson);
				if (logger.isDebugEnabled())
					logger.debug("更新投票完成");
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/*
	 * @param kmVoteMain
	 * 
	 * @return 该投票所有投票记录的投票项IDs
	 * 
	 * @throws Exception
	 */
	@Override
	public List<String> getKmVoteRecord(KmVoteMain kmVoteMain) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock(" kmVoteRecord.fdMainItemIds ");
		hql.setWhereBlock(" kmVoteRecord.kmVoteMain.fdId=:kmVoteMainId ");
		hql.setParameter("kmVoteMainId", kmVoteMain.getFdId());
		// Returns one fdMainItemIds string per record of this vote, in the " ; "-separated form
		// written by updateVote.
		return kmVoteRecordService.findValue(hql);

	}

	@Override
	public void updateVote(String[] fdIds) throws Exception {
		KmVoteMain kmVoteMain = null;
		for (String fdId : fdIds) {
			kmVoteMain = (KmVoteMain) findByPrimaryKey(fdId);
			// Stops each vote by moving its expiry to now, unless the expiry is already in the
			// past, in which case the earlier time is kept.
			if (kmVoteMain.getFdExpireTime() == null
					|| kmVoteMain.getFdExpireTime().after(new Date())) {
				kmVoteMain.setFdExpireTime(new Date());// 设置投票结束时间为手动停止投票的时间
			}
			if (UserOperHelper.allowLogOper("terminateVote",
					this.getModelName()))
				UserOperContentHelper.putUpdate(kmVoteMain).putSimple(
						"fdExpireTime", null, kmVoteMain.getFdExpireTime());
			getBaseDao().update(kmVoteMain);
		}

	}

	@Override
	public void updateVote(String fdId) throws Exception {
		if (StringUtil.isNull(fdId))
			throw new UnexpectedRequestException();
		KmVoteMain kmVoteMain = (KmVoteMain) findByPrimaryKey(fdId);
		if (UserOperHelper.allowLogOper("remindVote", this.getModelName()))
			UserOperContentHelper.putUpdate(kmVoteMain);
		// Flag 2 marks this as a reminder. Like other sends, it goes only to voters not yet listed
		// in fdVotedIds.
		sendParticipatedVoteTodo(kmVoteMain, 2);

	}

	/*
	 * 发送待办
	 */
	private void sendParticipatedVoteTodo(KmVoteMain kmVoteMain,
			int notifyToType) throws Exception {
		List<SysOrgElement> orgVoters = kmVoteMain.getFdVoters();
		// Nothing is sent when the vote has no voters. notifyToType is passed through unchanged as
		// the context flag.
		if (orgVoters != null && !orgVoters.isEmpty()) {
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("km-vote:kmVoteMain.notify");
			notifyContext.setNotifyType(kmVoteMain.getFdNotifyType());
			notifyContext.setFlag(notifyToType);
			notifyContext.setKey("participatedVote");

			// 只向未投票人员发提醒
			String fdVotedIds = kmVoteMain.getFdVotedIds();
			if (StringUtil.isNotNull(fdVotedIds)) {
				// split drops trailing empty strings, so "id1;id2;" yields exactly the two ids.
				String[] votedIdArray = fdVotedIds.split(";");
				Map<String, Object> votedPersonMap = new HashMap<String, Object>();
				for (int i = 0; i < votedIdArray.length; i++) {
					votedPersonMap.put(votedIdArray[i], "");
				}
				// When someone has voted, the voter elements are expanded to persons so they can
				// be compared by id. When nobody has, the raw elements, such as departments or
				// posts, are handed to the notify service as they are.
				List<SysOrgPerson> voters = toSysOrgPerson(orgVoters);
				List<SysOrgPerson> notVotePersonList = new ArrayList<SysOrgPerson>();
				for (SysOrgPerson person : voters) {
					if (!votedPersonMap.containsKey(person.getFdId())) {
						notVotePersonList.add(person);
					}
				}
				notifyContext.setNotifyTarget(notVotePersonList);
			} else {
				notifyContext.setNotifyTarget(orgVoters);
			}
			try {
				sysNotifyMainCoreService.sendNotify(kmVoteMain, notifyContext,
						getNotifyReplace(kmVoteMain));
			} catch (Exception e) {
			}
		}
	}

	/*
	 * 处理待办替换
	 */
	private NotifyReplace getNotifyReplace(KmVoteMain kmVoteMain) {
		NotifyReplace notifyReplace = new NotifyReplace();
		// The message template placeholder for the subject key is filled with the vote's subject.
		notifyReplace.addReplaceText("km-vote:kmVoteMain.docSubject",
				kmVoteMain.getDocSubject());
		return notifyReplace;
	}

	/*
	 * 获取待办参数
	 */
	private HashMap<String, String> getReplaceMap(KmVoteMain kmVoteMain) {
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("km-vote:kmVoteMain.docSubject",
				kmVoteMain.getDocSubject());
		return replaceMap;
	}

	/*
	 * 删除待办
	 */
	private void cancelParticipatedVoteTodo(KmVoteMain kmVoteMain,
			SysOrgPerson person) throws Exception {
		sysNotifyMainCoreService.getTodoProvider().removePerson(kmVoteMain,
				"participatedVote", person);

	}

	/**
	 * 投票状态为结束时删除待办
	 */
	@Override
	public void deleteVoteStatusEndTodo(KmVoteMain kmVoteMain) throws Exception {
		if ("2".equals(kmVoteMain.getFdVoteStatus())) {
			sysNotifyMainCoreService.getTodoProvider().remove(kmVoteMain,
					"participatedVote");
		}
	}

	@Override
	public List getLatestVote(String fdCategoryId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		Date nowDate = new Date();
		String whrereBlock = "";

		// 未过期
		whrereBlock = "(kmVoteMain.fdExpireTime = null or kmVoteMain.fdExpireTime >= :expireTime) and kmVoteMain.fdEffectTime <= :effectTime and (kmVoteMain.docStatus <> '10' or kmVoteMain.docStatus is null)";
		// 按分类筛选
		if (StringUtil.isNotNull(fdCategoryId)) {
			IBaseTreeModel treeModel = (IBaseTreeModel) kmVoteCategoryService
					.findByPrimaryKey(fdCategoryId);
			// The category filter is appended to the where block, and its parameter is put into
			// the same hqlInfo.
			whrereBlock += " and "
					+ this.getSimpleCategoryHQL(hqlInfo, treeModel);
		}
		hqlInfo.setWhereBlock(whrereBlock);
		hqlInfo.setParameter("effectTime", nowDate);
		hqlInfo.setParameter("expireTime", nowDate);
		hqlInfo.setOrderBy("kmVoteMain.docCreateTime desc");
		// SYS_READER makes the DAO add its reader-permission check, so each user sees only votes
		// they may read.
		hqlInfo.setAuthCheckType("SYS_READER");
		List<KmVoteMain> kmVoteMains = (List<KmVoteMain>) getBaseDao()
				.findList(hqlInfo);
		UserOperHelper.logFindAll(kmVoteMains, this.getModelName());
		// An empty result is turned into null, so callers must check for null rather than for an
		// empty list.
		if (kmVoteMains != null && !kmVoteMains.isEmpty()) {
			return kmVoteMains;
		} else {
			return null;
		}
	}

	private String getSimpleCategoryHQL(HQLInfo hqlInfo,
			IBaseTreeModel treeModel) {
		String whereBlock;
		// A category without a hierarchy id is matched by exact id. Otherwise a prefix LIKE on the
		// hierarchy id also matches every category below it in the tree.
		if (StringUtil.isNull(treeModel.getFdHierarchyId())) {
			whereBlock = " kmVoteMain.fdVoteCategory.fdId=:_treeFdId_";
			hqlInfo.setParameter("_treeFdId_", treeModel.getFdId());
		} else {
			whereBlock = " kmVoteMain.fdVoteCategory.fdHierarchyId like :_treeHierarchyId_";
			hqlInfo.setParameter("_treeHierarchyId_", treeModel
					.getFdHierarchyId()
					+ "%");
		}
		return whereBlock;
	}

	@Override
	public Long getVotingCount(String fdCategoryId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		Date nowDate = new Date();
		// Uses the same time window and category filter as getLatestVote, without its docStatus
		// condition, and returns the single count row or 0 when there is no row.
		hqlInfo.setSelectBlock("count(*)");
		hqlInfo
				.setWhereBlock("(kmVoteMain.fdExpireTime = null or kmVoteMain.fdExpireTime >= :expireTime) and kmVoteMain.fdEffectTime <= :effectTime ");
		if (StringUtil.isNotNull(fdCategoryId)) {
			IBaseTreeModel treeModel = (IBaseTreeModel) kmVoteCategoryService
					.findByPrimaryKey(fdCategoryId);
			String whrereBlock = hqlInfo.getWhereBlock()
					+ " and "
					+ this.getSimpleCategoryHQL(hqlInfo, treeModel);
			hqlInfo.setWhereBlock(whrereBlock);
		}
		hqlInfo.setParameter("effectTime", nowDate);
		hqlInfo.setParameter("expireTime", nowDate);
		hqlInfo.setAuthCheckType("SYS_READER");
		List<?> kmVoteMains = getBaseDao().findList(hqlInfo);
		if (kmVoteMains != null && !kmVoteMains.isEmpty()) {
			return (Long) kmVoteMains.get(0);
		} else {
			return 0l;
		}
	}

	@Override
	public void updateVoteToDo() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("(kmVoteMain.fdExpireTime = null or kmVoteMain.fdExpireTime >= :expireTime) and kmVoteMain.fdEffectTime <= :effectTime ");
		hqlInfo.setParameter("effectTime", new Date());
		hqlInfo.setParameter("expireTime", new Date());
		// Loads every vote that has taken effect and has not expired, with no read-permission
		// check.
		List<KmVoteMain> kmVoteMains = this.findList(hqlInfo);
		for (KmVoteMain kmVoteMain : kmVoteMains) {
			if (DateUtil.getDateNumber(kmVoteMain.getFdEffectTime()) - DateUtil.getDateNumber(new Date()) == 0) {
				if (!kmVoteMain.getFdIsStart()) {
					kmVoteMain.setFdIsStart(true);
					if (kmVoteMain.getFdIsRequired()) {
						sendParticipatedVoteTodo(kmVoteMain, 1);
					} else {
						sendParticipatedVoteTodo(kmVoteMain, 2);
					}
				}
			}
			// Every loaded vote is saved through this class's update, which also runs the
			// option-image handling, whether or not it was just started.
			this.update(kmVoteMain);
		}
	}

	@Override
	public void deleteComment(String id) throws Exception {
		HQLInfo commentHql = new HQLInfo();
		// The vote's comments and records are deleted before the vote itself, so no comment or
		// record is left pointing at a deleted vote.
		commentHql.setWhereBlock("kmVoteComment.fdKmVoteMain.fdId=:kmVoteMainId");
		commentHql.setParameter("kmVoteMainId", id);
		List listComment = this.kmVoteCommentService.findList(commentHql);
		if (listComment != null && !listComment.isEmpty()
				&& listComment.size() > 0) {
			for (int i = 0; i < listComment.size(); i++) {
				KmVoteComment kmVoteComment = (KmVoteComment) listComment
						.get(i);
				this.kmVoteCommentService.delete(kmVoteComment);
			}
		}

		HQLInfo recordHql = new HQLInfo();
		recordHql.setWhereBlock("kmVoteRecord.kmVoteMain.fdId=:kmVoteMainId");
		recordHql.setParameter("kmVoteMainId", id);
		List<KmVoteRecord> listRecord = this.kmVoteRecordService.findList(recordHql);
		if (listRecord != null && listRecord.size() > 0) {
			for (KmVoteRecord record : listRecord) {
				this.kmVoteRecordService.delete(record);
			}
		}
		super.delete(id);
	}

	@Override
	public void deleteCommentAll(String[] ids) throws Exception {
		// The session is flushed between votes, starting before the second, so deletes from the
		// previous vote are issued before the next one is loaded.
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				flushHibernateSession();
			}
			deleteComment(ids[i]);
		}
	}

	@Override
	public void setVotingTip(HttpServletRequest request) throws Exception {
		// The session flags are read once and then removed, so the tip shows only on the first
		// page after a ballot. The repeated-vote message replaces the success message when
		// _hasVoted_ is "true".
		String voting = (String) request.getSession().getAttribute("_voting_");
		if ("true".equals(voting)) {
			String hasVoted = (String) request.getSession().getAttribute(
					"_hasVoted_");
			// 显示投票成功
			String returnInfo = ResourceUtil.getString("kmVoteMain.submit.success", "km-vote");
			if ("true".equals(hasVoted)) {// 如果重复投票，显示重复投票提示
				returnInfo = ResourceUtil.getString("kmVoteMain.vote.repeated.tip", "km-vote");
			}
			request.setAttribute("returnInfo", returnInfo);
			request.getSession().removeAttribute("_voting_");
			request.getSession().removeAttribute("_hasVoted_");
		}
	}

	@Override
	public void updateVoterSendTodo(KmVoteMain kmVoteMain, int notifyToType,
			List<SysOrgElement> addPersons) throws Exception {
		try {
			// Notifies only the newly added persons, minus any whose id is already in fdVotedIds,
			// and then saves the vote. Any exception, from sending or from saving, is caught and
			// dropped.
			if (addPersons != null && !addPersons.isEmpty()) {
				NotifyContext notifyContext = sysNotifyMainCoreService
						.getContext("km-vote:kmVoteMain.notify");
				notifyContext.setNotifyType(kmVoteMain.getFdNotifyType());
				notifyContext.setFlag(notifyToType);
				notifyContext.setKey("participatedVote");

				// 只向未投票人员发提醒
				String fdVotedIds = kmVoteMain.getFdVotedIds();
				if (StringUtil.isNotNull(fdVotedIds)) {
					String[] votedIdArray = fdVotedIds.split(";");
					Map<String, Object> votedPersonMap = new HashMap<String, Object>();
					for (int i = 0; i < votedIdArray.length; i++) {
						votedPersonMap.put(votedIdArray[i], "");
					}
					List<SysOrgPerson> voters = toSysOrgPerson(addPersons);
					List<SysOrgPerson> notVotePersonList = new ArrayList<SysOrgPerson>();
					for (SysOrgPerson person : voters) {
						if (!votedPersonMap.containsKey(person.getFdId())) {
							notVotePersonList.add(person);
						}
					}
					notifyContext.setNotifyTarget(notVotePersonList);
				} else {
					notifyContext.setNotifyTarget(addPersons);
				}
				sysNotifyMainCoreService.sendNotify(kmVoteMain, notifyContext,
						getNotifyReplace(kmVoteMain));
				this.update(kmVoteMain);
			}
		} catch (Exception e) {
		}
	}
}
