/*
 * Contract for entities that keep extension fields in one serialized string. It also exposes a
 * helper over that string and an attachment identifier field.
 */
package com.selnotix.kmss.sys.metadata.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;

/**
 * 支持扩展字段的实体需实现此接口
 */
public interface IExtendDataModel extends IBaseModel {

	public String getExtendDataXML();

	public void setExtendDataXML(String xml);

	public ExtendDataModelInfo getExtendDataModelInfo();
	
	/**
	 * 获取附件机制识别字段
	 * 
	 * @return
	 */
	public String getExtendFilePath();
	
	/**
	 * 设置附件机制识别字段
	 * @param extendFilePath
	 */
	public void setExtendFilePath(String extendFilePath);
}
