/*
 * Keeps one SynchronousStatus record for each pair of fragment set history ID and form template
 * history ID. Every add, update and delete first looks the pair up with findSynchronousStatusById,
 * so it acts only when a record is absent or present as needed. addOrUpdateBySynchronousContext
 * moves each target's record from the context's old reference ID to the source history, with
 * status "3" or "2" from the conflict map. addOrUpdate sets "1" on every template history linked
 * to a fragment set history. The delete methods walk fragment set histories, or a template's
 * histories, and remove the record for each pair.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SynchronousStatus;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISynchronousStatusService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.meger.SynchronousContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SynchronousStatusServiceImp extends BaseServiceImp implements ISynchronousStatusService {


    /**
     * Returns the first row the query gives, or null when there is none; no order is set, so if
     * several rows share the pair, which one comes back is not fixed.
     */
    @Override
    public SynchronousStatus findSynchronousStatusById(String fragmentSetHistoryId,String templateHistoryId) throws Exception{
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName("com.selnotix.kmss.sys.xform.fragmentSet.model.SynchronousStatus");
        hqlInfo.setWhereBlock("fragmentSetHistoryId = :fragmentSetHistoryId and sysFormtemplateHistoryId =:sysFormtemplateHistoryId");
        hqlInfo.setParameter("fragmentSetHistoryId", fragmentSetHistoryId);
        hqlInfo.setParameter("sysFormtemplateHistoryId", templateHistoryId);
        List<SynchronousStatus> list = this.findList(hqlInfo);
        if(!ArrayUtil.isEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public void add(String fragmentSetHistoryId,String templateHistoryId, String status) throws Exception {
        SynchronousStatus synchronousStatus = new SynchronousStatus();
        // The key is generated here, so the record has its fdId before super.add persists it.
        synchronousStatus.setFdId(IDGenerator.generateID());
        synchronousStatus.setFragmentSetHistoryId(fragmentSetHistoryId);
        synchronousStatus.setSysFormtemplateHistoryId(templateHistoryId);
        synchronousStatus.setStatus(status);
        super.add(synchronousStatus);
    }

    /**
     * Inserts only when the pair has no record; an existing record keeps its old status, unlike
     * update below.
     */
    @Override
    public void addStatus(String fragmentSetHistoryId,String templateHistoryId, String status) throws Exception {
        SynchronousStatus synchronousStatus = this.findSynchronousStatusById(fragmentSetHistoryId,templateHistoryId);
        if(synchronousStatus == null) {
            this.add(fragmentSetHistoryId,templateHistoryId,status);
        }
    }

    /**
     * Does nothing when the pair has no record; the two ID setters write back the values the
     * lookup matched on, so only the status really changes.
     */
    @Override
    public void update(String fragmentSetHistoryId,String templateHistoryId,String status) throws Exception {
        SynchronousStatus synchronousStatus = this.findSynchronousStatusById(fragmentSetHistoryId,templateHistoryId);
        if(synchronousStatus != null) {
            synchronousStatus.setFragmentSetHistoryId(fragmentSetHistoryId);
            synchronousStatus.setSysFormtemplateHistoryId(templateHistoryId);
            synchronousStatus.setStatus(status);
            super.update(synchronousStatus);
        }
    }

    @Override
    public void addOrUpdateBySynchronousContext(SynchronousContext synchronousContext) throws Exception {
        // The source model's fdId is the fragment history ID that every target's record will be
        // keyed by.
        IBaseModel src = synchronousContext.getSrc();
        //获取片段历史版本ID
        String fragmentHistoryId = src.getFdId();
        String templateHistoryId = "";
        String status = "2";
        // The conflict map is keyed by template history ID and must be non-null, since get is
        // called on it for every target.
        Map<String, List<Map<String, String>>> conflictMap = synchronousContext.getConflictMap();
        List<Map<String, String>> conflictTemplate = new ArrayList<>();
        String oldFragmentSetId = synchronousContext.getFdRefId();
        List<IBaseModel> targets = synchronousContext.getTargets();
        for (IBaseModel templateHistory : targets) {
            templateHistoryId = templateHistory.getFdId();
            // Example: targets T1 and T2 with a conflict map holding a non-empty list only under
            // T1 give T1 status "3" and T2 status "2".
            conflictTemplate = conflictMap.get(templateHistoryId);
            //表单模板冲突列表的模板的冲突时才为冲突
            if(!ArrayUtil.isEmpty(conflictTemplate)){
                status = "3";
            }else{
                status = "2";
            }
            //删除模板同步状态
            this.deleteById(oldFragmentSetId,templateHistoryId);
            //获取同步状态
            SynchronousStatus synchronousStatus = this.findSynchronousStatusById(fragmentHistoryId,templateHistoryId);
            if(synchronousStatus == null){
                this.add(fragmentHistoryId,templateHistoryId,status);
            }else {
                synchronousStatus.setStatus(status);
                this.update(synchronousStatus);
            }
        }
    }

    @Override
    public void addOrUpdate(SysFormFragmentSetHistory sysFormFragmenSetHistory) throws Exception {
        String fragmentSetHistoryId = sysFormFragmenSetHistory.getFdId();
        List<SysFormTemplateHistory> sysFormTemplateHistorys = sysFormFragmenSetHistory.getSysFormTemplateHistorys();
        String status = "1";
        for(SysFormTemplateHistory templateHistory:sysFormTemplateHistorys) {
            String templateHistoryId = templateHistory.getFdId();
            SynchronousStatus synchronousStatus = this.findSynchronousStatusById(fragmentSetHistoryId,templateHistoryId);
            if(synchronousStatus == null){
                this.add(fragmentSetHistoryId,templateHistoryId,status);
            }else{
                synchronousStatus.setStatus(status);
                this.update(synchronousStatus);
            }
        }

    }

    /**
     * Deleting a pair with no record is a no-op, so repeated calls are harmless.
     */
    @Override
    public void deleteById(String fragmentSetHistoryId,String templateHistoryId) throws Exception {
        SynchronousStatus status = this.findSynchronousStatusById(fragmentSetHistoryId,templateHistoryId);
        if(status != null) {
            super.delete(status);
        }
    }

    @Override
    public void deleteStatus(SysFormFragmentSetHistory sysFormFragmentSetHistory) throws Exception {
        // Only pairs formed with the template histories linked to this fragment set history are
        // removed.
        String fragmentSetHistoryId = sysFormFragmentSetHistory.getFdId();
        List<SysFormTemplateHistory> sysFormTemplateHistorys = sysFormFragmentSetHistory.getSysFormTemplateHistorys();
        for(SysFormTemplateHistory templateHistory:sysFormTemplateHistorys) {
            this.deleteById(fragmentSetHistoryId, templateHistory.getFdId());
        }
    }

    @Override
    public void deleteList(List<SysFormFragmentSetHistory> historys) throws Exception {
        // Each history is handled in turn through deleteStatus, one lookup and delete per linked
        // template history.
        for (SysFormFragmentSetHistory sysFormFragmentSetHistory :historys) {
            this.deleteStatus(sysFormFragmentSetHistory);
        }
    }

    @Override
    public void deleteByTemplate(BaseFormTemplate baseFormTemplate) throws Exception {
        // Only SysFormTemplate is handled; any other BaseFormTemplate subclass returns with
        // nothing deleted.
        if(baseFormTemplate instanceof SysFormTemplate) {
            //删除模板各历史版本与片段集历史版本的同步状态
            SysFormTemplate template = (SysFormTemplate) baseFormTemplate;
            List<SysFormTemplateHistory> hbmHistries = template.getHbmHistries();
            String templateHistoryId = "";
            String fragmentSetHistoryId = "";
            // Visits every history of the template and, for each, every fragment set history
            // linked to it, so a template with 2 histories each linked to 3 fragment set histories
            // makes 6 deleteById calls.
            for(SysFormTemplateHistory templateHistory :hbmHistries) {
                templateHistoryId = templateHistory.getFdId();
                List<SysFormFragmentSetHistory> sysFormFragmentSetHistorys = templateHistory.getSysFormFragmentSetHistorys();
                for (SysFormFragmentSetHistory sysFormFragmentSetHistory : sysFormFragmentSetHistorys) {
                    fragmentSetHistoryId = sysFormFragmentSetHistory.getFdId();
                    this.deleteById(fragmentSetHistoryId, templateHistoryId);
                }
            }

        }
        else{
            return;
        }
    }

}
