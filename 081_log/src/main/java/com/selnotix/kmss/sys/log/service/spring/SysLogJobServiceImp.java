/*
 * Services scheduled job logs: it backs them up and deletes the backup through the job DAO. It
 * also fills in the IP's physical location on login and password-change logs. updateLocation is
 * the scheduled step. It collects distinct unlocated IPs from both log tables, resolves each IP
 * once through the location service, and then writes the location back per table. A stored
 * last-update mark limits each run to newer rows, and the mark is saved only after every update
 * has run.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.dao.ISysLogJobDao;
import com.selnotix.kmss.sys.log.dao.ISysLogLocationDao;
import com.selnotix.kmss.sys.log.model.SysLogUpdateConfig;
import com.selnotix.kmss.sys.log.service.ISysLogJobService;
import com.selnotix.kmss.sys.log.service.ISysLogLocationService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class SysLogJobServiceImp extends BaseServiceImp implements ISysLogJobService {
	private static final Log logger = LogFactory.getLog(SysLogJobServiceImp.class);

	private ISysLogLocationDao sysLogLocationDao;
	
	private ISysLogLocationService sysLogLocationService;

	/**
	 * backup and deleteBack cast the base DAO, so it must be an ISysLogJobDao.
	 */
	@Override
	public void backup() throws Exception {
		((ISysLogJobDao) getBaseDao()).backup();
	}

	@Override
	public void deleteBack() throws Exception {
		((ISysLogJobDao) getBaseDao()).deleteBack();
	}
	
	/**
	 * 定时任务：更新登录日志和修改密码日志中IP的物理地点
	 * @throws Exception
	 */
    public void updateLocation() throws Exception{
    	logger.debug("执行定时任务：更新日志中IP的物理地点。");
    	try {
			//检测日志开关的状态
			String isLogLoginEnabled = ResourceUtil.getKmssConfigString("kmss.isLogLocationEnabled");
			// An unset flag lets the task run; only a value set to something other than "true"
			// stops it.
			if(StringUtil.isNotNull(isLogLoginEnabled) && !"true".equals(isLogLoginEnabled)){
				return;
			}
			
			sysLogLocationService.getLocationByIp("127.0.0.1");
			
	    	SysLogUpdateConfig sysLogUpdateConfig = new SysLogUpdateConfig();
	    	// The previous mark is read before setLastUpdateTime replaces it, so the queries use
	    	// the old time. The new mark is persisted only by save() at the end, so a failure
	    	// midway leaves the old mark in place for the next run.
	    	Date lastUpdateTime = sysLogUpdateConfig.getLastUpdateTime();
	    	sysLogUpdateConfig.setLastUpdateTime();
	    	String whereBlock = null;
	    	// With no previous mark, the scan covers rows that have a browser or equipment value.
	    	// Otherwise it covers rows created at or after the mark.
	    	if(lastUpdateTime == null){
	    		whereBlock = " and (fdBrowser is not null or fdEquipment is not null)";
	    	} else {
	    		whereBlock = " and fdCreateTime >= :lastUpdateTime";
	    	}
	    	//查询登录日志中的IP
	    	String sqlSelect = "select distinct fdIp from {} where fdLocation is null ";
	    	// For SysLogLogin with a mark this becomes "select distinct fdIp from SysLogLogin
	    	// where fdLocation is null  and fdCreateTime >= :lastUpdateTime".
	    	Query sysLogLoginListQuery = sysLogLocationDao.getHibernateSession().createQuery(sqlSelect.replace("{}", "SysLogLogin") + whereBlock);
	    	if(lastUpdateTime != null) {
	    		sysLogLoginListQuery.setTimestamp("lastUpdateTime", lastUpdateTime);
	    	}
	    	List<String> sysLogLoginList = sysLogLoginListQuery.list();
	    	//查询修改密码日志中的IP
	    	Query sysLogChangePwdListQuery = sysLogLocationDao.getHibernateSession().createQuery(sqlSelect.replace("{}", "SysLogChangePwd") + whereBlock);
	    	if(lastUpdateTime != null) {
	    		sysLogChangePwdListQuery.setTimestamp("lastUpdateTime", lastUpdateTime);
	    	}
	    	List<String> sysLogChangePwdList = sysLogChangePwdListQuery.list();
	    	//两个日志中所有的IP集合，去除重复值
	    	Set<String> ipSet = new HashSet<String>();
			// Merging both lists means an IP that appears in both tables is resolved only once.
			ipSet.addAll(sysLogLoginList);
			ipSet.addAll(sysLogChangePwdList);
			//获取IP地点，并返回Map集合
			Map<String, String> locations = new HashMap<String, String>();
			for(String ip: ipSet){
				locations.put(ip, sysLogLocationService.getLocationByIp(ip));
			}
			//update语句
			String sqlUpdate = "update {} set fdLocation = :fdLocation where fdIp = :fdIp ";
			// The update reuses whereBlock, so it changes only rows inside the same window as the
			// select. Since the list is distinct, there is one update per IP.
			for(String ip: sysLogLoginList){
				Query query = sysLogLocationDao.getHibernateSession().createQuery(sqlUpdate.replace("{}", "SysLogLogin") + whereBlock).setString("fdLocation", locations.get(ip)).setString("fdIp", ip);
	    		if(lastUpdateTime != null) {
	    			query.setTimestamp("lastUpdateTime", lastUpdateTime);
	    		}
	    		query.executeUpdate();
			}
			for(String ip: sysLogChangePwdList){
				Query query = sysLogLocationDao.getHibernateSession().createQuery(sqlUpdate.replace("{}", "SysLogChangePwd") + whereBlock).setString("fdLocation", locations.get(ip)).setString("fdIp", ip);
	    		if(lastUpdateTime != null) {
	    			query.setTimestamp("lastUpdateTime", lastUpdateTime);
	    		}
	    		query.executeUpdate();
			}
	    	sysLogUpdateConfig.save();//更新日志的更新时间，放在最后更新，中间代码有报错就不更新了
		} catch (Exception e) {
			// The exception reaches the caller, and save() above is skipped.
			throw e;
		}
    }
	
	public void setSysLogLocationDao(ISysLogLocationDao sysLogLocationDao) {
		this.sysLogLocationDao = sysLogLocationDao;
	}

	public void setSysLogLocationService(ISysLogLocationService sysLogLocationService) {
		this.sysLogLocationService = sysLogLocationService;
	}


}
