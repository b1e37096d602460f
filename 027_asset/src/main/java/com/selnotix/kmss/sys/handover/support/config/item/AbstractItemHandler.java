/*
 * Finds and moves records whose person attribute holds a given org element. buildItemHql is shared
 * by search (a count), getHandoverIds (distinct ids) and detail (one page). An attribute that the
 * data dictionary marks as a list gets an inner join aliased handoverOrg, while a single-valued
 * attribute compares its fdId directly. execute reloads each selected record, checks that the from
 * person is still present, replaces it or appends the receiver, then updates and logs the record.
 * ignore and addLog fill the context's errors and log details.
 */
package com.selnotix.kmss.sys.handover.support.config.item;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverSearchContext;
import com.selnotix.kmss.sys.handover.model.SysHandoverConfigLogDetail;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 交接项处理器的基类：按模型中的一个人员属性（单值或列表）查询被交接人的记录，
 * 并把交接人替换为（或追加）接收人。
 */
public abstract class AbstractItemHandler {

	/**
	 * 执行方式：替换交接人；其它方式为追加接收人
	 */
	public static final Integer EXEC_MODE_REPLACE = Integer.valueOf(1);

	private final String fdAttribute;

	/**
	 * Set through the setter, or looked up on first use by getBaseService.
	 */
	private IBaseService baseService;

	public AbstractItemHandler(String fdAttribute) {
		this.fdAttribute = fdAttribute;
	}

	/**
	 * 交接的模型属性名
	 */
	public String getFdAttribute() {
		return fdAttribute;
	}

	public void setBaseService(IBaseService baseService) {
		this.baseService = baseService;
	}

	/**
	 * 未指定时使用通用服务（按HQLInfo中的模型名操作）
	 */
	public IBaseService getBaseService() {
		if (baseService == null) {
			baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		}
		return baseService;
	}

	protected IBaseDao getBaseDao() {
		return (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
	}

	protected ISysOrgCoreService getSysOrgCoreService() {
		return (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
	}

	/**
	 * 属性是否为列表（多值）
	 */
	protected boolean isListProperty(String modelName, String attribute) {
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		// A model missing from the data dictionary counts as single-valued.
		return dict != null && dict.getPropertyMap().get(attribute) instanceof SysDictListProperty;
	}

	/**
	 * 设置“属性中含有该人员”的查询条件
	 */
	protected void buildItemHql(HQLInfo hqlInfo, String modelName, String attribute, String orgId) {
		String tableName = ModelUtil.getModelTableName(modelName);
		hqlInfo.setModelName(modelName);
		String condition;
		if (isListProperty(modelName, attribute)) {
			// A list attribute is joined one row per element, which is why the selects below use
			// distinct.
			hqlInfo.setJoinBlock(" inner join " + tableName + "." + attribute + " handoverOrg");
			condition = "handoverOrg.fdId=:handoverOrgId";
		} else {
			// For table alias t and attribute docCreator this gives
			// t.docCreator.fdId=:handoverOrgId.
			condition = tableName + "." + attribute + ".fdId=:handoverOrgId";
		}
		// Appended with " and " to any existing where block, so conditions that the caller already
		// set are kept.
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", condition));
		hqlInfo.setParameter("handoverOrgId", orgId);
	}

	/**
	 * 被交接人的记录数
	 */
	public void search(HandoverSearchContext context) throws Exception {
		String modelName = context.getModule();
		HQLInfo hqlInfo = new HQLInfo();
		buildItemHql(hqlInfo, modelName, getFdAttribute(), context.getHandoverOrg().getFdId());
		hqlInfo.setSelectBlock("count(distinct " + ModelUtil.getModelTableName(modelName) + ".fdId)");
		List list = getBaseService().findList(hqlInfo);
		// An empty result counts as zero; otherwise the first row is read as text and parsed as a
		// long.
		context.setTotal(list.isEmpty() ? 0 : Long.parseLong(list.get(0).toString()));
	}

	/**
	 * 被交接人的记录ID
	 */
	public List<String> getHandoverIds(String fromOrgId, String toOrgId, String modelName,
			String item) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		buildItemHql(hqlInfo, modelName, item, fromOrgId);
		// Each record appears once even when the join matches it more than once.
		hqlInfo.setSelectBlock("distinct " + ModelUtil.getModelTableName(modelName) + ".fdId");
		return getBaseService().findList(hqlInfo);
	}

	/**
	 * 明细查询中按标题（参数q.docSubject）过滤
	 */
	public void buildDetailSearchFilterWhereBlock(HQLInfo hqlInfo, String modelName,
			RequestContext requestContext) throws Exception {
		String text = requestContext.getParameter("q.docSubject");
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		// Returns without adding a filter when there is no text, no dictionary entry or no display
		// property.
		if (StringUtil.isNull(text) || dict == null || StringUtil.isNull(dict.getDisplayProperty())) {
			return;
		}
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
				ModelUtil.getModelTableName(modelName) + "." + dict.getDisplayProperty()
						+ " like :titleSearchText"));
		// The trimmed text is wrapped in % for a substring match: " laptop " becomes %laptop%.
		hqlInfo.setParameter("titleSearchText", "%" + text.trim() + "%");
	}

	/**
	 * 被交接人的记录明细（一页）
	 */
	public ItemDetailPage detail(HQLInfo hqlInfo, String fromOrgId, String toOrgId,
			String modelName, String item, RequestContext requestContext) throws Exception {
		// The caller's hqlInfo may already hold paging and conditions; the item and title
		// conditions are added to it.
		buildItemHql(hqlInfo, modelName, item, fromOrgId);
		buildDetailSearchFilterWhereBlock(hqlInfo, modelName, requestContext);
		Page page = getBaseService().findPage(hqlInfo);
		ItemDetailPage detailPage = new ItemDetailPage(page);
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		for (Object obj : page.getList()) {
			IBaseModel model = (IBaseModel) obj;
			detailPage.addDetail(model.getFdId(), getSubject(model), getUrl(dict, model.getFdId()));
		}
		return detailPage;
	}

	/**
	 * 业务上是否忽略该记录的交接，默认不忽略
	 */
	protected boolean isIgnore(HandoverExecuteContext context, IBaseModel model) {
		return false;
	}

	/**
	 * 对选中的记录执行交接：列表属性按执行方式替换或追加，单值属性只能替换
	 */
	@SuppressWarnings("unchecked")
	public void execute(HandoverExecuteContext context) throws Exception {
		String attribute = context.getItem();
		SysOrgElement from = context.getFrom();
		// The receiver is passed through the org core service's format before the list
		// comparisons; a null receiver stays null.
		SysOrgElement to = context.getTo() == null ? null : getSysOrgCoreService().format(context.getTo());
		List<String> ids = context.getSelectedRecordIds();
		long succ = 0;
		long ignore = 0;
		// With no ids, only the success total is set; the ignore total keeps its previous value.
		if (ids == null) {
			context.setSuccTotal(0L);
			return;
		}
		// Any mode other than 1, including null, means append.
		boolean replace = EXEC_MODE_REPLACE.equals(context.getExecMode());
		for (String id : ids) {
			// Records that cannot be found are skipped without an error and count neither as
			// success nor as ignored.
			IBaseModel model = getBaseService().findByPrimaryKey(id, context.getModule(), true);
			if (model == null) {
				continue;
			}
			if (isIgnore(context, model)) {
				ignore += ignore(context, id, model, "业务逻辑决定要忽略此次交接...");
				continue;
			}
			Object value = PropertyUtils.getProperty(model, attribute);
			if (value instanceof List) {
				// The edit is done on a copy, and the original list is then cleared and refilled,
				// so the model's own collection changes in place. Example: [A,B] with from A and
				// to C gives [B,C] on replace and [A,B,C] on append, and if C is already present
				// it is not added again.
				List<SysOrgElement> orgs = new ArrayList<SysOrgElement>((List<SysOrgElement>) value);
				// If from is missing, the record has changed since the search.
				if (!orgs.contains(from)) {
					ignore += ignore(context, id, model, "交接人信息已被更新，请重新查询...");
					continue;
				}
				if (replace) {
					orgs.remove(from);
				}
				// With no receiver, replace only removes from.
				if (to != null && !orgs.contains(to)) {
					orgs.add(to);
				}
				((List<SysOrgElement>) value).clear();
				((List<SysOrgElement>) value).addAll(orgs);
			} else {
				// from must be non-null here, because equals is called on it.
				if (!from.equals(value)) {
					ignore += ignore(context, id, model, "交接人信息已被更新，请重新查询...");
					continue;
				}
				// Append has no meaning for a single value, so the record is ignored.
				if (!replace) {
					ignore += ignore(context, id, model, "单值属性不允许追加！");
					continue;
				}
				// Sets the receiver, which is null when no receiver was given.
				PropertyUtils.setProperty(model, attribute, to);
			}
			// Records are updated one at a time. The totals are written only after the loop, so an
			// exception stops the loop before they are set.
			getBaseService().update(model);
			addLog(context, model, SysHandoverConfigLogDetail.STATE_SUCC, null);
			succ++;
		}
		context.setSuccTotal(succ);
		context.setIgnoreTotal(ignore);
	}

	/**
	 * Returns 1 so that the caller can add it to the ignore count. It records the error and an
	 * IGNORE log entry carrying the reason.
	 */
	private int ignore(HandoverExecuteContext context, String id, IBaseModel model, String reason)
			throws Exception {
		context.error(id, reason);
		addLog(context, model, SysHandoverConfigLogDetail.STATE_IGNORE, reason);
		return 1;
	}

	/**
	 * 记录日志明细：记录ID、模型名、标题、链接
	 */
	protected void addLog(HandoverExecuteContext context, IBaseModel model, Integer state,
			String content) throws Exception {
		// The dictionary lookup uses the model's class name.
		String modelName = ModelUtil.getModelClassName(model);
		context.log(model.getFdId(), modelName, getSubject(model),
				getUrl(SysDataDict.getInstance().getModel(modelName), model.getFdId()), content, state);
	}

	/**
	 * 记录的标题：数据字典中显示属性的值
	 */
	public String getSubject(IBaseModel model) throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(model));
		if (dict == null || StringUtil.isNull(dict.getDisplayProperty())) {
			// Falls back to the record id when there is no dictionary entry or no display
			// property.
			return model.getFdId();
		}
		return StringUtil.getString(PropertyUtils.getProperty(model, dict.getDisplayProperty()));
	}

	/**
	 * 记录的查看链接：数据字典中的url，${fdId}替换为记录ID
	 */
	public String getUrl(SysDictModel model, String fdId) {
		if (model == null || StringUtil.isNull(model.getUrl())) {
			return "";
		}
		// With url ending in ?fdId=${fdId} and id abc, the result ends in ?fdId=abc; a missing
		// dictionary entry or url gives an empty string.
		return model.getUrl().replace("${fdId}", fdId);
	}
}
