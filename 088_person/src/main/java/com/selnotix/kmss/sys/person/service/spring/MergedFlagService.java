/*
 * Wraps the inherited write operations of a personal-maintenance service in an ownership check and
 * a pending-flag update. Status, order, update and delete first confirm that every given id
 * belongs to a row the current user may change. Status, order, update and add then mark the user's
 * pending flag as set, through sysPersonMyMergedFlagService under the key returned by the
 * subclass's getMergedFlag. checkListFlag asks the same flag service whether a user's list should
 * be discarded. If it should, each entry is deleted and an empty list is returned. The flag
 * service must be injected through its setter before any of these methods run.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.person.interfaces.CategoryStatus;
import com.selnotix.kmss.sys.person.service.ISysPersonMyMergedFlagService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 个人维护类扩展(待审标识功能定制)
 */
public abstract class MergedFlagService extends BaseCategoryService {

	protected ISysPersonMyMergedFlagService sysPersonMyMergedFlagService;

	public void updateStatus(String[] ids, CategoryStatus fdStatus) {
		checkUserInvalidated(ids);
		super.updateStatus(ids, fdStatus);
		updateFlagAsSettinged();
	}

	public void updateStatus(String[] ids, String fdStatus) {
		checkUserInvalidated(ids);
		super.updateStatus(ids, fdStatus);
		updateFlagAsSettinged();
	}

	public void updateOrder(String[] orderIds) {
		checkUserInvalidated(orderIds);
		super.updateOrder(orderIds);
		updateFlagAsSettinged();
	}

	public void updateOrder(String[] ids, Integer[] orders) {
		checkUserInvalidated(ids);
		super.updateOrder(ids, orders);
		updateFlagAsSettinged();
	}

	public void updateOrder(String[] ids, String[] orders) {
		checkUserInvalidated(ids);
		super.updateOrder(ids, orders);
		updateFlagAsSettinged();
	}

	public void update(IBaseModel modelObj) throws Exception {
		checkUserInvalidated(modelObj);
		super.update(modelObj);
		updateFlagAsSettinged();
	}

	public String add(IBaseModel modelObj) throws Exception {
		String id = super.add(modelObj);
		updateFlagAsSettinged();
		return id;
	}

	public void delete(IBaseModel modelObj) throws Exception {
		checkUserInvalidated(modelObj);
		super.delete(modelObj);
	}

	private void checkUserInvalidated(IBaseModel modelObj) {
		checkUserInvalidated(new String[] { modelObj.getFdId() });
	}

	/**
	 * Selects the fdId of each requested row that is either tied to a system category or has no
	 * category and was created by the current user. The request passes only when that result
	 * matches the given ids, compared by ArrayUtil.isListSame. A null or empty id array skips the
	 * check entirely.
	 */
	private void checkUserInvalidated(String[] ids) {
		if (ids == null || ids.length == 0)
			return;

		String userId = UserUtil.getKMSSUser().getUserId();
		String tableName = ModelUtil.getModelTableName(getBaseDao().getModelName());
		HQLInfo info = new HQLInfo();
		info.setSelectBlock(tableName + ".fdId");
		// HQL binds "and" tighter than "or", so this reads as (category not null) or (category
		// null and creator is the user), all within the id list.
		info.setWhereBlock("(" + tableName + ".fdSysCategoryId is not null or " + tableName +
				".fdSysCategoryId is null and " + tableName + ".docCreator.fdId = :userId) and " + tableName +
				".fdId in (:ids)");
		info.setParameter("userId", userId);
		info.setParameter("ids", Arrays.asList(ids));
		List resultList = null;
		try {
			resultList = getBaseDao().findValue(info);
		} catch (Exception e) {
		}
		// If the query throws, resultList stays null, so a failed lookup ends in the same
		// sysPersonMyMergedFlagService error message as an ownership mismatch.
		if (resultList == null || resultList.isEmpty() ||
				!ArrayUtil.isListSame(resultList, ArrayUtil.convertArrayToList(ids))) {
			throw new KmssRuntimeException(new KmssMessage("sys-person:sysPersonMy.errorInfo"));
		}
	}

	/**
	 * 获取配置项标识
	 */
	protected abstract String getMergedFlag();
	
	/**
	 * 修改待审标识为已设置
	 */
	protected void updateFlagAsSettinged(){
		sysPersonMyMergedFlagService.updatePersonFlagAsSettinged(UserUtil.getUser(), getMergedFlag());
	}

	/**
	 * 检验待审列表标识，如果标识设置有效，即执行删除
	 * 
	 * @throws Exception
	 */
	protected <T> List<T> checkListFlag(List<T> myList) throws Exception {
		// The flag service decides from the list size and the flag key. When it answers true,
		// every row is deleted through the DAO and the caller receives a new empty list instead of
		// the original one.
		if (sysPersonMyMergedFlagService.isViewFlag(myList.size(), getMergedFlag())) {
			for (T myNav : myList) {
				getBaseDao().delete((IBaseModel) myNav);
			}
			return new ArrayList<T>();
		}
		return myList;
	}

	public void setSysPersonMyMergedFlagService(ISysPersonMyMergedFlagService sysPersonMyMergedFlagService) {
		this.sysPersonMyMergedFlagService = sysPersonMyMergedFlagService;
	}
}
