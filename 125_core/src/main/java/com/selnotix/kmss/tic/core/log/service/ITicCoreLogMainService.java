/*
 * Contract for the log main service: a backup operation, a JSON tree built from a parent id and a
 * table name, and saving a log from an entity or a Map.
 */
package com.selnotix.kmss.tic.core.log.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;

import java.util.Map;

import net.sf.json.JSONArray;

/**
 * @ClassName ITicCoreLogMainService
 * @Description 日志服务接口
 **/
public interface ITicCoreLogMainService extends IBaseService {
	void backup() throws Exception;

	public JSONArray treeView(String parentId, String tableName) throws Exception;

	void saveTicCoreLogMain(TicCoreLogMain ticCoreLogMain);

	void saveTicCoreLogMain(Map map);
}
