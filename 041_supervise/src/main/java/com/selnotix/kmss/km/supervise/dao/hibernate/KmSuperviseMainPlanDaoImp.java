/*
 * Saves and updates KmSuperviseMainPlan records. On add, it defaults a null creator and creation
 * time. On both add and update, it recomputes each task's hierarchy path from that task's parent
 * before delegating to the base DAO. No descendant prefix rewrite is done here.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.constant.BaseTreeConstant;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseMainPlanDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainPlan;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class KmSuperviseMainPlanDaoImp extends BaseDaoImp implements
		IKmSuperviseMainPlanDao , BaseTreeConstant {
	/**
	 * Builds the same path format as the main DAO: "x"+id+"x" for a root, or the parent's path
	 * followed by id+"x". For example, a task t under parent path "xpx" gets "xpxtx".
	 */
	private String getTreeHierarchyId(IBaseTreeModel treeModel) {
		if (treeModel.getFdParent() != null)
			return new StringBuilder(String.valueOf(treeModel.getFdParent().getFdHierarchyId())).append(treeModel.getFdId()).append("x").toString();
		return new StringBuilder("x").append(treeModel.getFdId()).append("x")
				.toString();
	}
		
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseMainPlan kmSuperviseMainPlan=(KmSuperviseMainPlan)modelObj;
		
		if(kmSuperviseMainPlan.getDocCreator()==null){
			kmSuperviseMainPlan.setDocCreator(UserUtil.getUser());
		}
		if(kmSuperviseMainPlan.getDocCreateTime()==null){
			kmSuperviseMainPlan.setDocCreateTime(new Date());
		}

		// The task list from getFdTasks is iterated directly, so it must be non-null and hold
		// non-null tasks.
		List<KmSuperviseTask> tasks = kmSuperviseMainPlan.getFdTasks();
		for(KmSuperviseTask task:tasks)
		{
			task.setFdHierarchyId(getTreeHierarchyId(task));
		}
		
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception{
		KmSuperviseMainPlan kmSuperviseMainPlan = (KmSuperviseMainPlan) modelObj;
		// Paths are refreshed before super.update, so tasks moved under a new parent are saved
		// with the matching prefix.
		List<KmSuperviseTask> tasks = kmSuperviseMainPlan.getFdTasks();
		for(KmSuperviseTask task:tasks)
		{
			task.setFdHierarchyId(getTreeHierarchyId(task));
		}
		super.update(modelObj);
	}
}
