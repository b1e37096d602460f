/*
 * Read-only source of the data a scheduled reminder needs: the event start time, distance and
 * times values, and the target org elements. It also supplies the persons returned for a
 * remind-time error, plus the subject, content, link, bundle and replace text.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;
import java.util.List;

public interface ISysNotifyRemindQuartzModelContext {

	public Date getEventStartTime();

	public Long getDistanceTime();

	public Long getTimes();

	public List<SysOrgElement> getNotifyTarget();

	public List<SysOrgPerson> getNotifiersWhenRemindTimeError();

	// ------------------------短信内容----------------------------
	public String getSubject();

	public String getContent();

	public String getLink();

	public String getFdBundle();

	public String getFdReplaceText();
}
