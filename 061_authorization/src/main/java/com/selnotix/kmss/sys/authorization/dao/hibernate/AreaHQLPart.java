/*
 * Narrows HQL queries to an area (场所) scope before they run. buildHQLInfo does nothing unless both
 * the area and isolation switches are on. buildJoinAndWhereBlock then decides from the query's
 * check parameters whether filtering applies at all, and buildHQLFragment chooses the area to
 * filter on: a specified area first, else the logged-in user's area. From the module's isolation
 * type it builds either a plain area condition through getAreaHqlInfo, or that condition ORed with
 * a reader subquery built by an authentication filter. Each non-empty fragment already embeds the
 * caller's where block, so buildHQLInfo replaces the where block rather than appending to it. The
 * reader path looks its filter up in the Spring context injected through setApplicationContext.
 */
package com.selnotix.kmss.sys.authorization.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.dao.IQueryHQLPart;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.filter.FilterContext;
import com.selnotix.kmss.sys.authentication.filter.HQLFragment;
import com.selnotix.kmss.sys.authentication.filter.IAuthenticationFilter;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.config.design.filter.SysCfgFilterUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * <p>
 * Title:AreaHQLPart
 * </p>
 * <p>
 * Description:数据范围（场所）过滤类
 * </p>
 */
public class AreaHQLPart implements IQueryHQLPart, ApplicationContextAware {

	private static Logger logger = LoggerFactory.getLogger(AreaHQLPart.class);

	// TODO： 应使用批注定义的方式
	private static final String AUTH_READER_FIELD = "authAllReaders";

	/**
	 * @see com.selnotix.kmss.common.dao.IQueryHQLPart#buildHQLInfo(com.selnotix.kmss.common.dao.HQLInfo)
	 */
	@Override
	public void buildHQLInfo(HQLInfo hqlInfo) throws Exception {
		// Both global switches must be on; with either off, the query keeps its original join,
		// where block and parameters.
		if (!ISysAuthConstant.IS_AREA_ENABLED
				|| !ISysAuthConstant.IS_ISOLATION_ENABLED) {
			return;
		}

		HQLFragment hqlFragment = buildJoinAndWhereBlock(hqlInfo);
		// getIsDistinct returns a Boolean that may be null, so it is null-checked before being
		// unboxed.
		if (hqlInfo.getDistinctType() == 2
				&& hqlFragment.getIsDistinct() != null
				&& hqlFragment.getIsDistinct()) {
			hqlInfo.setDistinctType(1);
		}

		// An empty where block means no area filtering applies, so the query is left untouched. A
		// non-empty one already contains the caller's original condition, which is why it is set
		// rather than combined.
		if (StringUtil.isNotNull(hqlFragment.getWhereBlock())) {
			if (StringUtil.isNotNull(hqlFragment.getJoinBlock())) {
				hqlInfo.setJoinBlock(StringUtil.linkString(
						hqlInfo.getJoinBlock(), "", hqlFragment.getJoinBlock()));
			}
			hqlInfo.setWhereBlock(hqlFragment.getWhereBlock());
			hqlInfo.setParameter(hqlFragment.getParameterList());
		}

	}

	/**
	 * 根据场所检查参数决定是否需要场所过滤，需要时生成场所过滤信息
	 * 
	 * @param hqlInfo
	 * @throws Exception
	 * @return
	 */
	private HQLFragment buildJoinAndWhereBlock(HQLInfo hqlInfo)
			throws Exception {

		HQLFragment rtnVal = new HQLFragment();

		// An explicit AreaCheck parameter wins. Without one, AllCheck DEFAULT turns area checking
		// on, while AllCheck NO, any other value or no AllCheck at all turns it off.
		Object checkParam = hqlInfo.getCheckParam(SysAuthConstant.CheckType.AreaCheck);
		if (null == checkParam) {
			if (SysAuthConstant.AllCheck.NO.equals(hqlInfo
					.getCheckParam(SysAuthConstant.CheckType.AllCheck))) {
				checkParam = SysAuthConstant.AreaCheck.NO;
			} else if (SysAuthConstant.AllCheck.DEFAULT.equals(hqlInfo
					.getCheckParam(SysAuthConstant.CheckType.AllCheck))) {
				checkParam = SysAuthConstant.AreaCheck.YES;
			} else {
				checkParam = SysAuthConstant.AreaCheck.NO;
			}
		}
		// Even with area checking off, an area given through AreaSpecified still forces filtering
		// to that area.
		if (checkParam.equals(SysAuthConstant.AreaCheck.NO)) {
			if (StringUtil.isNull(getCheckArea(hqlInfo))) {
				// 1.非全部检查
				// 2.未指定可查看的场所范围
				return rtnVal;
			}
		}

		return buildHQLFragment(hqlInfo);
	}

	/**
	 * <p>
	 * 根据当前的查询信息及用户所在场所、场所隔离策略获取场所过滤信息对象
	 * 
	 * @param hqlInfo
	 * @throws Exception
	 * @return
	 */
	private HQLFragment buildHQLFragment(HQLInfo hqlInfo) throws Exception {

		HQLFragment hqlFragment = new HQLFragment();

		// 1.获取待检查的当前场所
		String areaId = getCheckArea(hqlInfo);
		// A specified area takes precedence; the logged-in user's area is only the fallback.
		if (StringUtil.isNull(areaId)) {
			areaId = UserUtil.getKMSSUser().getAuthAreaId();
		}

		if (StringUtil.isNotNull(areaId)) {
			// 2.查询实体中是否有场所过滤字段
			if (SysAuthAreaUtils.getAuthAreaDictModel(hqlInfo.getModelName()) != null) {
				// Stays null unless isolation is SUPER or BRANCH; a null or empty array later
				// means no upper-area clause is added and the reader path is not taken.
				String[] upperAreaIds = null;
				// 3.取得模块的场所隔离类型
				Object checkParam = SysAuthAreaUtils.getAreaIsolation(hqlInfo);
				// NONE returns an empty fragment, so buildHQLInfo leaves the query as it was.
				if (SysAuthConstant.AreaIsolation.NONE.equals(checkParam)) {
					// 不作过滤
					return hqlFragment;
				} else if (SysAuthConstant.AreaIsolation.SUPER.equals(checkParam)
						|| SysAuthConstant.AreaIsolation.BRANCH.equals(checkParam)) {
					// ismulti=false的含义：是否允许一级场所关联多个上级
					upperAreaIds = SysAuthAreaHelper.getUpperAreaId(areaId,
							false);
				}

				// 读者过滤的要求：
				// 1，支持内连接过滤；
				// 2，支持外连接过滤；
				// 难点：因为之前有外面有使用内连接/外连接的可能。内/外连接不可以存在于关联表达式中。
				// 所以只能先处理，复制一份到FilterContext里，然后输出结果返回处理。
				// 仅仅只有待定功能时才使用该技术方案
				if (isAuthReaderEnabled(hqlInfo)
						&& (SysAuthConstant.AreaIsolation.SUPER
								.equals(checkParam) || SysAuthConstant.AreaIsolation.BRANCH
								.equals(checkParam))
						&& (StringUtil.isNull(hqlInfo.getJoinBlock()) || !hqlInfo
								.getJoinBlock().contains(AUTH_READER_FIELD))
						&& !ArrayUtils.isEmpty(upperAreaIds)) {
					// The join check keeps a second join on authAllReaders from being added when
					// the caller has already joined it. The reader path embeds the caller's where
					// block itself.
					hqlFragment = buildJoinAndWhereOfAuthReader(hqlInfo,
							upperAreaIds);
				} else {
					// getAreaHqlInfo returns only the area condition, so the caller's where block
					// is combined with it here using and.
					hqlFragment = getAreaHqlInfo(hqlInfo, upperAreaIds);
					if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
						hqlFragment.setWhereBlock("(("
								+ hqlInfo.getWhereBlock() + ") and "
								+ hqlFragment.getWhereBlock() + ")");
					}
				}
			} else {
				// A model whose dictionary entry has no area field keeps an empty fragment, so its
				// query is not filtered.
				logger.debug(hqlInfo.getModelName()
						+ "中未包含场所字段，不作场所过滤");
			}
		} else {
			// 如果查询的当前场所为空，那么所有数据都看不到
			if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
				hqlFragment.setWhereBlock("(1=2" + " and ("
						+ hqlInfo.getWhereBlock() + "))");
			} else {
				hqlFragment.setWhereBlock(" 1=2 ");
			}
		}

		return hqlFragment;
	}

	// 启用认阅读者的条件：1，该模块启用了认阅读者（数据字典中）；2，非不检查；3，未指定内连接 authAllReaders；4，未指定
	// 场所隔离为“无隔离”；5，未指定当前场所为空。
	private boolean isAuthReaderEnabled(HQLInfo hqlInfo) {
		boolean isEnabled = false;
		// The model must be registered in the data dictionary, because its property map is read
		// without checking the model first.
		boolean isAuthReaderExisted = SysDataDict.getInstance()
				.getModel(hqlInfo.getModelName()).getPropertyMap()
				.containsKey(AUTH_READER_FIELD);
		if (isAuthReaderExisted) {
			Object authCheckParam = hqlInfo
					.getCheckParam(SysAuthConstant.CheckType.AuthCheck);
			// With no explicit AuthCheck, only AllCheck DEFAULT enables reader filtering. An
			// explicit AuthCheck enables it unless it is SYS_NONE.
			if (null == authCheckParam) {
				if (SysAuthConstant.AllCheck.DEFAULT.equals(hqlInfo
						.getCheckParam(SysAuthConstant.CheckType.AllCheck))) {
					isEnabled = true;
				}
			} else {
				// 不检查是不能启用的
				if (!SysAuthConstant.AuthCheck.SYS_NONE.equals(authCheckParam)) {
					isEnabled = true;
				}
			}
		}
		return isEnabled;
	}

	/**
	 * 获取hqlInfo中指定的场所ID
	 *
	 * @param hqlInfo
	 * @return String 指定的场所ID
	 */
	private String getCheckArea(HQLInfo hqlInfo) {
		String areaId = null;
		// Any non-null AreaSpecified value is used in its string form; when the parameter is
		// absent the result is null, which callers treat as "no area specified".
		Object obj = hqlInfo.getCheckParam(SysAuthConstant.CheckType.AreaSpecified);
		if (obj != null) {
			areaId = obj.toString();
		}
		return areaId;
	}

	/**
	 * <p>
	 * 非超级管理员的阅读者可见权限功能.<br />
	 * 非超级管理员对存在认阅读者数据的访问，将读取所有的数据.<br />
	 * 通过ExtendFilter使用HQL去查阅所有当前用户可看到的数据供访问.
	 * </p>
	 * 
	 * @param hqlInfo
	 * @param upperAreaIds
	 * @return
	 * @throws Exception
	 */
	private HQLFragment buildJoinAndWhereOfAuthReader(HQLInfo hqlInfo,
			String[] upperAreaIds) throws Exception {

		// 非超级管理员，下级场所的过滤信息（基于正常部分）
		HQLFragment hqlFragment = getAreaHqlInfo(hqlInfo, null);
		// 获取阅读者过滤部分的HQL语句
		HQLWrapper readerInfo = buildHQLOfAuthReader(hqlInfo, upperAreaIds);
		// Null is passed for the upper areas above, so records in upper areas are reachable only
		// through the reader subquery. With alias x the result looks like: (orig) and
		// (x.authArea... or x.fdId in (subquery)).
		StringBuffer whereBlock = new StringBuffer();

		// 最终的变量合并（没有联接语句，因为联接语句处理需要独立于BaseHQLPart外面处理，因此全部放到FilterContext中了）
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			whereBlock.append("(").append(hqlInfo.getWhereBlock())
					.append(") and");
		}
		whereBlock.append(" (").append(hqlFragment.getWhereBlock());
		// When the reader subquery is empty, only the own-area condition remains, so upper-area
		// records are not returned.
		if (StringUtil.isNotNull(readerInfo.getHql())) {
			whereBlock.append(" or ").append(hqlInfo.getModelTable())
					.append(".fdId in (").append(readerInfo.getHql())
					.append(")");
		}
		whereBlock.append(")");
		List<HQLParameter> parameterList = new ArrayList<HQLParameter>();
		parameterList.addAll(hqlFragment.getParameterList());
		parameterList.addAll(readerInfo.getParameterList());
		// The join block is empty because the reader join sits inside the subquery, not in the
		// outer query.
		return new HQLFragment("", whereBlock.toString(), parameterList);
	}

	private HQLWrapper buildHQLOfAuthReader(HQLInfo hqlInfo,
			String[] upperAreaIds) throws Exception {
		StringBuffer hqlBuf = new StringBuffer();
		List<HQLParameter> parameterList = new ArrayList<HQLParameter>();
		// The filter expression names authFieldInnerJoinFilter with field authAllReaders.fdId.
		// SysCfgFilterUtil turns it into the filter name used in the error message and the
		// parameter map handed to the FilterContext.
		final String expression = "authFieldInnerJoinFilter(field="
				+ AUTH_READER_FIELD + ".fdId)";
	    String filterName = SysCfgFilterUtil.getFilterName(expression);
		FilterContext ctx = new FilterContext(hqlInfo.getModelName(),
				hqlInfo.getModelTable(),
				SysCfgFilterUtil.getParameterMap(expression),
                UserUtil.getKMSSUser());
        // Fetched from the injected context, so setApplicationContext must have run before any
        // reader query is built.
        final IAuthenticationFilter filterBean = (IAuthenticationFilter) applicationContext.getBean("authFieldInnerJoinFilter");
        int result = filterBean.getAuthHQLInfo(ctx);

        // Only a result of 1 makes use of the filter's fragment; any other result leaves the
        // subquery empty.
        if (result == 1) {
            HQLFragment hqlFragment = ctx.getHqlFragment();
            if (hqlFragment == null)
                throw new RuntimeException("过滤器：[" + filterName + "] FilterContext中'HqlFragment'不能返回null");
            // A subquery is built only when the filter returned both a join and a where block and
            // the upper areas give a non-empty condition. Its shape is: select x.fdId from Model x
            // <join> where <reader condition> and x.authArea<IN clause>.
            if (StringUtil.isNotNull(hqlFragment.getJoinBlock())
                    && StringUtil.isNotNull(hqlFragment.getWhereBlock())) {
                HQLFragment areaHqlInfo = getUpperAreaHqlInfo(hqlInfo,
                        upperAreaIds);
                if (StringUtil.isNotNull(areaHqlInfo.getWhereBlock())) {
                    hqlBuf.append("select ").append(hqlInfo.getModelTable())
                            .append(".fdId from ")
                            .append(hqlInfo.getModelName()).append(" ")
                            .append(hqlInfo.getModelTable()).append(" ")
                            .append(hqlFragment.getJoinBlock())
                            .append(" where ")
                            .append(hqlFragment.getWhereBlock()).append(" and ")
                            .append(areaHqlInfo.getWhereBlock());

                    // Parameters are gathered in the order their fragments appear in the subquery:
                    // the reader filter's first, then the upper-area ones.
                    for (HQLParameter para : hqlFragment.getParameterList()) {
                        parameterList.add(para);
                    }
                    for (HQLParameter para : areaHqlInfo.getParameterList()) {
                        parameterList.add(para);
                    }
                }
            }
        }
		return new HQLWrapper(hqlBuf.toString(), parameterList);
	}

	/**
	 * <p>
	 * 生成适合普通用户查询的HQL片段.
	 * </p>
	 * 
	 * @param hqlInfo
	 * @param upperAreaIds
	 *            null表示无需查询大于该用户场所的数据；否则查询这些场所的数据（用于读者检查）
	 * @return
	 * @throws Exception
	 */
	private HQLFragment getAreaHqlInfo(HQLInfo hqlInfo, String[] upperAreaIds)
			throws Exception {

		HQLFragment rtnInfo = new HQLFragment();

		// The parameter name is built from the table alias; for example, alias doc gives
		// kmss_area_hid_doc.
		String para = "kmss_area_hid_" + hqlInfo.getModelTable();

		// 2.处理下级场所
		String areaId = null;
		StringBuffer whereBlock = new StringBuffer();
		// 3.取得模块的场所隔离类型
		Object checkParam = SysAuthAreaUtils.getAreaIsolation(hqlInfo);
		areaId = getCheckArea(hqlInfo);
		// CHILD and BRANCH match by hierarchy-id prefix, which takes in the area and every area
		// beneath it; the other isolation types match the exact area id.
		if (SysAuthConstant.AreaIsolation.CHILD.equals(checkParam)
				|| SysAuthConstant.AreaIsolation.BRANCH.equals(checkParam)) {
			whereBlock.append(hqlInfo.getModelTable()).append(".")
					.append("authArea")
					.append(".fdHierarchyId like :").append(para);
			// 如果未指定待查询的场所，以登陆者场所为准
			String hierarchyId;
			if (StringUtil.isNull(areaId)) {
				// 只查询以当前场所层级编号为前缀的
				hierarchyId = UserUtil.getKMSSUser().getAuthAreaHierarchyId();
			} else {
				// 只查询以指定场所层级编号为前缀的
				hierarchyId = getAreaHierarchyId(areaId);
			}

			// A hierarchy id H becomes the LIKE pattern H%, so any area whose hierarchy id starts
			// with H matches.
			HQLParameter hqlParameter = new HQLParameter(para, hierarchyId + "%");
			rtnInfo.setParameter(hqlParameter);
		} else {
			// 如果未指定待查询的场所，以登陆者场所为准
			whereBlock.append(hqlInfo.getModelTable()).append(".")
					.append("authArea")
					.append(".fdId = :").append(para);

			// 处理下级场所
			if (StringUtil.isNull(areaId)) {
				// 只查询自己的
				areaId = UserUtil.getKMSSUser().getAuthAreaId();
			}

			HQLParameter hqlParameter = new HQLParameter(para, areaId);
			rtnInfo.setParameter(hqlParameter);
		}
		// 4.处理上级场所
		if (!ArrayUtils.isEmpty(upperAreaIds)
				&& (SysAuthConstant.AreaIsolation.SUPER.equals(checkParam) || SysAuthConstant.AreaIsolation.BRANCH
						.equals(checkParam))) {
			// For SUPER or BRANCH, records in the listed upper areas are accepted as well. The
			// own-area condition is ORed with an IN over upperAreaIds and the whole is wrapped in
			// parentheses, so the OR stays inside when it is later joined with and.
			HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(
					".fdId", "authArea0_",
					Arrays.asList(upperAreaIds));
			whereBlock = new StringBuffer().append("(").append(whereBlock)
					.append(" or ").append(hqlInfo.getModelTable()).append(".")
					.append("authArea")
					.append(hqlWrapper.getHql()).append(")");

			for (HQLParameter tmp : hqlWrapper.getParameterList()) {
				rtnInfo.setParameter(tmp);
			}
		}

		rtnInfo.setWhereBlock(whereBlock.toString());

		return rtnInfo;
	}

	/** 根据场所ID得到场所的层级编号 */
	private String getAreaHierarchyId(final String areaId) throws Exception {
		String hierarchyId = null;
		// Returns null for an empty id, or for an id with no matching area record.
		if (StringUtil.isNotNull(areaId)) {
			// 特意去掉在类级加载时加载ISysAuthAreaService对象
			ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil
					.getBean("sysAuthAreaService");
			SysAuthArea authArea = (SysAuthArea) sysAuthAreaService.findByPrimaryKey(areaId);
			if (null != authArea) {
				hierarchyId = authArea.getFdHierarchyId();
			}
		}
		return hierarchyId;
	}

	/**
	 * 生成限定为指定上级场所的HQL片段
	 * 
	 * @param hqlInfo
	 * @param upperAreaIds
	 * @return
	 */
	private HQLFragment getUpperAreaHqlInfo(HQLInfo hqlInfo, String[] upperAreaIds) {
		HQLFragment rtnInfo = new HQLFragment();
		StringBuffer whereBlock = new StringBuffer();
		// Null or empty upperAreaIds leaves the where block empty, and buildHQLOfAuthReader then
		// builds no subquery.
		if (!ArrayUtils.isEmpty(upperAreaIds)) {
			HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(
					".fdId", "authArea_1_",
					Arrays.asList(upperAreaIds));
			whereBlock.append(hqlInfo.getModelTable())
					.append(".").append("authArea")
					.append(hqlWrapper.getHql());
			for (HQLParameter tmp : hqlWrapper.getParameterList()) {
				rtnInfo.setParameter(tmp);
			}
		}
		rtnInfo.setWhereBlock(whereBlock.toString());

		return rtnInfo;
	}

	/**
	 * Set by Spring through ApplicationContextAware; used only to look up the reader filter bean.
	 */
	private ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {

		this.applicationContext = applicationContext;
	}

}
