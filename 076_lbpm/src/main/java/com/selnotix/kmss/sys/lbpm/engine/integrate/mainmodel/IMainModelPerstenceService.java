/*
 * Declares how the process engine loads a main document by model name and primary key, optionally
 * locked, and saves it. It also grants or revokes read and edit rights for organization elements.
 * Rights changes take either a TaskExecutionContext or the main model itself; only the model-based
 * read-rights call returns a boolean.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * 主文档的读取、保存及权限维护
 */
public interface IMainModelPerstenceService {
	
	IBaseModel findByPrimaryKey(String modelName, Object primaryKey, boolean needLock);
	
	void saveMainModel(IBaseModel model);
	
	void addMainModelReadRight(TaskExecutionContext context, List<SysOrgElement> targets);
	
	boolean addMainModelReadRight(IBaseModel currentMainModel, List<SysOrgElement> orgElements);
	
	void removeMainModelReadRight(TaskExecutionContext context, List<SysOrgElement> orgElements);
	
	/**
	 * 设为可编辑
	 */
	void addMainModelEditRight(TaskExecutionContext context,List<SysOrgElement> orgElements);
	/**
	 * 取消可编辑
	 */
	void removeMainModelEditRight(TaskExecutionContext context,List<SysOrgElement> orgElements);
}
