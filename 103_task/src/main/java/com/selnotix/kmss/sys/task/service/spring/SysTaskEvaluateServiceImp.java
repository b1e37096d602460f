/*
 * Keeps each task's link to its current evaluation in step with evaluation writes. Add and update
 * point the evaluation's task at that evaluation and save the task before the evaluation itself is
 * saved. Delete re-points the task at another evaluation of the same task, or clears the link, and
 * then deletes. Every path reads the evaluation's task, so that task must be non-null.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.task.model.SysTaskEvaluate;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskEvaluateService;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;

import java.util.List;

public class SysTaskEvaluateServiceImp extends BaseServiceImp
		implements
			ISysTaskEvaluateService {
	/**
	 * Task service used to save the task after its evaluation link changes; it is set through the
	 * setter and must be set before add, update or delete runs.
	 */
	private ISysTaskMainService sysTaskMainService;
	
	public void setSysTaskMainService(ISysTaskMainService sysTaskMainService) {
		this.sysTaskMainService = sysTaskMainService;
	}
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysTaskEvaluate sysTaskEvaluate = (SysTaskEvaluate) modelObj;
		this.setEvaluateToTaskMain(sysTaskEvaluate);
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysTaskEvaluate sysTaskEvaluate = (SysTaskEvaluate) modelObj;
		this.setEvaluateToTaskMain(sysTaskEvaluate);
		super.update(modelObj);
	}

	/**
	 * Sets the back link on the task and saves the task through its own service; callers do this
	 * before the base class saves the evaluation.
	 */
	private void setEvaluateToTaskMain(SysTaskEvaluate sysTaskEvaluate) throws Exception {
		SysTaskMain sysTaskMain = sysTaskEvaluate.getSysTaskMain();
		sysTaskMain.setSysTaskEvaluate(sysTaskEvaluate);
		sysTaskMainService.update(sysTaskMain);
	}

	@Override
    public void delete(IBaseModel modelObj) throws Exception {
        SysTaskEvaluate sysTaskEvaluate = (SysTaskEvaluate)modelObj;
        SysTaskMain sysTaskMain = sysTaskEvaluate.getSysTaskMain();
        // Holds every evaluation of this task, newest first by docCreateTime, and still includes
        // the one being deleted.
        List<SysTaskEvaluate> sysTaskEvaluates = findTaskEvalueatsById(sysTaskMain.getFdId());
        // With several evaluations, the first one whose id differs from the deleted one is the
        // newest remaining one. For example, with C, B and A from newest to oldest, deleting C
        // links B, and deleting B links C.
        if(sysTaskEvaluates.size() > 1){
            for(SysTaskEvaluate e : sysTaskEvaluates){
                if(!e.getFdId().equals(sysTaskEvaluate.getFdId())){
                    sysTaskMain.setSysTaskEvaluate(e);
                    break;
                }
            }
        }else{
            // With one evaluation or none, the task is left with no evaluation linked.
            sysTaskMain.setSysTaskEvaluate(null);
        }
       
        sysTaskMainService.update(sysTaskMain);
        super.delete(modelObj);
    }
	
	/**
	 * Runs a base-DAO HQL query that filters on the task's fdId and returns the task's evaluations
	 * ordered newest first.
	 */
	private List<SysTaskEvaluate> findTaskEvalueatsById(String taskId)throws Exception{
	    HQLInfo hqlInfo = new HQLInfo() ;
	    hqlInfo.setWhereBlock("sysTaskEvaluate.sysTaskMain.fdId = :sysTaskMainFdId");
	    hqlInfo.setParameter("sysTaskMainFdId",taskId) ;
	    hqlInfo.setOrderBy("docCreateTime desc");
	    return this.getBaseDao().findList(hqlInfo);
	}
}
