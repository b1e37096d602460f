/*
 * Relation main data access, adding lookups by model name and id, optionally also by key.
 */
package com.selnotix.kmss.sys.relation.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

import java.util.List;

public interface ISysRelationMainDao extends IBaseCoreDao {

    public List findModel(String modelName, String modelId);

    public List findModel(String modelName, String modelId, String fdKey);
}
