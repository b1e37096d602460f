/*
 * Implements IMeetingTopicProvider by looking up a meeting or topic from the model id it is given
 * and then querying or updating it through the injected services. Meeting calls find the
 * KmImeetingMain by id and then clear or set its summary link, or pass it on for person lists.
 * Topic calls either delete every topic bound to a model id and name, or move one draft topic into
 * workflow. The Spring-style setters must inject all four services before any method runs.
 */
package com.selnotix.kmss.km.imeeting.provider;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.interfaces.IMeetingTopicProvider;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.model.KmImeetingTopic;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingTopicService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;

import java.util.List;

/**
 * 会议议题与会议公用参数
 */
public class KmImeetingTopicBusinessProvider implements IMeetingTopicProvider {

    /**
     * Used by the meeting lookups and summary-link updates below; saves go through its base DAO.
     */
    private IKmImeetingMainService kmImeetingMainService;

    public void setKmImeetingMainService(
            IKmImeetingMainService kmImeetingMainService) {
        this.kmImeetingMainService = kmImeetingMainService;
    }

    private IKmImeetingTopicService kmImeetingTopicService;

    public void setKmImeetingTopicService(IKmImeetingTopicService kmImeetingTopicService) {
        this.kmImeetingTopicService = kmImeetingTopicService;
    }

    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    public void setSysNotifyMainCoreService(
            ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    private ISysWfProcessSubService sysWfProcessSubService;

    public void setSysWfProcessSubService(ISysWfProcessSubService sysWfProcessSubService) {
        this.sysWfProcessSubService = sysWfProcessSubService;
    }

    @Override
    public void freedMeetingDoc(String fdModelId, String fdModelName) throws Exception {
        // 释放主文档
        HQLInfo hqlInfo = new HQLInfo();
        // Only the meeting id is matched; fdModelName plays no part here.
        hqlInfo.setWhereBlock("kmImeetingMain.fdId = :fdMeetingId");
        hqlInfo.setParameter("fdMeetingId", fdModelId);
        KmImeetingMain kmImeetingMain = (KmImeetingMain) kmImeetingMainService
                .findFirstOne(hqlInfo);
        if (kmImeetingMain != null) {
            // Clearing both the flag and the id unlinks the summary from the meeting, the reverse
            // of updateMeetingSymmaryFlag.
            kmImeetingMain.setFdSummaryFlag(false);
            kmImeetingMain.setFdSummaryId(null);
            kmImeetingMainService.getBaseDao().update(kmImeetingMain);
        }
    }

    @Override
    public void deleteTopic(String fdModelId, String fdModelName) throws Exception {
        // 删除议题
        HQLInfo topicHqlInfo = new HQLInfo();
        // Selecting only fdId makes findList return ids rather than entities, which the String[]
        // cast at the delete depends on.
        topicHqlInfo.setSelectBlock("kmImeetingTopic.fdId");
        topicHqlInfo.setWhereBlock("kmImeetingTopic.fdModelId = :fdModelId and kmImeetingTopic.fdModelName = :fdModelName");
        topicHqlInfo.setParameter("fdModelId", fdModelId);
        topicHqlInfo.setParameter("fdModelName", fdModelName);
        List topicIds = kmImeetingTopicService.findList(topicHqlInfo);

        // A null or empty result skips the delete call, so a model with no topics is a no-op.
        if (topicIds != null && !topicIds.isEmpty()) {
            kmImeetingTopicService.delete((String[]) topicIds.toArray(new String[0]));
        }
    }

    @Override
    public List<SysOrgElement> getViewSumPersons(String fdModelId, String fdModelName) throws Exception {
        // Stays null when no meeting has this id; fdModelName is unused.
        List<SysOrgElement> viewSumPersons = null;
        KmImeetingMain kmImeetingMain = (KmImeetingMain)kmImeetingMainService.findByPrimaryKey(fdModelId, KmImeetingMain.class,true);

        if (kmImeetingMain != null) {
            viewSumPersons = kmImeetingMainService.getViewSumPersons(kmImeetingMain);
        }
        return viewSumPersons;
    }

    @Override
    public List<SysOrgElement> getSummaryNotifyPerson(String fdModelId, String fdModelName) throws Exception {

        List<SysOrgElement> targets = null;
        KmImeetingMain kmImeetingMain = (KmImeetingMain)kmImeetingMainService.findByPrimaryKey(fdModelId, KmImeetingMain.class,true);
        if (kmImeetingMain != null) {
            targets = kmImeetingMainService.getSummaryNotifyPerson(kmImeetingMain);
        }
        return targets;
    }

    /**
     * 启动议题流程
     */
    @Override
    public void updateTopicProcess(String fdModelId, String fdModelName) throws Exception {
        KmImeetingTopic kmImeetingTopic =
                kmImeetingTopicService.findByModelIdAndModelName(fdModelId,fdModelName);
        // Only a topic in status "10" moves on, and it is set to "20", so a second call on the
        // same topic does nothing.
        if (kmImeetingTopic != null && "10".equals(kmImeetingTopic.getDocStatus())) {
            kmImeetingTopic.setFdIsOtherDraft(false);
            kmImeetingTopic.setDocStatus("20");
            // Set before init and doAction so the business model already carries the start
            // permission when the workflow context is built.
            kmImeetingTopic.getSysWfBusinessModel().setCanStartProcess("true");
            // The context is built from the topic and its category, then doAction runs it against
            // the same topic.
            WorkflowEngineContext subContext = sysWfProcessSubService.init(
                    kmImeetingTopic, "mainTopic",
                    kmImeetingTopic.getFdTopicCategory(), "mainTopic");
            sysWfProcessSubService.doAction(subContext, kmImeetingTopic);
        }
    }

    @Override
    public void updateMeetingSymmaryFlag(String fdModelId, String fdModelName,
            String fdMainId, boolean flag,boolean removeTodo) throws Exception {

        KmImeetingMain kmImeetingMain = (KmImeetingMain)kmImeetingMainService.findByPrimaryKey(fdModelId, KmImeetingMain.class,true);
        if (kmImeetingMain != null) {
            kmImeetingMain.setFdSummaryId(fdMainId);
            kmImeetingMain.setFdSummaryFlag(flag);
            kmImeetingMainService.getBaseDao().update(kmImeetingMain);
        }
        if(removeTodo) {
            sysNotifyMainCoreService.getTodoProvider().removeTodo(kmImeetingMain, "SummaryInputPersonImeetingKey");
        }
    }


}
