/*
 * Extends the generic extended-data service so that creating a knowledge map also records creation
 * metadata and runs a follow-up step. add lets the superclass save the form, then reloads the
 * record by its new id to set the creator, creation time and client IP, and writes it back.
 * Finally it reloads the record as a KmsKmapsMain and passes it to kmsKmapsUtilService.delData.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.property.util.SysPropertyCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class KmsKmapsBaseInfoService extends ExtendDataServiceImp {
	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		String id = super.add(form, requestContext);
		// 记录创建人、时间、创建人IP
		SysDocBaseInfo sysDocBaseInfo = (SysDocBaseInfo) this.findByPrimaryKey(id);
		sysDocBaseInfo.setDocCreator(UserUtil.getUser());
		sysDocBaseInfo.setDocCreateTime(new Date());
		sysDocBaseInfo.setDocCreatorClientIp(requestContext.getRemoteAddr());
		getBaseDao().update(sysDocBaseInfo);
		KmsKmapsMain kmsKmapsMain = (KmsKmapsMain) this.findByPrimaryKey(id);
		// The util service is fetched from the Spring context by bean name on each call instead of
		// being injected.
		KmsKmapsUtilService kmsKmapsUtilService = (KmsKmapsUtilService)SpringBeanUtil.getBean("kmsKmapsUtilService");
		kmsKmapsUtilService.delData(kmsKmapsMain,"",null,requestContext);
		return id;
	}
	
	/**
	 * Wraps each checkbox property value in semicolons, so "a;b" becomes ";a;b;"; values that
	 * already start with ";" and properties of other display types are left unchanged.
	 */
	private void updateCheckboxValue(Map map) throws Exception{
		if(map == null || map.size() == 0){
			return;
		}
		Iterator iter2 = map.keySet().iterator();
		while(iter2.hasNext()){
			String structureName = (String)iter2.next();
			SysPropertyCache.DefineCache dc = SysPropertyCacheUtil.getDefineByStructureName(structureName);
			if(dc != null && "checkbox".equals(dc.getDisplayType())){
				String v = (String)map.get(structureName);
				if(v != null && v.indexOf(";") != 0){
					map.put(structureName, ";"+v+";");
				}
			}
		}
	}
}
