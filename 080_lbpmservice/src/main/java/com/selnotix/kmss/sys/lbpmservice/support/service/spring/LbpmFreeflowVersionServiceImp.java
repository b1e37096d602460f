/*
 * Stores free-flow version records per process and decides whether the current user may edit a
 * process's free flow while a freeze setting is on. Adding a record first runs a named delete
 * keyed by process id and creator, then saves through the base service. isCanEdit compares the
 * newest record altered within the freeze window against the current user. The listener removes a
 * process's records when the engine announces that the process is about to be deleted. Database
 * statements go through an AccessManager that is looked up lazily from Spring.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmFreeflowVersion;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmFreeflowVersionService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 自由流常用版本 服务类
 * 
 */
public class LbpmFreeflowVersionServiceImp extends BaseServiceImp implements ILbpmFreeflowVersionService,ApplicationListener{

    private AccessManager accessManager;

    /**
     * Looks up the accessManager bean on first use and caches it in the field for later calls.
     */
    private AccessManager getAccessManager() {
        if(accessManager == null) {
            accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
        }
        return accessManager;
    }
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        LbpmFreeflowVersion lbpmFreeflowVersion = (LbpmFreeflowVersion) modelObj;
        Map<String,Object> values = new HashMap<>();
        values.put("fdProcessId",lbpmFreeflowVersion.getFdProcessId());
        values.put("docCreatorId",lbpmFreeflowVersion.getDocCreator().getFdId());
        // The delete runs before super.add, so this process and creator's earlier records are
        // removed before the new record is inserted in the same call.
        getAccessManager().execute("LbpmFreeflowVersion.deleteByProcessIdAndDocCreatorId",values);
        return super.add(modelObj);
    }

    @Override
    public JSONObject isCanEdit(String fdProcessId) throws Exception {
        JSONObject result = new JSONObject();
        boolean isCanEdit = false;
        LbpmSettingDefault settingDefault = new LbpmSettingDefault();
        // Only the exact string "false" skips the freeze check. Any other value, including null,
        // goes on to the process checks.
        if("false".equals(settingDefault.getIsFreezeFreeFlow())) {
            //未开启自由流冻结则直接返回可编辑
            result.put("isCanEdit",true);
            return result;
        }
        LbpmProcess process = getAccessManager().get(LbpmProcess.class,fdProcessId);
        // 如果流程未办理过且状态为10则直接返回可编辑
        if(process.getFdLastHandleTime() == null && process.getFdStatus().equals("10")) {
            result.put("isCanEdit",true);
            return result;
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fdProcessId=:fdProcessId and docAlterTime>=:time");
        hqlInfo.setParameter("fdProcessId", fdProcessId);
        Calendar cal = Calendar.getInstance();
        // The freeze time is parsed as whole minutes and must be an integer string. For "30" the
        // cutoff is now minus 30 minutes, so only records altered at or after that moment count.
        cal.add(Calendar.MINUTE, -Integer.parseInt(settingDefault.getFreezeFreeFlowTime()));
        hqlInfo.setParameter("time", cal.getTime());
        LbpmFreeflowVersion lbpmFreeflowVersion = (LbpmFreeflowVersion) this.findFirstOne(hqlInfo);
        // With no recent record, editing is allowed, but needCheck tells the caller to refresh,
        // and the refresh message is returned with it.
        if(lbpmFreeflowVersion == null) {
            isCanEdit = true;
            result.put("needCheck",true);
            result.put("msg",ResourceUtil.getString("sys-lbpmservice-support:lbpmFreeflowVersion.refresh"));
        }else {
            if(lbpmFreeflowVersion.getDocCreator().getFdId().equals(UserUtil.getUser().getFdId())) {
                isCanEdit = true;
            }else {
                // When another user made the recent record, the message gets that user's name for
                // {0} and the record's creation time, formatted for the current user's locale, for
                // {1}. isCanEdit stays false.
                String date = DateUtil.convertDateToString(lbpmFreeflowVersion.getDocCreateTime(),"datetime",ResourceUtil.getLocaleByUser());
                result.put("msg",ResourceUtil.getString("sys-lbpmservice-support:lbpmFreeflowVersion.editing")
                        .replace("{0}",lbpmFreeflowVersion.getDocCreator().getFdName())
                        .replace("{1}",date));
            }
        }
        result.put("isCanEdit",isCanEdit);
        return result;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // The listener is declared without an event type, so it receives every application event
        // and filters them itself.
        if (event == null) {
            return;
        }
        Object obj = event.getSource();
        if (event instanceof Event_BeforeProcessDelete) {
            if (!(obj instanceof LbpmProcess)) {
                return;
            }
            LbpmProcess process = (LbpmProcess) obj;
            deleteByProcessId(process.getFdId());

        }

    }

    private void deleteByProcessId(String processId) {
        Map<String,Object> values = new HashMap<>();
        values.put("fdProcessId",processId);
        getAccessManager().execute("LbpmFreeflowVersion.deleteByProcessId",values);
    }
}
