/*
 * Passes every model back unchanged from both hooks, so imported data is saved or updated as read;
 * a subclass overrides either hook to change the model or to return null.
 */
package com.selnotix.kmss.sys.datainit.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitInterceptor;

/**
 * 初始化数据导入拦截器的默认实现：按原样保存或更新，子类按需覆盖。
 * 返回null时，新增的数据不保存，已存在的数据被删除
 */
public class SysDatainitDefaultInterceptor implements ISysDatainitInterceptor {

	@Override
	public IBaseModel beforeSave(IBaseDao baseDao, IBaseModel model) {
		return model;
	}

	@Override
	public IBaseModel beforeUpdate(IBaseDao baseDao, IBaseModel model) {
		return model;
	}

}
