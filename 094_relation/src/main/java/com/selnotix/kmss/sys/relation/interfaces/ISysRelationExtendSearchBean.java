package com.selnotix.kmss.sys.relation.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.relation.model.SysRelationCondition;

import java.util.Map;

/**
 * 实现此接口的业务bean用于在关联搜索时扩展搜索条件
 *
 */
public interface ISysRelationExtendSearchBean {
	
	/**
	 * 构建扩展后的HQLInfo
	 * @param baseService 原关联搜索bean
	 * @param context 上下文
	 * @param recombineHqlInfo 新的HQLInfo，需要根据上下文追加一些条件
	 * @param condMap 页面选择的搜索条件
	 * @param exRowSize
	 * @throws Exception
	 */
	public void buildExtendHqlInfo(IBaseService baseService, RequestContext context,
			HQLInfo recombineHqlInfo, Map<String, SysRelationCondition> condMap, int exRowSize)
			throws Exception;

}
