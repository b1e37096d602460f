/*
 * Holds the settings of one notification (subject, content, links, targets, creator, level,
 * extended content and delivery flags) and converts them to and from a flat JSON object so the
 * notification can be stored or handed on and rebuilt later. Instances come from getInstance
 * because the constructor is protected. toJson and fromJson form a pair: fromJson reads most keys
 * with json-lib getters that throw when a key is missing, so its input is expected to come from
 * toJson. On the way back, target and creator ids are reloaded as organisation objects through
 * Spring beans, so fromJson needs a running Spring context.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyExtendContent;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.interfaces.ProviderContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.interfaces.PersonCommunicationInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotifyContextImp implements NotifyContext {
    private static final Log logger = LogFactory.getLog(NotifyContextImp.class);

    protected NotifyContextImp() {
    }

    private String expireDateNum;

    public String getExpireDateNum() {
        return expireDateNum;
    }

    public void setExpireDateNum(String expireDateNum) {
        this.expireDateNum = expireDateNum;
    }

    private String subject;

    @Override
    public String getSubject() {
        return this.subject;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    private JSONObject selfSubject = null;

    @Override
    public JSONObject getSelfSubject() {
        return selfSubject;
    }

    @Override
    public void setSelfSubject(JSONObject selfSubject) {
        this.selfSubject = selfSubject;
    }

    private String notifyType;

    @Override
    public String getNotifyType() {
        return this.notifyType;
    }

    @Override
    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    private String linkSubject = null;

    private String content;

    private String link;

    private String mobileLink;

    private String padLink;

    private int flag;

    private String key;

    private String parameter1;

    private String parameter2;

    private String modelName;

    private String modelId;

    private String fdBundle;

    private String fdReplaceText;

    private List notifyTarget;

    /**
     * Person list tied to the current notifyTarget; toJson does not write it, and setNotifyTarget
     * clears it.
     */
    private List notifyPersons;

    /**
     * Communication info tied to the current notifyTarget; toJson does not write it, and
     * setNotifyTarget clears it.
     */
    private PersonCommunicationInfo personCommunicationInfo;

    @Override
    public String getLinkSubject() {
        return this.linkSubject;
    }

    @Override
    public void setLinkSubject(String linkSubject) {
        this.linkSubject = linkSubject;
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getLink() {
        return this.link;
    }

    @Override
    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String getMobileLink() {
        return this.mobileLink;
    }

    @Override
    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }

    @Override
    public String getPadLink() {
        return padLink;
    }

    @Override
    public void setPadLink(String padLink) {
        this.padLink = padLink;
    }

    @Override
    public int getFlag() {
        return this.flag;
    }

    @Override
    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getParameter1() {
        return this.parameter1;
    }

    @Override
    public void setParameter1(String parameter1) {
        this.parameter1 = parameter1;
    }

    @Override
    public String getParameter2() {
        return this.parameter2;
    }

    @Override
    public void setParameter2(String parameter2) {
        this.parameter2 = parameter2;
    }

    public String getModelName() {
        return this.modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelId() {
        return this.modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    @Override
    public String getFdBundle() {
        return this.fdBundle;
    }

    @Override
    public void setFdBundle(String fdBundle) {
        this.fdBundle = fdBundle;
    }

    @Override
    public String getFdReplaceText() {
        return this.fdReplaceText;
    }

    @Override
    public void setFdReplaceText(String fdReplaceText) {
        this.fdReplaceText = fdReplaceText;
    }

    @Override
    public List getNotifyTarget() {
        return this.notifyTarget;
    }

    @Override
    public void setNotifyTarget(List notifyTarget) {
        this.notifyTarget = notifyTarget;
        // Changing the targets drops the person list and communication info set for the old
        // targets. Set them again after this call, because setting them first would have them
        // wiped here.
        notifyPersons = null;
        personCommunicationInfo = null;
    }

    public List getNotifyPersons() {
        return notifyPersons;
    }

    public void setNotifyPersons(List notifyPersons) {
        this.notifyPersons = notifyPersons;
    }

    public PersonCommunicationInfo getPersonCommunicationInfo() {
        return personCommunicationInfo;
    }

    public void setPersonCommunicationInfo(
            PersonCommunicationInfo personCommunicationInfo) {
        this.personCommunicationInfo = personCommunicationInfo;
    }

    private Integer fdLevel;

    @Override
    public Integer getFdLevel() {
        return fdLevel;
    }

    @Override
    public void setFdLevel(Integer fdLevel) {
        this.fdLevel = fdLevel;
    }

    private SysOrgPerson docCreator = null;

    @Override
    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    @Override
    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    private JSONArray fdExtendContent;

    @Override
    public JSONArray getFdExtendContent() {
        return fdExtendContent;
    }

    @Override
    public void setFdExtendContent(JSONArray fdExtendContent) {
        this.fdExtendContent = fdExtendContent;
    }

    /**
     * Extension contexts keyed by their getType value. toJson does not write this map, so it only
     * lives as long as this instance.
     */
    private Map<String, ProviderContext> contextMap = new HashMap<String, ProviderContext>();

    @Override
    public <T extends ProviderContext> T getExtendContext(Class<T> clz) {
        // The match is on the exact runtime class, not on subclasses. Repeated calls with the same
        // class therefore return the one cached instance.
        for (ProviderContext ctx : contextMap.values()) {
            if (ctx.getClass().equals(clz)) {
                return (T) ctx;
            }
        }

        // When nothing matches, a new context is made through the class's no-argument constructor
        // and registered under its getType. A context already stored under the same type is
        // replaced. Any reflective failure is rethrown unchecked.
        T ctx = null;
        try {
            ctx = clz.newInstance();
            contextMap.put(ctx.getType(), ctx);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return ctx;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.accumulate("expireDateNum", StringUtil.getString(getExpireDateNum()));
        json.accumulate("subject", StringUtil.getString(getSubject()));
        json.accumulate("notifyType", getNotifyType());
        json.accumulate("linkSubject", StringUtil.getString(getLinkSubject()));
        json.accumulate("content", StringUtil.getString(getContent()));
        json.accumulate("link", StringUtil.getString(getLink()));
        json.accumulate("mobileLink", StringUtil.getString(getMobileLink()));
        json.accumulate("padLink", StringUtil.getString(getPadLink()));
        json.accumulate("flag", getFlag());
        json.accumulate("key", StringUtil.getString(getKey()));
        json.accumulate("parameter1", StringUtil.getString(getParameter1()));
        json.accumulate("parameter2", StringUtil.getString(getParameter2()));
        json.accumulate("modelName", StringUtil.getString(getModelName()));
        json.accumulate("modelId", StringUtil.getString(getModelId()));
        json.accumulate("fdBundle", StringUtil.getString(getFdBundle()));
        json.accumulate("fdReplaceText", StringUtil.getString(getFdReplaceText()));
        json.accumulate("selfSubject", getSelfSubject());

        // The targets are written as one ";"-joined string of their fdId values, for example
        // "a1;b2". If joining fails, the trace is printed and the key is left out, and fromJson
        // then leaves the targets unset.
        try {
            json.accumulate("notifyTarget", ArrayUtil
                    .joinProperty(getNotifyTarget(), "fdId", ";")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null level is written as 3, so every JSON form carries an int level for fromJson's
        // getInt.
        json.accumulate("fdLevel", getFdLevel() == null ? 3 : getFdLevel().intValue());
        // This is not always the stored creator; getDocCreaterId falls back to the current or
        // admin user.
        json.accumulate("docCreator", StringUtil.getString(getDocCreaterId()));
        // A null array is written as an empty string. fromJson treats that as absent.
        json.accumulate("fdExtendContent", getFdExtendContent() == null ? ""
                : getFdExtendContent());
        if (notifyReplace != null) {
            json.accumulate("notifyReplace", notifyReplace.toJson());
        }
        json.accumulate("fdAppType", StringUtil.getString(getFdAppType()));
        // isFdNotifyEKP turns a null flag into true, so this writes true unless the flag was
        // explicitly set to false.
        if (isFdNotifyEKP()) {
            json.accumulate("fdNotifyEKP", true);
        } else {
            json.accumulate("fdNotifyEKP", false);
        }
        json.accumulate("fdAppReceiver", StringUtil.getString(getFdAppReceiver()));
        json.accumulate("fdLang", StringUtil.getString(getLang()));
        // Left out when null. fromJson reads it only if the key is present.
        if (getFdEndTime() != null) {
            json.accumulate("fdEndTime", getFdEndTime());
        }
        return json;
    }

    /**
     * Resolution order: the explicit creator's id, else the admin person's id if the current user
     * is anonymous, else the current user's id. If the admin person cannot be found, it returns
     * "".
     */
    private String getDocCreaterId() {
        if (getDocCreator() != null) {
            return getDocCreator().getFdId();
        }
        if (UserUtil.getUser().isAnonymous()) {
            return getAdminPerson() == null ? "" : getAdminPerson().getFdId();
        } else {
            return UserUtil.getUser().getFdId();
        }
    }

    /**
     * Looks up the person whose login name is configured under kmss.admin.loginName. Returns null
     * when that setting is empty or the lookup throws.
     */
    private SysOrgPerson getAdminPerson() {
        String adminName = ResourceUtil
                .getKmssConfigString("kmss.admin.loginName");
        try {
            if (StringUtil.isNotNull(adminName)) {
                ISysOrgCoreService soc = (ISysOrgCoreService) SpringBeanUtil
                        .getBean("sysOrgCoreService");
                return soc.findByLoginName(adminName);
            }

        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    public void fromJson(JSONObject json) {
        setExpireDateNum(json.getString("expireDateNum"));
        setSubject(json.getString("subject"));
        setSelfSubject(json.getJSONObject("selfSubject"));
        setNotifyType(json.getString("notifyType"));
        setLinkSubject(json.getString("linkSubject"));
        setContent(json.getString("content"));
        setLink(json.getString("link"));
        // Keys from here down that are guarded by containsKey are optional. When a key is absent,
        // the field keeps its current value.
        if (json.containsKey("mobileLink")) {
            setMobileLink(json.getString("mobileLink"));
        }
        if (json.containsKey("padLink")) {
            setPadLink(json.getString("padLink"));
        }
        setFlag(json.getInt("flag"));
        setKey(json.getString("key"));
        setParameter1(json.getString("parameter1"));
        setParameter2(json.getString("parameter2"));
        setModelName(json.getString("modelName"));
        setModelId(json.getString("modelId"));
        setFdBundle(json.getString("fdBundle"));
        setFdReplaceText(json.getString("fdReplaceText"));
        // The ";"-joined ids from toJson are split and loaded as organisation elements, for
        // example "a1;b2" becomes two ids. A failed lookup is printed and leaves the targets
        // unchanged. A successful one goes through setNotifyTarget and so also clears the person
        // list and communication info.
        String notifyTarget = json.containsKey("notifyTarget") ? json.getString("notifyTarget") : null;
        if (StringUtil.isNotNull(notifyTarget)) {
            String[] ids = notifyTarget.split(";");
            ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
                    .getBean("sysOrgElementService");
            try {
                setNotifyTarget(sysOrgElementService.findByPrimaryKeys(ids));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty id (what toJson writes when no creator can be found) skips the lookup, and the
        // creator stays as it was.
        String docCreatorId = json.getString("docCreator");
        if (StringUtil.isNotNull(docCreatorId)) {
            ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
                    .getBean("sysOrgPersonService");
            try {
                setDocCreator((SysOrgPerson) sysOrgPersonService
                        .findByPrimaryKey(docCreatorId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // getInt requires a numeric value. toJson guarantees this by writing 3 for a null level.
        setFdLevel(json.getInt("fdLevel"));
        // The empty string that toJson writes for a missing array is skipped. Text that is not a
        // valid JSON array is logged as a warning, and the field stays unset.
        String extCtx = json.getString("fdExtendContent");
        if (StringUtil.isNotNull(extCtx)) {
            try {
                setFdExtendContent(json.getJSONArray("fdExtendContent"));
            } catch (Exception ex) {
                logger.warn("fdExtendContent属性格式JSON不正确::"
                        + json.getString("fdExtendContent"));
            }
        }
        if (json.containsKey("notifyReplace")) {
            setNotifyReplace(new NotifyReplace().fromJson(
                    json.getString("notifyReplace")));
        }
        if (json.containsKey("fdAppType")) {
            setFdAppType(json.getString("fdAppType"));
        }
        if (json.containsKey("fdNotifyEKP")) {
            setFdNotifyEKP(json.getBoolean("fdNotifyEKP"));
        }
        if (json.containsKey("fdAppReceiver")) {
            setFdAppReceiver(json.getString("fdAppReceiver"));
        }
        if (json.containsKey("fdLang")) {
            setLang(json.getString("fdLang"));
        }
        // A value that cannot be read as a long is ignored, and the end time stays unchanged.
        if (json.containsKey("fdEndTime")) {
            try {
                setFdEndTime(json.getLong("fdEndTime"));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The only public way to create an instance, since the constructor is protected.
     */
    public static NotifyContextImp getInstance() {
        return new NotifyContextImp();
    }

    private String notAsynchProviderKey = null;

    @Override
    public void setNotAsynchProviderKey(String notAsynchProviderKey) {
        this.notAsynchProviderKey = notAsynchProviderKey;
    }

    @Override
    public String getNotAsynchProviderKey() {
        return this.notAsynchProviderKey;
    }

    @Override
    public void addFdExtendContent(NotifyExtendContent notifyExtendContent) {
        // The array is created on first use and stored before the first append. Because the stored
        // array is the same object, later appends are seen through getFdExtendContent.
        JSONArray array = getFdExtendContent();
        if (array == null) {
            array = new JSONArray();
            setFdExtendContent(array);
        }
        array.add(notifyExtendContent.toJson());
    }

    private String lang;

    protected String getLang() {
        return lang;
    }

    protected void setLang(String lang) {
        this.lang = lang;
    }

    private NotifyReplace notifyReplace;

    public NotifyReplace getNotifyReplace() {
        return notifyReplace;
    }

    protected void setNotifyReplace(NotifyReplace notifyReplace) {
        this.notifyReplace = notifyReplace;
    }

    private String fdAppType;

    @Override
    public String getFdAppType() {
        return fdAppType;
    }

    @Override
    public void setFdAppType(String fdAppType) {
        this.fdAppType = fdAppType;
    }

    /**
     * Defaults to true, so a context sent without calling setFdNotifyEKP is marked true.
     */
    private Boolean fdNotifyEKP = new Boolean(true);

    private String fdAppReceiver;

    /**
     * Not written by toJson, so it is lost after a toJson/fromJson round trip.
     */
    private Boolean fdAnonymous;

    @Override
    public Boolean isFdNotifyEKP() {
        // A null flag is replaced in the field itself with true, so later getFdNotifyEKP calls
        // also see true.
        if (fdNotifyEKP == null) {
            fdNotifyEKP = true;
        }
        return fdNotifyEKP;
    }

    @Override
    public void setFdNotifyEKP(Boolean fdNotifyEKP) {
        this.fdNotifyEKP = fdNotifyEKP;
    }

    /**
     * Returns the raw field, which stays null until isFdNotifyEKP has run after a null was set.
     */
    public Boolean getFdNotifyEKP() {
        return fdNotifyEKP;
    }

    @Override
    public String getFdAppReceiver() {
        return fdAppReceiver;
    }

    @Override
    public void setFdAppReceiver(String fdAppReceiver) {
        this.fdAppReceiver = fdAppReceiver;
    }

    public Boolean getFdAnonymous() {
        return fdAnonymous;
    }

    @Override
    public void setFdAnonymous(Boolean fdAnonymous) {
        this.fdAnonymous = fdAnonymous;
    }

    /**
     * Optional end time. Serialized only when non-null.
     */
    Long fdEndTime = null;

    @Override
    public void setFdEndTime(Long fdEndTime) {
        this.fdEndTime = fdEndTime;
    }

    @Override
    public Long getFdEndTime() {
        return fdEndTime;
    }
}
