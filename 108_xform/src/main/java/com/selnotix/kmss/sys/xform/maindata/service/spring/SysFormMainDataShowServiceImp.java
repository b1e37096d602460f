/*
 * Service for main-data display settings: findByModelName looks up the setting of a model, and
 * queryMainDatas loads a setting by id and pages through records of the model it names. Both build
 * an HQLInfo and hand it to the base service's finders.
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataShowService;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;

/**
 * 主数据展示配置：按主数据模块查找配置，按配置分页查询主数据
 */
public class SysFormMainDataShowServiceImp extends BaseServiceImp implements ISysFormMainDataShowService {

	/**
	 * 主数据模块(modelName)的展示配置，fdId不为空时排除该配置本身；没有时返回null
	 */
	@Override
	public SysFormMainDataShow findByModelName(String modelName, String fdId) {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "fdModelName = :fdModelName";
		hqlInfo.setParameter("fdModelName", modelName);
		// With an fdId the setting itself is left out, so the lookup answers whether some other
		// setting already uses the same model.
		if (StringUtil.isNotNull(fdId)) {
			whereBlock += " and fdId != :fdId";
			hqlInfo.setParameter("fdId", fdId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		try {
			return (SysFormMainDataShow) findFirstOne(hqlInfo);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 展示配置(selectId)所指模块的主数据，按请求的pageno、rowsize分页
	 */
	@Override
	public Page queryMainDatas(String selectId, HttpServletRequest request) throws Exception {
		SysFormMainDataShow show = (SysFormMainDataShow) findByPrimaryKey(selectId);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(show.getFdModelName());
		// The second argument to getIntFromString is the fallback: page 1, and for the row size
		// the configured system row size.
		hqlInfo.setPageNo(StringUtil.getIntFromString(request.getParameter("pageno"), 1));
		hqlInfo.setRowSize(StringUtil.getIntFromString(request.getParameter("rowsize"), SysConfigParameters.getRowSize()));
		return findPage(hqlInfo);
	}
}
