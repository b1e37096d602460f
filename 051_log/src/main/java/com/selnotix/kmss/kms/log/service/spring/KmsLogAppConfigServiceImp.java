/*
 * Stores per-key, per-model timestamps as KmsLogAppConfig rows, and keeps a list of monthly log
 * table suffixes in SysAppConfig under a fixed key and field. updateMTData collects the stored
 * suffixes and deletes their rows. updateMTData2 instead takes the suffixes from a ";"-separated
 * string. Both then rewrite the list through the private updateMTData. That method keeps only
 * suffixes whose kms_log_app_mon_ table answers a count query, sorts them, and saves them in rows
 * of at most 200.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.model.KmsLogAppConfig;
import com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class KmsLogAppConfigServiceImp extends BaseServiceImp
        implements IKmsLogAppConfigService {
	private Log logger = LogFactory.getLog(getClass());
	private ISysAppConfigService sysAppConfigService;

	/**
	 * Fetches the Spring bean on first use and caches it in the field.
	 */
	private ISysAppConfigService getConfigService() {
		if (sysAppConfigService == null) {
			sysAppConfigService = (ISysAppConfigService) SpringBeanUtil.getBean("sysAppConfigService");
		}
		return sysAppConfigService;
	}
    /**
     * Returns the timestamp of the first updateLog row, or null after logging an error when no
     * such row exists.
     */
    @Override
    public Date getLogUpdateTime() throws Exception {
        List<?> list = findValue("kmsLogAppConfig.fdLastModifiedTime",
                "kmsLogAppConfig.fdKey='updateLog'", null);
        if (list != null && !list.isEmpty()) {
            return (Date)list.get(0);
        } else {
            logger.error("no LogUpdateTime data, please check kms-log init and kms-log quartz job");
            return null;
        }
    }

    @Override
    public void updateLogUpdateTime(Date date) throws Exception {
        KmsLogAppConfig config = null;
        List<?> list = this
                .findList("kmsLogAppConfig.fdKey='updateLog'", null);
        if (list.isEmpty()) {
            config = new KmsLogAppConfig();
            config.setFdModel("com.selnotix.kmss.kms.log.model.KmsLogApp");
            config.setFdKey("updateLog");
        } else {
            config = (KmsLogAppConfig) list.get(0);
        }
        config.setFdLastModifiedTime(date);
        this.update(config);
    }

    @Override
    public boolean isLogInit() throws Exception {
        List<?> list = this
                .findList("kmsLogAppConfig.fdKey='logInit'", null);
        if (!list.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void update(String fdKey, String modelName, Date lastTime)
            throws Exception {
        KmsLogAppConfig kmsLogAppConfig = this.findModel(fdKey, modelName);
        if (kmsLogAppConfig == null) {
            kmsLogAppConfig = new KmsLogAppConfig();
            kmsLogAppConfig.setFdModel(modelName);
            kmsLogAppConfig.setFdKey(fdKey);
        }
        kmsLogAppConfig.setFdLastModifiedTime(lastTime == null ? new Date() : lastTime);
        this.update(kmsLogAppConfig);
    }

    @Override
    public KmsLogAppConfig findModel(String fdKey, String modelName) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmsLogAppConfig.fdKey=:fdKey and kmsLogAppConfig.fdModel=:modelName");
        hqlInfo.setParameter("fdKey", fdKey);
        hqlInfo.setParameter("modelName", modelName);
        List<?> list = this.findValue(hqlInfo);
        if (!list.isEmpty()) {
            return (KmsLogAppConfig)list.get(0);
        }
        return null;
    }

    @Override
    public void deleteModel(String fdKey, String modelName) throws Exception {
        String hql = "delete from KmsLogAppConfig where fdKey=:fdKey and fdModel=:modelName";
        Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("fdKey", fdKey);
        query.setParameter("modelName", modelName);
        query.executeUpdate();
    }

    @Override
    public boolean isExist(String fdKey, String modelName) throws Exception {
        if (this.findModel(fdKey, modelName) != null) {
            return true;
        }
        return false;
    }

    @Override
    public Date getFdLastTime(String fdKey, String modelName)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("kmsLogAppConfig.fdLastModifiedTime");
        hqlInfo.setWhereBlock("kmsLogAppConfig.fdKey=:fdKey and kmsLogAppConfig.fdModel=:modelName");
        hqlInfo.setParameter("fdKey", fdKey);
        hqlInfo.setParameter("modelName", modelName);
        List<?> list = this.findValue(hqlInfo);
        if (!list.isEmpty()) {
            return (Date)list.get(0);
        }
        return null;
    }
    @Override
    public void updateMTData()  throws Exception {
		String fdKey = "com.selnotix.kmss.kms.log.service.spring.KmsLogAppServiceImp";
		String fdField = "fdMonthInfo";
		ISysAppConfigService sysAppConfigService = getConfigService();
		// Every stored row is deleted as its value is read, so the rows are rebuilt from scratch.
		// When no row exists the method returns early and nothing is rewritten.
		List<SysAppConfig> list = sysAppConfigService.findList("fdKey='"+fdKey+"' and fdField='"+fdField+"'", null);
		if (list == null || list.isEmpty()) {
			return;
		}
		
		List<String> monthList = new ArrayList<>();
		for (SysAppConfig sysAppConfig: list) {
			String ymInfoStr = sysAppConfig.getFdValue();
			if (StringUtils.isNotBlank(ymInfoStr)) {
				List<String> ymInfos =  Arrays.asList(ymInfoStr.split(";"));
				monthList.addAll(ymInfos);
			}
			sysAppConfigService.delete(sysAppConfig);
		}
		updateMTData(monthList); 
    }
    
    /**
     * Skips repeats and strings that StringUtils.isNumeric rejects, which includes the empty
     * pieces left by ";;". A suffix whose count query throws is logged and dropped, so only
     * existing tables are kept.
     */
    private void updateMTData(List<String> monthList) throws Exception {
		String fdKey = "com.selnotix.kmss.kms.log.service.spring.KmsLogAppServiceImp";
		String fdField = "fdMonthInfo";
		ISysAppConfigService sysAppConfigService = getConfigService();
		String sql = "select count(1) from kms_log_app_mon_";
		Session session = this.getBaseDao().getHibernateSession();
		List<String> qstr = new ArrayList<>();
		Set<String> checkedStr = new HashSet<>();
		for (String mstr : monthList) {
			if (!checkedStr.contains(mstr) && StringUtils.isNumeric(mstr)) {
				checkedStr.add(mstr);
				SQLQuery query = session.createSQLQuery(sql + mstr);
				try {
					query.uniqueResult();
					qstr.add(mstr);
				} catch (Exception e) {
					logger.warn("updateMTData, error month data: " + mstr);
				}
			}
		}

		// Sorts as strings, which matches numeric order for equal-length suffixes such as yyyyMM.
		Collections.sort(qstr);
		int count = 0;
		String sp = "";
		StringBuilder sb  = new StringBuilder();
		for (String mstr : qstr) {
			sb.append(sp);
			sb.append(mstr);
			sp = ";";
			count ++;
			// Every 200 suffixes a row is saved and the separator reset, so 450 suffixes become
			// rows of 200, 200 and 50, each without a leading ";".
			if (count == 200) {
				count = 0;
				sp = "";

				SysAppConfig config = new SysAppConfig();
				config.setFdKey(fdKey);
				config.setFdField(fdField);
				config.setFdValue(sb.toString());
				sysAppConfigService.add(config);
				sb  = new StringBuilder();
			}

		}
		// Saves the remainder. An empty list writes no row at all.
		String ymInfoStr = sb.toString();
		if (StringUtils.isNotBlank(ymInfoStr)) {
			SysAppConfig config = new SysAppConfig();
			config.setFdKey(fdKey);
			config.setFdField(fdField);
			config.setFdValue(sb.toString());
			sysAppConfigService.add(config);
		}
    }
    
    @Override
    public void updateMTData2(String fdMonthInfoStr)  throws Exception {
    	// A blank input returns before the stored rows are deleted, so the current list survives.
    	if (StringUtils.isBlank(fdMonthInfoStr)) {
    		return;
    	}
		String fdKey = "com.selnotix.kmss.kms.log.service.spring.KmsLogAppServiceImp";
		String fdField = "fdMonthInfo";
		ISysAppConfigService sysAppConfigService = getConfigService();
		List<SysAppConfig> list = sysAppConfigService.findList("fdKey='"+fdKey+"' and fdField='"+fdField+"'", null);
		if (list != null) {
			for (SysAppConfig sysAppConfig: list) {
				sysAppConfigService.delete(sysAppConfig);
			}
		}

		List<String> monthList =  Arrays.asList(fdMonthInfoStr.split(";"));
		updateMTData(monthList);
    }
}
