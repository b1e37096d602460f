/*
 * Saves cluster groups while keeping two rules: a key may belong to one group only, and once a
 * group is saved as master, every other master group is reset. Deleting a group also deletes its
 * function rows by group key. Every add, update and delete removes the GroupCache entry from
 * ClusterDiscoverImp's cache.
 */
package com.selnotix.kmss.sys.cluster.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.cluster.dao.ISysClusterGroupDao;
import com.selnotix.kmss.sys.cluster.dao.ISysClusterGroupFuncDao;
import com.selnotix.kmss.sys.cluster.group.ClusterDiscoverImp;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;
import com.selnotix.kmss.util.KmssMessage;

import java.util.List;

public class SysClusterGroupDaoImp extends BaseDaoImp implements ISysClusterGroupDao {

	private ISysClusterGroupFuncDao sysClusterGroupFuncDao;

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysClusterGroup group = (SysClusterGroup) modelObj;
		// Runs before the save, so a duplicate key throws KmssRuntimeException with nothing
		// written; the group's own id is excluded, so updating a group with an unchanged key
		// passes.
		checkSameKey(group.getFdKey(), group.getFdId());
		String id = super.add(modelObj);
		if (Boolean.TRUE.equals(group.getFdMaster())) {
			removeMaster(group.getFdId());
		}
		clearCache();
		return id;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		super.delete(modelObj);
		// Function rows are matched by the deleted group's key, not by its id.
		sysClusterGroupFuncDao.deleteByGroupKey(((SysClusterGroup) modelObj).getFdKey());
		clearCache();
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysClusterGroup group = (SysClusterGroup) modelObj;
		checkSameKey(group.getFdKey(), group.getFdId());
		super.update(modelObj);
		if (Boolean.TRUE.equals(group.getFdMaster())) {
			removeMaster(group.getFdId());
		}
		clearCache();
	}

	private void removeMaster(String id) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysClusterGroup.fdMaster= :fdMaster");
		hqlInfo.setParameter("fdMaster", Boolean.TRUE);
		List<?> list = findList(hqlInfo);
		for (int i = 0; i < list.size(); i++) {
			SysClusterGroup group = (SysClusterGroup) list.get(i);
			// Skips the group just saved, leaving it as the one master.
			if (!group.getFdId().equals(id)) {
				group.setFdMaster(Boolean.FALSE);
				super.update(group);
			}
		}
	}

	private void clearCache() {
		// Called last in add, update and delete, after all rows have changed.
		ClusterDiscoverImp.getCache().remove("GroupCache");
	}

	private void checkSameKey(String key, String id) throws Exception {
		HQLInfo info = new HQLInfo();
		info.setWhereBlock("sysClusterGroup.fdKey=:key and sysClusterGroup.fdId<>:id");
		info.setParameter("key", key);
		info.setParameter("id", id);
		List list = this.findList(info);
		if (!list.isEmpty()) {
			throw new KmssRuntimeException(new KmssMessage("sys-cluster:sysClusterGroup.error.sameKey", key));
		}
	}

	public void setSysClusterGroupFuncDao(ISysClusterGroupFuncDao sysClusterGroupFuncDao) {
		this.sysClusterGroupFuncDao = sysClusterGroupFuncDao;
	}
}
