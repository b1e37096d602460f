/*
 * Extends the base service contract with three operations: a void search by word name, a lookup
 * from a word to a string list, and a save step driven by a quartz job context.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

public interface ISysFtsearchChineseLegendService extends IBaseService {
	public void search(String wordName) throws Exception;

	List<String> getRelevantWords(String word) throws Exception;
	
	public void saveAssociateWord(SysQuartzJobContext jobContext) throws Exception;
}
