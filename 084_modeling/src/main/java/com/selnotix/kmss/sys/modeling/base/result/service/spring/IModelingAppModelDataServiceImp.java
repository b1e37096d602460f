/*
 * Runs list and paged queries for modeling app data by building an HQLInfo from a
 * ModelingHqlBaseContext and passing it to a main-document service that getServiceImp chooses on
 * each call. Paged results go through findPageDistinct, which rewrites the page's list in place so
 * each row array is reduced to its main-document object, plus HashMap row data for detail queries.
 * findDetailCount reuses the context's existing HQLInfo to run a count.
 */
package com.selnotix.kmss.sys.modeling.base.result.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingHqlBaseContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingSimpleHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppModelServiceImp;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IModelingAppModelDataServiceImp
		extends ModelingAppModelServiceImp
		implements IModelingAppModelDataService {

	/**
	 * A main model name containing "AppModelMain" selects modelingAppModelMainService, and any
	 * other name selects modelingAppSimpleMainService; the name must not be null.
	 */
	protected IModelingAppModelMainBaseService getServiceImp(
			ModelingHqlBaseContext modelingHqlBaseContext) {
		String beanName = modelingHqlBaseContext.getFdMainModelName()
				.contains("AppModelMain")
						? "modelingAppModelMainService"
						: "modelingAppSimpleMainService";
		return (IModelingAppModelMainBaseService) SpringBeanUtil
				.getBean(beanName);
	}

	@Override
	public List findAll(ModelingAppModel model) throws Exception {
		ModelingSimpleHqlContext simpleHqlContext = new ModelingSimpleHqlContext(
				model);
		HQLInfo hqlInfo = simpleHqlContext.buildHql();
		return this.findList(hqlInfo);
	}

	@Override
	public List<ModelingAppModelMainBase> findList(
			ModelingHqlBaseContext modelingHqlContext) throws Exception {
		HQLInfo hqlInfo = modelingHqlContext.buildHql();
		return getServiceImp(modelingHqlContext).findList(hqlInfo);
	}

	@Override
	public Page findPage(ModelingHqlBaseContext modelingHqlBaseContext)
			throws Exception {
		HQLInfo hqlInfo = modelingHqlBaseContext.buildHql();
		Page page = getServiceImp(modelingHqlBaseContext).findPage(hqlInfo);
		return this.findPageDistinct(page);
	}

	@Override
	public Page findPage(ModelingHqlBaseContext modelingHqlBaseContext,
			boolean isDetail)
			throws Exception {
		HQLInfo hqlInfo = modelingHqlBaseContext.buildHql();
		String rowSizeStr = modelingHqlBaseContext.getParameter("rowsize");
		// When ModelingSimpleHqlContext.isNumeric rejects the rowsize request parameter, the row
		// size is forced to the configured maximum.
		if (!ModelingSimpleHqlContext.isNumeric(rowSizeStr)) {
			int rowSize = SysConfigParameters.getMaxRowSize();
			hqlInfo.setRowSize(rowSize);
		}

		// Detail queries switch to simple paging and distinct type 2, and the same flag later
		// keeps HashMap row entries.
		if (isDetail) {
			// 明细查询使用简单分页并设置distinct类型
			hqlInfo.setPagingType("simple");
			hqlInfo.setDistinctType(2);
		}
		Page page = getServiceImp(modelingHqlBaseContext).findPage(hqlInfo);
		return this.findPageDistinct(page, isDetail);
	}

	@Override
	public Page findPageWithCondition(ModelingHqlBaseContext modelingHqlContext)
			throws Exception {
		// Takes the context's existing HQLInfo without calling buildHql, so the caller must have
		// filled it beforehand.
		HQLInfo hqlInfo = modelingHqlContext.getHqlInfo();
		Page page = getServiceImp(modelingHqlContext).findPage(hqlInfo);
		return this.findPageDistinct(page);
	}

	@Override
	public Page findPageDistinct(Page page) throws Exception {

		return this.findPageDistinct(page, false);
	}

	private Page findPageDistinct(Page page, boolean isDetail)
			throws Exception {

		List list = page.getList();
		// 从每行结果中取出主文档对象
		this.fixModelMainList(list, isDetail);
		return page;
	}

	@Override
	public List findModelMainList(
			ModelingHqlBaseContext modelingHqlBaseContext) throws Exception {
		HQLInfo hqlInfo = modelingHqlBaseContext.buildHql();
		return getServiceImp(modelingHqlBaseContext).findList(hqlInfo);
	}

	@Override
	public List findByPrimaryKeys(
			ModelingHqlBaseContext modelingHqlBaseContext, String[] ids)
			throws Exception {
		// The context only chooses the service; its conditions do not filter this lookup.
		return getServiceImp(modelingHqlBaseContext).findByPrimaryKeys(ids);
	}

	/**
	 * 将每行结果数组替换为其中的主文档对象
	 *
	 * @param list
	 * @throws Exception
	 */
	@Override
	public void fixModelMainList(List list) throws Exception {
		fixModelMainList(list, false);
	}

	/**
	 * 将每行结果数组替换为其中的主文档对象；明细查询时还保留行中的HashMap数据
	 *
	 * @param list
	 * @param isDetail
	 * @throws Exception
	 */
	private void fixModelMainList(List list, boolean isDetail) throws Exception {

		List result = new ArrayList();
		// Rows are rewritten only when the first element is an array; an empty list or a list of
		// plain objects is left untouched.
		if (!ArrayUtil.isEmpty(list)
				&& list.get(0).getClass().isArray()) {

			for (Object value : list) {
				Object[] rArr = (Object[]) value;
				// Scans each row from the left: the first ModelingAppModelMainBase is added and
				// ends that row, and with isDetail each HashMap met before it is added too. For
				// example, a detail row [map, main] yields two entries, [main, map] yields only
				// main, and a row with neither adds nothing.
				for (Object o : rArr) {
					if (o instanceof ModelingAppModelMainBase) {
						result.add((IBaseModel) o);
						break;
					} else if (o instanceof HashMap && isDetail) {
						result.add(o);
					}
				}
			}
			// Refilling the same list object keeps the Page that holds it in step with the result.
			list.clear();
			list.addAll(result);
		}

	}

	/**
	 * 根据子表字段名称查询子表个数
	 *
	 * @param modelingHqlBaseContext
	 * @param subField
	 * @return
	 * @throws Exception
	 */
	@Override
	public Long findDetailCount(
			ModelingHqlBaseContext modelingHqlBaseContext, String subField)
			throws Exception {
		Long size = 0L;
		if (StringUtil.isNotNull(subField)) {
			HQLInfo hqlInfo = modelingHqlBaseContext.getHqlInfo();
			// With subField "fdDetail" the select becomes "count(fdDetail.fdId)"; this select
			// stays on the context's HQLInfo after the call, while the order-by is cleared only
			// for the query and then restored.
			hqlInfo.setSelectBlock(
					new StringBuilder("count(").append(subField).append(".fdId)")
							.toString());
			String orderBy = hqlInfo.getOrderBy();
			hqlInfo.setOrderBy(null);
			List list = getServiceImp(modelingHqlBaseContext).findValue(hqlInfo);
			hqlInfo.setOrderBy(orderBy);
			// Returns 0 when subField is empty or no row comes back; otherwise the first value is
			// cast to Long.
			if (list != null && list.size() > 0) {
				return (Long) list.get(0);
			}
		}
		return size;
	}

}
