/*
 * Database side of component locking: each lockable maps to one ComponentLockerMain row keyed by
 * ComponentLockerMain.getLockerId, created, read and deleted through the base DAO or direct HQL.
 * acquireLock drops an expired row with that id before inserting a fresh one, checkVersion
 * compares the lockable's version with the stored model row, and isTimeout is the expiry test
 * shared by acquisition and bulk cleanup.
 */
package com.selnotix.kmss.component.locker.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.component.locker.interfaces.AcquireLockFailException;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.component.locker.interfaces.ConcurrencyException;
import com.selnotix.kmss.component.locker.model.ComponentLockerMain;
import com.selnotix.kmss.component.locker.service.IComponentLockManager;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.query.Query;

/**
 * 加锁服务 实现
 */
public class ComponentLockManagerImp extends BaseServiceImp implements
		IComponentLockManager {

	@Override
	public ComponentLockerMain acquireLock(ComponentLockable lockable,
			String owner, long timeout) throws ConcurrencyException {
		// Same id that releaseLock and getLocker derive, so all three address one row per
		// lockable.
		String fdId = ComponentLockerMain.getLockerId(lockable);
		// 查找是否有领导锁
		try {
			ComponentLockerMain main = (ComponentLockerMain) getBaseDao()
					.findByPrimaryKey(fdId, null, true);
			if (main != null) {
				// 存在领导锁，判断是否超时
				if (isTimeout(main)) {
					// 超时 删除领导锁
					getBaseDao().delete(main);
				}
			}
		} catch (Exception e1) {
			// A failed lookup or delete is only printed; the insert below still runs.
			e1.printStackTrace();
		}

		ComponentLockerMain locker = new ComponentLockerMain();
		locker.setFdId(fdId);
		locker.setFdModelId(lockable.getFdId());
		locker.setFdModelName(ModelUtil.getModelClassName(lockable));
		locker.setFdLockedTime(new Date());
		locker.setFdLockerOwner(owner);
		locker.setFdTimeout(timeout);
		try {
			// Any exception from the insert is wrapped in AcquireLockFailException, so callers see
			// a lock failure rather than a DAO error.
			getBaseDao().add(locker);
		} catch (Exception e) {
			throw new AcquireLockFailException(e);
		}
		return locker;
	}

	@Override
	public boolean checkVersion(ComponentLockable lockable) {
		String hql = new StringBuilder().append("select lockable.version from ")
				.append(ModelUtil.getModelClassName(lockable))
				.append(" lockable where lockable.fdId = :fdId").toString();
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		// A lockable that is no mapped model (a lock object of its own) has no stored row: the query
		// over its class selects nothing and names no parameter.
		if (!query.getParameterMetadata().getNamedParameterNames().contains("fdId"))
			return true;
		query.setString("fdId", lockable.getFdId());
		// Null (no row or no stored version) counts as consistent; otherwise only an equal
		// non-null lockable version passes, e.g. stored 3 with lockable 3 gives true, lockable 2
		// or null gives false.
		Number version = (Number) query.uniqueResult();
		if (version == null)
			return true;
		if (lockable.getVersion() != null
				&& version.intValue() == lockable.getVersion().intValue())
			return true;
		else
			return false;
	}

	@Override
	public void releaseLock(ComponentLockable lockable) {
		String lockerId = ComponentLockerMain.getLockerId(lockable);
		String hql = new StringBuilder()
				.append("delete from ")
				.append(ComponentLockerMain.class.getName())
				.append(" lockerMain where lockerMain.fdId = :fdId").toString();
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		query.setString("fdId", lockerId);
		// A bulk delete: if no row has this id, nothing is removed and no error is raised.
		query.executeUpdate();
	}

	@Override
	public ComponentLockerMain getLocker(ComponentLockable lockable) {
		try {
			// A null lockable yields null rather than an error; DAO failures are rethrown
			// unchecked.
			if (lockable == null)
				return null;
			return (ComponentLockerMain) getBaseDao()
					.findByPrimaryKey(ComponentLockerMain.getLockerId(lockable),
							ComponentLockerMain.class, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void clearTimeOutLocker() throws Exception {
		IBaseService service = (IBaseService) SpringBeanUtil
				.getBean("KmssBaseService");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.component.locker.model.ComponentLockerMain");
		// No where block is set on the query; each returned row is tested with isTimeout before it
		// is deleted.
		List list = service.findList(hqlInfo);
		for (Object obj : list) {
			ComponentLockerMain lockerMain = (ComponentLockerMain) obj;
			if (isTimeout(lockerMain)) {
				service.delete(lockerMain);
			}
		}
	}

	private boolean isTimeout(ComponentLockerMain lockerMain) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(lockerMain.getFdLockedTime());
		// Expired when locked time plus fdTimeout milliseconds (narrowed to int) is before now:
		// locked at 10:00 with 43,200,000 ms, it counts as timed out just after 22:00.
		cal.add(Calendar.MILLISECOND, lockerMain.getFdTimeout().intValue());
		return cal.getTime().before(new Date());
	}

}
