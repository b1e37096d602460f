/*
 * Hibernate DAO for main log records that removes old entries from the live table by start time,
 * optionally copying them to the backup entity first.
 */
package com.selnotix.kmss.tic.core.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.log.dao.ITicCoreLogMainDao;

import java.util.Date;

public class TicCoreLogMainDaoImp extends BaseDaoImp
		implements ITicCoreLogMainDao {
	@Override
	public void backup(boolean isBackup, Date backupDate) {
		// The copy must run before the delete below, or the rows would already be gone; only rows
		// with fdStartTime strictly before backupDate qualify, so an entry started exactly at
		// backupDate stays.
		if (isBackup) {
			getSession()
					.createQuery(
							"insert into TicCoreLogMainBackup (fdId,fdType,fdUrl,fdIsErr,funcName,fdPoolName,fdStartTime,fdEndTime,fdImportPar,fdExportPar,fdMessages) select fdId,fdType,fdUrl,fdIsErr,funcName,fdPoolName,fdStartTime,fdEndTime,fdImportPar,fdExportPar,fdMessages from TicCoreLogMain ticCoreLogMain where fdStartTime<:backupdate")
					.setDate("backupdate", backupDate).executeUpdate();
		}
		// Runs whether or not isBackup is set, so with false the old rows are dropped without any
		// copy.
		getSession()
				.createQuery("delete TicCoreLogMain where fdStartTime<:backupdate")
				.setDate("backupdate", backupDate).executeUpdate();
	}
}
