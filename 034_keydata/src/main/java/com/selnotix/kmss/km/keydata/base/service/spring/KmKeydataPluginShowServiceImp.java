/*
 * Stores and looks up plugin display records, matching by name, by form name, or by type plus name
 * through HQL where clauses built from the given values. Both updatePluginShowData overloads are
 * upserts built on these lookups. The type-and-name one creates hidden records. The form-name one
 * creates or updates visible records and takes a message key from the module that matches the
 * action URL's leading path. updateIsShow changes visibility for many ids through the DAO, then
 * writes the ids and an enable or disable event type to the user operation log when logging is
 * allowed.
 */
package com.selnotix.kmss.km.keydata.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.keydata.base.dao.IKmKeydataPluginShowDao;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataPluginShow;
import com.selnotix.kmss.km.keydata.base.service.IKmKeydataPluginShowService;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginShowData;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.List;

/**
 * 数据查看扩展服务实现类
 */
public class KmKeydataPluginShowServiceImp extends BaseServiceImp implements IKmKeydataPluginShowService{

	/**
	 * Returns the first element of the matching list, or null when the query returns null or an
	 * empty list.
	 */
	public KmKeydataPluginShow findByName(String fdName) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = new StringBuilder(" kmKeydataPluginShow.fdName='")
				.append(fdName).append("'").toString();
		hqlInfo.setWhereBlock(whereBlock);
		List<KmKeydataPluginShow> list =findList(hqlInfo);
		if(list!=null && list.size()>0){
			return list.get(0);
		}else
		 return null;
	}
	/**
	 * Same lookup pattern, keyed on fdFormName; the form-name overload of updatePluginShowData
	 * uses it.
	 */
	public KmKeydataPluginShow findByFormName(String fdFormName) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = new StringBuilder(" kmKeydataPluginShow.fdFormName='")
				.append(fdFormName).append("'").toString();
		hqlInfo.setWhereBlock(whereBlock);
		List<KmKeydataPluginShow> list =findList(hqlInfo);
		if(list!=null && list.size()>0){
			return list.get(0);
		}else
		 return null;
	}
	
	/**
	 * Both fdName and fdType must match; the type-and-name updatePluginShowData relies on this
	 * pair to find an existing record.
	 */
	public KmKeydataPluginShow findByName(String fdType,String fdName) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = new StringBuilder(" kmKeydataPluginShow.fdName='")
				.append(fdName).append("' and kmKeydataPluginShow.fdType='")
				.append(fdType).append("'")
				.toString();
		hqlInfo.setWhereBlock(whereBlock);
		List<KmKeydataPluginShow> list =findList(hqlInfo);
		if(list!=null && list.size()>0){
			return list.get(0);
		}else
		 return null;
	}
	
	@Override
	public void updatePluginShowData(String fdType,String fdName,String fdActionUrl) throws Exception {
		// An existing record only has its action URL replaced. A new record gets name, URL and
		// type, but no form name, and fdIsShow false, so it stays hidden until updateIsShow turns
		// it on.
		KmKeydataPluginShow kmKeydataPluginShow = findByName(fdType, fdName);
		if(kmKeydataPluginShow !=null)
		{
			kmKeydataPluginShow.setFdActionUrl(fdActionUrl);
			update(kmKeydataPluginShow);
		}
		else
		{
			kmKeydataPluginShow = new KmKeydataPluginShow();
			kmKeydataPluginShow.setFdName(fdName);
			kmKeydataPluginShow.setFdActionUrl(fdActionUrl);
			kmKeydataPluginShow.setFdType(fdType);
			kmKeydataPluginShow.setFdIsShow(false);
			add(kmKeydataPluginShow);
		}
	}

	@Override
	public void updateIsShow(boolean fdIsShow, String[] ids) throws Exception {
		((IKmKeydataPluginShowDao)getBaseDao()).updateIsShow(fdIsShow,ids);
		// Joins the ids with commas for the log, e.g. {"a","b","c"} gives "a,b,c"; an empty array
		// gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			sb.append(ids[i]);
			if (i != ids.length - 1) {
				sb.append(",");
			}
		}
		if (UserOperHelper.allowLogOper("updateIsShow", getModelName())) {
			UserOperContentHelper.putUpdate(sb.toString(), "", getModelName());
		}
		// The event type is set in a separate step that checks the same log permission again.
		logupdateIsShow(fdIsShow);
	}

	private void logupdateIsShow(boolean fdIsShow) {
		if (UserOperHelper.allowLogOper("updateIsShow", getModelName())) {
			String logEventType ;
			// The text for the event type comes from the km-keydata-base resource bundle: the
			// enable key when fdIsShow is true, otherwise the disable key.
			if (fdIsShow) {
				// 启用
				logEventType = ResourceUtil.getString(
						"keydata.plugin.enable", "km-keydata-base");
			}
			else {
				// 禁用
				logEventType = ResourceUtil.getString(
						"keydata.plugin.disable", "km-keydata-base");
			}
			UserOperHelper.setEventType(logEventType);
		}
	}
	
	public void updatePluginShowData(KeydataPluginShowData data) throws Exception{
		KmKeydataPluginShow kmKeydataPluginShow = findByFormName(data.getFormName());
		// Takes the URL up to and including the slash after its second segment. For
		// "/km/review/x.do", split gives ["", "km", "review", "x.do"], so index = 2 + 6 + 3 = 11
		// and path = "/km/review/". The 3 counts the three slashes. The URL must start with "/"
		// and have a slash after the second segment, otherwise the indexing or substring throws.
		String[] urls = data.getActionUrl().split("/");
		int index = urls[1].length() + urls[2].length() + 3;
		String path = data.getActionUrl().substring(0, index);
		// When no module matches this prefix, the message key stored below is null.
		SysCfgModule module = SysConfigs.getInstance().getModule(path);
		// Updating by form name overwrites the name, URL and message key and always makes the
		// record visible; the logged values are the new ones.
		if(kmKeydataPluginShow !=null)
		{
			kmKeydataPluginShow.setFdMessageKey(module != null ? module.getMessageKey() : null);
			kmKeydataPluginShow.setFdActionUrl(data.getActionUrl());
			kmKeydataPluginShow.setFdName(data.getName());
			kmKeydataPluginShow.setFdIsShow(true);
			if (UserOperHelper.allowLogOper("importPluginShowData", getModelName())) {
				UserOperContentHelper.putUpdate(kmKeydataPluginShow)
						.putSimple("fdName", null, kmKeydataPluginShow.getFdName())
						.putSimple("fdActionUrl", null, kmKeydataPluginShow.getFdActionUrl())
						.putSimple("fdIsShow", null, kmKeydataPluginShow.isFdIsShow());
			}
			update(kmKeydataPluginShow);
		}
		else
		{
			// Only a new record gets fdFormName, the key the next call will use to find it again.
			kmKeydataPluginShow = new KmKeydataPluginShow();
			kmKeydataPluginShow.setFdMessageKey(module != null ? module.getMessageKey() : null);
			kmKeydataPluginShow.setFdName(data.getName());
			kmKeydataPluginShow.setFdFormName(data.getFormName());
			kmKeydataPluginShow.setFdActionUrl(data.getActionUrl());
			kmKeydataPluginShow.setFdIsShow(true);
			if (UserOperHelper.allowLogOper("importPluginShowData", getModelName())) {
				UserOperContentHelper .putAdd(kmKeydataPluginShow ,
						new String[] { "fdName" })
					.putSimple("fdActionUrl",kmKeydataPluginShow.getFdActionUrl())
					.putSimple("fdIsShow", kmKeydataPluginShow.isFdIsShow());
			}
			add(kmKeydataPluginShow);
		}
	}

}
