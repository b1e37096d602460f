/*
 * Connects the workflow engine to main-document persistence. Lookups and saves go to
 * IBaseCoreInnerService, and any exception is rewrapped as LbpmMainModelPerstenceException. The
 * rights methods edit the extra reader and editor lists of a model that implements IBaseAuthModel.
 * They skip other models and null or empty input lists, and they persist the model through an
 * AccessManager when the list changes. The context-based methods then fire an
 * LbpmMainModelRightChangeEvent on the execution context with the change type and the given
 * elements.
 */
package com.selnotix.kmss.sys.lbpmext.mainmodel;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * 主文档模型服务实现
 */
public class LbpmMainModelPerstenceServiceImp implements IMainModelPerstenceService {

	private static final Log logger = LogFactory.getLog(LbpmMainModelPerstenceServiceImp.class);
	/**
	 * Setter-injected; findByPrimaryKey and saveMainModel forward their calls to it.
	 */
	private IBaseCoreInnerService baseCoreInnerService;
	/**
	 * Only the model-only addMainModelReadRight uses this field; the other rights methods persist
	 * through the context's AccessManager.
	 */
	private AccessManager accessManager;

	public void setBaseCoreInnerService(IBaseCoreInnerService baseCoreInnerService) {
		this.baseCoreInnerService = baseCoreInnerService;
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	@Override
	public IBaseModel findByPrimaryKey(String id, Object modelInfo, boolean noLazy) {
		try {
			return this.baseCoreInnerService.findByPrimaryKey(id, modelInfo, noLazy);
		} catch (Exception e) {
			// Checked or unchecked, every exception is rethrown wrapped. saveMainModel does the
			// same, and neither method declares throws, so the wrapper must be unchecked.
			throw new LbpmMainModelPerstenceException(e);
		}
	}

	public void saveMainModel(IBaseModel mainModel) {
		try {
			this.baseCoreInnerService.saveMainModel(mainModel);
		} catch (Exception e) {
			throw new LbpmMainModelPerstenceException(e);
		}
	}

	/**
	 * 增加主文档模型额外可阅读者权限
	 */
	@Override
	public void addMainModelReadRight(TaskExecutionContext context, List<SysOrgElement> readers) {
		Assert.notNull(context, "执行路径上下文不能为空");
		IBaseModel mainModel = context.getMainModel();
		// ADD_READER fires only when the overload reports a change, and that result is true only
		// for an IBaseAuthModel, so the cast below cannot fail.
		if (addMainModelReadRight(mainModel, readers)) {
			context.fire(new LbpmMainModelRightChangeEvent((IBaseAuthModel) mainModel,
					LbpmMainModelRightChangeEvent.RightChangeType.ADD_READER, readers));
		}
	}
	
	@Override
	public boolean addMainModelReadRight(IBaseModel mainModel, List<SysOrgElement> readers) {
		Assert.notNull(mainModel, "主域模型不能为空");
		if (!(mainModel instanceof IBaseAuthModel)) {
			logger.warn("域模型" + "[" + ModelUtil.getModelClassName(mainModel) + "]"
					+ "没有实现IBaseAuthModel接口，不进行修改其它可阅读者权限");
			return false;
		}

		if (CollectionUtils.isEmpty(readers)) {
			logger.debug("权限人员列表为空，不进行修改其它可阅读者权限");
			return false;
		}
		IBaseAuthModel baseAuthModel = (IBaseAuthModel) mainModel;
		List authOtherReaders = baseAuthModel.getAuthOtherReaders();
		// A missing list is created and attached first; readers is non-empty here, so the new list
		// always gains at least one entry.
		if (authOtherReaders == null) {
			authOtherReaders = new ArrayList<>();
			baseAuthModel.setAuthOtherReaders(authOtherReaders);
		}

		boolean isChanged = false;
		// contains uses equals, and each added reader is visible to the next check. Example:
		// existing [A, B] with readers [B, C, C] adds C once, gives [A, B, C] and returns true;
		// readers [A] returns false and skips the update.
		for (SysOrgElement reader : readers) {
			if (!authOtherReaders.contains(reader)) {
				if (authOtherReaders.add(reader)) {
					isChanged = true;
				}
			}
		}
		if (isChanged) {
			this.accessManager.update(baseAuthModel);
		}

		return isChanged;
	}

	/**
	 * 删除主文档模型额外可阅读者的权限
	 */
	public void removeMainModelReadRight(TaskExecutionContext context, List<SysOrgElement> readers) {
		Assert.notNull(context, "执行路径上下文不能为空");
		IBaseModel mainModel = context.getMainModel();
		Assert.notNull(mainModel, "主域模型不能为空");

		if (!(mainModel instanceof IBaseAuthModel)) {
			logger.warn("域模型" + "[" + ModelUtil.getModelClassName(mainModel) + "]"
					+ "没有实现IBaseAuthModel接口，不进行修改其它可阅读者权限");
			return;
		}

		if (CollectionUtils.isEmpty(readers)) {
			logger.debug("权限人员列表为空，不进行修改其它可阅读者权限");
			return;
		}

		IBaseAuthModel baseAuthModel = (IBaseAuthModel) mainModel;
		List<?> authOtherReaders = baseAuthModel.getAuthOtherReaders();
		boolean isChanged = false;
		if (authOtherReaders == null) {
			isChanged = false;
		} else {
			// removeAll drops every occurrence of each given reader, so [A, B, A] minus [A] leaves
			// [B]. A null list or no match means no update and no event.
			if (authOtherReaders.removeAll(readers)) {
				isChanged = true;
			}
		}
		if (isChanged) {
			context.getAccessManager().update(baseAuthModel);
			context.fire(new LbpmMainModelRightChangeEvent(baseAuthModel,
					LbpmMainModelRightChangeEvent.RightChangeType.REMOVE_READER, readers));
		}
	}

	/**
	 * 增加主文档模型额外可编辑者权限
	 */
	public void addMainModelEditRight(TaskExecutionContext context, List<SysOrgElement> editors) {
		Assert.notNull(context, "执行路径上下文不能为空");
		IBaseModel mainModel = context.getMainModel();
		Assert.notNull(mainModel, "主域模型不能为空");

		if (!(mainModel instanceof IBaseAuthModel)) {
			logger.warn("域模型" + "[" + ModelUtil.getModelClassName(mainModel) + "]"
					+ "没有实现IBaseAuthModel接口，不进行修改其它可编辑者权限");
			return;
		}

		if (CollectionUtils.isEmpty(editors)) {
			logger.debug("权限人员列表为空，不进行修改其它可编辑者权限");
			return;
		}

		IBaseAuthModel baseAuthModel = (IBaseAuthModel) mainModel;
		List authOtherEditors = baseAuthModel.getAuthOtherEditors();
		// Unlike the reader methods, there is no contains check and no change flag. The editors
		// are appended as given, or the caller's list is passed to setAuthOtherEditors when no
		// list exists, and the update and the ADD_EDITOR event always follow.
		if (authOtherEditors != null)
			authOtherEditors.addAll(editors);
		else {
			baseAuthModel.setAuthOtherEditors(editors);
		}
		context.getAccessManager().update(baseAuthModel);
		context.fire(new LbpmMainModelRightChangeEvent(baseAuthModel,
				LbpmMainModelRightChangeEvent.RightChangeType.ADD_EDITOR, editors));
	}

	/**
	 * 删除主文档模型额外可编辑者的权限
	 */
	public void removeMainModelEditRight(TaskExecutionContext context, List<SysOrgElement> editors) {
		Assert.notNull(context, "执行路径上下文不能为空");
		IBaseModel mainModel = context.getMainModel();
		Assert.notNull(mainModel, "主域模型不能为空");

		if (!(mainModel instanceof IBaseAuthModel)) {
			logger.warn("域模型" + "[" + ModelUtil.getModelClassName(mainModel) + "]"
					+ "没有实现IBaseAuthModel接口，不进行修改其它可编辑者权限");
			return;
		}

		if (CollectionUtils.isEmpty(editors)) {
			logger.debug("权限人员列表为空，不进行修改其它可编辑者权限");
			return;
		}

		IBaseAuthModel baseAuthModel = (IBaseAuthModel) mainModel;
		List<?> authOtherEditors = baseAuthModel.getAuthOtherEditors();

		boolean isChanged = false;
		if (authOtherEditors != null) {
			for (SysOrgElement editor : editors) {
				// List.remove(Object) removes only the first match for each editor: [A, A, B] with
				// editors [A] becomes [A, B], which still counts as a change.
				if (authOtherEditors.remove(editor)) {
					isChanged = true;
				}
			}
		}
		if (isChanged) {
			context.getAccessManager().update(baseAuthModel);
			context.fire(new LbpmMainModelRightChangeEvent(baseAuthModel,
					LbpmMainModelRightChangeEvent.RightChangeType.REMOVE_EDITOR, editors));
		}
	}

}
