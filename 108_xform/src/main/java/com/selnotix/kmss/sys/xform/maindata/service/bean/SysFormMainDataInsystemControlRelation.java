/*
 * Exposes the system-level tree control to the relation framework by forwarding both calls to the
 * injected SysFormMainDataInsystemControlTreeInfo, which must be set first.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelation;

import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * 系统级树类型控件的关联关系配置
 *
 */
public class SysFormMainDataInsystemControlRelation extends HibernateDaoSupport implements SysFormRelation {

	SysFormMainDataInsystemControlTreeInfo sysFormMainDataInsystemControlTreeInfo;

	public SysFormMainDataInsystemControlTreeInfo getSysFormMainDataInsystemControlTreeInfo() {
		return sysFormMainDataInsystemControlTreeInfo;
	}

	public void setSysFormMainDataInsystemControlTreeInfo(SysFormMainDataInsystemControlTreeInfo sysFormMainDataInsystemControlTreeInfo) {
		this.sysFormMainDataInsystemControlTreeInfo = sysFormMainDataInsystemControlTreeInfo;
	}
	@Override
	public RelationParamsTemplate execute(String key,RelationParamsTemplate params){
		// Checked exceptions from the query are printed and rethrown unchecked, so callers still
		// see the failure.
		try {
			return sysFormMainDataInsystemControlTreeInfo.execute(key,params);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	// 服务器加载关联关系数据操作(参数)
	@Override
    public RelationParamsTemplate getParamsTemplate(String key) {

		try {
			// The key is split at its first _: the part before it is the source, the part after it
			// is the function id, and the whole key is passed on as well. A key with no _ makes
			// substring throw; that is caught here, so the method returns null, as it does for any
			// other failure.
			String funcId = key.substring(key.indexOf("_") + 1);
			String source = key.substring(0,key.indexOf("_"));
			return sysFormMainDataInsystemControlTreeInfo.getParamsTemplate(funcId,source,key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
