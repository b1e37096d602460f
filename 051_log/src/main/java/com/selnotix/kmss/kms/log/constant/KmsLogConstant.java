/*
 * Holds the log module's shared date patterns and code values, and reads or writes timestamp
 * settings kept as app-config rows identified by an fdKey and fdField pair. Each query or update
 * wrapper fixes one such pair and delegates to queryFdCfgTime or updateSysAppConfig. Both fetch
 * the sysAppConfigService bean from Spring on every call and filter rows by those two columns.
 * Times are stored as text in DATE_TYPE_24, so writes and reads must keep that same pattern.
 */
package com.selnotix.kmss.kms.log.constant;

import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

public class KmsLogConstant {

	/**
	 * 日期格式
	 */
	public static final String DATE_TYPE_24       = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Drops seconds, so two times within the same minute format to the same text.
	 */
	public static final String	DATE_TYPE_24_HM = "yyyy-MM-dd HH:mm";     //格式化格式—年-月-日 时：分 不包含秒及秒以下

	public static final String DATE_TYPE_DATE     = "yyyy-MM-dd";

	/**
	 * 元素类型： 0 全部 / 1 平台 / 2 模块
	 */
	public static final String ALL_MODULE = "0";
    public static final String PLAT_MODULE = "1";
	public static final String SYS_MODULE = "2";

	/**
	 * 业务操作类型
	 **/
	public static final String DOWNLOADATT = "downloadAtt";         //下载附件
	public static final String DOWNLOADALL = "downloadAll";         //下载全部附件
	/**
	 * 查询补加团队文档统计latmsg 时间
	 * @return
	 * @throws Exception
	 */
	public static Date queryLogFdAddTeamTime() throws Exception{
		// This key and field pair must stay identical to the one in updateLogAddTeamTime, or the
		// read finds no row and returns null.
		String fdKey = "com.selnotix.kmss.kms.log.service.spring.KmsLogElementServiceImp";
		String fdField = "fdAddTeamTime";
		return queryFdCfgTime(fdKey, fdField);
	}

	/**
	 * 查询补加团队特殊分类积分表latmsg 时间
	 * @return
	 * @throws Exception
	 */
	public static Date queryIntegralFdAddTeamTime() throws Exception{
		// Same pair as updateIntegralAddTeamTime; only the key differs from the log pair, since
		// both use fdAddTeamTime.
		String fdKey = "com.selnotix.kmss.kms.integral.calculate.KmsIntegralCalculateQuartz";
		String fdField = "fdAddTeamTime";
		return queryFdCfgTime(fdKey, fdField);
	}

	/**
	 * 查询KmsIntegralCalcCfg.fdCalcCfgTime 配置启用时间
	 * @return
	 * @throws Exception
	 */
	public static Date queryFdCalcCfgTime() throws Exception {
		// Must match the pair written by updateFdCalcCfgTime.
		String fdKey = "com.selnotix.kmss.kms.integral.calculate.KmsIntegralCalcCfg";
		String fdField = "fdCalcCfgTime";
		return queryFdCfgTime(fdKey, fdField);
	}

	/**
	 * Returns null when no row matches; when several match, only the first row's value is parsed.
	 * Parsing uses DATE_TYPE_24, the pattern the update methods write with.
	 */
	public static  Date queryFdCfgTime(String fdKey, String fdField) throws Exception{

		ISysAppConfigService sysAppConfigService = (ISysAppConfigService)SpringBeanUtil.getBean("sysAppConfigService");
		Date fdCfgTime = null;

		// Both columns are needed: fdAddTeamTime appears under two different keys, so the field
		// alone would not pick one row.
		List<SysAppConfig> list = sysAppConfigService.findList("fdKey='" + fdKey + "' and fdField='" + fdField + "'", null);
		if(list!=null && !list.isEmpty()){
			//如果存在记录
			SysAppConfig appCfg= list.get(0);
			fdCfgTime = DateUtil.convertStringToDate(appCfg.getFdValue(), KmsLogConstant.DATE_TYPE_24);
			return fdCfgTime;
		}

		return fdCfgTime;
	}


	/**
	 * 1、修改补加团队文档统计 时间
	 * @param fdAddTeamTime 时间
	 * @throws Exception
	 */
	public static void updateLogAddTeamTime(Date fdAddTeamTime) throws Exception{
		String fdKey = "com.selnotix.kmss.kms.log.service.spring.KmsLogElementServiceImp";
		String fdField = "fdAddTeamTime";
		// Formatted with DATE_TYPE_24 so queryFdCfgTime can parse it back with the same pattern.
		String fdValue = DateUtil.convertDateToString(fdAddTeamTime, KmsLogConstant.DATE_TYPE_24);

		updateSysAppConfig(fdKey, fdField, fdValue);

	}

	/**
	 * 2、修改补加团队特殊分类积分表 时间
	 * @param fdAddTeamTime 时间
	 * @throws Exception
	 */
	public static void updateIntegralAddTeamTime(Date fdAddTeamTime) throws Exception{
		String fdKey = "com.selnotix.kmss.kms.integral.calculate.KmsIntegralCalculateQuartz";
		String fdField = "fdAddTeamTime";
		String fdValue = DateUtil.convertDateToString(fdAddTeamTime, KmsLogConstant.DATE_TYPE_24);

		updateSysAppConfig(fdKey, fdField, fdValue);
	}

	/**
	 * 3、KmsIntegralCalcCfg.fdCalcCfgTime 配置启用时间
	 * @throws Exception
	 */
	public static void updateFdCalcCfgTime(Date fdCalcCfgTime) throws Exception {
		String fdKey = "com.selnotix.kmss.kms.integral.calculate.KmsIntegralCalcCfg";
		String fdField = "fdCalcCfgTime";
		String fdValue = DateUtil.convertDateToString(fdCalcCfgTime, KmsLogConstant.DATE_TYPE_24);

		updateSysAppConfig(fdKey, fdField, fdValue);
	}

	/**
	 * Inserts or updates one setting: overwrites the value of the first row matching key and
	 * field, or adds a new row with all three values when none matches.
	 */
	public static void updateSysAppConfig(String fdKey,String fdField,String fdValue) throws Exception{
		ISysAppConfigService sysAppConfigService = (ISysAppConfigService) SpringBeanUtil.getBean("sysAppConfigService");

		List<SysAppConfig> list = sysAppConfigService.findList("fdKey='" + fdKey + "' and fdField='" + fdField + "'", null);
		// Only the first match is changed; any further rows with the same key and field keep their
		// old values.
		if (list.size() > 0) {
			SysAppConfig config = list.get(0);
			config.setFdValue(fdValue);
			sysAppConfigService.update(config);
		} else {
			// No row yet for this pair, so key and field are set here as well as the value.
			SysAppConfig config = new SysAppConfig();
			config.setFdKey(fdKey);
			config.setFdField(fdField);
			config.setFdValue(fdValue);
			sysAppConfigService.add(config);
		}

	}


}
