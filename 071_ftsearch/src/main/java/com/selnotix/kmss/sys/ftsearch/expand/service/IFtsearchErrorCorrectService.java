/*
 * Declares a single operation mapping a key string and an area string to a list of strings.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import java.util.List;

public interface IFtsearchErrorCorrectService {

	public List<String> errorCorrect(String key, String area)
			throws Exception;

}
