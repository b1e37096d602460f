/*
 * Declares one operation that turns a query string into a list of strings.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import java.util.List;

public interface ISysFtsearchAutoCompleteService {


	public List<String> phraseList(String queryString) throws Exception;


}
