/*
 * Moves org entries held by registration detail records from one org element to another. search
 * counts the candidate records, detail pages them with an optional title filter and display
 * columns, and execute rewrites each selected record's org list and sends new to-dos. The three
 * service getters look up Spring beans on first use and cache them in fields. execute runs a
 * checking pass first, then a second pass over only the ids that passed the checks.
 */
package com.selnotix.kmss.km.imissive.handover;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverSearchContext;
import com.selnotix.kmss.sys.handover.model.SysHandoverConfigLogDetail;
import com.selnotix.kmss.sys.handover.support.config.item.AbstractItemHandler;
import com.selnotix.kmss.sys.handover.support.config.item.ItemDetailPage;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * @登记详情列表解析类
 */
public class KmImissiveRegDetailListItemHandler extends AbstractItemHandler {

	/**
	 * Null until the getter first looks up the "kmImissiveRegDetailListService" bean; after that
	 * every getter call returns the same cached instance.
	 */
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;

	public IKmImissiveRegDetailListService getKmImissiveRegDetailListService() {
		if (kmImissiveRegDetailListService == null) {
			kmImissiveRegDetailListService = (IKmImissiveRegDetailListService) SpringBeanUtil
					.getBean("kmImissiveRegDetailListService");
		}
		return kmImissiveRegDetailListService;
	}

	/**
	 * Cached the same way as the registration detail service, filled on the first getter call.
	 */
	private IKmImissiveSendMainService kmImissiveSendMainService;

	public IKmImissiveSendMainService getKmImissiveSendMainService() {
		if (kmImissiveSendMainService == null) {
			kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil
					.getBean("kmImissiveSendMainService");
		}
		return kmImissiveSendMainService;
	}

	/**
	 * The attribute names the record property this handler works on; search reads it back through
	 * getFdAttribute to build its where clause.
	 */
	public KmImissiveRegDetailListItemHandler(String fdAttribute) {
		super(fdAttribute);
	}

	/**
	 * Cached on first use like the other services; execute uses it for records whose sign type is
	 * not "1".
	 */
	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;

	public IKmImissiveReceiveMainService getKmImissiveReceiveMainService() {
		if (kmImissiveReceiveMainService == null) {
			kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) SpringBeanUtil
					.getBean("kmImissiveReceiveMainService");
		}
		return kmImissiveReceiveMainService;
	}

	/**
	 * Only the "fdSigner" item can be ignored. For that item, a receiver whose org type is not 8
	 * is skipped, while a null receiver, or any other item, is never ignored.
	 */
	@Override
	protected boolean isIgnore(HandoverExecuteContext context, IBaseModel model) {
		String property = context.getItem();
		SysOrgElement toOrg = context.getTo();
		if ("fdSigner".equals(property)) {
			// 8 为个人类型
			if (toOrg != null && !toOrg.getFdOrgType().equals(8)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the subject from the linked registration's name, so the record must have a non-null
	 * fdReg.
	 */
	@Override
	public String getSubject(IBaseModel model) throws Exception {
		return ((KmImissiveRegDetailList) model).getFdReg().getFdName();
	}

	/**
	 * Sets the context total to the number of records whose attribute holds one of the handover
	 * org's auth org ids and whose fdStatus is '0' or '1'.
	 */
	@Override
	public void search(HandoverSearchContext context) throws Exception {

		List<String> authOrgIds = new ArrayList<String>();

		String property = getFdAttribute();
		String moduleName = context.getModule();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setGetCount(true);
		hqlInfo.setGettingCount(true);
		hqlInfo.setModelName(moduleName);
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append("kmImissiveRegDetailList.").append(property)
				.append(".fdId in (:orgIds) and (kmImissiveRegDetailList.fdStatus = '0' or kmImissiveRegDetailList.fdStatus = '1')");
		hqlInfo.setWhereBlock(whereBlock.toString());

		// 获取组织架构信息
		SysOrgElement p = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService"))
				.findByPrimaryKey(context.getHandoverOrg().getFdId());
		// The handover org is reloaded by id, and the auth org ids from its user auth info become
		// the :orgIds list used in the where clause.
		authOrgIds = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).getOrgsUserAuthInfo(p).getAuthOrgIds();

		hqlInfo.setParameter("orgIds", authOrgIds);

		// In count mode the first result is the row count as a Long; for example, three matching
		// rows give a total of 3.
		Long list = (Long) getBaseService().findFirstOne(hqlInfo);
		context.setTotal(Long.valueOf(list.toString()));

	}

	/**
	 * Uses the same filter as search, but on the passed item and fromOrgId. It can add a title
	 * match, pages the result, and turns each row into a detail entry with a view link and four
	 * labelled columns.
	 */
	@Override
	public ItemDetailPage detail(HQLInfo hqlInfo, String fromOrgId, String toOrgId, String moduleName, String item,
			RequestContext requestContext) throws Exception {
		List<String> authOrgIds = new ArrayList<String>();
		StringBuffer whereBlock = new StringBuffer();
		hqlInfo.setModelName(moduleName);
		// The trailing space keeps the optional title clause appended below separated from the
		// status test.
		whereBlock.append("kmImissiveRegDetailList.").append(item)
				.append(".fdId in (:orgIds) and (kmImissiveRegDetailList.fdStatus = '0' or kmImissiveRegDetailList.fdStatus = '1') ");
		// 获取组织架构信息
		SysOrgElement p = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByPrimaryKey(fromOrgId);
		authOrgIds = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).getOrgsUserAuthInfo(p).getAuthOrgIds();
		hqlInfo.setParameter("orgIds", authOrgIds);
		String titleSearchText = requestContext.getParameter("q.docSubject");
		if (StringUtil.isNotNull(titleSearchText)) {
			whereBlock.append("and kmImissiveRegDetailList.fdReg.fdName like :titleSearchText ");
			// Trims the text and wraps it for a substring match; for example, " plan " becomes
			// "%plan%".
			hqlInfo.setParameter("titleSearchText", "%" + titleSearchText.trim() + "%");
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		Page page = getKmImissiveRegDetailListService()
				.findPage(hqlInfo);
		// 返回待交接记录明细
		ItemDetailPage detailPage = new ItemDetailPage(page);
		// Type and status are shown through their enum labels and the sign time as a date string.
		// The unit name needs a non-null fdUnit.
		for (Object obj : page.getList()) {
			KmImissiveRegDetailList doc = (KmImissiveRegDetailList) obj;
			ItemDetailPage.ItemDetail itemDetail = detailPage.addDetail(doc.getFdId(), getSubject(doc), "/km/imissive/km_imissive_regdetail_list/kmImissiveRegDetailList.do?method=view&fdId=" + doc.getFdId());
			itemDetail.addItem(ResourceUtil.getString("km-imissive:kmImissiveRedHeadTemplate.fdType"),
					EnumerationTypeUtil.getColumnEnumsLabel("kmImissiveRegDetailList_unittype", doc.getFdType()));
			itemDetail.addItem(ResourceUtil.getString("km-imissive:kmImissiveRegDetailList.fdUnit"), doc.getFdUnit().getFdName());
			itemDetail.addItem(ResourceUtil.getString("km-imissive:kmImissiveRegDetailList.fdStatus"), EnumerationTypeUtil.getColumnEnumsLabel("kmImissiveReg_status", doc.getFdStatus()));
			itemDetail.addItem(ResourceUtil.getString("km-imissive:kmImissiveReg.fdSignTime"), DateUtil.convertDateToString(doc.getFdSignTime(), DateUtil.PATTERN_DATE));
		}

		return detailPage;
	}

	/**
	 * Checks each selected record, rewrites its org list according to the exec mode, saves it and
	 * sends to-dos to the target orgs. It logs each outcome and sets the success and ignore
	 * totals.
	 */
	@Override
	public void execute(HandoverExecuteContext context) throws Exception {
		String moduleName = context.getModule();
		String property = context.getItem();
		Integer execMode = context.getExecMode();
		SysOrgElement fromOrg = context.getFrom();
		SysOrgElement toOrg = context.getTo();
		List<String> ids = context.getSelectedRecordIds();

		long successCount = 0;
		long ignoreCount = 0;
		List<String> handledIds = new ArrayList<>();
		// With no selection, only the success total of 0 is set; the ignore total is left unset.
		if (ids == null) {
			context.setSuccTotal(successCount);
			return;
		}

		// 先一遍进行过滤校验处理
		for (String id : ids) {
			KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) getKmImissiveRegDetailListService()
					.findByPrimaryKey(id, moduleName, false);
			// 校验是否忽略处理
			if (isIgnore(context, kmImissiveRegDetailList)) {
				context.error(id, "业务逻辑决定要忽略此次交接...");
				addLog(context, kmImissiveRegDetailList, SysHandoverConfigLogDetail.STATE_IGNORE, "业务逻辑决定要忽略此次交接...");
				ignoreCount++;
				continue;
			}
			// 属性有可能为多值，此时要判断交接人是否包含在该属性内
			List<SysOrgElement> list = null;
			// The property named by the context item must hold a List of org elements. The record
			// is skipped when the from org is no longer in that list.
			Object propertyValue = PropertyUtils.getProperty(kmImissiveRegDetailList, property);
			list = (List<SysOrgElement>) propertyValue;
			if (!list.contains(fromOrg)) {
				context.error(id, "交接人信息已被更新，请重新查询...");
				addLog(context, kmImissiveRegDetailList, SysHandoverConfigLogDetail.STATE_IGNORE, "交接人信息已被更新，请重新查询...");
				ignoreCount++;
				continue;
			}

			KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailList.getFdUnit();
			String fdDeliverType = kmImissiveRegDetailList.getFdReg().getFdDeliverType();

			List<SysOrgElement> target = new ArrayList<>();
			// Replace mode clears the record's to-dos and keeps every org except the from org,
			// without repeats, and the to-dos go to those remaining orgs. Other modes put the
			// receiver in front of the existing orgs and send a to-do to the receiver alone.
			if (EXEC_MODE_REPLACE.equals(execMode)) {
				kmImissiveRegDetailListService.deleteTodo(kmImissiveRegDetailList);
				List<SysOrgElement> fdOrgs = kmImissiveRegDetailList.getFdOrg();
				for (SysOrgElement s : fdOrgs) {
					// The from org is matched by fdId, and the contains test drops repeated
					// entries.
					if (!s.getFdId().equals(fromOrg.getFdId())) {
						if (!target.contains(s)) {
							target.add(s);
						}
					}
				}
				kmImissiveRegDetailList.setFdOrg(target);
			} else {
				List<SysOrgElement> fdNewOrgs = new ArrayList<>();
				target.add(toOrg);
				List<SysOrgElement> fdOrgs = kmImissiveRegDetailList.getFdOrg();
				fdNewOrgs.add(toOrg);
				fdNewOrgs.addAll(fdOrgs);
				kmImissiveRegDetailList.setFdOrg(fdNewOrgs);
			}
			getKmImissiveRegDetailListService().update(kmImissiveRegDetailList);
			// 根据新增的处理人发送待办
			if ("1".equals(kmImissiveRegDetailList.getFdSignType())) {
				getKmImissiveSendMainService().send(kmImissiveUnit, "todo",
						kmImissiveRegDetailList.getFdType(), fdDeliverType, target, kmImissiveRegDetailList);
			} else {
				getKmImissiveReceiveMainService().send(kmImissiveUnit, "todo",
						kmImissiveRegDetailList.getFdType(), fdDeliverType, target, kmImissiveRegDetailList);
			}

			// 记录日志
			addLog(context, kmImissiveRegDetailList, SysHandoverConfigLogDetail.STATE_SUCC, null);
			successCount++;
			handledIds.add(id);
		}

		// The totals reflect the first pass only; the second pass does not change them.
		context.setSuccTotal(successCount);
		context.setIgnoreTotal(ignoreCount);

		// 再次遍历所有选中记录，更新处理人并重新发送待办
		SysOrgElement fdFrom = context.getFrom();
		// This pass reloads the ids handled above; replace mode is applied again to the stored
		// state, other modes add the receiver only if it is still missing.
		for (String id : handledIds) {
			KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) getKmImissiveRegDetailListService()
					.findByPrimaryKey(id);
			KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailList.getFdUnit();
			String fdDeliverType = kmImissiveRegDetailList.getFdReg().getFdDeliverType();
			if (EXEC_MODE_REPLACE.equals(execMode)) {
				kmImissiveRegDetailListService.deleteTodo(kmImissiveRegDetailList);
				List<SysOrgElement> target = new ArrayList<>();
				target.add(toOrg);
				List<SysOrgElement> fdOrgs = kmImissiveRegDetailList.getFdOrg();
				for (SysOrgElement s : fdOrgs) {
					if (!s.getFdId().equals(fdFrom.getFdId())) {
						if (!target.contains(s)) {
							target.add(s);
						}
					}
				}
				kmImissiveRegDetailList.setFdOrg(target);
				getKmImissiveRegDetailListService().update(kmImissiveRegDetailList);
				if ("1".equals(kmImissiveRegDetailList.getFdSignType())) {
					getKmImissiveSendMainService().send(kmImissiveUnit, "todo",
							kmImissiveRegDetailList.getFdType(), fdDeliverType, target, kmImissiveRegDetailList);
				} else {
					getKmImissiveReceiveMainService().send(kmImissiveUnit, "todo",
							kmImissiveRegDetailList.getFdType(), fdDeliverType, target, kmImissiveRegDetailList);
				}
			} else if (!kmImissiveRegDetailList.getFdOrg().contains(toOrg)) {
				List<SysOrgElement> target = new ArrayList<>();
				List<SysOrgElement> fdNewOrgs = new ArrayList<>();
				target.add(toOrg);
				List<SysOrgElement> fdOrgs = kmImissiveRegDetailList.getFdOrg();
				fdNewOrgs.add(toOrg);
				fdNewOrgs.addAll(fdOrgs);
				kmImissiveRegDetailList.setFdOrg(fdNewOrgs);
				getKmImissiveRegDetailListService().update(kmImissiveRegDetailList);
				if ("1".equals(kmImissiveRegDetailList.getFdSignType())) {
					getKmImissiveSendMainService().send(kmImissiveUnit, "todo",
							kmImissiveRegDetailList.getFdType(), fdDeliverType, target, kmImissiveRegDetailList);
				} else {
					getKmImissiveReceiveMainService().send(kmImissiveUnit, "todo",
							kmImissiveRegDetailList.getFdType(), fdDeliverType, target, kmImissiveRegDetailList);
				}
			}

		}
	}

}
