/*
 * Data access for index document keys: list all or by node name, delete by node name or by ids,
 * and read them in pages.
 */
package com.selnotix.kmss.sys.ftsearch.db.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

public interface ISysLuceneDocKeyDao extends IBaseDao {
	public List findDocKeys() throws Exception;

	public List findDocKeys(String fdNodeName) throws Exception;

	public void deleteDocKeys(String fdNodeName) throws Exception;

	public void deleteByIds(String[] ids) throws Exception;

	public List findDocKeysPage(int start, int maxBlock);
}
