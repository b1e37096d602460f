/*
 * Returns one page of to-do items addressed to a given user, restricted to to-do types 1 and 3.
 * The query targets the to-do model, but it runs through the notification to-do service, which is
 * resolved lazily from Spring on first use and then cached in a field.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppNotifyService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

public class ModelingAppNotifyServiceImp extends
		BaseServiceImp implements IModelingAppNotifyService {
  
	private ISysNotifyTodoService todoService;

	/**
	 * The first call resolves the bean by name, and later calls reuse the cached instance.
	 */
	public ISysNotifyTodoService getTodoService() {
		if (todoService == null) {
			todoService = (ISysNotifyTodoService) SpringBeanUtil.getBean("sysNotifyTodoService");
		}
		return todoService;
	}

	@Override
	public Page getTodoByUserId(String userId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(" com.selnotix.kmss.sys.notify.model.SysNotifyTodo");
		// The table alias comes from the model name and prefixes every path in the where block
		// below.
		String tableName = hqlInfo.getModelTable();
		StringBuffer whereBlock=new StringBuffer();
		// The trailing space matters because the next fragment begins with "and" and is appended
		// directly.
		whereBlock.append(tableName+".hbmTodoTargets.fdId=:userId ");
		hqlInfo.setParameter("userId", userId);
		// 只查询类型 1 和 3 的待办
		List<Integer> fdTypes=new ArrayList<Integer>();
		fdTypes.add(1);
		fdTypes.add(3);
		whereBlock.append("and "+ tableName + ".fdType in (:fdTypes) ");
		// The list is bound as a collection parameter to fill the "in (:fdTypes)" clause.
		hqlInfo.setParameter("fdTypes", fdTypes);
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setDistinctType(1);
		return  this.getTodoService().findPage(hqlInfo);

	}

}
