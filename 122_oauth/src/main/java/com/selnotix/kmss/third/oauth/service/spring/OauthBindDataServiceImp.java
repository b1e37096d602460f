/*
 * Keeps each person's OAuth binding to an external app, with records looked up by person id and
 * app key. Reads go through HQLInfo queries on the base DAO, while token invalidation, unbinding
 * and re-binding use the bulk updates of IOauthBindDataDao. saveToken ties these together: it
 * snapshots the old record, updates or inserts the binding, and publishes an Event_Common named
 * OAuthBind when the bound account changes. Event publishing needs Spring to have called
 * setApplicationContext first.
 */
package com.selnotix.kmss.third.oauth.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.event.Event_Common;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.third.oauth.dao.IOauthBindDataDao;
import com.selnotix.kmss.third.oauth.model.OauthBindData;
import com.selnotix.kmss.third.oauth.service.IOauthBindDataService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class OauthBindDataServiceImp extends BaseServiceImp implements
		IOauthBindDataService, ApplicationContextAware {
	
	private static final Log logger = LogFactory.getLog(OauthBindDataServiceImp.class);
	
	private ApplicationContext applicationContext;
	
	/**
	 * Delegates straight to the DAO without the blank-input checks that setTokenInavaliable does;
	 * every matching row is flagged unbound.
	 */
	@Override
	public void disBind(String personId, String appKey) {
		((IOauthBindDataDao) getBaseDao()).setDisBind(personId, appKey);
	}

	@Override
	public OauthBindData findByPersonIdAndAppKey(String personId, String appKey) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// 设置查询语句的where部分
		hqlInfo.setWhereBlock(
				"oauthBindData.fdOwner.fdId=:fdOwnerId and oauthBindData.fdAppKey=:fdAppKey");
		hqlInfo.setParameter("fdOwnerId", personId);
		hqlInfo.setParameter("fdAppKey", appKey);
		List rtnList = getBaseDao().findList(hqlInfo);
		// No match yields null rather than an exception; with several matching rows only the first
		// is returned, in DAO order.
		if(rtnList.isEmpty()){
			return null;
		}
		return (OauthBindData) rtnList.get(0);
	}

	
	@Override
	public String getToken(String personId, String appKey) {
		// Blank ids are logged and answered with null, the same result as when no binding is
		// found.
		if(StringUtil.isNull(personId)){
			logger.error("personId不能为空");
			return null;
		}
		if(StringUtil.isNull(appKey)){
			logger.error("appKey不能为空");
			return null;
		}
		
		HQLInfo hqlInfo = new HQLInfo();
		// 设置查询语句的select部分，只查询token字段
		hqlInfo.setSelectBlock("oauthBindData.fdToken");
		// 设置查询语句的where部分
		hqlInfo.setWhereBlock(
				"oauthBindData.fdOwner.fdId=:fdOwnerId and oauthBindData.fdAppKey=:fdAppKey");
		hqlInfo.setParameter("fdOwnerId", personId);
		hqlInfo.setParameter("fdAppKey", appKey);
		try {
			// Only the token column is selected, so each row is a String; a query failure is
			// printed and also yields null.
			List<String> list = findValue(hqlInfo);
			if(list.size() <= 0){
				return null;
			}
			return list.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	@Override
	public void setTokenInavaliable(String personId, String appKey) {
		if(StringUtil.isNull(personId)){
			logger.error("personId不能为空");
			return ;
		}
		if(StringUtil.isNull(appKey)){
			logger.error("appKey不能为空");
			return ;
		}
		((IOauthBindDataDao) getBaseDao()).setTokenInavaliable(personId, appKey);
	}
	
	/*
	 * 增加或更改外部应用账号绑定
	 */
	public void updateOrAdd(String personId, String appKey,
			String appAccount, String tokenStr) throws Exception {
		// An existing non-empty token selects the bulk update of all matching rows; otherwise a
		// fresh binding is inserted.
		String token_old = getToken(personId, appKey);
		if(StringUtil.isNotNull(token_old)){
			((IOauthBindDataDao) getBaseDao()).updateToken(personId, appKey, appAccount, tokenStr);
		}else{
			// New bindings start usable and bound, and their owner is the user returned by
			// UserUtil.getUser().
			OauthBindData data = new OauthBindData();
			data.setFdAppAccount(appAccount);
			data.setFdAppKey(appKey);
			data.setFdIsDisbind(false);
			data.setFdOwner(UserUtil.getUser());
			data.setFdToken(tokenStr);
			data.setFdTokenAvailable(true);
			getBaseDao().add(data);
		}
		
	}

	/**
	 * Stamps alteror, alter time and client IP when the model is a SysDocBaseInfo, then saves; a
	 * null conversion raises NoRecordException.
	 */
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model;
		model = convertFormToModel(form, null, requestContext);
		if (model == null) {
			throw new NoRecordException();
		}
		if (model instanceof SysDocBaseInfo) {
			SysDocBaseInfo sysDocBaseInfo = (SysDocBaseInfo) model;
			sysDocBaseInfo.setDocAlteror(UserUtil.getUser());
			sysDocBaseInfo.setDocAlterTime(new Date());
			sysDocBaseInfo.setDocAlterClientIp(requestContext.getRemoteAddr());
		}

		this.update(model);
	}

	/**
	 * Mirrors update, but stamps creator fields and returns the id that add(model) gives back.
	 */
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		String id;
		IBaseModel model = convertFormToModel(form, null,
				requestContext);

		if (model == null) {
			throw new NoRecordException();
		}

		if (model instanceof SysDocBaseInfo) {
			SysDocBaseInfo sysDocBaseInfo = (SysDocBaseInfo) model;

			sysDocBaseInfo.setDocCreator(UserUtil.getUser());
			sysDocBaseInfo.setDocCreateTime(new Date());
			sysDocBaseInfo.setDocCreatorClientIp(requestContext.getRemoteAddr());
		}

		id = this.add(model);

		return id;
	}
	
	@Override
	public void saveToken(String personId, String appKey, String appAccount, String tokenStr) throws Exception{
		//如果原来数据有绑定的用户名且和新的用户名不同，则进行事件发布
		OauthBindData oldOauthBindData = this.findByPersonIdAndAppKey(personId, appKey);
		// The snapshot above must be taken before this call, since the update overwrites
		// fdAppAccount.
		this.updateOrAdd(personId, appKey, appAccount, tokenStr);
		if(oldOauthBindData != null){
			String oldAppAccount = oldOauthBindData.getFdAppAccount();
			// Example: old account a1 and new a2 publishes the event; old a1 and new a1, or an
			// empty old account, do not.
			if(StringUtil.isNotNull(oldAppAccount) && !oldAppAccount.equals(appAccount)){
				publishEvent(personId, appKey);
			}
		}
	}
	
	public void publishEvent (String personId, String appKey){
		// Listeners receive a map with keys message, personId and appKey under the event name
		// OAuthBind.
		Map<String, String> map = new HashMap<String, String>();
		map.put("message", "bind new account");
		map.put("personId", personId);
		map.put("appKey", appKey);
		applicationContext.publishEvent(new Event_Common("OAuthBind",map));
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	@Override
	public List<String> findBindPersonIds(String appKey) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setDistinctType(1);
		//获取在职、token可用且未主动解绑的人员
		String where = "(oauthBindData.fdOwner.fdIsAvailable=:fdIsAvailable and oauthBindData.fdOwner.fdOrgType=:fdOrgType and oauthBindData.fdTokenAvailable=:fdTokenAvailable and oauthBindData.fdIsDisbind=:fdIsDisbind) "
				+ " and oauthBindData.fdAppKey=:fdAppKey";
		// 设置查询语句的where部分
		hqlInfo.setWhereBlock(where);
		// Ordering by owner id keeps the returned person ids sorted.
		hqlInfo.setOrderBy("oauthBindData.fdOwner.fdId");
		hqlInfo.setParameter("fdIsAvailable", true);
		hqlInfo.setParameter("fdOrgType", 8);
		hqlInfo.setParameter("fdTokenAvailable", true);
		hqlInfo.setParameter("fdIsDisbind", false);
		hqlInfo.setParameter("fdAppKey", appKey);
		List rtnList = getBaseDao().findList(hqlInfo);
		// No match returns null, not an empty list, so callers must check for null.
		if(rtnList.isEmpty()){
			return null;
		}
		List<String> personIds = new ArrayList<String>();
		for(OauthBindData oauthBindData : (List<OauthBindData>)rtnList){
			// Each matching binding row contributes its owner's id.
			personIds.add(oauthBindData.getFdOwner().getFdId());
		}
		return personIds;
	}
	

	@Override
	public boolean isHasBind(String personId, String appKey) {
		// Blank input gives false, as does a query error.
		if(StringUtil.isNull(personId)){
			logger.error("personId不能为空");
			return false;
		}
		if(StringUtil.isNull(appKey)){
			logger.error("appKey不能为空");
			return false;
		}
		
		HQLInfo hqlInfo = new HQLInfo();
		// 设置查询语句的where部分
		hqlInfo.setWhereBlock(
				"oauthBindData.fdOwner.fdId=:fdOwnerId and oauthBindData.fdAppKey=:fdAppKey");
		hqlInfo.setParameter("fdOwnerId", personId);
		hqlInfo.setParameter("fdAppKey", appKey);
		try {
			List list = findList(hqlInfo);
			// Any record counts, whether or not its token is valid or it was unbound.
			if(list == null || list.size() <= 0){
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
}
