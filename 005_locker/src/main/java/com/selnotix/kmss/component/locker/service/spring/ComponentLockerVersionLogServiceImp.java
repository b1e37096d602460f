/*
 * Finds the log row for one version of a document. Rows are matched on model class name, model id
 * and version number, and sorted by docModifyTime descending, so the newest match is returned, or
 * null if there is none. One overload takes the model object; the other takes the id and name
 * directly.
 */
package com.selnotix.kmss.component.locker.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.component.locker.model.ComponentLockerVersionLog;
import com.selnotix.kmss.component.locker.service.IComponentLockerVersionLogService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class ComponentLockerVersionLogServiceImp extends BaseServiceImp
		implements IComponentLockerVersionLogService {

	@Override
	public ComponentLockerVersionLog getLog(IBaseModel model, Long version)
			throws Exception {
		// A null model returns null without running a query.
		if (model == null) {
			return null;
		}
		String modelName = ModelUtil.getModelClassName(model);
		String modelId = model.getFdId();
		HQLInfo info = new HQLInfo();
		info.setWhereBlock(
				"fdModelName=:modelName and fdModelId=:modelId and fdVersion=:version");
		info.setParameter("modelName", modelName);
		info.setParameter("modelId", modelId);
		info.setParameter("version", version);
		info.setOrderBy("docModifyTime desc"); // 根据修改时间降序排列
		List<ComponentLockerVersionLog> list = (List<ComponentLockerVersionLog>) getBaseDao()
				.findValue(info);
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public ComponentLockerVersionLog getLog(String modelId, String modelName, Long version)
			throws Exception {
		// Only the id is checked here; a null modelName is still passed into the query.
		if (StringUtil.isNull(modelId)) {
			return null;
		}
		HQLInfo info = new HQLInfo();
		info.setWhereBlock(
				"fdModelName=:modelName and fdModelId=:modelId and fdVersion=:version");
		info.setParameter("modelName", modelName);
		info.setParameter("modelId", modelId);
		info.setParameter("version", version);
		info.setOrderBy("docModifyTime desc"); // 根据修改时间降序排列
		List<ComponentLockerVersionLog> list = (List<ComponentLockerVersionLog>) getBaseDao()
				.findValue(info);
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

}
