/*
 * Carries one help catelog node between the web layer and the SysHelpCatelog model, and holds
 * every value as a string, including order, level and creation time. reset clears the fields
 * before a request fills them again. getModelClass names the target model, and
 * getToModelPropertyMap supplies the shared rules that turn these strings into model properties. A
 * node points to its parent through fdParentId, to a main document through fdMainId and to a
 * SysHelpConfig through fdConfigId. SysHelpMainForm holds a list of these forms as the nodes of
 * one document.
 */
package com.selnotix.kmss.sys.help.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.help.model.SysHelpCatelog;
import com.selnotix.kmss.sys.help.model.SysHelpConfig;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysHelpCatelogForm extends ExtendForm{
    private static final long serialVersionUID = 3268062371806555535L;

    /**
     * One conversion map is shared by all instances of this form. It starts null and is built on
     * the first getToModelPropertyMap call, and volatile makes the finished map visible to other
     * threads.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    private String fdOrder;//排序号

    private String docSubject;//分类名称

    private String docContent;//内容

    private String fdAttId;//内容中附件Id

    private String fdIsAvailable;//是否为查看叶子节点

    private String docCreateTime;//创建时间

    private String fdParentId;//父节点

    private String fdParentDir;//父节点目录

    private String fdParentDirName;//父节点目录名称


    private String fdLevel;//节点层级

    private String fdMainId;//对应帮助主文档

    private String fdMainName;//对应帮助主文档名称

    private String fdCateIndex;//topic主键

    private String fdConfigId;//帮助首页对应id

    private String fdConfigFdName;//帮助首页对应name

    /**
     * Clears all fifteen instance fields and then lets ExtendForm reset its own state, so no value
     * from an earlier fill survives into the next one.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        this.fdOrder = null;

        this.docSubject = null;

        this.fdIsAvailable = null;

        this.docCreateTime = null;

        this.fdParentId = null;

        this.fdParentDir = null;

        this.fdParentDirName = null;

        this.fdCateIndex = null;

        this.fdLevel = null;

        this.fdMainId = null;

        this.fdMainName = null;

        this.docContent = null;

        this.fdAttId = null;

        this.fdConfigId = null;

        this.fdConfigFdName = null;

        super.reset(mapping, request);
    }

    /**
     * Pairs with getToModelPropertyMap: the conversion rules fill a SysHelpCatelog, which is the
     * type that SysHelpCatelogDaoImp.add casts to.
     */
    @Override
    public Class<SysHelpCatelog> getModelClass() {
        return SysHelpCatelog.class;
    }

    /**
     * Builds the map lazily. It copies every inherited entry first and then adds this form's own
     * rules on top.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            // This local variable shadows the static field, so the map is filled completely before
            // it is published. If two threads arrive together, each builds an equal map and the
            // later assignment stands.
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // The form's string creation time is kept out of conversion. For new records,
            // SysHelpCatelogDaoImp.add supplies the time when the model's value is null.
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            // Binds the fdConfigId string to the model's sysHelpConfig property, typed as
            // SysHelpConfig, instead of copying it as a plain field.
            toModelPropertyMap.put("fdConfigId", new FormConvertor_IDToModel("sysHelpConfig", SysHelpConfig.class));
            SysHelpCatelogForm.toModelPropertyMap = toModelPropertyMap;
        }
        // Here the name refers to the static field again, so later calls get the cached map
        // without rebuilding it.
        return toModelPropertyMap;
    }

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    public String getFdCateIndex() {
        return fdCateIndex;
    }

    public void setFdCateIndex(String fdCateIndex) {
        this.fdCateIndex = fdCateIndex;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getFdIsAvailable() {
        return fdIsAvailable;
    }

    public void setFdIsAvailable(String fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdParentId() {
        return fdParentId;
    }

    public void setFdParentId(String fdParentId) {
        this.fdParentId = fdParentId;
    }

    public String getFdParentDir() {
        return fdParentDir;
    }

    public void setFdParentDir(String fdParentDir) {
        this.fdParentDir = fdParentDir;
    }

    public String getFdParentDirName() {
        return fdParentDirName;
    }

    public void setFdParentDirName(String fdParentDirName) {
        this.fdParentDirName = fdParentDirName;
    }

    public String getFdLevel() {
        return fdLevel;
    }

    public void setFdLevel(String fdLevel) {
        this.fdLevel = fdLevel;
    }

    public String getFdMainId() {
        return fdMainId;
    }

    public void setFdMainId(String fdMainId) {
        this.fdMainId = fdMainId;
    }

    public String getFdMainName() {
        return fdMainName;
    }

    public void setFdMainName(String fdMainName) {
        this.fdMainName = fdMainName;
    }

    public String getDocContent() {
        return docContent;
    }

    public void setDocContent(String docContent) {
        this.docContent = docContent;
    }

    public String getFdAttId() {
        return fdAttId;
    }

    public void setFdAttId(String fdAttId) {
        this.fdAttId = fdAttId;
    }

    public String getFdConfigId() {
        return fdConfigId;
    }

    public void setFdConfigId(String fdConfigId) {
        this.fdConfigId = fdConfigId;
    }

    public String getFdConfigFdName() {
        return fdConfigFdName;
    }

    public void setFdConfigFdName(String fdConfigFdName) {
        this.fdConfigFdName = fdConfigFdName;
    }
}
