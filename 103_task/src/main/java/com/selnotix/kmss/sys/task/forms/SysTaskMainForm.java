/*
 * Holds the fields of a task as request-bound strings and links them to the SysTaskMain model.
 * reset fills in defaults before each binding, including the current user as appointer and
 * creator, and then defers to the base form. getToModelPropertyMap lazily builds a conversion map
 * that turns ID strings into organisation elements, a category, and parent and root tasks.
 * Attachment, read-log, agenda and notify-remind state live in nested sub-forms. Two getters
 * render ';'-separated JSON entries as HTML image-and-name lists through escapeHtml, and they
 * share the field json as scratch space, so it keeps the last entry either one parsed.
 */
package com.selnotix.kmss.sys.task.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.agenda.forms.SysAgendaMainForm;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.notify.interfaces.SysNotifyRemindMainContextForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.task.model.SysTaskCategory;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 工作任务的 Form
 */
public class SysTaskMainForm extends BaseCoreInnerForm implements
        IAttachmentForm, ISysReadLogForm, ISysAgendaMainForm {

    private static final long serialVersionUID = 1L;

    /**
     * fdWorkId and fdPhaseId are plain strings that reset does not touch. No conversion entry is
     * added for them here.
     */
    private String fdWorkId=null;

    private String fdPhaseId=null;

    /**
     * Kept as a parsed JSONObject rather than a string. reset here leaves it as it is, so a value
     * from earlier use of the instance stays until the setter replaces it.
     */
    protected JSONObject taskStatus =null;
    
    public JSONObject getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(JSONObject taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getFdWorkId() {
        return fdWorkId;
    }

    public void setFdWorkId(String fdWorkId) {
        this.fdWorkId = fdWorkId;
    }

    public String getFdPhaseId() {
        return fdPhaseId;
    }

    public void setFdPhaseId(String fdPhaseId) {
        this.fdPhaseId = fdPhaseId;
    }

    private String docSubject = null;

    private String docCreatorId = null;

    private String docCreatorName = null;

    private String docCreateTime = null;

    private String fdPerformDeptId = null;

    private String fdPlanCompleteDate = null;

    private String fdPlanCompleteTime = null;

    /**
     * Weight of the parent task as text. Unlike fdWeights, reset does not default it, and
     * getToModelPropertyMap adds no conversion for it.
     */
    private String fdParentWeights = null;

    /**
     * Protected like isDivide and docStatus, so subclasses can write it directly. reset sets it to
     * "0".
     */
    protected String fdPastDue;

    /**
     * Boolean flag held as text. reset sets it to "false" before request values are bound.
     */
    protected String isDivide;

    public String getIsDivide() {
		return isDivide;
	}

	public void setIsDivide(String isDivide) {
		this.isDivide = isDivide;
	}

    private String fdParentId = null;

    private String fdParentName = null;

    private String fdParentPlanCompleteTime = null;

    private String fdParentPlanCompleteDate = null;

    private String fdResolveFlag = null;

    /**
     * Progress as text. reset puts "0" here and "true" in fdProgressAuto, so a form bound without
     * these parameters starts at zero with automatic progress.
     */
    private String fdProgress = null;

    private String fdLastProgress = null;

    public String getFdLastProgress() {
        return fdLastProgress;
    }

    public void setFdLastProgress(String fdLastProgress) {
        this.fdLastProgress = fdLastProgress;
    }

    private String fdProgressAuto = null;

    /**
     * reset defaults it to "1", so a task without an explicit weight counts with weight 1.
     */
    private String fdWeights = null;

    private String fdOtherChildWeights = null;

    private String fdCategoryId = null;

    private String fdCategoryName = null;

    private String fdStatus = null;

    /**
     * Starts at "30" and is never changed by this class. reset does not touch it, and setDocStatus
     * discards its argument, so only a subclass assigning the protected field can change it.
     */
    protected String docStatus = "30";
    private String docContent = null;

    private String fdNotifyType = null;

    private String fdSourceSubject = null;

    private String fdSourceUrl = null;

    private String fdRootId = null;

    private String fdAttentionCount = null;

    private String fdAppointId = null;

    private String fdAppointName = null;

    private String fdPerformId = null;

    private String fdPerformName = null;

    private String docReaderIds = null;

    private String docReaderNames = null;

    private String fdCcIds = null;

    private String fdCcNames = null;

    private String fdEvaluateId = null;

    private String fdEvaluateName = null;
    
    /**
     * The list is created with SysTaskFirstLevelChildForm as its element class. reset here does
     * not recreate it, so entries stay for the life of the instance unless the setter swaps in
     * another list.
     */
    protected List fdFirstLevelChildForms = new AutoArrayList(SysTaskFirstLevelChildForm.class);
    
    private String fdIsAccepted;
    
    
    
    public List getFdFirstLevelChildForms() {
		return fdFirstLevelChildForms;
	}

	public void setFdFirstLevelChildForms(List fdFirstLevelChildForms) {
		this.fdFirstLevelChildForms = fdFirstLevelChildForms;
	}
	 
	
    /**
     * Package-private field holding the attachment sub-forms, built with AttachmentDetailsForm as
     * the value class. getAttachmentForms hands out this same instance, so callers fill it in
     * place.
     */
    @SuppressWarnings("unchecked")
	AutoHashMap autoHashMap = new AutoHashMap(
            AttachmentDetailsForm.class);

    /**
     * Cache for getToModelPropertyMap. It stays null until the first call and is then reused for
     * the life of the form.
     */
    private FormToModelPropertyMap toModelPropertyMap;

    public String getFdCcIds() {
        return fdCcIds;
    }

    public void setFdCcIds(String fdCcIds) {
        this.fdCcIds = fdCcIds;
    }
    
    public String getFdIsAccepted() {
		return fdIsAccepted;
	}

	public void setFdIsAccepted(String fdIsAccepted) {
		this.fdIsAccepted = fdIsAccepted;
	}

	public String getFdCcNames() {
        return fdCcNames;
    }

    public void setFdCcNames(String fdCcNames) {
        this.fdCcNames = fdCcNames;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdPerformDeptId() {
        return fdPerformDeptId;
    }

    public void setFdPerformDeptId(String fdPerformDeptId) {
        this.fdPerformDeptId = fdPerformDeptId;
    }

    public String getFdPlanCompleteTime() {
        return fdPlanCompleteTime;
    }

    public void setFdPlanCompleteTime(String fdPlanCompleteTime) {
        this.fdPlanCompleteTime = fdPlanCompleteTime;
    }

    public String getFdParentId() {
        return fdParentId;
    }

    public void setFdParentId(String fdParentId) {
        this.fdParentId = fdParentId;
    }

    public String getFdResolveFlag() {
        return fdResolveFlag;
    }

    public void setFdResolveFlag(String fdResolveFlag) {
        this.fdResolveFlag = fdResolveFlag;
    }

    public String getFdProgress() {
        return fdProgress;
    }

    public void setFdProgress(String fdProgress) {
        this.fdProgress = fdProgress;
    }

    public String getFdProgressAuto() {
        return fdProgressAuto;
    }

    public void setFdProgressAuto(String fdProgressAuto) {
        this.fdProgressAuto = fdProgressAuto;
    }

    public String getFdWeights() {
        return fdWeights;
    }

    public void setFdWeights(String fdWeights) {
        this.fdWeights = fdWeights;
    }

    public String getFdCategoryId() {
        return fdCategoryId;
    }

    public void setFdCategoryId(String fdCategoryId) {
        this.fdCategoryId = fdCategoryId;
    }

    public String getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    public String getDocContent() {
        return docContent;
    }

    public void setDocContent(String docContent) {
        this.docContent = docContent;
    }

    public String getFdNotifyType() {
        return fdNotifyType;
    }

    public void setFdNotifyType(String fdNotifyType) {
        this.fdNotifyType = fdNotifyType;
    }

    public String getFdSourceSubject() {
        return fdSourceSubject;
    }

    public void setFdSourceSubject(String fdSourceSubject) {
        this.fdSourceSubject = fdSourceSubject;
    }

    public String getFdSourceUrl() {
        return fdSourceUrl;
    }

    public void setFdSourceUrl(String fdSourceUrl) {
        this.fdSourceUrl = fdSourceUrl;
    }

    public String getFdRootId() {
        return fdRootId;
    }

    public void setFdRootId(String fdRootId) {
        this.fdRootId = fdRootId;
    }

    public String getFdAttentionCount() {
        return fdAttentionCount;
    }

    public void setFdAttentionCount(String fdAttentionCount) {
        this.fdAttentionCount = fdAttentionCount;
    }

    /**
     * Sets the defaults for a fresh binding, then calls the base reset last. If the base reset
     * writes any of these fields, its value is the one that stays.
     */
    @Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdPerformDeptId = null;
        // Defaults are strings: "false", "0", "true", "1" and "0" stand for booleans and numbers
        // because every field here is text.
        fdResolveFlag = "false";
        isDivide = "false";
        fdProgress = "0";
        fdLastProgress = null;
        fdProgressAuto = "true";
        fdWeights = "1";
        docContent = null;
        fdNotifyType = null;
        fdIsAccepted = null;
        fdRootId = null;
        fdAttentionCount = "0";
        fdPastDue = "0";
        // The result of UserUtil.getUser() is used without a check, so reset needs a logged-in
        // user. Without one it throws a NullPointerException before the base reset runs.
        fdAppointId = UserUtil.getUser().getFdId();
        fdAppointName = UserUtil.getUser().getFdName();
        // Creation time is formatted with the "datetime" pattern in the request's locale. request
        // must therefore be non-null, and the text differs between users with different locales.
        docCreateTime = DateUtil.convertDateToString(new Date(), "datetime",
                request.getLocale());
        docCreatorId = UserUtil.getUser().getFdId();
        docCreatorName = UserUtil.getUser().getFdName();
        // A new form starts with status "1". This is independent of docStatus, which stays fixed.
        fdStatus = "1";
        // New sub-form instances replace the old ones, so agenda and remind data bound in an
        // earlier request cannot reach the next one.
        sysAgendaMainForm = new SysAgendaMainForm();
        sysNotifyRemindMainContextForm = new SysNotifyRemindMainContextForm();
        // The message-integration fields are cleared so a reused form does not keep the session or
        // message context of a previous request.
        fdSourceType = null;
        fdSessionId = null;
        fdSessionType = null;
        fdTypeId = null;
        fdMessageIndex = null;
        fdMessageSenderId = null;
        fdMessageReceiverId = null;

        super.reset(mapping, request);
    }

    /**
     * Tells the base form which model class this form converts to and from.
     */
    @Override
	public Class getModelClass() {
        return SysTaskMain.class;
    }

    public String getFdAppointName() {
        return fdAppointName;
    }

    public void setFdAppointName(String fdAppointName) {
        this.fdAppointName = fdAppointName;
    }

    public String getFdAppointId() {
        return fdAppointId;
    }

    public void setFdAppointId(String fdAppointId) {
        this.fdAppointId = fdAppointId;
    }

    public String getFdPerformId() {
        return fdPerformId;
    }

    public void setFdPerformId(String fdPerformId) {
        this.fdPerformId = fdPerformId;
    }

    public String getFdPerformName() {
        return fdPerformName;
    }

    public void setFdPerformName(String fdPerformName) {
        this.fdPerformName = fdPerformName;
    }

    public String getDocReaderIds() {
        return docReaderIds;
    }

    public void setDocReaderIds(String docReaderIds) {
        this.docReaderIds = docReaderIds;
    }

    public String getDocReaderNames() {
        return docReaderNames;
    }

    public void setDocReaderNames(String docReaderNames) {
        this.docReaderNames = docReaderNames;
    }

    /**
     * Returns the field itself, not a copy, so attachment forms added by callers persist on this
     * form.
     */
    @Override
	@SuppressWarnings("unchecked")
    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getFdPlanCompleteDate() {
        return fdPlanCompleteDate;
    }

    public void setFdPlanCompleteDate(String fdPlanCompleteDate) {
        this.fdPlanCompleteDate = fdPlanCompleteDate;
    }

    public String getFdCategoryName() {
        return fdCategoryName;
    }

    public void setFdCategoryName(String fdCategoryName) {
        this.fdCategoryName = fdCategoryName;
    }

    public String getFdParentName() {
        return fdParentName;
    }

    public void setFdParentName(String fdParentName) {
        this.fdParentName = fdParentName;
    }

    public String getFdPastDue() {
        return fdPastDue;
    }

    public void setFdPastDue(String fdPastDue) {
        this.fdPastDue = fdPastDue;
    }

    public String getFdEvaluateId() {
        return fdEvaluateId;
    }

    public void setFdEvaluateId(String fdEvaluateId) {
        this.fdEvaluateId = fdEvaluateId;
    }

    public String getFdEvaluateName() {
        return fdEvaluateName;
    }

    public void setFdEvaluateName(String fdEvaluateName) {
        this.fdEvaluateName = fdEvaluateName;
    }

    /**
     * On the first call it copies the base map and then adds or overrides entries. A key put here
     * replaces a base entry with the same name. Later calls return the cached map unchanged.
     */
    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // A single ID converts to one object. Here fdAppointId becomes the model's fdAppoint
            // property, loaded as a SysOrgElement.
            toModelPropertyMap.put("fdAppointId",
                    new FormConvertor_IDToModel("fdAppoint",
                            SysOrgElement.class));
            // An ID list converts to a model list. For example, the IDs in fdPerformId fill the
            // list property toSysOrgPerform with SysOrgElement objects. The cc and reader entries
            // below work the same way.
            toModelPropertyMap.put("fdPerformId",
                    new FormConvertor_IDsToModelList("toSysOrgPerform",
                            SysOrgElement.class));
            toModelPropertyMap.put("fdCcIds",
                    new FormConvertor_IDsToModelList("toSysOrgCc",
                            SysOrgElement.class));
            // Reader IDs go to the model's authReaders list. docReaderNames has no entry added
            // here.
            toModelPropertyMap.put("docReaderIds",
                    new FormConvertor_IDsToModelList("authReaders",
                            SysOrgElement.class));
            toModelPropertyMap
                    .put("fdCategoryId", new FormConvertor_IDToModel(
                            "sysTaskCategory", SysTaskCategory.class));
            // The creator is loaded as SysOrgPerson, while the other people fields use the wider
            // SysOrgElement.
            toModelPropertyMap
                    .put("docCreatorId", new FormConvertor_IDToModel(
                            "docCreator", SysOrgPerson.class));
            // The parent and root IDs both resolve to SysTaskMain objects, which tie this task
            // into its task tree.
            toModelPropertyMap.put("fdParentId",
                    new FormConvertor_IDToModel("sysTaskMainParent",
                            SysTaskMain.class));
            toModelPropertyMap.put("fdRootId", new FormConvertor_IDToModel(
                    "rootSysTaskMain", SysTaskMain.class));
            toModelPropertyMap
            .put("fdOrganizerId", new FormConvertor_IDToModel(
                    "fdOrganizer", SysOrgElement.class));
            // The plan start time is copied under the same name but parsed as a "datetime" value
            // instead of a plain string.
            toModelPropertyMap.put("fdPlanStartTime",
                    new FormConvertor_Common("fdPlanStartTime").setDateTimeType("datetime"));
        }
        return toModelPropertyMap;
    }

    private String docReadCount = null;

    public String getDocReadCount() {
        return docReadCount;
    }

    public void setDocReadCount(String docReadCount) {
        this.docReadCount = docReadCount;
    }

    /**
     * Created once with the form. Unlike the agenda and remind sub-forms, reset does not replace
     * it.
     */
    private ReadLogForm readLogForm = new ReadLogForm();

    @Override
	public ReadLogForm getReadLogForm() {
        return readLogForm;
    }

    public String getDocStatus() {
        return docStatus;
    }

    // 文档状态固定为 "30"，忽略传入的值
    public void setDocStatus(String docStatus) {
        this.docStatus = "30";
    }

    public String getFdParentWeights() {
        return fdParentWeights;
    }

    public void setFdParentWeights(String fdParentWeights) {
        this.fdParentWeights = fdParentWeights;
    }

    public String getFdOtherChildWeights() {
        return fdOtherChildWeights;
    }

    public void setFdOtherChildWeights(String fdOtherChildWeights) {
        this.fdOtherChildWeights = fdOtherChildWeights;
    }

    public String getFdParentPlanCompleteTime() {
        return fdParentPlanCompleteTime;
    }

    public void setFdParentPlanCompleteTime(String fdParentPlanCompleteTime) {
        this.fdParentPlanCompleteTime = fdParentPlanCompleteTime;
    }

    public String getFdParentPlanCompleteDate() {
        return fdParentPlanCompleteDate;
    }

    public void setFdParentPlanCompleteDate(String fdParentPlanCompleteDate) {
        this.fdParentPlanCompleteDate = fdParentPlanCompleteDate;
    }

    /**
     * 日程Form
     */
    @SuppressWarnings("deprecation")
    private SysAgendaMainForm sysAgendaMainForm = new SysAgendaMainForm();

    /**
     * Returns the live sub-form that reset replaces. A reference kept from before a reset goes
     * stale.
     */
    @SuppressWarnings("deprecation")
    public SysAgendaMainForm getSysAgendaMainForm() {
        return sysAgendaMainForm;
    }

    @SuppressWarnings("deprecation")
    public void setSysAgendaMainForm(SysAgendaMainForm sysAgendaMainForm) {
        this.sysAgendaMainForm = sysAgendaMainForm;
    }

    public SysNotifyRemindMainContextForm getSysNotifyRemindMainContextForm() {
        return sysNotifyRemindMainContextForm;
    }

    public void setSysNotifyRemindMainContextForm(
            SysNotifyRemindMainContextForm sysNotifyRemindMainContextForm) {
        this.sysNotifyRemindMainContextForm = sysNotifyRemindMainContextForm;
    }

    /**
     * Declared after its accessors, but the initializer still runs when the object is built, so
     * the getter never sees null before reset.
     */
    private SysNotifyRemindMainContextForm sysNotifyRemindMainContextForm = new SysNotifyRemindMainContextForm();

    /**
     * Not set by reset, so any value from earlier use of the instance stays.
     */
    private String syncDataToCalendarTime;

    public String getSyncDataToCalendarTime() {
        return syncDataToCalendarTime;
    }

    public void setSyncDataToCalendarTime(String syncDataToCalendarTime) {
        this.syncDataToCalendarTime = syncDataToCalendarTime;
    }

    /**
     * Raw ';'-separated JSON text. The two *Json fields beside these hold only the HTML last built
     * by their getters and have no setters.
     */
    private String fdWeiXinExecutor = null;
    private String fdWeiXinExecutorJson = "";
    private String fdWeiXinRelevantPerson = null;
    private String fdWeiXinRelevantPersonJson = "";
    /**
     * Scratch object shared by both rendering getters. After a call it holds the last entry
     * parsed.
     */
    private JSONObject json = null;
    private String fdOrganizerId;
    private String fdOrganizerName;
    private String fdPeriod;
    private String fdPlanStartTime;
    
    // 消息集成
    private String fdSourceType;
    private String fdSessionId;
    private String fdSessionType;
    private String fdTypeId;
    private String fdMessageIndex;
    private String fdMessageSenderId;
    private String fdMessageReceiverId;

    /**
     * Builds display HTML from fdWeiXinExecutor. That value is a ';'-separated list of JSON
     * objects, and each object needs the keys "h" (image source) and "n" (text after the image).
     * Empty entries are skipped. For example, '{"h":"a.png","n":"Li"};{"h":"b.png","n":"Wu"}'
     * gives "&nbsp;<img ... src='a.png'> Li,&nbsp;<img ... src='b.png'> Wu".
     */
    public String getFdWeiXinExecutorJson() {
        // Cleared on each call, so calling the getter twice does not append the list twice.
        fdWeiXinExecutorJson = "";
        if (StringUtil.isNotNull(fdWeiXinExecutor)) {
            String[] executors = fdWeiXinExecutor.split(";");
            for (int i = 0; i < executors.length; i++) {
                if (StringUtil.isNotNull(executors[i])) {
                    // A malformed entry, or one without the "h" or "n" key, makes
                    // JSONObject.fromObject or getString throw a JSONException. The whole getter
                    // then fails instead of skipping that entry.
                    json = JSONObject.fromObject(executors[i]);
                    // Both values are escaped because they land inside a single-quoted src
                    // attribute and in element text.
                    fdWeiXinExecutorJson += ",&nbsp;<img style=\"vertical-align: middle;\" height=\"20px\" src='"
                            + escapeHtml(json.getString("h")) + "'> "
                            + escapeHtml(json.getString("n"));
                }
            }
        }
        // Every entry is prefixed with ",", so only the first comma is removed. The result then
        // starts with "&nbsp;".
        if (fdWeiXinExecutorJson.startsWith(",")) {
            fdWeiXinExecutorJson = fdWeiXinExecutorJson.replaceFirst(",", "");
        }
        return fdWeiXinExecutorJson;
    }

    /**
     * Same rendering as getFdWeiXinExecutorJson, applied to fdWeiXinRelevantPerson.
     * '{"h":"c.png","n":"Zhao"}' gives "&nbsp;<img ... src='c.png'> Zhao". A null or empty input
     * gives "".
     */
    public String getFdWeiXinRelevantPersonJson() {
        fdWeiXinRelevantPersonJson = "";
        if (StringUtil.isNotNull(fdWeiXinRelevantPerson)) {
            String[] executors = fdWeiXinRelevantPerson.split(";");
            for (int i = 0; i < executors.length; i++) {
                if (StringUtil.isNotNull(executors[i])) {
                    json = JSONObject.fromObject(executors[i]);
                    fdWeiXinRelevantPersonJson += ",&nbsp;<img style=\"vertical-align: middle;\" height=\"20px\" src='"
                            + escapeHtml(json.getString("h")) + "'> "
                            + escapeHtml(json.getString("n"));
                }
            }
        }
        // replaceFirst takes a regular expression, but "," has no special meaning, so only the
        // leading comma is removed. The commas between entries remain as separators.
        if (fdWeiXinRelevantPersonJson.startsWith(",")) {
            fdWeiXinRelevantPersonJson = fdWeiXinRelevantPersonJson
                    .replaceFirst(",", "");
        }
        return fdWeiXinRelevantPersonJson;
    }

    /**
     * Escapes the five HTML-special characters. null becomes "", so a missing value renders as
     * nothing instead of the text "null". Example: "a<b" gives "a&lt;b".
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return "";
        }
        // The initial capacity is the input length. The builder grows as needed when escapes make
        // the output longer.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Escaping works one character at a time, so text that is already escaped is escaped
            // again. For example, "&lt;" becomes "&amp;lt;".
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            // The single quote needs escaping because both rendering getters put the image source
            // inside single quotes. A value containing ' would otherwise end the attribute.
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getFdWeiXinExecutor() {
        return fdWeiXinExecutor;
    }

    public void setFdWeiXinExecutor(String fdWeiXinExecutor) {
        this.fdWeiXinExecutor = fdWeiXinExecutor;
    }

    public String getFdWeiXinRelevantPerson() {
        return fdWeiXinRelevantPerson;
    }

    public void setFdWeiXinRelevantPerson(String fdWeiXinRelevantPerson) {
        this.fdWeiXinRelevantPerson = fdWeiXinRelevantPerson;
    }

    /**
     * getToModelPropertyMap converts this ID into the model's fdOrganizer as a SysOrgElement. The
     * name field beside it has no entry added here.
     */
    public String getFdOrganizerId() {
        return fdOrganizerId;
    }

    public void setFdOrganizerId(String fdOrganizerId) {
        this.fdOrganizerId = fdOrganizerId;
    }

    public String getFdOrganizerName() {
        return fdOrganizerName;
    }

    public void setFdOrganizerName(String fdOrganizerName) {
        this.fdOrganizerName = fdOrganizerName;
    }

    /**
     * Plain text. reset does not touch it, and no conversion entry is added for it here.
     */
    public String getFdPeriod() {
        return fdPeriod;
    }

    public void setFdPeriod(String fdPeriod) {
        this.fdPeriod = fdPeriod;
    }

    /**
     * Held as text in the form. getToModelPropertyMap converts it with the "datetime" type when it
     * is copied to the model.
     */
    public String getFdPlanStartTime() {
        return fdPlanStartTime;
    }

    public void setFdPlanStartTime(String fdPlanStartTime) {
        this.fdPlanStartTime = fdPlanStartTime;
    }

    /**
     * This and the other message-integration fields are plain pass-through strings, set to null by
     * reset.
     */
    public String getFdMessageIndex() {
        return fdMessageIndex;
    }

    public void setFdMessageIndex(String fdMessageIndex) {
        this.fdMessageIndex = fdMessageIndex;
    }

    public String getFdSourceType() {
        return fdSourceType;
    }

    public void setFdSourceType(String fdSourceType) {
        this.fdSourceType = fdSourceType;
    }

    public String getFdSessionId() {
        return fdSessionId;
    }

    public void setFdSessionId(String fdSessionId) {
        this.fdSessionId = fdSessionId;
    }

    public String getFdSessionType() {
        return fdSessionType;
    }

    public void setFdSessionType(String fdSessionType) {
        this.fdSessionType = fdSessionType;
    }

    public String getFdTypeId() {
        return fdTypeId;
    }

    public void setFdTypeId(String fdTypeId) {
        this.fdTypeId = fdTypeId;
    }

    public String getFdMessageSenderId() {
        return fdMessageSenderId;
    }

    public void setFdMessageSenderId(String fdMessageSenderId) {
        this.fdMessageSenderId = fdMessageSenderId;
    }

    public String getFdMessageReceiverId() {
        return fdMessageReceiverId;
    }

    public void setFdMessageReceiverId(String fdMessageReceiverId) {
        this.fdMessageReceiverId = fdMessageReceiverId;
    }
}
