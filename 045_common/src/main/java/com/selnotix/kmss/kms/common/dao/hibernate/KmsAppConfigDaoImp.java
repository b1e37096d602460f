/*
 * Keeps application settings as one KmsAppConfig row per key, grouped by a model identifier and
 * optionally by an authorization area. add replaces one model's rows for one area by deleting them
 * and then inserting new ones; findByModel returns a flat key/value map scoped to the current
 * user's area; findByModels splits the rows into one map per area; findByFdKey merges a localized
 * resource bundle with rows keyed by fdModel. Identifiers that contain "kms.integral" skip area
 * scoping in both add and findByModel.
 */
package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.dao.IKmsAppConfigDao;
import com.selnotix.kmss.kms.common.model.KmsAppConfig;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateDetailOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.query.Query;

/**
 * 应用配置Dao实现
 */
public class KmsAppConfigDaoImp extends BaseDaoImp implements IKmsAppConfigDao {


	/**
	 * Set by setter injection; needed only when add receives an area id.
	 */
	private ISysAuthAreaService sysAuthAreaService;
	
	@Override
	public void add(String fdModel, Map dataMap) throws Exception {
		String authAreaId = (String)dataMap.get("authAreaId");
		// Integral settings are not split by area, so the delete and the inserts work on area-less
		// rows.
		if(StringUtils.contains(fdModel, "kms.integral")) {
			authAreaId = null;
		}
		String sql = "";
		// The delete scope must equal the insert scope, or rows belonging to other areas would be
		// lost; "is null" is needed because = never matches a null column.
		if(StringUtil.isNotNull(authAreaId)){
			sql = "delete from KmsAppConfig where fdModel =:fdModel" +
					" and authArea.fdId =:areaId";
		}else{
			sql = "delete from KmsAppConfig where fdModel =:fdModel" +
					" and authArea.fdId is null";
		}
		// Removed so the area id is not saved as a setting of its own.
		dataMap.remove("authAreaId");
		Query query = this.getHibernateSession().createQuery(sql);
		query.setParameter("fdModel", fdModel);
		if(StringUtil.isNotNull(authAreaId)){
			query.setParameter("areaId", authAreaId);
		}
		query.executeUpdate();
		IUserUpdateDetailOper dl = null;
		if (UserOperHelper.allowLogOper("sysAppConfigUpdate", "*")) {
			// 配置的唯一标识作为唯一key
			dl = UserOperContentHelper.putUpdate(KmsAppConfig.class
					.getName(), fdModel, fdModel).createOper4Detail("dataMap");
		}
		// Each remaining entry becomes one row; values must be Strings because of the cast.
		for (Iterator iter = dataMap.keySet().iterator(); iter.hasNext();) {
			String fdKey = (String) iter.next();
			String fdValue = (String) dataMap.get(fdKey);
			KmsAppConfig kac = new KmsAppConfig();
			kac.setFdModel(fdModel);
			kac.setFdKey(fdKey);
			kac.setFdValue(fdValue);
			kac.setFdLastModifiedTime(new Date());
			if(StringUtil.isNotNull(authAreaId)){
				SysAuthArea authArea  = (SysAuthArea)sysAuthAreaService.findByPrimaryKey(authAreaId);
				kac.setAuthArea(authArea);
			}
			add(kac);
			// dl exists only when update logging is allowed; it records each new row id together
			// with its key and value.
			if (dl != null) {
				dl.putAdd(kac.getFdId()).putSimple(fdKey, fdValue);
			}
		}

	}
	
	private HQLInfo hqlInfo(String fdModel){
		HQLInfo hqlInfo = new HQLInfo();
		String hql = "kmsAppConfig.fdModel =:fdModel";
		hqlInfo.setParameter("fdModel", fdModel);
		hqlInfo.setWhereBlock(hql);
		return hqlInfo;
	}

	@Override
	public Map findByModel(String fdModel) throws Exception {
		HQLInfo hqlInfo = hqlInfo(fdModel);
		
		// 查看分级管理是否开启，如果开启，则根据用户的 authAreaId 区分数据
		if (ISysAuthConstant.IS_ISOLATION_ENABLED
				&& !StringUtils.contains(fdModel, "kms.integral")) {
			// A user without an area id gets no area filter, so the rows of every area for the
			// model are read.
			String authAreaId = UserUtil.getKMSSUser().getAuthAreaId();
			if (StringUtil.isNotNull(authAreaId)) {
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and kmsAppConfig.authArea.fdId = :sysAuthAreaId");
				hqlInfo.setParameter("sysAuthAreaId", authAreaId);
			}
		}
		List<KmsAppConfig> configList = this.findValue(hqlInfo);
		if (!ISysAuthConstant.IS_ISOLATION_ENABLED && configList.size() == 0) {
			configList = this.findValue(hqlInfo(fdModel));
		}
		Map<String, String> dataMap = new HashMap<String, String>();
		// If a key exists in several areas, the row read last wins.
		for (KmsAppConfig kac : configList) {
			dataMap.put(kac.getFdKey(), kac.getFdValue());
		}
		return dataMap;
	}

	/**
	 * A new map starts whenever the area id differs from the previous row's, and the rows are not
	 * sorted, so areas A,A,B give two maps but A,B,A give three. Each map is tagged with its
	 * authAreaId.
	 */
	@Override
	public List<Map<String, String>> findByModels(String fdModel)
			throws Exception {
		List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		String hql = "kmsAppConfig.fdModel =:fdModel";
		hqlInfo.setParameter("fdModel", fdModel);
		hqlInfo.setWhereBlock(hql);
		List<KmsAppConfig> configList = this.findValue(hqlInfo);
		Map<String, String> dataMap = createHashMap();
		// An empty string means no row has been seen yet, while null means an area-less row.
		String currentAuthAreaId = "";
		for (KmsAppConfig kac : configList) {
			String lastAuthAreaId = kac.getAuthArea() == null ? null : kac
					.getAuthArea().getFdId();
			if (currentAuthAreaId != null && "".equals(currentAuthAreaId)) {
				currentAuthAreaId = lastAuthAreaId;
			} else if ((currentAuthAreaId != null && !currentAuthAreaId
					.equals(lastAuthAreaId))
					|| (lastAuthAreaId != null && !lastAuthAreaId
							.equals(currentAuthAreaId))) {
				dataMap.put("authAreaId", currentAuthAreaId);
				tempList.add(dataMap);
				currentAuthAreaId = lastAuthAreaId;
				dataMap = createHashMap();
			}
			dataMap.put(kac.getFdKey(), kac.getFdValue());
		}
		// The open map is always added, so a query with no rows yields [{authAreaId=""}].
		dataMap.put("authAreaId", currentAuthAreaId);
		tempList.add(dataMap);
		return tempList;
	}
	
	private Map<String, String> createHashMap() {
		return new HashMap<String, String>();
	}


	/**
	 * fdKey serves both as the bundle base name, read in the user's locale, and as the column
	 * matched. The rows go in after the bundle, keyed by fdModel, so they override bundle keys
	 * with the same name. A missing bundle is ignored.
	 */
	@Override
	public Map findByFdKey(String fdKey) throws Exception{
		String hql = "from KmsAppConfig where fdKey =?";
		List<KmsAppConfig> cfgList = (List<KmsAppConfig>) this.getHibernateTemplate().find(hql, fdKey);
		Map<String, String> dataMap = new HashMap<String, String>();
		// 按本地化读取资源
		try {
			ResourceBundle resouce = ResourceBundle.getBundle(
					fdKey
					,ResourceUtil.getLocaleByUser());
			Enumeration keys = resouce.getKeys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
	            String value = resouce.getString(key);
	            dataMap.put(key, value);
			}
		} catch (Exception e) {
		}
		for (KmsAppConfig config : cfgList) {
			dataMap.put(config.getFdModel(), config.getFdValue());
		}
		return dataMap;
	}


	public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
		this.sysAuthAreaService = sysAuthAreaService;
	}

	
}
