/*
 * Saves and updates KmSuperviseMain records while keeping tree hierarchy ids consistent. On add
 * and update, it recomputes the path of the main record and of each task in getFdSuperviseTask
 * from their parents. On update, if the main record's path changed, a bulk HQL statement rewrites
 * that prefix on every stored row whose path starts with the old value. It also counts records by
 * model name and id, leaving out rows whose change flag is true.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.constant.BaseTreeConstant;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseMainDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class KmSuperviseMainDaoImp extends ExtendDataDaoImp implements
		IKmSuperviseMainDao, BaseTreeConstant {
	/**
	 * Builds an id path. A root gets "x"+id+"x", and a child appends id+"x" to its parent's path.
	 * For example, root a gives "xax", and its child b gives "xaxbx". String.valueOf turns a null
	 * parent path into the text null.
	 */
	private String getTreeHierarchyId(IBaseTreeModel treeModel) {
		if (treeModel.getFdParent() != null)
			return new StringBuilder(String.valueOf(treeModel.getFdParent().getFdHierarchyId())).append(treeModel.getFdId()).append("x").toString();
		return new StringBuilder("x").append(treeModel.getFdId()).append("x")
				.toString();
	}
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseMain kmSuperviseMain=(KmSuperviseMain)modelObj;
		
		// The creator and creation time are defaulted only when null, so caller-supplied values
		// are kept.
		if(kmSuperviseMain.getDocCreator()==null){
			kmSuperviseMain.setDocCreator(UserUtil.getUser());
		}
		if(kmSuperviseMain.getDocCreateTime()==null){
			kmSuperviseMain.setDocCreateTime(new Date());
		}
		// The main path is set before the tasks are processed, so any task whose parent is this
		// record builds on the fresh value.
		kmSuperviseMain.setFdHierarchyId(getTreeHierarchyId(kmSuperviseMain));
		List<KmSuperviseTask>  tasks=kmSuperviseMain. getFdSuperviseTask();
		// Unlike update, this loop assumes a non-null task list with non-null entries.
		for(KmSuperviseTask task:tasks)
		{
			task.setFdHierarchyId(getTreeHierarchyId(task));
		}
		
		return super.add(kmSuperviseMain);
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) modelObj;
		String fdHierarchyId;
		String oldHierarchyId;
		// The new path is computed from the current parent.
		fdHierarchyId = getTreeHierarchyId(kmSuperviseMain);
		// The old path must be read before the setter overwrites it; it is the prefix the bulk
		// rewrite searches for.
		oldHierarchyId = kmSuperviseMain.getFdHierarchyId();
		kmSuperviseMain.setFdHierarchyId(fdHierarchyId);
		List<KmSuperviseTask>  tasks=kmSuperviseMain. getFdSuperviseTask();
		// A null or empty task list and null task entries are skipped.
		if(tasks!=null && tasks.size()>0){
		for(KmSuperviseTask task:tasks)
		{
			if(task!=null){
			task.setFdHierarchyId(getTreeHierarchyId(task));
		  }
		}
	   }
		// The entity itself is saved first. The descendant rewrite below only runs when a previous
		// path existed and it differs from the new one.
		super.update(modelObj);
		// the hierarchy prefix changed: rewrite it on all descendants
		if (oldHierarchyId != null && !fdHierarchyId.equals(oldHierarchyId)) {
			// The HQL substring is 1-based, so it starts at old length+1 and keeps everything
			// after the old prefix. For example, with old "xax" and new "xpxax", the row "xaxbx"
			// keeps "bx" and becomes "xpxaxbx".
			String hqlStr = new StringBuilder("update ").append(getModelName()).append(" set fdHierarchyId='").append(fdHierarchyId).append("' || substring(fdHierarchyId, ").append(oldHierarchyId.length()+1).append(", length(fdHierarchyId)) where fdHierarchyId like '").append(oldHierarchyId).append("%'").toString();
			// A bulk executeUpdate works directly on the stored rows rather than on loaded
			// entities.
			getHibernateSession().createQuery(hqlStr).executeUpdate();
		}
	}

	@Override
	public int getSuperviseCount(String modelId, String modelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "";
		// An all-check parameter is set to the default only if none is present.
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null)
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		// A null or empty model name adds no name filter.
		if(StringUtil.isNotNull(modelName)){
			whereBlock = StringUtil.linkString(whereBlock, " and", "  kmSuperviseMain.fdModelName =:fdModelName");
			hqlInfo.setParameter("fdModelName", modelName);
		}
		
		// Likewise, the model id filter is added only for a non-empty id.
		if(StringUtil.isNotNull(modelId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and", "  kmSuperviseMain.fdModelId =:fdModelId");
			hqlInfo.setParameter("fdModelId", modelId);
		}

		// Rows with a false change flag are counted, and so are rows where the flag is null; rows
		// flagged true are excluded.
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag"
				+ " or kmSuperviseMain.fdChangeFlag is null)");
		hqlInfo.setParameter("fdChangeFlag",Boolean.FALSE);
		hqlInfo.setWhereBlock(whereBlock);
		// Counting mode makes the query return a single Long total instead of entities.
		hqlInfo.setGettingCount(true);
		// The Long is narrowed to int. With only a model name given, the where block holds the
		// name filter plus the change-flag clause.
		int total=((Long)createHbmQuery(hqlInfo).iterate().next()).intValue();
		return total;
	}
}
