/*
 * Reads the database's current time and seeds the empty-table row on init.
 */
package com.selnotix.kmss.sys.config.service;

import java.util.Date;

public interface ISysEmptyService {

	Date getDbTime() throws Exception;

	void init() throws Exception;
}
