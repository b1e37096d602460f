/*
 * Records that a user shared a document with people or a group, increments the document's share
 * counter and sends notifications. updateShareToPerson and updateShareToGroup resolve the
 * document's service bean from the data dictionary and load the document. They then increment its
 * docShareCount column with native SQL and call addShareRecord, which saves a KmsShareMain with
 * one KmsShareGoal per target ID. They call addShareNotify only when fdShareType is given. Each
 * step reads its details from the same RequestContext. In group mode addShareRecord also posts a
 * topic to the group, and addShareNotify can tell the document creator about the share.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.dao.IKmsShareMainDao;
import com.selnotix.kmss.kms.common.model.KmsShareGoal;
import com.selnotix.kmss.kms.common.model.KmsShareMain;
import com.selnotix.kmss.kms.common.service.IKmsShareMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.query.NativeQuery;
import org.springframework.util.ReflectionUtils;

public class KmsShareMainServiceImp extends BaseServiceImp implements
        IKmsShareMainService {

    /**
     * Values of the fdShareMode request parameter. With any other value the share is still
     * recorded and the creator can still be notified, but no topic is posted and no targets are
     * notified.
     */
    public static final int SHARE_MODE_PERSON = 1;

    public static final int SHARE_MODE_GROUP = 3;

    /**
     * Resolves the target IDs to org elements for person-mode notifications; injected through the
     * setter.
     */
    private ISysOrgCoreService sysOrgCoreService;

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

    /**
     * Supplies notify contexts by template key and sends the notifications; injected through the
     * setter.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    public void setSysNotifyMainCoreService(
            ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    /**
     * fdShareMode must be present and numeric, because Integer.valueOf throws on a missing or
     * non-numeric value.
     */
    @Override
    public void addShareRecord(IBaseModel docbase, String fdTitleName,
            RequestContext requestContext, String shareType) throws Exception {
        String fdShareReason = requestContext.getParameter("fdShareReason");
        String goalPersonIds = requestContext.getParameter("goalPersonIds");
        goalPersonIds = StringUtil.isNotNull(goalPersonIds) ? goalPersonIds
                : "";
        String modelName = requestContext.getParameter("fdModelName");
        String goalModelName = requestContext.getParameter("goalModelName");
        fdShareReason = StringUtil.isNotNull(fdShareReason) ? fdShareReason
                : "";
        // The reason is URL-decoded as UTF-8, so a literal '+' in it becomes a space; an absent
        // reason becomes the empty string.
        fdShareReason = URLDecoder.decode(fdShareReason, "utf-8");
        Integer fdShareMode = Integer
                .valueOf(requestContext.getParameter("fdShareMode"));
        String fdGroupId = requestContext.getParameter("fdGroupId");
        String fdTopic = requestContext.getParameter("fdTopic");
        String fdUrl = requestContext.getParameter("fdUrl");
        KmsShareMain kmsShareMain = new KmsShareMain();
        // The subject read through titleName is stored on the record and reused in group mode as
        // the topic text and the link label.
        fdTitleName = titleName(docbase, fdTitleName);
        String docSubject = (String) PropertyUtils.getProperty(docbase,
                fdTitleName);
        kmsShareMain.setDocSubject(docSubject);
        kmsShareMain.setFdShareReason(fdShareReason);
        kmsShareMain.setFdShareType(shareType);
        kmsShareMain.setFdShareTime(new java.util.Date());
        kmsShareMain.setFdShareMode(fdShareMode);
        kmsShareMain.setFdGroupId(fdGroupId);
        kmsShareMain.setFdTopic(fdTopic);
        // Empty segments are skipped, so "a;;b;" yields two goals, a and b, and an absent
        // parameter yields an empty goal list. Every goal gets the same goalModelName.
        String[] goalIdsArr = goalPersonIds.split(";");
        List<KmsShareGoal> shareGoalList = new ArrayList<KmsShareGoal>();
        for (int i = 0; i < goalIdsArr.length; i++) {
            if (StringUtil.isNotNull(goalIdsArr[i])) {
                KmsShareGoal shareGoal = new KmsShareGoal();
                shareGoal.setFdModelId(goalIdsArr[i]);
                shareGoal.setFdModelName(goalModelName);
                shareGoalList.add(shareGoal);
            }
        }
        kmsShareMain.setFdShareGoalList(shareGoalList);
        kmsShareMain.setFdModelName(modelName);
        kmsShareMain.setFdModelId(docbase.getFdId());
        kmsShareMain.setFdSharePerson(UserUtil.getUser());
        // Log content is prepared only when operation logging is enabled for this service's model,
        // and it is prepared before add is called.
        if (UserOperHelper.allowLogOper("Service_Add", this.getModelName())) {
            UserOperContentHelper.putAdd(kmsShareMain, new String[] {
                    "docSubject", "fdShareReason", "fdShareType",
                    "fdShareTime", "goalPersonIds", "fdSharePerson",
                    "fdModelId", "fdModelName", "fdShareGoalList" });
        }
        // The record is saved before the group topic is built. If the topic model class cannot be
        // loaded, the exception is only printed and the method returns normally.
        this.add(kmsShareMain);
        // 如果是群组分享，推送一条内容到 群组的动态讨论信息流中
        if (fdShareMode == SHARE_MODE_GROUP) {
            IBaseService snsTopicMainService = (IBaseService) SpringBeanUtil
                    .getBean("snsTopicMainService");
            // When no topic service bean is registered, no topic is posted.
            if (snsTopicMainService != null) {
                IBaseModel baseModel = null;
                try {
                    // The topic model is loaded by name and filled through its fields, so this
                    // class has no compile-time reference to it. It gets the group ID, fdTopic as
                    // its subject, the document subject as plain text, a link as rich content,
                    // zero replies and the current user as creator.
                    Class baseModelClass = ClassUtils
                            .forName("com.selnotix.kmss.sns.topic.model.SnsTopicMain");
                    baseModel = (IBaseModel) baseModelClass.newInstance();
                    Field fdGroupIdField = ReflectionUtils.findField(
                            baseModel.getClass(), "fdGroupId");
                    ReflectionUtils.makeAccessible(fdGroupIdField);
                    ReflectionUtils.setField(fdGroupIdField, baseModel,
                            fdGroupId);

                    Field docSubjectField = ReflectionUtils.findField(
                            baseModel.getClass(), "docSubject");
                    ReflectionUtils.makeAccessible(docSubjectField);
                    ReflectionUtils.setField(docSubjectField, baseModel,
                            fdTopic);

                    Field fdContentTextField = ReflectionUtils.findField(
                            baseModel.getClass(), "fdContentText");
                    ReflectionUtils.makeAccessible(fdContentTextField);
                    ReflectionUtils.setField(fdContentTextField, baseModel,
                            docSubject);

                    // safeHref filters the URL first, then both the href and the label pass
                    // through XMLEscape before they are placed in the markup. A null fdUrl stays
                    // null through safeHref.
                    String richContent = "<a href=\""
                            + StringUtil.XMLEscape(safeHref(fdUrl))
                            + "\" target=\"_blank\">"
                            + StringUtil.XMLEscape(docSubject) + "</a>";
                    Field fdContentField = ReflectionUtils.findField(
                            baseModel.getClass(), "docContent");
                    ReflectionUtils.makeAccessible(fdContentField);
                    ReflectionUtils.setField(fdContentField, baseModel,
                            richContent);

                    Field fdReplyNumField = ReflectionUtils.findField(
                            baseModel.getClass(), "fdReplyNum");
                    ReflectionUtils.makeAccessible(fdReplyNumField);
                    ReflectionUtils.setField(fdReplyNumField, baseModel,
                            Long.valueOf(0));

                    Field docCreatorField = ReflectionUtils.findField(
                            baseModel.getClass(), "docCreator");
                    ReflectionUtils.makeAccessible(docCreatorField);
                    ReflectionUtils.setField(docCreatorField, baseModel,
                            UserUtil.getUser());
                    snsTopicMainService.add(baseModel);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The document reloaded through the caller's service is the notify model for every message
     * sent here. fdShareMode must be numeric here as well.
     */
    @Override
    public void addShareNotify(IBaseModel docbase, String fdTitleName,
            IBaseService service, RequestContext requestContext)
            throws Exception {

        String goalPersonIds = requestContext.getParameter("goalPersonIds");
        String fdShareType = requestContext.getParameter("fdShareType");
        String modelName = requestContext.getParameter("fdModelName");
        String fdIsNotify = requestContext.getParameter("fdIsNotify");
        Integer fdShareMode = Integer
                .valueOf(requestContext.getParameter("fdShareMode"));
        String fdGroupId = requestContext.getParameter("fdGroupId");

        ISysNotifyModel mainModel = (ISysNotifyModel) service
                .findByPrimaryKey(docbase.getFdId(), modelName, true);
        // In person mode goalPersonIds is split on ';' and each ID becomes a notify target, so the
        // parameter must be present. The template receives fdIntroducer, the current user's name,
        // and docSubject.
        if (fdShareMode == SHARE_MODE_PERSON) {
            List orgList = sysOrgCoreService.findByPrimaryKeys(ArrayUtil
                    .toStringArray(goalPersonIds.split(";")));
            NotifyContext notifyContext = sysNotifyMainCoreService
                    .getContext("kms-common:kmsShareMain.notify");
            notifyContext.setNotifyType(fdShareType);
            notifyContext.setNotifyTarget(orgList);
            HashMap replaceMap = new HashMap();
            replaceMap.put("fdIntroducer",
                    UserUtil.getUser().getFdName());
            fdTitleName = titleName(docbase, fdTitleName);
            replaceMap.put("docSubject",
                    (String) PropertyUtils.getProperty(docbase, fdTitleName));
            sysNotifyMainCoreService.send(mainModel, notifyContext, replaceMap);
        }

        // 提醒创建人
        if ("true".equals(fdIsNotify)) {
            // Only the exact, case-sensitive string "true" enables this. The creator comes from
            // docCreator when that property is set.
            SysOrgElement creator = (SysOrgElement) PropertyUtils.getProperty(
                    docbase, "docCreator");
            // 没有docCreator时按docCreatorId查找创建人
            if (creator == null) {
                String docCreatorId = "";
                // docCreatorId is read only when the document exposes it. If no element matches,
                // creator stays null and nothing is sent.
                if (PropertyUtils.isReadable(docbase, "docCreatorId")) {
                    Object value = PropertyUtils
                            .getProperty(docbase, "docCreatorId");
                    if (value != null) {
                        docCreatorId = value.toString();
                        ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
                                .getBean("sysOrgElementService");
                        SysOrgElement Obj = (SysOrgElement) sysOrgElementService
                                .findFirstOne(" fdId='" + docCreatorId + "' ",
                                        "");
                        if (Obj != null) {
                            creator = Obj;
                        }
                    }
                }
            }
            if (creator != null) {
                NotifyContext notifyCreator = null;
                HashMap contentMap = new HashMap();
                List sendToCreator = new ArrayList();
                sendToCreator.add(creator);
                // Group mode uses the group template and fills fdGroupName from the group's
                // docSubject. The name is null when the group service bean or the group is
                // missing. Any other mode uses the notify.me template.
                if (fdShareMode == SHARE_MODE_GROUP) {
                    notifyCreator = sysNotifyMainCoreService
                            .getContext("kms-common:kmsShareMain.notify.group");
                    String groupName = null;
                    IBaseService snsGroupMainService = (IBaseService) SpringBeanUtil
                            .getBean("snsGroupMainService");
                    if (snsGroupMainService != null) {
                        IBaseModel baseModel = snsGroupMainService
                                .findByPrimaryKey(fdGroupId);
                        if (baseModel != null) {
                            groupName = ModelUtil.getModelPropertyString(
                                    baseModel, "docSubject", null, null);
                        }
                    }
                    contentMap.put("fdGroupName", groupName);
                } else {
                    notifyCreator = sysNotifyMainCoreService
                            .getContext("kms-common:kmsShareMain.notify.me");
                }
                notifyCreator.setNotifyType(fdShareType);
                notifyCreator.setNotifyTarget(sendToCreator);
                // Calling titleName again is harmless, because feeding its result back in returns
                // the same name.
                fdTitleName = titleName(docbase, fdTitleName);
                contentMap.put("docSubject",
                        PropertyUtils.getProperty(docbase, fdTitleName));
                contentMap.put("fdIntroducer",
                        UserUtil.getUser().getFdName());
                sysNotifyMainCoreService
                        .send(mainModel, notifyCreator, contentMap);
            }
        }
    }

    private static String safeHref(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        int colon = trimmed.indexOf(':');
        if (colon >= 0) {
            String scheme = trimmed.substring(0, colon);
            if (scheme.indexOf('/') < 0 && scheme.indexOf('?') < 0
                    && scheme.indexOf('#') < 0
                    && !"http".equalsIgnoreCase(scheme)
                    && !"https".equalsIgnoreCase(scheme)) {
                return "#";
            }
        }
        return url;
    }

    /**
     * The title property of the shared document: the one asked for when the data dictionary names it the
     * model's display property, else docSubject.
     */
    private static String titleName(IBaseModel docbase, String fdTitleName) {
        // Example: if the display property is "fdName", a request for "fdName" returns "fdName". A
        // request for "fdTitle", a null request or a model unknown to the dictionary returns
        // "docSubject".
        SysDictModel dictModel = SysDataDict.getInstance()
                .getModel(ModelUtil.getModelClassName(docbase));
        return dictModel != null && StringUtil.isNotNull(fdTitleName)
                && fdTitleName.equals(dictModel.getDisplayProperty()) ? fdTitleName
                        : "docSubject";
    }

    /**
     * Delegates to the DAO and casts its result, so the base DAO must be an IKmsShareMainDao.
     */
    @Override
    public Long getShareCount(String fdModelId, String fdModelName)
            throws Exception {
        return (Long) ((IKmsShareMainDao) this.getBaseDao()).getShareAmount(fdModelId,
                fdModelName);
    }

    @Override
    public void updateShareCount(IBaseService service, IBaseModel docbase)
            throws Exception {
        // service.getModelName must name a loadable class, because its Hibernate mapping supplies
        // the table and column names.
        Class modelClazz = ClassUtils.forName(service.getModelName());
        // 如果实体文档没有docShareCount则不进行更新
        boolean isReadable = PropertyUtils.isReadable(docbase, "docShareCount");
        if (isReadable) {
            String shareCount = HibernateUtil.getColumnName(modelClazz,
                    "docShareCount");
            String tableName = HibernateUtil.getTableName(modelClazz);
            String subSql = tableName + "." + shareCount;

            // Example: with table t and column c, the statement is "update t set t.c = (t.c+1)
            // where t.fd_id=?", with the document's fdId bound at position 0. The increment
            // happens in the database rather than through a read and write in Java.
            String sql = "update " + tableName + " set " + subSql + " = ("
                    + subSql + "+1) where " + tableName + ".fd_id=?";
            NativeQuery nativeQuery = service.getBaseDao().getHibernateSession()
                    .createNativeQuery(sql);
            nativeQuery.setParameter(0, docbase.getFdId());
            // Naming the table as the query space lets Hibernate synchronize only state tied to
            // that table, instead of treating the native update as touching every table.
            nativeQuery.addSynchronizedQuerySpace(tableName);
            nativeQuery.executeUpdate();
        }
    }

    /**
     * fdModelName must be registered in the data dictionary, because its service bean is read
     * without a null check. fdTitleName defaults to docSubject.
     */
    @Override
    public void updateShareToPerson(String fdModelId, String fdModelName,
            RequestContext request) throws Exception {
        String fdShareType = request.getParameter("fdShareType");
        String serviceBean = SysDataDict.getInstance().getModel(fdModelName)
                .getServiceBean();
        String fdTitleName = request.getParameter("fdTitleName");
        if (StringUtil.isNull(fdTitleName)) {
            fdTitleName = "docSubject";
        }

        IBaseService service = (IBaseService) SpringBeanUtil
                .getBean(serviceBean);
        IBaseModel docbase = service.findByPrimaryKey(fdModelId);

        // The count is incremented first, then the record is added through the kmsShareMainService
        // bean. Notifications follow only for a non-empty fdShareType, because that value becomes
        // the notify type.
        updateShareCount(service, docbase);
        ((IKmsShareMainService) SpringBeanUtil.getBean("kmsShareMainService"))
                .addShareRecord(docbase, fdTitleName, request, "person");
        if (StringUtil.isNotNull(fdShareType)) {
            addShareNotify(docbase, fdTitleName, service, request);
        }
    }

    /**
     * Runs the same sequence as updateShareToPerson. The group behavior comes from the request's
     * fdShareMode, which addShareRecord and addShareNotify each read themselves.
     */
    @Override
    public void updateShareToGroup(String fdModelId, String fdModelName,
            RequestContext request) throws Exception {
        String fdShareType = request.getParameter("fdShareType");
        String serviceBean = SysDataDict.getInstance().getModel(fdModelName)
                .getServiceBean();
        String fdTitleName = request.getParameter("fdTitleName");
        if (StringUtil.isNull(fdTitleName)) {
            fdTitleName = "docSubject";
        }

        IBaseService service = (IBaseService) SpringBeanUtil
                .getBean(serviceBean);
        IBaseModel docbase = service.findByPrimaryKey(fdModelId);

        updateShareCount(service, docbase);
        ((IKmsShareMainService) SpringBeanUtil.getBean("kmsShareMainService"))
                .addShareRecord(docbase, fdTitleName, request, "person");
        // 当不为空时需要发送通知
        if (StringUtil.isNotNull(fdShareType)) {
            addShareNotify(docbase, fdTitleName, service, request);
        }
    }

}
