/*
 * Extends the base service contract with four operations: a string-list fetch, a no-argument save,
 * a map from strings to string lists, and a disabled-flag update for an id array.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;
import java.util.Map;

public interface ISysFtsearchHotwordService extends IBaseService {

	public List<String> getHotword() throws Exception;

	public void saveHotWord() throws Exception;

	public Map<String, List<String>> getHotwordOrder() throws Exception;

	/**
	 * Unlike the other three methods, this one declares no checked exception.
	 */
	public void updateDisabled(String[] ids, String value);
}
