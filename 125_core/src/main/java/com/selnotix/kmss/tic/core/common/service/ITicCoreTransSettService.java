/*
 * Declares the transaction setting service for function records: it lists a function's settings,
 * creates one for a function, loads one by function id as a string, and validates one by id.
 */
package com.selnotix.kmss.tic.core.common.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;

import java.util.List;

public interface ITicCoreTransSettService extends IExtendDataService {
	
	@SuppressWarnings("rawtypes")
	public List<TicCoreTransSett> findByFdFunction(TicCoreFuncBase funcBase) throws Exception;

	public TicCoreTransSett addTicCoreTransSett(TicCoreFuncBase funcBase) throws Exception;

	public String loadTicCoreTransSett(String funcBaseId) throws Exception;
	
	public boolean validateTransSett(String fdId) throws Exception;
	
}
