/*
 * Extends the shared base service contract with one lookup returning an untyped list for a given
 * word string.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface ISysFtsearchAmbParticipleService extends IBaseService {

	public List findByAmbWord(String ambWord) throws Exception;
}
