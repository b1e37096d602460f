/*
 * Extends ISysDocBaseInfoDao instead of IBaseDao and adds no members of its own.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao;

import com.selnotix.kmss.sys.doc.dao.ISysDocBaseInfoDao;

public interface ISysFtsearchParticipleDao extends ISysDocBaseInfoDao {
}
