/*
 * Holds one notification to-do item: its subject, PC, mobile and pad links, type, parameters and
 * extended content. It also holds the target, read, starred and done lists, flags, and view-only
 * fields. The fields hold subject and extended content as given. When SysNotifyLangUtil reports
 * the language store enabled, the setters also pass these values to SysLangUtil and the getters
 * read them back through it; the Ori accessors skip this. The view helpers format subject, type,
 * creator name and times by the item's fdLang, or by the current user's locale when the language
 * store is on. generateMD5 derives a hash from the fields and toJson derives a JSON form.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 待办主表。<br>
 * 待办：待办负责人在某个时间段内必须完成或处理的已经分配给它的工作
 */
public class SysNotifyTodo extends BaseCoreInnerModel {

    /**
     * 创建时间
     */
    private Date fdCreateTime = new Date();

    /**
     * 主题（标题）
     */
    private String fdSubject;

    /**
     * 所属应用名称
     */
    private String fdAppName;

    /**
     * 应用内分类(来自枚举表 sys_todo_cate)
     */
    private Integer fdType;

    /**
     * 应用访问路径（PC端）
     */
    private String fdLink;

    /**
     * 应用访问路径（移动端）
     */
    private String fdMobileLink;

    /**
     * 应用访问路径（PAD端）
     */
    private String fdPadLink;

    /**
     * 扩展参数一
     */
    private String fdParameter1;

    /**
     * 扩展参数二
     */
    private String fdParameter2;

    /**
     * 组合主键的MD5校验
     */
    private String fdMD5;

    /**
     * Defaults to the time the instance was constructed, until setFdCreateTime replaces it.
     */
    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdSubject() {
        // With the language store off, the raw field is returned. Otherwise the value comes from
        // SysLangUtil.getPropValue, which receives the raw field as its last argument.
        if (!SysNotifyLangUtil.isLangStoreEnabled()) {
            return fdSubject;
        }
        return SysLangUtil.getPropValue(this, "fdSubject", fdSubject);

    }

    public void setFdSubject(String ftitle) {
        fdSubject = ftitle;
        // The base class's dynamic map receives the subject on every call, whether or not the
        // language store is enabled.
        getDynamicMap().put("fdSubject", ftitle);
        if (SysNotifyLangUtil.isLangStoreEnabled()) {
            SysLangUtil.setPropValue(this, "fdSubject", ftitle);
        }
    }

    /**
     * Unlike setFdSubject, this writes only the field and touches neither the dynamic map nor
     * SysLangUtil. getFdSubjectOri likewise returns the raw field whatever the language store
     * setting.
     */
    public void setFdSubjectOri(String ftitle) {
        fdSubject = ftitle;
    }

    public String getFdSubjectOri() {
        return fdSubject;
    }

    public String getFdAppName() {
        return fdAppName;
    }

    public void setFdAppName(String fdAppName) {
        this.fdAppName = fdAppName;
    }

    public Integer getFdType() {
        return this.fdType;
    }

    public void setFdType(Integer fdType) {
        this.fdType = fdType;
    }

    public String getFdLink() {
        return this.fdLink;
    }

    public void setFdLink(String fdLink) {
        this.fdLink = fdLink;
    }

    public String getFdMobileLink() {
        return this.fdMobileLink;
    }

    public void setFdMobileLink(String fdMobileLink) {
        this.fdMobileLink = fdMobileLink;
    }

    public String getFdPadLink() {
        return fdPadLink;
    }

    public void setFdPadLink(String fdPadLink) {
        this.fdPadLink = fdPadLink;
    }

    public String getFdParameter1() {
        return this.fdParameter1;
    }

    public void setFdParameter1(String fdParameter1) {
        this.fdParameter1 = fdParameter1;
    }

    public String getFdParameter2() {
        return this.fdParameter2;
    }

    public void setFdParameter2(String fdParameter2) {
        this.fdParameter2 = fdParameter2;
    }

    public String getFdMD5() {
        return fdMD5;
    }

    public void setFdMD5(String fdMD5) {
        this.fdMD5 = fdMD5;
    }

    /**
     * 生成组合主键的MD5
     * 
     * @return
     */
    public String generateMD5() {
        // Joins the raw subject, PC link, key, type, parameter one and parameter two with no
        // separator, hashes the result, and both stores it in fdMD5 and returns it. Because the
        // raw field is used, the language store never changes the hash. Mobile and pad links,
        // bundle and extended content are not part of it. A null type adds nothing, while type 2
        // adds the text 2.
        fdMD5 = MD5Util.getMD5String(
                StringUtil.getString(fdSubject) + StringUtil.getString(fdLink)
                        + StringUtil.getString(getFdKey())
                        + (fdType == null ? "" : fdType.toString())
                        + StringUtil.getString(fdParameter1)
                        + StringUtil.getString(fdParameter2));
        return this.fdMD5;
    }

    /**
     * Starts as an empty list. toString iterates it and casts each element to SysOrgElement, so it
     * must stay non-null and hold only such elements.
     */
    private List todoTargets = new ArrayList();

    public List getHbmTodoTargets() {
        return todoTargets;
    }

    public void setHbmTodoTargets(List todoTargets) {
        this.todoTargets = todoTargets;
    }

    /**
     * Unlike the other target lists, this one has no initial value and is null until set.
     */
    private List doneInfos;

    /**
     * 获得已处理人记录
     * 
     * @return
     */
    public List getHbmDoneInfos() {
        return doneInfos;
    }

    public void setHbmDoneInfos(List doneInfos) {
        this.doneInfos = doneInfos;
    }

    private String fdBundle;

    public String getFdBundle() {
        return fdBundle;
    }

    public void setFdBundle(String fdBundle) {
        this.fdBundle = fdBundle;
    }

    private String fdReplaceText;

    public String getFdReplaceText() {
        return fdReplaceText;
    }

    public void setFdReplaceText(String fdReplaceText) {
        this.fdReplaceText = fdReplaceText;
    }

    private String subject4View;

    public String getSubject4View() {
        // With the language store on, the view subject is the language-aware subject and the
        // bundle is ignored.
        if (SysNotifyLangUtil.isLangStoreEnabled()) {
            return this.getFdSubject();
        }
        // The raw subject is shown when no bundle is set or when fdLang is set. Only a bundle with
        // no language takes the resource path below.
        if (StringUtil.isNull(fdBundle) || StringUtil.isNotNull(fdLang)) {
            subject4View = fdSubject;
        } else {
            // Looks up the key formed by the bundle plus .subject; for a bundle named b the key is
            // b.subject.
            subject4View = ResourceUtil.getString(fdBundle + ".subject");
            if (StringUtil.isNotNull(fdReplaceText)) {
                // fdReplaceText must be a JSON array of objects with key and value strings,
                // applied in order. For example, [{"key":"%doc%","value":"Report"}] turns a
                // resource text New %doc% into New Report. An entry that is not an object fails
                // the cast.
                JSONArray jsArray = JSONArray.fromObject(fdReplaceText);
                for (int i = 0; i < jsArray.size(); i++) {
                    JSONObject jsObj = (JSONObject) jsArray.get(i);
                    subject4View = StringUtil.replace(subject4View,
                            (String) jsObj.get("key"),
                            (String) jsObj.get("value"));
                }
            }
            // If the resource lookup and replacements leave nothing, the raw subject is used
            // instead.
            if (StringUtil.isNull(subject4View)) {
                subject4View = fdSubject;
            }
        }
        // The subject4View field is overwritten on every call, so it holds only the last computed
        // view subject.
        return subject4View;
    }

    private Integer fdLevel;

    public Integer getFdLevel() {
        return fdLevel;
    }

    public void setFdLevel(Integer fdLevel) {
        this.fdLevel = fdLevel;
    }

    /**
     * Null until set; getDocCreatorName and toJson both check for a missing creator.
     */
    private SysOrgPerson docCreator = null;

    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    private String fdExtendContent;

    public String getFdExtendContent() {
        // Same rule as getFdSubject: raw field with the language store off, otherwise a
        // SysLangUtil lookup given the raw field.
        if (!SysNotifyLangUtil.isLangStoreEnabled()) {
            return fdExtendContent;
        }
        return SysLangUtil.getPropValue(this, "fdExtendContent", fdExtendContent);

    }

    public void setFdExtendContent(String fdExtendContent) {
        this.fdExtendContent = fdExtendContent;
        // Writes the base class's dynamicMap field directly, where setFdSubject goes through
        // getDynamicMap().
        dynamicMap.put("fdExtendContent", fdExtendContent);
        if (SysNotifyLangUtil.isLangStoreEnabled()) {
            SysLangUtil.setPropValue(this, "fdExtendContent", fdExtendContent);
        }
    }

    public String getFdExtendContentOri() {
        return fdExtendContent;
    }

    public void setFdExtendContentOri(String fdExtendContent) {
        this.fdExtendContent = fdExtendContent;
    }

    private List<Map> extendContents;

    public List<Map> getExtendContents() {
        return extendContents;
    }

    public void setExtendContents(List<Map> extendContents) {
        this.extendContents = extendContents;
    }

    private String modelNameText;

    public String getModelNameText() {
        return modelNameText;
    }

    public void setModelNameText(String modelNameText) {
        this.modelNameText = modelNameText;
    }

    private String creatorHeadUrl;

    public String getCreatorHeadUrl() {
        return creatorHeadUrl;
    }

    public void setCreatorHeadUrl(String creatorHeadUrl) {
        this.creatorHeadUrl = creatorHeadUrl;
    }

    private Date finishTime;

    public Date getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * The cache, read and star flags all default to false and change only through their setters.
     */
    private boolean cache = false;

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    private boolean read = false;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    private boolean star = false;

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    @Override
    public Class getFormClass() {
        // Returns null, so no form class is tied to this model.
        return null;
    }

    @Override
    public String toString() {
        // Produces text such as subject=Title, targets=[A B ], with a space after each target name
        // and the raw subject field.
        StringBuffer sb = new StringBuffer();
        sb.append("subject=").append(fdSubject);
        sb.append(", targets=[");
        Iterator iter = todoTargets.iterator();
        while (iter.hasNext()) {
            SysOrgElement person = (SysOrgElement) iter.next();
            sb.append(person.getFdName()).append(" ");
        }
        sb.append("]");
        return sb.toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Subject and extended content go through the language-aware getters, so with the language
        // store on the JSON carries the looked-up values, not the raw fields.
        json.accumulate("fdId", getFdId());
        json.accumulate("fdKey", getFdKey());
        json.accumulate("fdSubject", getFdSubject());

        json.accumulate("fdType", getFdType());
        json.accumulate("fdModelId", getFdModelId());
        json.accumulate("fdModelName", getFdModelName());
        json.accumulate("fdAppName", getFdAppName());
        json.accumulate("fdBundle", getFdBundle());
        // The creation time is written as text in the yyyy-MM-dd HH:mm:ss pattern.
        json.accumulate("fdCreateTime", DateUtil.convertDateToString(
                this.getFdCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        json.accumulate("fdLink", getFdLink());
        json.accumulate("fdMobileLink", getFdMobileLink());
        json.accumulate("fdPadLink", getFdPadLink());
        json.accumulate("fdMD5", getFdMD5());
        json.accumulate("fdParameter1", getFdParameter1());
        json.accumulate("fdParameter2", getFdParameter2());
        json.accumulate("fdReplaceText", getFdReplaceText());
        // A missing level is written as 3; a set level is written as it is.
        json.accumulate("fdLevel", getFdLevel() == null ? 3 : getFdLevel());
        // Only the creator's id is written, or an empty string when there is no creator.
        json.accumulate("docCreator",
                getDocCreator() == null ? "" : getDocCreator().getFdId());
        json.accumulate("fdExtendContent", getFdExtendContent());
        json.accumulate("fdLang", getFdLang());
        return json;
    }

    /**
     * 已阅待办人
     */
    private List<SysOrgElement> readTodoTargets = new ArrayList<SysOrgElement>();

    /**
     * @return 已阅待办人
     */
    public List<SysOrgElement> getHbmReadTodoTargets() {
        // Starts as an empty list, as does the starred list, unless a setter replaces it.
        return readTodoTargets;
    }

    /**
     * @param readTodoTargets 已阅待办人
     */
    public void setHbmReadTodoTargets(List<SysOrgElement> readTodoTargets) {
        this.readTodoTargets = readTodoTargets;
    }

    /**
     * 关注待办人
     */
    private List<SysOrgElement> starTodoTargets = new ArrayList<SysOrgElement>();

    /**
     * @return 关注待办人
     */
    public List<SysOrgElement> getHbmStarTodoTargets() {
        return starTodoTargets;
    }

    /**
     * @param starTodoTargets 关注待办人
     */
    public void setHbmStarTodoTargets(List<SysOrgElement> starTodoTargets) {
        this.starTodoTargets = starTodoTargets;
    }

    /**
     * No default; null until set.
     */
    private String fdDeleteFlag;

    /**
     * @return 删除标识
     */
    public String getFdDeleteFlag() {
        return fdDeleteFlag;
    }

    /**
     * @param fdDeleteFlag
     * 删除标识
     */
    public void setFdDeleteFlag(String fdDeleteFlag) {
        this.fdDeleteFlag = fdDeleteFlag;
    }

    private String fdLang;

    public String getFdLang() {
        return fdLang;
    }

    public void setFdLang(String fdLang) {
        this.fdLang = fdLang;
    }

    public String getDocCreatorName() {
        // No creator gives an empty string. With the language store on, or with no fdLang, the
        // default name is returned. Only a set fdLang with the store off asks for the name in that
        // language.
        if (docCreator == null) {
            return "";
        }
        if (SysNotifyLangUtil.isLangStoreEnabled()) {
            return docCreator.getFdName();
        }
        if (StringUtil.isNull(fdLang)) {
            return docCreator.getFdName();
        }
        return docCreator.getFdName(fdLang);
    }

    public String getFdType4View() {
        // Starts as the type number as text, which is also the result if the label lookup throws.
        // A null type gives the text null.
        String typeView = fdType + "";
        // The item's fdLang picks the locale, but with the language store on the current user's
        // locale replaces it.
        Locale locale = ResourceUtil.getLocale(fdLang);
        if (SysNotifyLangUtil.isLangStoreEnabled()) {
            locale = UserUtil.getKMSSUser().getLocale();
        }
        try {
            // The label comes from the sys_todo_cate enum column for this type value.
            typeView = SysNotifyLangUtil.getColumnEnumsLabel(
                    "sys_todo_cate", fdType + "", locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeView;
    }

    public String getFdCreateTime4View() {
        // Stays empty if formatting throws, so the view gets a blank time instead of an exception.
        String createTime4View = "";
        Locale locale = ResourceUtil.getLocale(fdLang);
        if (SysNotifyLangUtil.isLangStoreEnabled()) {
            locale = UserUtil.getKMSSUser().getLocale();
        }
        try {
            createTime4View = SysNotifyLangUtil.convertDateToString(fdCreateTime,
                    "datetime", locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createTime4View;
    }

    public String getFinishTime4View() {
        // Same locale choice and error handling as getFdCreateTime4View, but formats finishTime; a
        // failure gives an empty string.
        String createTime4View = "";
        Locale locale = ResourceUtil.getLocale(fdLang);
        if (SysNotifyLangUtil.isLangStoreEnabled()) {
            locale = UserUtil.getKMSSUser().getLocale();
        }
        try {
            createTime4View = SysNotifyLangUtil.convertDateToString(finishTime,
                    "datetime", locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createTime4View;
    }

    public String getFdLang4View() {
        // With the language store on and a user locale present, returns that locale with
        // underscores turned into hyphens, so zh_CN becomes zh-CN. Otherwise returns the stored
        // fdLang.
        if (SysNotifyLangUtil.isLangStoreEnabled()) {
            Locale locale = UserUtil.getKMSSUser().getLocale();
            if (locale != null) {
                return locale.toString().replaceAll("_", "-");
            }
        }
        return fdLang;
    }

    private String fdCateName;

    public String getFdCateName() {
        return fdCateName;
    }

    public void setFdCateName(String fdCateName) {
        this.fdCateName = fdCateName;
    }

    private String fdCateId;

    public String getFdCateId() {
        return fdCateId;
    }

    public void setFdCateId(String fdCateId) {
        this.fdCateId = fdCateId;
    }

    private String fdTemplateName;

    public String getFdTemplateName() {
        return fdTemplateName;
    }

    public void setFdTemplateName(String fdTemplateName) {
        this.fdTemplateName = fdTemplateName;
    }

    private String fdTemplateId;

    public String getFdTemplateId() {
        return fdTemplateId;
    }

    public void setFdTemplateId(String fdTemplateId) {
        this.fdTemplateId = fdTemplateId;
    }

    public String getFdHierarchyId() {
        return fdHierarchyId;
    }

    public void setFdHierarchyId(String fdHierarchyId) {
        this.fdHierarchyId = fdHierarchyId;
    }

    private String fdHierarchyId;
}
