/*
 * Contract for a follow rule handler: match a document to rule configs, expose its configs, and
 * handle update or delete of a followed object.
 */
package com.selnotix.kmss.sys.follow.execute.rule;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;

import java.util.List;

/**
 * 规则处理接口
 */
public interface IRuleDistribute {
	public List<SysFollowPersonConfig> handle(BaseModel model);
	
	public List<?> getFollowConfig();
	
	public boolean update(IBaseModel model) throws Exception;
	
	public boolean delete(IBaseModel model) throws Exception;
}
