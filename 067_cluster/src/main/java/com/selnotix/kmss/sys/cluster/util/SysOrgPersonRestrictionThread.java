/*
 * Refreshes person restrictions once a day. A doRun call refreshes only when it runs between
 * midnight and 1 a.m. local time. It then sleeps until a random minute in the first hour of the
 * next day, so the following call lands inside that window.
 */
package com.selnotix.kmss.sys.cluster.util;

import com.selnotix.kmss.sys.organization.service.ISysOrgPersonRestrictService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Random;

public class SysOrgPersonRestrictionThread extends AbstractThread implements SysClusterConstants {
	
	private ISysOrgPersonRestrictService sysOrgPersonRestrictService = null;
	
	public SysOrgPersonRestrictionThread() {
		super("ekp_cluster_restriction");
	}
	
	public ISysOrgPersonRestrictService getSysOrgPersonRestrictService() {
	    if (sysOrgPersonRestrictService == null) {
	        // The service bean is looked up on first use and cached after that.
	        sysOrgPersonRestrictService = (ISysOrgPersonRestrictService) SpringBeanUtil.getBean("sysOrgPersonRestrictService");
	    }
	    return sysOrgPersonRestrictService;
	}

	@Override
	public void doRun() {
		try {
	        Calendar now = Calendar.getInstance();
            long nowMillis = now.getTimeInMillis();
            // 每日00:00:00 - 00:59:59定时更新
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            Calendar end = Calendar.getInstance();
            end.set(Calendar.HOUR_OF_DAY, 1);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);
            
            if(nowMillis >= start.getTimeInMillis() && nowMillis < end.getTimeInMillis()) {
                getSysOrgPersonRestrictService().refreshPersonRestrict();
            }
            //休眠至次日零点后随机0-58分钟，分散各节点的刷新时间
            start.add(Calendar.DAY_OF_MONTH, 1);
            Random random = new Random(nowMillis);
            // nextInt(59) yields 0 to 58, so the wake time falls between 00:00 and 00:58, inside
            // the refresh window. Seeding with the current time spreads nodes apart unless they
            // start in the same millisecond. For example, at 00:30 with 17 drawn, the sleep lasts
            // until 00:17 the next day, about 23.8 hours.
            int nextInt = random.nextInt(59);
            start.add(Calendar.MINUTE, nextInt);
            long sleepTime = start.getTimeInMillis() - nowMillis;
            Thread.sleep(sleepTime);
        } catch (Throwable e) {
            if (Logger.get().isDebugEnabled()) {
                Logger.get().debug("刷新用户限制任务错误！", e);
            }
        }
	}

}
