/*
 * Holds the form-side settings of an external share, either parsed from a JSON string or filled
 * through setters after the no-argument constructor. The parsing constructor copies each known key
 * only when it is present, so absent keys stay null, with two exceptions. isRunBehavior falls back
 * to the "no" constant, and fileEnabledType is always read from a resource string, not from the
 * JSON. During parsing the single-file size is capped by the system small-attachment limit.
 */
package com.selnotix.kmss.sys.modeling.base.application.jmodel.basic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.modeling.base.application.constant.ModelingExternalShareConstant;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

/**
 * 外部共享表单配置类
 *
 */
public class ExternalShareFromConfig {

    // 是否启用
    private String isEnable;

    // 结束时间
    private Date endTime;

    //累计提交总数
    private Long commitTotalCount;

    //结束提示
    private String endNotification;

    //是否启用累计提交数
    private String isCommitLimitEnable;

    //单人提交数限制
    private Long everyOneCommitCount;

    //是否运行行为
    private String isRunBehavior;
    
    //上传附件数限制
    private Long fileLimitCount;
    
    //单个文件大小
    private Double singleFileSize;
    
    //多个文件大小
    private Double fileMaxSize;
    
    //上传的附件类型
    private String fileEnabledType;

    /**
     * Leaves every field null, isRunBehavior and fileEnabledType included; ExternalShareConfig
     * uses it when its JSON has no formConfig.
     */
    public ExternalShareFromConfig() {
    }

    /**
     * Parses with fastjson, and any exception from parsing, date conversion or number conversion
     * reaches the caller. For example, Double.parseDouble throws NumberFormatException when the
     * system size setting is not numeric.
     */
    public ExternalShareFromConfig(String jsonStr) throws Exception {
        JSONObject jsonObject = JSON.parseObject(jsonStr);

        if (jsonObject.containsKey("isEnable")) {
            this.isEnable = jsonObject.getString("isEnable");
        }

        // endTime is stored as text in the JSON and converted to a Date here by DateUtil.
        if (jsonObject.containsKey("endTime")) {
            String endTimeStr = jsonObject.getString("endTime");
            this.endTime = DateUtil.convertStringToDate(endTimeStr);
        }
        if (jsonObject.containsKey("commitTotalCount")){
            this.commitTotalCount = jsonObject.getLong("commitTotalCount");
        }
        if (jsonObject.containsKey("endNotification")){
            this.endNotification = jsonObject.getString("endNotification");
        }
        if (jsonObject.containsKey("isCommitLimitEnable")){
            this.isCommitLimitEnable = jsonObject.getString("isCommitLimitEnable");
        }
        if (jsonObject.containsKey("everyOneCommitCount")){
            this.everyOneCommitCount= jsonObject.getLong("everyOneCommitCount");
        }
        // A missing key defaults to IS_RUN_BEHAVIOR_NO ("0"), so an absent key reads as "0" rather
        // than null.
        if(jsonObject.containsKey("isRunBehavior")) {
        	this.isRunBehavior = jsonObject.getString("isRunBehavior");
        }else {
        	this.isRunBehavior = ModelingExternalShareConstant.IS_RUN_BEHAVIOR_NO;
        }
        
        if (jsonObject.containsKey("fileLimitCount")){
            this.fileLimitCount = jsonObject.getLong("fileLimitCount");
        }
        if (jsonObject.containsKey("singleFileSize")){
            this.singleFileSize = jsonObject.getDouble("singleFileSize");
            // 单个文件大小不超过系统小附件上限
            String sysAttMaxSize = ResourceUtil.getKmssConfigString("sys.att.smallMaxSize");
            sysAttMaxSize = StringUtil.isNull(sysAttMaxSize)?"100":sysAttMaxSize;
            Double smallAttLimit = Double.parseDouble(sysAttMaxSize);
            this.singleFileSize = smallAttLimit>singleFileSize?singleFileSize:smallAttLimit;
        }
        // fileMaxSize is copied as given, like fileLimitCount above.
        if (jsonObject.containsKey("fileMaxSize")){
            this.fileMaxSize = jsonObject.getDouble("fileMaxSize");
        }
        // Read from the sys-modeling-base resource bundle on every parse, whatever the JSON
        // contains; the setter can replace it afterwards.
        this.fileEnabledType = ResourceUtil.getString("modeling.file.fileEnableType","sys-modeling-base");
    }

    public String getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getCommitTotalCount() {
        return commitTotalCount;
    }

    public void setCommitTotalCount(Long commitTotalCount) {
        this.commitTotalCount = commitTotalCount;
    }

    public String getEndNotification() {
        return endNotification;
    }

    public void setEndNotification(String endNotification) {
        this.endNotification = endNotification;
    }

    /**
     * Held as text; ModelingExternalShareConstant defines "0" and "1" for this flag.
     */
    public String getIsCommitLimitEnable() {
        return isCommitLimitEnable;
    }

    public void setIsCommitLimitEnable(String isCommitLimitEnable) {
        this.isCommitLimitEnable = isCommitLimitEnable;
    }

    public Long getEveryOneCommitCount() {
        return everyOneCommitCount;
    }

    public void setEveryOneCommitCount(Long everyOneCommitCount) {
        this.everyOneCommitCount = everyOneCommitCount;
    }

    public String getIsRunBehavior() {
    	return isRunBehavior;
    }

    public void setIsRunBehavior(String isRunBehavior) {
    	this.isRunBehavior = isRunBehavior;
    }
    
    public Long getFileLimitCount() {
    	return fileLimitCount;
    }
    
    public void setFileLimitCount(Long fileLimitCount) {
    	this.fileLimitCount = fileLimitCount;
    }
    
    /**
     * After the parsing constructor this returns the capped value; the setter stores whatever it
     * is given, without the cap.
     */
    public Double getSingleFileSize() {
    	return singleFileSize;
    }
    
    public void setSingleFileSize(Double singleFileSize) {
    	this.singleFileSize = singleFileSize;
    }
    
    public Double getFileMaxSize() {
    	return fileMaxSize;
    }
    
    public void setFileMaxSize(Double fileMaxSize) {
    	this.fileMaxSize = fileMaxSize;
    }
    
    public String getFileEnabledType() {
    	
    	return fileEnabledType;
    }
    
    public void setFileEnabledType(String fileEnabledType) {
    	this.fileEnabledType=fileEnabledType;
    }
}
