package com.selnotix.kmss.tic.core.middleware.executor;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationOuterSearchParams;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;

import java.util.List;

/**
 * <p>Title:服务转发处理接口</p>
 */
public interface ITicDispatcherExecutor {

	/**
	 * 执行方法
	 * 
	 * @param foSchema
	 *            请求数据
	 * @param id
	 *            函数标识
	 * @param log
	 *            日志
	 * @return 执行结果
	 * @throws Exception
	 */
	public String execute(JSONObject foSchema, String id, TicCoreLogMain log)
			throws Exception;

	/**
	 * Looks up a function by k. Any failure surfaces as a checked exception that callers must
	 * handle.
	 */
	public TicCoreFuncBase findFunc(String k) throws Exception;

	/**
	 * Returns the outer search parameters for funcId. Unlike the other lookups, it declares no
	 * checked exception.
	 */
	public List<RelationOuterSearchParams> getOutSearchParams(String funcId);

	/**
	 * 以 REST 方式执行
	 * 
	 * @throws Exception
	 */
	public String executeRest(JSONObject foSchema, String id,
			TicCoreLogMain log) throws Exception;

	/**
	 * Declared without a modifier but still public, like every interface member.
	 */
	TicCoreFuncBase findFuncByKey(String k) throws Exception;
}
