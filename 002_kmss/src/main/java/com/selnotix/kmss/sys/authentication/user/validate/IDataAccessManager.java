/*
 * Declares the storage and checks that the validation code relies on: loading and saving the
 * HistoryExceed state, recording and updating user info, looking up a record by user id,
 * validating it, counting current users, saving config counts, notifying admins and checking for
 * overflow. The implementation decides how each of these is stored.
 */
package com.selnotix.kmss.sys.authentication.user.validate;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;

import javax.servlet.http.HttpServletRequest;

public interface IDataAccessManager {

	public HistoryExceed loadHistoryExceed();

	public void saveHistoryExceed(HistoryExceed exceed);

	public void addOrUpdateInfo(KMSSUser user, String method, HttpServletRequest request);

	public void updateInfo(KMSSUser user, Boolean isExtUser);

	public BaseModel getByUserId(String userId);

	public boolean validateStatusAndTime(BaseModel model, long minute, long lazyMinute, Boolean isTemporary);

	public boolean validateInfo(BaseModel model);

	public long getCurNum();

	public long getCurNum(Boolean isTemporary);

	public void saveConfigInfo(long licCount, long licExtCount, String configValue);

	public void notifyAdmin(long exceedDays);

	public boolean checkOverflow();

	public int getTotalNumByDb(boolean isExt);

	public int getTotalNum(boolean isExt);
}
