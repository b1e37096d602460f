/*
 * Passes each call unchanged to the base DAO cast to ISysLuceneDocKeyDao. The DAO configured for
 * this service must be of that type, or every call throws ClassCastException.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.db.dao.ISysLuceneDocKeyDao;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysLuceneDocKeyService;

import java.util.List;

/** The deleted documents' keys: the operations of its DAO. */
public class SysLuceneDocKeyServiceImp extends BaseServiceImp implements ISysLuceneDocKeyService {

	private ISysLuceneDocKeyDao dao() {
		return (ISysLuceneDocKeyDao) getBaseDao();
	}

	@Override
	public List findDocKeys() throws Exception {
		return dao().findDocKeys();
	}

	@Override
	public List findDocKeys(String fdNodeName) throws Exception {
		return dao().findDocKeys(fdNodeName);
	}

	@Override
	public void deleteDocKeys(String fdNodeName) throws Exception {
		dao().deleteDocKeys(fdNodeName);
	}

	@Override
	public void deleteByIds(String[] ids) throws Exception {
		dao().deleteByIds(ids);
	}

	/**
	 * start and maxBlock are passed through unchecked, and, unlike the other methods, this one
	 * declares no checked exception.
	 */
	@Override
	public List findDocKeysPage(int start, int maxBlock) {
		return dao().findDocKeysPage(start, maxBlock);
	}
}
