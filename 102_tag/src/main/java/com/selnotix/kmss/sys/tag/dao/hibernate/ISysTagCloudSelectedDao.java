/*
 * Empty interface with no supertype; SysTagCloudSelectedDaoImp implements the dao-package
 * interface of the same name instead.
 */
package com.selnotix.kmss.sys.tag.dao.hibernate;

public interface ISysTagCloudSelectedDao {
}
