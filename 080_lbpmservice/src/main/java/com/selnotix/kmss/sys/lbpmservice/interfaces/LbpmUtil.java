/*
 * Builds HQL join and where fragments that restrict a model's query to process documents either
 * waiting on, or already handled by, the current user or given handlers, and writes them back into
 * the caller's HQLInfo. Each public builder adds its join text after any existing join block. It
 * then gets an HQLFragment with named parameters from a private where-builder, and
 * getHqlByFragment copies that fragment into the HQLInfo. The approved-item where-builders count
 * the current user's rows in lbpm_workitem_assign_temp and add an exists clause on
 * LbpmWorkitemAssignTemp only when that count is positive. Most paths read the logged-in user
 * through UserUtil.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.filter.HQLFragment;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.InternalLbpmProcessOperationInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.dialect.Dialect;
import org.hibernate.query.NativeQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 流程引擎服务的相关工具类。
 * 
 * @see com.selnotix.kmss.common.dao.HQLInfo
 * 
 */
public class LbpmUtil {
	private static final Logger logger = LoggerFactory.getLogger(LbpmUtil.class);

	public static final String MECHANISM_NAME = "lbpm";

	/**
	 * Sets the instance field only; none of the static builders below read it.
	 */
	public void setSysMetadataParser(ISysMetadataParser sysMetadataParser) {
		this.sysMetadataParser = sysMetadataParser;
	}

	/**
	 * 拼接生成当前用户流程待审信息的权限查询。
	 * 
	 * @param tableName
	 *            目标模型的表名。
	 * @param hqlInfo
	 *            原有的查询信息。
	 * @return 拼接生成后的查询信息。
	 */
	public static HQLInfo buildLimitBlockForMyApproval(String tableName, HQLInfo hqlInfo) {
		// A null authOrgIds makes the where clause use the current user's auth org ids and the
		// join alias myLog.
		return buildLimitBlockForMyApproval(tableName, hqlInfo, null);
	}

	/**
	 * 拼接生成流程待审（判断节点处理人是在<code>authOrgIds</code>权限中）信息的权限查询。
	 *
	 * @param tableName
	 *            目标模型的表名。
	 * @param hqlInfo
	 *            原有的查询信息。
	 * @param authOrgIds
	 *            处理人权限id，为空时取当前用户的权限
	 *
	 * @return 拼接生成后的查询信息。
	 */
	public static HQLInfo buildLimitBlockForMyApproval(String tableName, HQLInfo hqlInfo, List<String> authOrgIds) {
		// A null isFast adds no fast-review filter.
		return buildLimitBlockForMyApproval(tableName, hqlInfo, authOrgIds,null);
	}

	private final InternalLbpmProcessOperationInfo operationInfo = new InternalLbpmProcessOperationInfo();

	private ISysMetadataParser sysMetadataParser;

	/**
	 * The field initializer runs for each new instance, so constructing LbpmUtil needs the Spring
	 * context that SpringBeanUtil reads to be ready.
	 */
	private ProcessExecuteService processExecuteService = (ProcessExecuteService)SpringBeanUtil.getBean("lbpmProcessExecuteService");



	/**
	 * Here tableName must be the alias of the main entity in the caller's HQL, because it is
	 * pasted into both the join condition and the subquery.
	 */
	public static HQLInfo buildLimitBlockForMyApproval(String tableName, HQLInfo hqlInfo, List<String> authOrgIds,
													   String isFast) {
		StringBuffer buff = new StringBuffer();

		// JoinBlock从头开始拼接
		if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {

			// Keeping the caller's join text first lets the new inner joins refer to entities the
			// caller already joined.
			buff.append(hqlInfo.getJoinBlock());
		}

		//定义join是不是使用的是我的待审
		String logName = "log";
		// The alias depends only on whether authOrgIds is null, so a caller's where block that
		// names the log must use myLog or log to match.
		if(authOrgIds==null){
			logName = "myLog";
		}


		// With tableName "doc" and null authOrgIds this appends " inner join LbpmExpecterLog as
		// myLog on myLog.fdProcessId = doc.fdId inner join myLog.fdHandler as org", and the where
		// block refers to the fixed alias org.
		buff.append(new StringBuilder(" inner join LbpmExpecterLog as ").append(logName).append(" on ").append(logName)
				.append(".fdProcessId = ").append(tableName).append(".fdId inner join ").append(logName)
				.append(".fdHandler as org").toString());
		hqlInfo.setJoinBlock(buff.toString());

		// The old where block is read before getHqlByFragment replaces it, so the caller's
		// conditions survive inside the new block.
		HQLFragment hqlFragment = buildWhereBlockForMyApproval(tableName, hqlInfo.getWhereBlock(), authOrgIds, logName,
				isFast);

		// The joins can repeat a document once per matching log row; distinct type 1 and auth
		// check "SYS_NONE" are set on the same HQLInfo before the fragment is copied in.
		hqlInfo.setAuthCheckType("SYS_NONE");
		hqlInfo.setDistinctType(1);
		return getHqlByFragment(hqlFragment, hqlInfo);
	}

	/**
	 * 拼接生成流程待审（判断节点处理人是在<code>authOrgIds</code>权限中）信息的<code>where</code>块查询。
	 * @param tableName
	 *            目标模型的表名。
	 * @param whereBlock
	 *            原有的<code>where</code>块语句。
	 * @param authOrgIds
	 *            处理人权限id，为空时取当前用户的权限
	 * @param logName
	 *            待审日志的别名
	 * @param isFast
	 *            为"true"时仅取可快速审批的待审
	 * @return 拼接生成后的查询片段。
	 */
	private static HQLFragment buildWhereBlockForMyApproval(String tableName, String whereBlock,
															List<String> authOrgIds, String logName, String isFast) {
		// The where block is an AND chain of handler match, non-draft task, active log, no
		// blocking workitem, optional fast filter and finally the caller's block.
		HQLFragment hqlFragment = new HQLFragment();

		StringBuffer buff = new StringBuffer();

		// 按照模板权限或分类权限过滤处理人
		if (authOrgIds == null) {
			// Each branch binds its ids under its own parameter name, myFlowIds or flowIds.
			buff.append(" org.fdId in (:myFlowIds)");
			hqlFragment.setParameter(new HQLParameter("myFlowIds",
					UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds()));
		} else {
			buff.append(" org.fdId in (:flowIds)");
			// Spring's Assert.notEmpty throws IllegalArgumentException for an empty list, so a
			// non-null empty authOrgIds fails here instead of matching nothing.
			Assert.notEmpty(authOrgIds);
			hqlFragment.setParameter(new HQLParameter("flowIds", authOrgIds));
		}

		// 去掉草稿节点
		buff.append(new StringBuilder(" and ").append(logName).append(".fdTaskType != 'draftWorkitem'").toString());

		// 仅处理有效的处理人
		buff.append(new StringBuilder(" and ").append(logName).append(".fdIsActive = :fdIsActive").toString());

        // 排除存在状态为40、51的节点的流程
        buff.append(new StringBuilder(" and not exists ( from LbpmWorkitem as st where st.fdProcess.fdId = "
                + tableName + ".fdId  and st.fdStatus in('40','51'))").toString());


		// fdIsActive is bound as a boolean parameter, unlike the deprecated builder below, which
		// inlines a dialect-specific literal.
		hqlFragment.setParameter(new HQLParameter("fdIsActive", true));

		// 仅处理可快速审批的待审
		if("true".equals(isFast)){
			// The parenthesis opened here is closed by the next append, giving " and
			// (log.canFastReview is not null  or log.canAssignPass is not null )".
			buff.append(new StringBuilder(" and (").append(logName).append(".canFastReview is not null ").toString());
			buff.append(new StringBuilder(" or ").append(logName).append(".canAssignPass is not null )").toString());
		}

		if (StringUtil.isNotNull(whereBlock)) {
			// The caller's block is wrapped in parentheses so an OR inside it stays within its own
			// group and does not loosen the conditions added above.
			buff.append(" and (").append(whereBlock).append(")");
		}
		hqlFragment.setWhereBlock(buff.toString());
		return hqlFragment;
	}

	/**
	 * The fragment's where block already contains the caller's original block, so setting it here
	 * replaces the HQLInfo's block with the combined text.
	 */
	private static HQLInfo getHqlByFragment(HQLFragment hqlFragment, HQLInfo hqlInfo) {
		hqlInfo.setWhereBlock(hqlFragment.getWhereBlock());
		hqlInfo.setParameter(hqlFragment.getParameterList());
		return hqlInfo;
	}

	/**
	 * Same body as getHqlByFragment, exposed for callers that build their own HQLFragment.
	 */
	public static HQLInfo getHqlByFragments(HQLFragment hqlFragment, HQLInfo hqlInfo) {
		hqlInfo.setWhereBlock(hqlFragment.getWhereBlock());
		hqlInfo.setParameter(hqlFragment.getParameterList());
		return hqlInfo;
	}

	/**
	 * 拼接生成当前用户流程已审信息的权限查询。
	 * 
	 * @param tableName
	 *            目标模型的表名。
	 * @param hqlInfo
	 *            原有的查询信息。
	 * @return 拼接生成后的查询信息。
	 */
	public static HQLInfo buildLimitBlockForMyApproved(String tableName, HQLInfo hqlInfo) {
		// A null userId selects the current user and the alias myWorkitem.
		return buildLimitBlockForMyApproved(tableName, hqlInfo, null);
	}

	/**
	 * 拼接生成流程已审信息的权限查询，以历史节点进行连接。
	 *
	 * @param tableName
	 *            目标模型的表名。
	 * @param hqlInfo
	 *            原有的查询信息。
	 * @param userId
	 *            处理人id，为空时取当前用户
	 * @return 拼接生成后的查询信息。
	 */
	public static HQLInfo buildLimitBlockForMyApproved(String tableName, HQLInfo hqlInfo, String userId) {
		StringBuffer buff = new StringBuffer();

		// JoinBlock从头开始拼接
		if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {

			buff.append(hqlInfo.getJoinBlock());
		}
		String workitemName = "workitem";
		if (StringUtil.isNull(userId)) {
			workitemName = "myWorkitem";
		}
		// With tableName "doc" and null userId this gives " inner join LbpmHistoryWorkitem
		// myWorkitem on myWorkitem.fdProcess.fdId = doc.fdId".
		buff.append(new StringBuilder(" inner join LbpmHistoryWorkitem  ").append(workitemName).append(" on ")
				.append(workitemName).append(".fdProcess.fdId = ").append(tableName)
				.append(".fdId").toString());

		// The handler alias is always soe whatever workitemName is, and the where builder refers
		// to soe.fdId; the left join keeps history workitems with no handler row.
		buff.append(new StringBuilder(" left join ").append(workitemName).append(".fdHandler as soe ").toString());
		hqlInfo.setJoinBlock(buff.toString());

		HQLFragment hqlFragment = buildWhereBlockForMyApproved(tableName, hqlInfo.getWhereBlock(), userId,
				workitemName);
		hqlInfo.setAuthCheckType("SYS_NONE");
		hqlInfo.setDistinctType(1);
		return getHqlByFragment(hqlFragment, hqlInfo);
	}

	/**
	 * 查询已审信息，并按文档创建时间限定统计范围
	 * @param tableName
	 * @param hqlInfo
	 * @param userId
	 * @param ReviewInfo
	 * @param dateFlag
	 * @return
	 */
	public static HQLInfo buildLimitBlockForApproved(String tableName, HQLInfo hqlInfo, String userId,String ReviewInfo,String dateFlag) {
		StringBuffer buff = new StringBuffer();
		// JoinBlock从头开始拼接
		if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {

			buff.append(hqlInfo.getJoinBlock());
		}
		String workitemName = "workitem";
		if (StringUtil.isNull(userId)) {
			workitemName = "myWorkitem";
		}
		buff.append(new StringBuilder(" inner join LbpmHistoryWorkitem ").append(workitemName).append(" on ")
				.append(tableName).append(".fdId=").append(workitemName).append(".fdProcess.fdId").toString());
		buff.append(new StringBuilder(" left join ").append(workitemName).append(".fdHandler as soe").toString());

		hqlInfo.setJoinBlock(buff.toString());

		HQLFragment hqlFragment = buildWhereBlockForDateCount(tableName, hqlInfo.getWhereBlock(), userId,
				workitemName,ReviewInfo,dateFlag);
		hqlInfo.setAuthCheckType("SYS_NONE");
		hqlInfo.setDistinctType(1);
		return getHqlByFragment(hqlFragment, hqlInfo);
	}



	/**
	 * 拼接生成流程已审信息的权限查询。
	 *
	 * @param tableName
	 *          目标模型的表名
	 * @param handlerIds
	 *            要过滤的处理人权限
	 * @param hqlInfo
	 *            原有的查询信息。
	 * @return 拼接生成后的查询信息。
	 */
	public static HQLInfo buildLimitBlockForMyApproved(String tableName, List<String> handlerIds, HQLInfo hqlInfo) {
		// This variant leaves the join block alone and filters through a correlated exists
		// subquery that links back to tableName.
		HQLFragment hqlFragment = buildWhereBlockForMyApproved(tableName,handlerIds);
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			// The caller's block is ANDed after the exists clause, in parentheses.
			hqlFragment.setWhereBlock(hqlFragment.getWhereBlock() + " and (" + hqlInfo.getWhereBlock() + ")");
		}
		hqlInfo.setAuthCheckType("SYS_NONE");
		hqlInfo.setDistinctType(1);
		return getHqlByFragment(hqlFragment, hqlInfo);
	}

	/**
	 * 拼接生成流程已审信息的<code>where</code>块查询，
	 * 通过历史待审日志匹配当前用户或<code>handlerIds</code>中的处理人。
	 *
	 * @param tableName
	 *          目标模型的表名
	 * @param handlerIds
	 *            要过滤的处理人权限
	 */
	private static HQLFragment buildWhereBlockForMyApproved(String tableName, List<String> handlerIds) {
		HQLFragment hqlFragment = new HQLFragment();

		StringBuffer buff = new StringBuffer();
		// The subquery pairs each history workitem with its history expecter log rows through
		// fdTaskId.
		buff
				.append(
						" exists(select workitem.fdId from LbpmHistoryWorkitem workitem, com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog historyExpecterLog where workitem.fdId = historyExpecterLog.fdTaskId and ");
		// Log rows whose handler type is not "1" must name the current user; rows of type "1" must
		// have a handler in handlerIds.
		buff.append(new StringBuilder(
				"workitem.fdProcess.fdId=" + tableName + ".fdId and ((historyExpecterLog.fdHandlerType != :fdHandlerType ").append("and historyExpecterLog.fdHandler.fdId = :myHandlerId) or (historyExpecterLog.fdHandlerType = :fdHandlerType and ( ").toString());
		// The handler ids are written into the text by HQLUtil.buildLogicIN rather than bound as a
		// parameter.
		buff.append(HQLUtil.buildLogicIN("historyExpecterLog.fdHandler.fdId",handlerIds));
		buff.append(")))");

		// This one parameter serves both handler-type comparisons above.
		hqlFragment.setParameter(new HQLParameter("fdHandlerType", "1"));
		hqlFragment.setParameter(new HQLParameter("myHandlerId", UserUtil.getKMSSUser().getUserId()));
		// The final parenthesis closes the exists subquery opened at the start of the block.
		buff.append(" and workitem.fdActivityType != 'draftWorkitem')");

		hqlFragment.setWhereBlock(buff.toString());
		return hqlFragment;
	}

	/**
	 * 拼接生成流程已审信息的<code>where</code>块查询。
	 *
	 * @param tableName
	 *            目标模型的表名。
	 * @param whereBlock
	 *            原有的<code>where</code>块语句。
	 * @param userId
	 *            处理人id，为空时取当前用户
	 * @param workitemName
	 *            历史节点的别名
	 * @return 拼接生成后的查询片段。
	 */
	private static HQLFragment buildWhereBlockForMyApproved(String tableName, String whereBlock, String userId,
			String workitemName) {
		HQLFragment hqlFragment = new HQLFragment();
		StringBuffer buff = new StringBuffer();
		// Draft workitems are excluded first; each later condition is ANDed onto this.
		buff.append(workitemName + ".fdActivityType <> 'draftWorkitem'");

		// 查询当前用户在临时任务表中是否有数据
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		NativeQuery query = null;
		try {
			// The count always uses the logged-in user's fdId, even when an explicit userId is
			// passed.
			query = baseService.getBaseDao().getHibernateSession().createNativeQuery(
					"select count(1) from lbpm_workitem_assign_temp where original_assigner_id = '" + UserUtil.getUser().getFdId() + "'");
		}catch (Exception e){
			logger.error("service bean 错误：" + e.getMessage());
		}
		// With no userId the handler match and the temp-table match both use the current user's
		// fdId.
		if (StringUtil.isNull(userId)) {
			userId = UserUtil.getUser().getFdId();
			buff.append(" and (");
			buff.append(" soe.fdId = :approvedHandlerId ");
			hqlFragment.setParameter(new HQLParameter("approvedHandlerId", userId));
			// The count is converted through toString, so it parses whatever numeric type the
			// native query returns.
			int count = Integer.valueOf(query.uniqueResult().toString());
			// The exists clause on LbpmWorkitemAssignTemp is added only when the user has temp
			// rows; with a count of 0 the filter is just soe.fdId.
			if(count > 0) {
				// 根据临时任务表的数据可以批量处理类似的数据
				buff.append(" or "
								+ " exists ( select tmp.fdId from  LbpmWorkitemAssignTemp tmp where tmp.fdProcessId = "
								+ tableName + ".fdId ");
				buff.append(" and tmp.fdAssignTaskId = " + workitemName + ".fdId");
				// In this branch the handler and the original assigner are the same user, so
				// approvedHandlerId is reused.
				buff.append(" and tmp.originalAssignerId = :approvedHandlerId) ");
			}
			buff.append(" ) ");
		} else {
			// With an explicit userId the handler must be that user, but temp rows are matched
			// against the logged-in user through approvedAssignerId.
			buff.append(" and (");
			buff.append(" soe.fdId = :approvedHandlerId");
			hqlFragment.setParameter(new HQLParameter("approvedHandlerId", userId));
			int count = Integer.valueOf(query.uniqueResult().toString());
			if(count > 0) {
				// 根据临时任务表的数据可以批量处理类似的数据
				buff.append(" or "
								+ " exists ( select tmp.fdId from  LbpmWorkitemAssignTemp tmp where tmp.fdProcessId = "
								+ tableName + ".fdId ");
				buff.append(" and tmp.fdAssignTaskId = " + workitemName + ".fdId");
				buff.append(" and tmp.originalAssignerId = :approvedAssignerId) ");
				hqlFragment.setParameter(new HQLParameter("approvedAssignerId", UserUtil.getUser().getFdId()));
			}
			// Closes the group opened by " and (", so the OR stays inside it.
			buff.append(" ) ");
		}

		if (StringUtil.isNotNull(whereBlock)) {
			buff.append(" and (").append(whereBlock).append(")");
		}
		hqlFragment.setWhereBlock(buff.toString());
		return hqlFragment;
	}

	/**
	 * Same handler and temp-table logic as buildWhereBlockForMyApproved, plus an optional
	 * creation-time range added at the end.
	 */
	private static HQLFragment buildWhereBlockForDateCount(String tableName, String whereBlock, String userId,
			String workitemName,String ReviewInfo,String dateFlag) {
		HQLFragment hqlFragment = new HQLFragment();
		StringBuffer buff = new StringBuffer();
		buff.append(workitemName + ".fdActivityType <> 'draftWorkitem'");

		// 查询当前用户在临时任务表中是否有数据
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		NativeQuery query = null;
		try {
			query = baseService.getBaseDao().getHibernateSession().createNativeQuery(
					"select count(1) from lbpm_workitem_assign_temp where original_assigner_id = '" + UserUtil.getUser().getFdId() + "'");
		}catch (Exception e){
			logger.error("service bean 错误：" + e.getMessage());
		}
		if (StringUtil.isNull(userId)) {
			buff.append(" and (");
			buff.append(" soe.fdId = :approvedHandlerId ");
			// The current user's fdId is bound directly; the userId argument stays null here.
			hqlFragment.setParameter(new HQLParameter("approvedHandlerId", UserUtil.getUser().getFdId()));
			int count = Integer.valueOf(query.uniqueResult().toString());
			if(count > 0) {
				// 根据临时任务表的数据可以批量处理类似的数据
				buff.append(" or "
								+ " exists ( select tmp.fdId from  LbpmWorkitemAssignTemp tmp where tmp.fdProcessId = "
								+ tableName + ".fdId ");
				buff.append(" and tmp.fdAssignTaskId = " + workitemName + ".fdId");
				buff.append(" and tmp.originalAssignerId = :approvedHandlerId) ");
			}
			buff.append(" ) ");
		} else {
			buff.append(" and (");
			buff.append(" soe.fdId = :approvedHandlerId");
			hqlFragment.setParameter(new HQLParameter("approvedHandlerId", userId));
			int count = Integer.valueOf(query.uniqueResult().toString());
			if(count > 0) {
				// 根据临时任务表的数据可以批量处理类似的数据
				buff.append(" or "
								+ " exists ( select tmp.fdId from  LbpmWorkitemAssignTemp tmp where tmp.fdProcessId = "
								+ tableName + ".fdId ");
				buff.append(" and tmp.fdAssignTaskId = " + workitemName + ".fdId");
				buff.append(" and tmp.originalAssignerId = :approvedAssignerId) ");
				hqlFragment.setParameter(new HQLParameter("approvedAssignerId", UserUtil.getUser().getFdId()));
			}
			buff.append(" ) ");
		}

		if (StringUtil.isNotNull(whereBlock)) {
			buff.append(" and (").append(whereBlock).append(")");
		}

		// 按文档创建时间限定范围，开始和结束时间通过参数传递

		if("reviewed".equals(ReviewInfo)&&"thisYear".equals(dateFlag)) {
			// Only ReviewInfo "reviewed" together with dateFlag "thisYear" adds the range; any
			// other combination leaves docCreateTime unbounded.
			buff.append(new StringBuilder("and "+tableName+".docCreateTime between :fdStartDate and :fdNowDate").toString());
			hqlFragment.setParameter(new HQLParameter("fdNowDate",new Date()));
			// The start is midnight on January 1 of the current year from getDateForTime("year"),
			// and the end is the call time, so the range covers the year so far.
			hqlFragment.setParameter(new HQLParameter("fdStartDate",getDateForTime("year")));
		}
		hqlFragment.setWhereBlock(buff.toString());
		return hqlFragment;
	}
	/**
	 * 拼接生成当前用户流程待审（判断节点处理人是在<code>log</code>权限中）信息的<code>where</code>块查询。
	 * 
	 * @param tableName
	 *            目标模型的表名。
	 * @param whereBlock
	 *            原有的<code>where</code>块语句。
	 * @return 拼接生成后的新<code>where</code>块语句。
	 */
	@Deprecated
	public static String buildMyAuditingWhereBlock(String tableName,
			String whereBlock) {
		// This builder expects the comma join and alias log set by changeMyAuditingHQLInfo; its
		// first condition supplies the join between the two entities.
		StringBuffer buff = new StringBuffer(tableName);
		buff.append(".fdId = log.fdProcessId");
		buff.append(" and (");
		// The current user's auth org ids are inlined by HQLUtil.buildLogicIN, not bound as
		// parameters.
		buff.append(HQLUtil.buildLogicIN("log.fdHandler.fdId", UserUtil
				.getKMSSUser().getUserAuthInfo().getAuthOrgIds()));
		buff.append(")");
		buff.append(" and log.fdTaskType != 'draftWorkitem'");
		// The active flag is compared to the dialect's literal for true, taken from
		// getHibernateDialectToBoolean.
		buff.append(" and log.fdIsActive = "+getHibernateDialectToBoolean());
		if (StringUtil.isNotNull(whereBlock)) {
			buff.append(" and (").append(whereBlock).append(")");
		}
		return buff.toString();
	}
    private static String getHibernateDialectToBoolean(){
        // If reading the dialect throws, the error is logged and "1" is returned.
        String rtn="1";
        try{
			Dialect dialect= (Dialect) HibernateContext.getKmssDialect();
            rtn = dialect.toBooleanValueString(true);
        }catch (Exception e ){
            logger.error("根据方言获取布尔值时出错:"+e);
        }
        return rtn;
    }
	/**
	 * 更改HQLInfo的值，包括join，distinct，authCheck
	 * 
	 * @param hqlInfo
	 * @throws Exception
	 */
	@Deprecated
	public static void changeMyAuditingHQLInfo(HQLInfo hqlInfo)
			throws Exception {
		// The comma join has no on-condition; buildMyAuditingWhereBlock supplies the link, so the
		// two are used together.
		hqlInfo.setJoinBlock(",LbpmExpecterLog log ");
		hqlInfo.setAuthCheckType("SYS_NONE");
		hqlInfo.setDistinctType(1);
	}

	/**
	 * 拼接生成当前用户流程已审（判断节点处理人是当前用户）信息的<code>where</code>块查询。
	 * 
	 * @param tableName
	 *            目标模型的表名。
	 * @param whereBlock
	 *            原有的<code>where</code>块语句。
	 * @return 拼接生成后的新<code>where</code>块语句。
	 */
	@Deprecated
	public static String buildMyAuditedWhereBlock(String tableName,
			String whereBlock) {
		// The current user's id is put into the text as a quoted literal.
		String m_where = "workitem.fdHandler.fdId = '"
				+ UserUtil.getKMSSUser().getUserId() + "'";
		m_where += " and workitem.fdActivityType != 'draftWorkitem'";
		// The process link is placed first so the comma-joined workitem alias is tied to the main
		// entity.
		m_where = tableName + ".fdId = workitem.fdProcess.fdId and " + m_where;
		return StringUtil.linkString(m_where, " and ",
				StringUtil.isNull(whereBlock) ? null : "(" + whereBlock + ")");
	}

	@Deprecated
	public static void changeMyAuditedHQLInfo(HQLInfo hqlInfo) {
		StringBuffer sb = new StringBuffer();
		// Pairs with buildMyAuditedWhereBlock, which refers to this workitem alias.
		sb.append(",LbpmHistoryWorkitem workitem ");
		hqlInfo.setDistinctType(1);
		hqlInfo.setJoinBlock(sb.toString());
		hqlInfo.setAuthCheckType("SYS_NONE");
		hqlInfo.setDistinctType(1);
	}
	
	/**
	 * Returns the start of the current week, month or year for dateFlag "week", "month" or "year";
	 * any other value returns the current time.
	 */
	public static Date getDateForTime(String dateFlag){
		Date date = new Date ( );
		Calendar cal=Calendar.getInstance();
		//判断是否周统计
		if("week".equals(dateFlag)){
			cal.add(Calendar.WEEK_OF_MONTH, 0);
			// Which Sunday is chosen depends on the Calendar's first day of the week for the
			// default locale; the time is then reset to 00:00:00.
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY+0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			date = cal.getTime();
		} 
		//判断是否月统计
		if ("month".equals(dateFlag)) {
			cal.set(Calendar.MONTH, date.getMonth());
			// For the Gregorian calendar the minimum day of the month is 1, so this moves to the
			// first of the month at 00:00:00.
			int firstDay = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
			cal.set(Calendar.DATE, firstDay);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			date = cal.getTime();
		}
		//判断是否年统计
		if ("year".equals(dateFlag)) {
			int currentYear = cal.get(Calendar.YEAR);
			// The year is read from the same Calendar and passed on, so the result is January 1 of
			// the current year.
			date= LbpmUtil.getYearFirst(currentYear);
		}
		return date;
	 }
	
	public static Date getYearFirst(int year){
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, so once the year is set the result is 00:00:00.000 on January
        // 1 of that year in the default time zone.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        return calendar.getTime();
    }
	
}
