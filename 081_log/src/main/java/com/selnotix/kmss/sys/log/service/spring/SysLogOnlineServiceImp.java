/*
 * Tracks who is online from one row per person holding login, activity and status data. A row
 * counts as online when its status is true and its online time is no older than sessionTimeout
 * seconds. The online and offline HQL builders share that cutoff and are merged into caller
 * queries for counts, names and pages. A login creates or refreshes the row and raises the login
 * count only when enough time has passed since the previous login.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.log.model.SysLogOnline;
import com.selnotix.kmss.sys.log.service.ISysLogOnlineService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class SysLogOnlineServiceImp extends BaseServiceImp
		implements ISysLogOnlineService, InitializingBean {

	/**
	 * Seconds an online time stays valid; 1800 means thirty minutes without activity before a user
	 * counts as offline.
	 */
	protected int sessionTimeout = 1800;

	/**
	 * Minimum gap in seconds between two logins for the second one to raise the login count; zero
	 * makes every login count.
	 */
	protected int loginNumCalculateIntervalTime = 60;

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.isTrue(this.sessionTimeout > 0,
				"在线统计 - session过期时间必需大于等于0");
		Assert.isTrue(this.loginNumCalculateIntervalTime >= 0,
				"在线统计 - 用户登录次数计算的间隔时间必需大于等于0");
	}

	/**
	 * Cutoff for being online: now minus sessionTimeout seconds. With 1800, a check at 10:30:00
	 * gives 10:00:00. A zero timeout leaves the cutoff at now.
	 */
	private Date getOnlineCriticalTime() {
		Calendar calendar = Calendar.getInstance();
		if (this.sessionTimeout != 0) {
			// 从当前时间往前推 sessionTimeout 秒
			calendar.add(Calendar.SECOND, -this.sessionTimeout);
		}
		return calendar.getTime();
	}

	/**
	 * A null time is never online. A zero timeout treats any other time as online. Otherwise the
	 * time must not be earlier than the cutoff.
	 */
	@Override
	public boolean isOnlineTime(Date onlineTime) {
		if (onlineTime != null) {
			if (this.sessionTimeout == 0) {
				return true;
			}
			if (onlineTime.getTime() >= this.getOnlineCriticalTime().getTime()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Where block, parameters and newest-first order shared by the online queries; callers swap
	 * the select block and may drop the order.
	 */
	protected HQLInfo getOnlineHQLInfo() {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"sysLogOnline.fdOnlineTime >= :fdOnlineTime and sysLogOnline.fdStatus = :fdStatus");
		hqlInfo.setParameter("fdOnlineTime", this.getOnlineCriticalTime(),
				StandardBasicTypes.TIMESTAMP);
		hqlInfo.setParameter("fdStatus", Boolean.TRUE);
		hqlInfo.setOrderBy("sysLogOnline.fdOnlineTime desc");
		return hqlInfo;
	}

	/**
	 * The complement of the online condition: no online time, an online time before the cutoff, or
	 * status false. Because its clauses are joined by or, merging it into another where block
	 * needs parentheses.
	 */
	protected HQLInfo getOfflineHQLInfo() {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"sysLogOnline.fdOnlineTime is null or sysLogOnline.fdOnlineTime < :fdOnlineTime or sysLogOnline.fdStatus = :fdStatus");
		hqlInfo.setParameter("fdOnlineTime", this.getOnlineCriticalTime(),
				StandardBasicTypes.TIMESTAMP);
		hqlInfo.setParameter("fdStatus", Boolean.FALSE);
		return hqlInfo;
	}

	@Override
	public long getOnlineUserNum() throws Exception {
		HQLInfo hqlInfo = this.getOnlineHQLInfo();
		hqlInfo.setSelectBlock("count(*)");
		// A bare count has no rows to order, so the shared order is cleared before querying.
		hqlInfo.setOrderBy("");
		List<?> results = this.findList(hqlInfo);
		if (!results.isEmpty()) {
			return (Long) results.get(0);
		}
		return 0L;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getOnlineUsersName() throws Exception {
		HQLInfo hqlInfo = this.getOnlineHQLInfo();
		hqlInfo.setSelectBlock("sysLogOnline.fdPerson.fdName");
		List results = this.findList(hqlInfo);
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SysOrgPerson> getOnlineUsers() throws Exception {
		HQLInfo hqlInfo = this.getOnlineHQLInfo();
		hqlInfo.setSelectBlock("sysLogOnline.fdPerson");
		List results = this.findList(hqlInfo);
		return results;
	}

	@Override
	public SysLogOnline getSysLogOnlineByUserId(String fdId) throws Exception {
		if (StringUtil.isNotNull(fdId)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysLogOnline.fdPerson.fdId = :fdId");
			hqlInfo.setParameter("fdId", fdId);
			List<?> results = this.findList(hqlInfo);
			if (!results.isEmpty()) {
				return (SysLogOnline) results.get(0);
			}
		}
		return null;
	}

	/**
	 * Changes the caller's HQLInfo in place: appends the online condition with and, adds its
	 * parameters, and uses newest-first order only if the caller set none.
	 */
	@Override
	public Page findOnlinePage(HQLInfo hqlInfo) throws Exception {
		HQLInfo hi = this.getOnlineHQLInfo();
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ", hi.getWhereBlock()));
		hqlInfo.setParameter(hi.getParameterList());
		if (StringUtil.isNull(hqlInfo.getOrderBy())) {
			hqlInfo.setOrderBy(hi.getOrderBy());
		}
		return super.findPage(hqlInfo);
	}

	
	@Override
	public SysLogOnline getPersonLogInfo(String loginId) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"sysLogOnline.fdOnlineTime >= :fdOnlineTime and sysLogOnline.fdStatus = :fdStatus  and sysLogOnline.fdPerson.fdId=:fdId ");
		hqlInfo.setParameter("fdOnlineTime", this.getOnlineCriticalTime(),
				StandardBasicTypes.TIMESTAMP);
		hqlInfo.setParameter("fdStatus", Boolean.TRUE);
		hqlInfo.setParameter("fdId", loginId);
		List<?> list = this.getBaseDao().findList(hqlInfo);
		if(list != null && list.size() > 0){
			return (SysLogOnline)list.get(0);
		}
		return null;
		
	}

	@Override
	public Page findOfflinePage(HQLInfo hqlInfo) throws Exception {
		HQLInfo hi = this.getOfflineHQLInfo();
		// The parentheses keep the offline or-clauses from binding to the caller's conditions.
		// Without them, any row with status false would match whatever filters the caller set.
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ", "(" + hi.getWhereBlock() + ")"));
		hqlInfo.setParameter(hi.getParameterList());
		if (StringUtil.isNull(hqlInfo.getOrderBy())) {
			hqlInfo.setOrderBy(hi.getOrderBy());
		}
		return super.findPage(hqlInfo);
	}

	@Override
	public void updateOnlineTimeByUserId(KMSSUser kmssUser, Date date)
			throws Exception {
		// A null date clears the online time, touching only rows that still have one. Both
		// branches run native SQL keyed on the person column.
		if (date == null) {
			this.getBaseDao()
					.getHibernateSession()
					.createSQLQuery(
							"update sys_log_online set fd_online_time = null where fd_person_id = :userId and fd_online_time is not null")
					.setString("userId", kmssUser.getUserId()).executeUpdate();
		} else {
			this.getBaseDao()
					.getHibernateSession()
					.createSQLQuery(
							"update sys_log_online set fd_online_time = :onlineTime where fd_person_id = :userId")
					.setTimestamp("onlineTime", date)
					.setString("userId", kmssUser.getUserId()).executeUpdate();
		}
	}

	@Override
	public void addOrUpdateSysLogOnline(KMSSUser kmssUser, String remoteAddr,
			HttpServletRequest request) throws Exception {
		SysLogOnline sysLogOnline = this
				.getSysLogOnlineByUserId(kmssUser.getUserId());
		Date currentDate = new Date();
		// The previous IP and login time move into the last-login fields before being overwritten,
		// so this order keeps one step of history.
		if (sysLogOnline != null) {
			if (this.needCalculateLoginNum(sysLogOnline.getFdLoginTime(),
					currentDate, sysLogOnline.getFdLoginIp())) {
				sysLogOnline.setFdLoginNum(sysLogOnline.getFdLoginNum() + 1L);
			}
			sysLogOnline.setFdLastLoginIp(sysLogOnline.getFdLoginIp());
			sysLogOnline.setFdLastLoginTime(sysLogOnline.getFdLoginTime());
			sysLogOnline.setFdLoginIp(remoteAddr);
			sysLogOnline.setFdLoginTime(currentDate);
			sysLogOnline.setFdOnlineTime(currentDate);
			sysLogOnline.setFdStatus(Boolean.TRUE);
			this.update(sysLogOnline);
		} else {
			// A first login creates the row with count 1 and the current time as login, online and
			// creation time.
			sysLogOnline = new SysLogOnline();
			sysLogOnline.setFdLoginIp(remoteAddr);
			sysLogOnline.setFdLoginTime(currentDate);
			sysLogOnline.setFdOnlineTime(currentDate);
			sysLogOnline.setFdStatus(Boolean.TRUE);
			sysLogOnline.setFdLoginNum(1L);
			sysLogOnline.setFdPerson(kmssUser.getPerson());
			sysLogOnline.setDocCreateTime(currentDate);
			this.add(sysLogOnline);
		}
	}

	/**
	 * With an interval of 60, a previous login at 10:00:00 and this one at 10:00:30 differ by
	 * 30000 ms. That is not over 60000, so the result is false; at 10:01:30 the 90000 ms gap gives
	 * true. A zero interval always gives true.
	 */
	protected boolean needCalculateLoginNum(Date lastLoginTime,
			Date thisLoginTime, String lastLoginIp) {
		if (this.loginNumCalculateIntervalTime != 0) {
			if (thisLoginTime.getTime()
					- lastLoginTime.getTime() > (this.loginNumCalculateIntervalTime * 1000)) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

}
