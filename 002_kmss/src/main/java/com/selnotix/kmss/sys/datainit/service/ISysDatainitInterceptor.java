/*
 * Hooks that receive a DAO and a model before a save or update, each returning a model.
 */
package com.selnotix.kmss.sys.datainit.service;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;

public interface ISysDatainitInterceptor {

	IBaseModel beforeSave(IBaseDao baseDao, IBaseModel model);

	IBaseModel beforeUpdate(IBaseDao baseDao, IBaseModel model);

}
