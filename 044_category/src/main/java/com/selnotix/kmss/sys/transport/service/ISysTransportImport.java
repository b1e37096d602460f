/*
 * Two import hooks a service provides, one for new records and one for existing ones, each given
 * the model to store.
 */
package com.selnotix.kmss.sys.transport.service;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 业务服务实现此接口时，数据导入用它新增、更新记录（代替普通的add、update）
 */
public interface ISysTransportImport {

	public void addImport(IBaseModel modelObj) throws Exception;

	public void updateImport(IBaseModel modelObj) throws Exception;
}
