/*
 * Service-layer mirror of the document key DAO, with the same listing, node-name deletion, id
 * deletion and paging methods.
 */
package com.selnotix.kmss.sys.ftsearch.db.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface ISysLuceneDocKeyService extends IBaseService {
	public List findDocKeys() throws Exception;

	public List findDocKeys(String fdNodeName) throws Exception;

	public void deleteDocKeys(String fdNodeName) throws Exception;

	public void deleteByIds(String[] ids) throws Exception;

	public List findDocKeysPage(int start, int maxBlock);
}
