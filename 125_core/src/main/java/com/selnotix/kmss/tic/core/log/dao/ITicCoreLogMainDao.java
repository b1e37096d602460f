/*
 * Data access contract for main log records that adds a bulk backup-and-purge by start time.
 */
package com.selnotix.kmss.tic.core.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.Date;

public abstract interface ITicCoreLogMainDao extends IBaseDao {
	public void backup(boolean isBackup, Date backupDate);
}
