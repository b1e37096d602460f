/*
 * Implements the marker analysis contract by inheriting all behaviour from BaseServiceImp and
 * declaring no members of its own.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchAnalysisService;

public class SysFtsearchAnalysisServiceImp extends BaseServiceImp implements
		ISysFtsearchAnalysisService {

}
