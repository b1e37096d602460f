/*
 * Declares the single entry point for notifying a list of organization elements about a followed
 * document.
 */
package com.selnotix.kmss.sys.follow.execute.notify;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public interface ISysFollowNotifyService {

	public void notifyFollower(BaseModel followDoc, List<SysOrgElement> targets);
}
