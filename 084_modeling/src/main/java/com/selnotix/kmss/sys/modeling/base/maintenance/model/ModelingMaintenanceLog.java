/*
 * Keeps a persistent record of one maintenance run. getLogByRuntime builds the record from a
 * ProcessRuntime, and update4ProcessRuntime later copies the end time and status into it. That
 * update also stores the runtime's result and count maps in an in-memory JSON object and
 * serializes that object into fdContext. getFdTime derives the duration from the start and end
 * times and caches it. The model-to-form property map is built once and then shared by every
 * instance.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.ProcessRuntime;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingMaintenanceLog extends BaseModel implements InterceptFieldEnabled {

    private static final Logger logger = LoggerFactory.getLogger(ModelingMaintenanceLog.class);

    /**
     * This map is built lazily and shared by every instance; because it is volatile, other threads
     * see only a fully built map. Two threads may both build it, but the maps have the same
     * content and the last assignment wins.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    /**
     * 名称
     */
    private String fdName;
    /**
     * ip
     */
    private String fdIp;
    /**
     * 运行时id
     */
    private String fdRuntimeId;
    /**
     * 状态
     */
    private int fdStatus;
    /**
     * 扩展
     */

    private String fdContext;
    /**
     * 开始时间
     */
    private Date fdStartTime;
    /**
     * 结束时间
     */
    private Date fdEndTime;
    /**
     * 记录创建人
     */
    private SysOrgPerson docCreator;
    /**
     * 记录创建时间
     */
    private Date docCreateTime;
    /**
     * 扩展类型
     */
    private String fdContextType;

    /**
     * Holds the cached duration, which stays null until getFdTime first runs; after that, later
     * changes to the start or end time do not change the cached value.
     */
    private Long fdTime;
    /**
     * 耗时 毫秒
     * @return
     */
    public long getFdTime(){
        // For example, start 10:00:00.000 and end 10:00:02.500 give 2500. An end earlier than the
        // start gives -1, and a missing time gives 0; each of these results is cached.
        if(fdTime != null){
            return fdTime;
        }
        if(fdEndTime != null && fdStartTime != null){
            fdTime = fdEndTime.getTime() - fdStartTime.getTime();
            if(fdTime < 0){
                fdTime = -1l;
            }
            return fdTime;
        }
        fdTime = 0l;
        return fdTime;
    }
    @Override
    public Class<ModelingMaintenanceLogForm> getFormClass() {
        return ModelingMaintenanceLogForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            // Base mappings are copied first, so the date entries put afterwards replace any base
            // entry with the same key.
            map.putAll(super.getToFormPropertyMap());
            map.put("docCreateTime",new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
            map.put("fdStartTime",new ModelConvertor_Common("fdStartTime").setDateTimeType("datetime"));
            map.put("fdEndTime",new ModelConvertor_Common("fdEndTime").setDateTimeType("datetime"));
            // The creator's nested name and id are flattened into the form fields docCreatorName
            // and docCreatorId.
            map.put("docCreator.fdName", "docCreatorName");
            map.put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdRuntimeId() {
        return fdRuntimeId;
    }

    public void setFdRuntimeId(String fdRuntimeId) {
        this.fdRuntimeId = fdRuntimeId;
    }

    public int getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(int fdStatus) {
        this.fdStatus = fdStatus;
    }


    public String getFdContext() {
        return (String)readLazyField("fdContext", fdContext);
    }

    public void setFdContext(String fdContext) {
        this.fdContext = (String) writeLazyField("fdContext", this.fdContext, fdContext);
    }

    public Date getFdStartTime() {
        // The first read of an unset start time fixes it to the current moment and stores it, so
        // later reads return that same value.
        if(fdStartTime == null){
            fdStartTime = new Date();
        }
        return fdStartTime;
    }

    public void setFdStartTime(Date fdStartTime) {
        this.fdStartTime = fdStartTime;
    }

    public Date getFdEndTime() {
        return fdEndTime;
    }

    public void setFdEndTime(Date fdEndTime) {
        this.fdEndTime = fdEndTime;
    }

    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdContextType() {
        return fdContextType;
    }

    public void setFdContextType(String fdContextType) {
        this.fdContextType = fdContextType;
    }

    public String getFdIp() {
        return fdIp;
    }

    public void setFdIp(String fdIp) {
        this.fdIp = fdIp;
    }


    /**
     * This factory leaves the name, ip, context and context type unset, and makes the current user
     * the creator.
     */
    public static ModelingMaintenanceLog getLogByRuntime(ProcessRuntime pr){
        ModelingMaintenanceLog log = new ModelingMaintenanceLog();
        log.setFdRuntimeId(pr.getTaskId());
        log.setFdStartTime(pr.getStartTime());
        log.setFdEndTime(pr.getEndTime());
        log.setFdStatus(pr.getStatus());
        log.setDocCreateTime(new Date());
        log.setDocCreator(UserUtil.getUser());
        return log;
    }

    public void update4ProcessRuntime(ProcessRuntime pr){
        this.fdEndTime = pr.getEndTime();
        this.fdStatus = pr.getStatus();
        // The JSON keys are "prResultMap" and "prCountMapMap"; initContext must run after these
        // puts, or fdContext keeps its old text.
        this.getFdContextJson().put("prResultMap",pr.getResultMap());
        this.getFdContextJson().put("prCountMapMap",pr.getCountMap());
        this.initContext();
    }

     /**
      * Each instance starts with an empty object, and nothing in this class fills it from
      * fdContext, so initContext writes only what was put into it since construction.
      */
     private JSONObject fdContextJson = new JSONObject();

    public JSONObject getFdContextJson() {
        return fdContextJson;
    }

    public void initContext(){
        // This assigns the field directly and does not go through setFdContext or writeLazyField.
        this.fdContext = fdContextJson.toString();
    }

}
