/*
 * Declares the function service: on top of the generic extend-data operations it lists a
 * category's functions, finds one function by id, by key, or by type and key, and resolves the
 * environment id tied to a transaction id.
 */
package com.selnotix.kmss.tic.core.common.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;

import java.util.List;

public interface ITicCoreFuncBaseService extends IExtendDataService {

	public List<TicCoreFuncBase> findByFdCategory(TicCoreBusiCate fdCategory) throws Exception;

	public TicCoreFuncBase findFunc(String funcId) throws Exception;

	public TicCoreFuncBase findFuncByKey(String key) throws Exception;

	public TicCoreFuncBase findFunc(String type, String key) throws Exception;
	
	public String getFdEnviromentIdByTransId(String transId) throws Exception;

}
