/*
 * Hibernate DAO that relies wholly on BaseDaoImp; no overridden or extra methods.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchAnalysisDao;

public class SysFtsearchAnalysisDaoImp extends BaseDaoImp implements
		ISysFtsearchAnalysisDao {

}
