/*
 * Connects the form relation framework to the custom-data tree info. Both relation calls are
 * forwarded to the injected SysFormMainDataCustomControlTreeInfo, and any exception is printed and
 * returned as null.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class SysFormMainDataCustomControlRelation extends HibernateDaoSupport implements SysFormRelation {

	private Log log = LogFactory.getLog(this.getClass());
	SysFormMainDataCustomControlTreeInfo sysFormMainDataCustomControlTreeInfo;

	public SysFormMainDataCustomControlTreeInfo getSysFormMainDataCustomControlTreeInfo() {
		return sysFormMainDataCustomControlTreeInfo;
	}

	public void setSysFormMainDataCustomControlTreeInfo(
			SysFormMainDataCustomControlTreeInfo sysFormMainDataCustomControlTreeInfo) {
		this.sysFormMainDataCustomControlTreeInfo = sysFormMainDataCustomControlTreeInfo;
	}

	@Override
	public RelationParamsTemplate execute(String key,
			RelationParamsTemplate params) {
		// Callers get null instead of an exception when the delegate fails.
		try {
			// 将关联条件转换为json的key值
			return sysFormMainDataCustomControlTreeInfo.execute(key, params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 通过关联的配置参数获取真正的json key值
	@Override
	public RelationParamsTemplate getParamsTemplate(String key) {
		try {
			// The key is split at its first underscore: "abc_12_x" gives source "abc" and funcId
			// "12_x". With no underscore, funcId is the whole key and the source substring(0, -1)
			// throws, which is caught and yields null.
			String funcId = key.substring(key.indexOf("_") + 1);
			String source = key.substring(0, key.indexOf("_"));
			return sysFormMainDataCustomControlTreeInfo.getParamsTemplate(funcId, source,
					key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
