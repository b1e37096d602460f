/*
 * Keeps persisted Hibernate mapping rows in step with models that implement `ISysPropertyDbTable`.
 * `delete` removes the model's related rows, while `save` removes them and then adds one freshly
 * built row. The new row comes from `hbmBuilder`, working from the model's `SysDictExtendModel`.
 * Both operations end by reloading the db-table cache, so readers of that cache see the change.
 * `sysPropertyDbTableService` and `hbmBuilder` are supplied through setters and must be set before
 * use.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.property.builder.hbm.IHbmBuilder;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyDbTable;
import com.selnotix.kmss.sys.property.model.SysPropertyDbTable;
import com.selnotix.kmss.sys.property.service.ISysPropertyDbTableService;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 自定义表单持久化表 核心业务逻辑实现类
 */
public class SysPropertyDbTableCoreServiceImp extends BaseCoreOuterServiceImp
		implements ICoreOuterService {

	/**
	 * Used for both the delete and the add of mapping rows.
	 */
	protected ISysPropertyDbTableService sysPropertyDbTableService;

	public void setSysPropertyDbTableService(
			ISysPropertyDbTableService sysPropertyDbTableService) {
		this.sysPropertyDbTableService = sysPropertyDbTableService;
	}

	/**
	 * Stays null until injected. `save` dereferences it once a model has an extend model, so it
	 * must be set by then.
	 */
	protected IHbmBuilder hbmBuilder = null;

	public void setHbmBuilder(IHbmBuilder hbmBuilder) {
		this.hbmBuilder = hbmBuilder;
	}

	/**
	 * Models that are not `ISysPropertyDbTable` are ignored without touching the cache.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {

		if (!(modelObj instanceof ISysPropertyDbTable)) {
			return;
		}

		// 删除关联表信息
		sysPropertyDbTableService.deleteCoreModels(modelObj);
		// 重载实时缓存
		SysPropertyCacheUtil.reloadDbTableCache();
	}

	/**
	 * Same type guard as `delete`. Because `deleteCoreModels` runs before `build` and `add`, an
	 * exception in either leaves the model with its old rows removed and no new one.
	 */
	public void save(IBaseModel model) throws Exception {

		if (!(model instanceof ISysPropertyDbTable)) {
			return;
		}

		// 先删除之前保存的记录，如果有的话
		sysPropertyDbTableService.deleteCoreModels(model);

		// 新的自定义表的数据模型
		ISysPropertyDbTable modelObj = (ISysPropertyDbTable) model;
		SysDictExtendModel sysDictExtendModel = modelObj
				.getSysDictExtendModel();
		// Returning here leaves the old mapping deleted and adds no new one; the cache is
		// reloaded first.
		if (sysDictExtendModel == null) {
			SysPropertyCacheUtil.reloadDbTableCache();
			return;
		}

		// 生成hibernate映射模型
		SysPropertyDbTable table = hbmBuilder.build(sysDictExtendModel);
		// 更新外表关联
		table.setFdModelId(model.getFdId());
		// Links the new row to its owner by the model's id and class name.
		table.setFdModelName(ModelUtil.getModelClassName(modelObj));
		// Creator and create time are filled only when the builder left them null, so values set
		// by `hbmBuilder` are kept.
		if (table.getDocCreator() == null) {
			table.setDocCreator(UserUtil.getUser());
		}
		if (table.getDocCreateTime() == null) {
			table.setDocCreateTime(new Date());
		}

		// 新增映射
		sysPropertyDbTableService.add(table);

		// 重载实时缓存
		SysPropertyCacheUtil.reloadDbTableCache();
	}

}
