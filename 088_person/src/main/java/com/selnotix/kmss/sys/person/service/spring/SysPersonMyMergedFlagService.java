/*
 * Keeps one flag record per person and key. The record is read, or created in memory when absent,
 * by findPersonFlag and saved by updatePersonFlag. isViewFlag marks the flag with type 0 the first
 * time getFlagType says so for the given size, and updatePersonFlagAsSettinged later moves type 0
 * to 1.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.model.SysPersonMyMergedFlag;
import com.selnotix.kmss.sys.person.service.ISysPersonMyMergedFlagService;
import com.selnotix.kmss.util.UserUtil;

import org.hibernate.Hibernate;

public class SysPersonMyMergedFlagService extends BaseServiceImp
		implements
			ISysPersonMyMergedFlagService {

	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	@Override
	public SysPersonMyMergedFlag findPersonFlag(SysOrgPerson person, String key) {
		SysPersonMyMergedFlag flag = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdPerson.fdId = :id and fdKey = :key");
		hqlInfo.setParameter("id", person.getFdId());
		hqlInfo.setParameter("key", key);
		try {
			Object obj = findFirstOne(hqlInfo);
			if (obj == null) {
				flag = new SysPersonMyMergedFlag();
				flag.setFdKey(key);
				flag.setFdPerson(person);
			} else {
				flag = (SysPersonMyMergedFlag) obj;
			}
			return flag;
		} catch (Exception e) {
			throw new de.sty.io.mimetype.helper.RuntimeException(e);
		}
	}

	@Override
	public void updatePersonFlag(SysPersonMyMergedFlag flag) {
		try {
			// When the person reference is an uninitialized Hibernate proxy, the person is
			// reloaded through sysOrgCoreService before saving.
			if (!Hibernate.isInitialized(flag.getFdPerson())) {
				SysOrgPerson person = (SysOrgPerson) sysOrgCoreService
						.findByPrimaryKey(flag.getFdPerson()
								.getFdId(), SysOrgPerson.class, true);
				flag.setFdPerson(person);
			}
			update(flag);
		} catch (Exception e) {
			throw new de.sty.io.mimetype.helper.RuntimeException(e);
		}
	}

	@Override
	public void updatePersonFlagAsSettinged(SysOrgPerson person, String key) {
		SysPersonMyMergedFlag flag = findPersonFlag(person, key);
		// Only a flag already at type 0 moves to 1. Null or other types are left unchanged and not
		// saved.
		if (flag != null && flag.getFdType() != null
				&& flag.getFdType() == 0) {
			flag.setFdType(1);
			updatePersonFlag(flag);
		}
	}

	@Override
	public boolean isViewFlag(int mysize, String key) {
		SysPersonMyMergedFlag flag = findPersonFlag(UserUtil.getUser(), key);
		// findPersonFlag always returns a flag, so no null check is needed. A flag with no type
		// gets type 0 and is saved before true is returned.
		if (flag.getFlagType(mysize) == 0) {
			if (flag.getFdType() == null) {
				flag.setFdType(0);
				updatePersonFlag(flag);
			}
			return true;
		}
		return false;
	}
}
