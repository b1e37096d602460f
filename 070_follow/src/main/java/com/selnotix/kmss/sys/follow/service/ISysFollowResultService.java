/*
 * Contract used when a document meets person follow configs. save stores a model against the given
 * configs and returns a model, and addDocRaleted links a followed document to those configs.
 */
package com.selnotix.kmss.sys.follow.service;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.follow.model.SysFollowDoc;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;

import java.util.List;

public interface ISysFollowResultService {

	public BaseModel save(BaseModel model,
			List<SysFollowPersonConfig> followConfigList);

	public void addDocRaleted(SysFollowDoc followDoc,
			List<SysFollowPersonConfig> followConfigList) throws Exception;
}
