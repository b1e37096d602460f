/*
 * Holds the add, update and delete entries recorded for rows of one detail table. Each entry is a
 * property map kept in one of three lists, and detailList mirrors the non-null lists under the
 * keys add, update and delete. putAdd and putUpdate return operators bound to the stored entry so
 * fields can be filled in afterwards; an entry already present for the same id, and display name
 * when given, is reused instead of duplicated.
 */
package com.selnotix.kmss.sys.log.util.oper;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.util.ParseObjUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDetailOper implements IUserDetailOper {

	/**
	 * Map keyed add, update and delete whose values are the three lists; rebuilt by refreshDetail.
	 */
	private Map<String, Object> detailList = new HashMap<String, Object>();

	private String modelName;

	private List<Map<String, Object>> fdOperAdd;

	private List<Map<String, Object>> fdOperUpdate;

	private List<Map<String, Object>> fdOperDelete;

	@Override
	public Map<String, Object> getDetailList() {
		return detailList;
	}

	@Override
	public String getModelName() {
		return modelName;
	}

	/**
	 * Keeps the given map itself, not a copy, and takes its three lists from it; a key holding
	 * something other than a List leaves that list null.
	 */
	public void setDetailList(Map<String, Object> detailList) {
		this.detailList = detailList;
		if (detailList != null) {
			Object add = detailList.get(IUserOper.CONTENT_ADD);
			Object update = detailList.get(IUserOper.CONTENT_UPDATE);
			Object delete = detailList.get(IUserOper.CONTENT_DELETE);
			setFdOperAdd(objectToList(add));
			setFdOperUpdate(objectToList(update));
			setFdOperDelete(objectToList(delete));
		}
	}

	private List<Map<String, Object>> objectToList(Object obj) {
		if (obj != null && obj instanceof List) {
			return (List<Map<String, Object>>) obj;
		}
		return null;
	}

	public UserDetailOper(String modelName) {
		super();
		this.modelName = modelName;
	}

	/**
	 * Clears the map and re-puts each non-null list, so any list created through its getter, even
	 * left empty, appears at the next refresh.
	 */
	private void refreshDetail() {
		getDetailList().clear();
		if (fdOperAdd != null) {
			getDetailList().put(IUserOper.CONTENT_ADD, getFdOperAdd());
		}
		if (fdOperUpdate != null) {
			getDetailList().put(IUserOper.CONTENT_UPDATE, getFdOperUpdate());
		}
		if (fdOperDelete != null) {
			getDetailList().put(IUserOper.CONTENT_DELETE, getFdOperDelete());
		}
	}

	/**
	 * Creates the list on first use, so callers never get null.
	 */
	public List<Map<String, Object>> getFdOperAdd() {
		if (fdOperAdd == null) {
			fdOperAdd = new ArrayList<Map<String, Object>>();
		}
		return fdOperAdd;
	}

	public void setFdOperAdd(List<Map<String, Object>> fdOperAdd) {
		this.fdOperAdd = fdOperAdd;
	}

	public List<Map<String, Object>> getFdOperUpdate() {
		if (fdOperUpdate == null) {
			fdOperUpdate = new ArrayList<Map<String, Object>>();
		}
		return fdOperUpdate;
	}

	public void setFdOperUpdate(List<Map<String, Object>> fdOperUpdate) {
		this.fdOperUpdate = fdOperUpdate;
	}

	public List<Map<String, Object>> getFdOperDelete() {
		if (fdOperDelete == null) {
			fdOperDelete = new ArrayList<Map<String, Object>>();
		}
		return fdOperDelete;
	}

	public void setFdOperDelete(List<Map<String, Object>> fdOperDelete) {
		this.fdOperDelete = fdOperDelete;
	}

	@Override
	public void putAdds(List<? extends IBaseModel> models, String... fieldNames) {
		for (IBaseModel model : models) {
			this.putAdd(model, fieldNames);
		}
	}

	@Override
	public IUserAddOper putAdd(IBaseModel model, String... fieldNames) {
		String displayName = ParseObjUtil.getDisplayName(model);
		String fdId = model.getFdId();
		IUserAddOper addOper = this.putAdd(fdId, displayName);
		// With null field names the entry gets only id and display name.
		if (fieldNames != null) {
			addOper.autoloadFields(model, fieldNames);
		}
		return addOper;
	}

	@Override
	public IUserAddOper putAdd(String fdId) {
		return putAdd(fdId, null);
	}

	@Override
	public IUserAddOper putAdd(String fdId, String displayName) {
		UserAddOper userAddOper = new UserAddOper(fdId, displayName, getModelName());
		List<Map<String, Object>> topList = getFdOperAdd();
		Map<String, Object> propertyMap = null;
		// Without a display name the existing entry is matched by id alone.
		if (displayName == null) {
			propertyMap = UserOperContentHelper.findMapFromList(fdId, topList);
		} else {
			propertyMap = UserOperContentHelper
					.findMapFromList(fdId, displayName, topList);
		}
		// 防止add操作重复，导致fields内容无法刷新
		if (propertyMap != null) {
			// Reusing the stored map and its fields map makes later puts update the existing
			// entry.
			userAddOper.setPropertyMap(propertyMap);
			userAddOper.setFieldMap((Map<String, Object>) propertyMap
					.get(IUserOper.FIELDS));
		} else {
			// New entries are appended and the detail map rebuilt so the add key is present.
			getFdOperAdd().add(userAddOper.getPropertyMap());
			refreshDetail();
		}
		return userAddOper;
	}

	@Override
	public IUserUpdateOper putUpdate(IBaseModel model) {
		String displayName = ParseObjUtil.getDisplayName(model);
		String fdId = model.getFdId();
		return this.putUpdate(fdId, displayName);
	}

	@Override
	public IUserUpdateOper putUpdate(String fdId) {
		return this.putUpdate(fdId, null);
	}

	@Override
	public IUserUpdateOper putUpdate(String fdId, String displayName) {
		UserUpdateOper userUpdateOper = new UserUpdateOper(fdId, displayName, getModelName());
		List<Map<String, Object>> topList = getFdOperUpdate();
		Map<String, Object> propertyMap = null;
		if (displayName == null) {
			propertyMap = UserOperContentHelper.findMapFromList(fdId, topList);
		} else {
			propertyMap = UserOperContentHelper
					.findMapFromList(fdId, displayName, topList);
		}
		if (propertyMap != null) {
			userUpdateOper.setPropertyMap(propertyMap);
			userUpdateOper.setFieldMap((Map<String, Object>) propertyMap
					.get(IUserOper.FIELDS));
		} else {
			getFdOperUpdate().add(userUpdateOper.getPropertyMap());
			refreshDetail();
		}
		return userUpdateOper;
	}

	@Override
	public void putDeletes(List<? extends IBaseModel> models) {
		for (IBaseModel model : models) {
			this.putDelete(model);
		}
	}

	@Override
	public IUserDeleteOper putDelete(IBaseModel model) {
		String displayName = ParseObjUtil.getDisplayName(model);
		String fdId = model.getFdId();
		return this.putDelete(fdId, displayName);
	}

	@Override
	public IUserDeleteOper putDelete(String fdId, String displayName) {
		// Unlike add and update, the match always uses both id and display name, and a found entry
		// is not bound to the returned operator.
		UserDeleteOper userDeleteOper = new UserDeleteOper(fdId, displayName, getModelName());
		List<Map<String, Object>> topList = getFdOperDelete();
		Map<String, Object> propertyMap = UserOperContentHelper
				.findMapFromList(fdId, displayName, topList);
		if (propertyMap == null) {
			getFdOperDelete().add(userDeleteOper.getPropertyMap());
			refreshDetail();
		}
		return userDeleteOper;
	}

}
