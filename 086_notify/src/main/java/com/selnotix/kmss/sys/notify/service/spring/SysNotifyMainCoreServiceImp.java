/*
 * Sends notifications by routing a prepared NotifyContext to provider beans registered under the
 * notifyType item of the notify extension point. getProviderMap builds, under a lock, a map from
 * provider key to bean and records each provider's asynch flag; delete and every send path except
 * sendSms go through it. Contexts are built from resource bundles, from setting forms converted to
 * settings, or from stored settings looked up by key. sendNotify skips soft-deleted documents and
 * fills in extended content. It then replaces %key% placeholders in the subject, link subject and
 * content, attaches the document link and model identity, and either sends directly or queues per
 * provider. sendSms follows a similar path but always sends through the injected mobile provider.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.constant.SysNotifyConstant;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.notify.forms.SysNotifySettingForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyConfigService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySettingForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySettingModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyTodoProvider;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyExtendContent;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplaceDate;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplaceModel;
import com.selnotix.kmss.sys.notify.model.SysNotifySetting;
import com.selnotix.kmss.sys.notify.provider.ISysNotifyProvider;
import com.selnotix.kmss.sys.notify.service.ISysNotifySettingService;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 消息发布核心接口实现
 * 
 */
public class SysNotifyMainCoreServiceImp extends BaseCoreOuterServiceImp
        implements ISysNotifyMainCoreService, SysNotifyConstant {

    private static final Log logger = LogFactory
	        .getLog(SysNotifyMainCoreServiceImp.class);

    private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.notify";

    private static final String ITEM_NAME = "notifyType";

    private static final String PARAM_KEY = "key";

    private static final String PARAM_BEAN = "bean";

    private static final String PARAM_ASYNCH = "asynch";

    private static final String PARAM_SERVICE = "service";

    /**
     * Converts setting forms to models and loads a model's stored settings. It is injected through
     * its setter.
     */
    private ISysNotifySettingService notifySettingService;

    /**
     * Used only by sendSms, which bypasses the provider map.
     */
    private ISysNotifyProvider sysNotifyMobileProvider;

    /**
     * Raw map from provider key to provider bean. getProviderMap builds it and rebuilds it
     * whenever it is null or empty.
     */
    private HashMap providerMap;

    private Map<String, Boolean> providerAsynchMap = Collections
            .synchronizedMap(new HashMap<String, Boolean>());

    /**
     * 删除相关数据
     */
	public void delete(IBaseModel model) throws Exception {
        // Only notify models are handled. Each registered provider removes what it holds for the
        // model, with null as the second argument.
        if (model instanceof ISysNotifyModel) {
            if (logger.isDebugEnabled()) {
                logger.debug("删除相关的发布信息");
            }
            Iterator providers = getProviderMap().values().iterator();
            while (providers.hasNext()) {
                ISysNotifyProvider provider = (ISysNotifyProvider) providers
                        .next();
                provider.remove((ISysNotifyModel) model, null);
            }
        }
    }

    /**
     * 获取资源文件中的消息文本
     * 
     * @param type
     * @param key
     * @return
     */
    private String getBundleString(String type, String key) {
        // The bundle key is the type, a dot and the field name, so type "a:b" with key "subject"
        // reads "a:b.subject".
        return ResourceUtil
                .getOfficialString(type + "." + key);
    }

    /**
     * 获取消息上下文
     * 
     * @param settingForm
     * @param requestContext
     * @param key
     * @return
     * @throws Exception
     */
    @Override
	public NotifyContext getContext(ISysNotifySettingForm settingForm,
            RequestContext requestContext,
            String key) throws Exception {
        // Without any setting forms there is nothing to build from, so the context is null.
        if (settingForm.getNotifySettingForms() == null
                || settingForm.getNotifySettingForms().isEmpty()) {
            return null;
        }
        SysNotifySettingForm form = ((SysNotifySettingForm) settingForm
                .getNotifySettingForms()
                .get(key));
        // The id is cleared before conversion. The converted setting is only used to fill a fresh
        // context and is not saved here.
        form.setFdId(null);
        SysNotifySetting model = new SysNotifySetting();
        model = (SysNotifySetting) notifySettingService.convertFormToModel(form,
                model, requestContext);
        return getContext(model);
    }

    /**
     * 获取消息上下文
     * 
     * @param settingModel
     * @param key
     * @return
     * @throws Exception
     */
    @Override
	public NotifyContext getContext(ISysNotifySettingModel settingModel,
            String key)
                    throws Exception {
        // Settings are loaded from storage only when the model has none yet, so settings already
        // attached to the model take precedence.
        loadSettingData(settingModel);
        SysNotifySetting setting = getSettingModel(settingModel, key);
        // No setting for the key yields a null context, which callers have to handle.
        if (setting == null) {
            return null;
        }
        return getContext(setting);
    }

    /**
     * 获取消息上下文
     * 
     * @param type
     * @return
     */
    @Override
	public NotifyContext getContext(String type) {
        NotifyContext context = new NotifyContextImp();
        context.setContent(getBundleString(type, "content"));
        context.setFlag(2);
        context.setLinkSubject(getBundleString(type, "linkSubject"));
        context.setNotifyType(getBundleString(type, "type"));
        context.setSubject(getBundleString(type, "subject"));
        // Only the bundle-based context records its bundle type; the setting-based one below
        // carries notify targets instead.
        context.setFdBundle(type);
        return context;
    }

    /**
     * 获取消息上下文
     * 
     * @param setting
     * @return
     */
    private NotifyContext getContext(SysNotifySetting setting) {
        NotifyContext context = new NotifyContextImp();
        context.setContent(setting.getFdContent());
        context.setFlag(2);
        // The link subject is left unset here, so sendNotify later fills in its default text.
        context.setNotifyTarget(setting.getNotifyTargets());
        context.setNotifyType(setting.getFdNotifyType());
        context.setSubject(setting.getFdSubject());
        return context;
    }

    /**
     * 获取可用消息发布方式
     * 
     * @return Map key: 发布方式别名; value: 该方式对应的消息发布者对象
     */
    public synchronized HashMap getProviderMap() {
        // The map is also rebuilt when it is empty, so with no enabled provider the extensions are
        // reread on every call. synchronized keeps two first callers from building it at the same
        // time.
        if (providerMap == null || providerMap.isEmpty()) {
            HashMap map = new HashMap();
            // 获取扩展点
            IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, "*",
                    ITEM_NAME);
            if (extensions == null || extensions.length == 0) {
                providerMap = map;
                return providerMap;
            }

            for (int i = 0; i < extensions.length; i++) {
                ISysNotifyConfigService configService = (ISysNotifyConfigService) Plugin
                        .getParamValue(extensions[i], PARAM_SERVICE);
                //如果没有配置配置类，默认启用
                boolean enable = true;
                if (configService != null) {
                    // A config service can switch its provider off. A disabled provider gets
                    // neither a map entry nor an asynch flag.
                    enable = configService.getNotifyType();
                }
                if (enable) {
                    String key = (String) Plugin.getParamValue(extensions[i],
                            PARAM_KEY);
                    map.put(key, Plugin.getParamValue(extensions[i],
                            PARAM_BEAN));
                    providerAsynchMap.put(key + "_" + PARAM_ASYNCH,
                            (Boolean) Plugin.getParamValue(extensions[i],
                                    PARAM_ASYNCH));
                }
            }
            // The new map replaces the field only after it has been fully built.
            providerMap = map;
        }
        return providerMap;
    }

    private SysNotifySetting getSettingModel(ISysNotifySettingModel settingModel,
            String key) throws Exception {
        List settingList = settingModel.getNotifySettingModels();
        if (settingList != null) {
            // 从后往前查找，取最新数据
            for (int i = settingList.size()
                    - 1; i >= 0; i--) {
                SysNotifySetting setting = (SysNotifySetting) settingList
                        .get(i);
                // The comparison is exact and case-sensitive. With duplicate keys, the entry
                // nearest the end of the list is returned.
                if (setting.getFdKey().equals(key)) {
                    return setting;
                }
            }
        }
        return null;
    }

    /**
     * 加载发布配置数据
     * 
     * @param settingModel
     * @throws Exception
     */
    private void loadSettingData(ISysNotifySettingModel settingModel)
            throws Exception {
        // Only a null list triggers loading. An empty list is kept as is and yields no setting.
        if (settingModel.getNotifySettingModels() == null) {
            settingModel.setNotifySettingModels(
                    notifySettingService.getCoreModels(
                            settingModel, null));
        }
    }

    /**
     * 发送消息，将替换文本转换为NotifyReplace后交由sendNotify处理
     */
    @Override
	@Deprecated
    public void send(ISysNotifyModel mainModel, NotifyContext ctx,
            HashMap replaceMap) throws Exception {
        // Each map value is cast to String, so the map may hold only string values. A null map
        // sends with no replacement at all.
        NotifyReplace notifyReplace = null;
        if (replaceMap != null) {
            notifyReplace = new NotifyReplace();
            for (String key : (Set<String>) replaceMap.keySet()) {
                notifyReplace.addReplaceText(key, (String) replaceMap.get(key));
            }
        }
        sendNotify(mainModel, ctx, notifyReplace);
    }

    @Deprecated
    public void sendOld(ISysNotifyModel mainModel, NotifyContext ctx,
            HashMap replaceMap) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("发送消息");
        }

        // 默认消息类型为空时不发送预定义消息类型
        if (StringUtil.isNull(ctx.getNotifyType())) {
            return;
        }

        NotifyContextImp context = (NotifyContextImp) ctx;

        JSONArray jsonArray = new JSONArray();

        // 替换文本
        if (replaceMap != null) {
            Iterator keys = replaceMap.keySet().iterator();
            String key, fromTxt, repTxt;
            Object repObj;
            while (keys.hasNext()) {
                // 待替换文本
                key = (String) keys.next();
                // Placeholders are the key wrapped in percent signs. A null value replaces them
                // with an empty string.
                fromTxt = "%" + key + "%";
                // 被替换文本
                repObj = replaceMap.get(key);
                repTxt = null;
                // 替换值为空时填充空字符串
                if (repObj == null) {
                    repTxt = "";
                } else {
                    repTxt = repObj.toString();
                }
                // 替换联动信息路径
                // linkSubject e.g. %lbpm:lbpm.process.name%待您审批
                // replaceMap.key(lbpm:lbpm.process.name) replaceMap.value(费用申请单)
                // key:%lbpm:lbpm.process.name% value:费用申请单
                // 返回的linkSubject e.g. 费用申请单待您审批

                // 如果待替换文本作为条件，被处理过之后，依然还需要作为条件替换
                // 如通过modelTitle替换subject中的%modeTitle%时，然后用%subject%替换linkSubject
                if (context.getSubject().indexOf(fromTxt) >= 0) {
                    JSONObject json = new JSONObject();
                    json.accumulate("key", fromTxt);
                    json.accumulate("value", repTxt);
                    jsonArray.add(json);
                }
                // The subject, link subject and content are all replaced, even when only the
                // subject caused the pair to be recorded.
                context.setSubject(StringUtil
                        .replace(context.getSubject(), fromTxt, repTxt));

                context.setLinkSubject(StringUtil.replace(
                        context.getLinkSubject(), fromTxt, repTxt));

                context.setContent(StringUtil
                        .replace(context.getContent(), fromTxt, repTxt));
            }
        }

        context.setFdReplaceText(jsonArray.toString());
        // 联动待办信息
        if (context.getLinkSubject() == null) {
            context.setLinkSubject(ResourceUtil.getOfficialString(
                    "sys-notify:sysNotifyTodo.fdLinkSubject"));
        }

        // 提取消息相关文档信息
        String link = context.getLink();
        if (mainModel != null) {
            // 若数组中相关信息为空时，请填补
            if (link == null) {
                link = ModelUtil.getModelUrl(mainModel);
            }
            context.setModelName(ModelUtil.getModelClassName(mainModel));
            context.setModelId(mainModel.getFdId());
        }
        // 文档链接
        if (link != null) {
            context.setLink(link);
        }

        // Routing by provider key and asynch flag works the same way as in sendNotify.
        String sendType[] = context.getNotifyType().split(";");
        for (int i = 0; i < sendType.length; i++) {
            // 判断类型是否存在
            if (getProviderMap().containsKey(sendType[i])) {
                Boolean asynch = providerAsynchMap.get(
                        sendType[i] + "_" + PARAM_ASYNCH);
                // 设置不需要异步的提供者key
                String notAsynchProviderKey = context.getNotAsynchProviderKey();
                if (StringUtil.isNotNull(notAsynchProviderKey)
                        && notAsynchProviderKey.indexOf(sendType[i]) != -1) {
                    asynch = false;
                }
                ISysNotifyProvider provider = (ISysNotifyProvider) getProviderMap()
                        .get(sendType[i]);
                if (!asynch) {
                    provider.send(context);
                } else {
                    provider.addQueue(context);
                }
            }
        }
    }

    @Override
	public void sendNotify(ISysNotifyModel mainModel, NotifyContext ctx,
            NotifyReplace notifyReplace) throws Exception {

        // 判断文档是否已被软删除
        if (mainModel != null && (mainModel instanceof ISysRecycleModel)) {
            // Only documents whose delete flag is 1 are skipped; a null flag sends normally.
            Integer docDeleteFlag = ((ISysRecycleModel) mainModel)
                    .getDocDeleteFlag();
            if (docDeleteFlag != null && docDeleteFlag == 1) {
                logger.warn("文档已被软删除，不再发送");
                return;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("发送消息");
        }

        // 默认消息类型为空时不发送预定义消息类型
        if (StringUtil.isNull(ctx.getNotifyType())) {
            return;
        }
        // The cast means only NotifyContextImp instances are accepted.
        NotifyContextImp context = (NotifyContextImp) ctx;

        // 待办目标人为空时不发送待办
        if ("todo".equals(ctx.getNotifyType())
                && (context.getNotifyTarget() == null
                        || context.getNotifyTarget().isEmpty())) {
            logger.warn("待办目标人为空，忽略待办发送操作");
            return;
        }
        // 放入消息替换信息，便于效验是否替换完整
        context.setNotifyReplace(notifyReplace);

        JSONArray extendContent = context.getFdExtendContent();
        Locale locale = ResourceUtil
                .getLocale(SysNotifyLangUtil.getDefaultLang());
        if (extendContent != null) {
            // Each extended-content entry gets its title resolved from its message key in the
            // default language's locale, and its value for the default language. Both are written
            // back into the JSON object.
            for (int i = 0; i < extendContent.size(); i++) {
                JSONObject o = extendContent.getJSONObject(i);
                NotifyExtendContent notifyExtendContent = new NotifyExtendContent()
                        .fromJson(o);
                if (StringUtil.isNotNull(notifyExtendContent.getTitleMsgKey())) {
                    String title = ResourceUtil.getStringValue(
                            notifyExtendContent.getTitleMsgKey(), null, locale);
                    o.put("title", title);
                }
                o.put("value",
                        notifyExtendContent.getValue(
                                SysNotifyLangUtil.getDefaultLang()));
            }
        }

        // The four passes run in this order, each on the strings the previous pass produced.
        // Without a NotifyReplace the texts are sent with their placeholders as given.
        if (notifyReplace != null) {
            // 替换text
            replaceText(context, notifyReplace);
            // 替换域字段
            replaceField(context, notifyReplace);
            // 替换modelName
            replaceModel(context, notifyReplace);
            // 替换日期
            replaceDate(context, notifyReplace);
        }

        // 联动待办信息
        if (context.getLinkSubject() == null) {
            // A null link subject gets the default text from the sys-notify resources.
            context.setLinkSubject(ResourceUtil.getOfficialString(
                    "sys-notify:sysNotifyTodo.fdLinkSubject"));
        }
        // 提取消息相关文档信息
        String link = context.getLink();
        // An explicit link on the context is kept; otherwise the document URL is used. Whenever a
        // document is given, the model name and id come from it.
        if (mainModel != null) {
            // 若数组中相关信息为空时，请填补
            if (link == null) {
                link = ModelUtil.getModelUrl(mainModel);
            }
            context.setModelName(ModelUtil.getModelClassName(mainModel));
            context.setModelId(mainModel.getFdId());
        }
        // 文档链接
        if (link != null) {
            context.setLink(link);
        }

        String sendType[] = context.getNotifyType().split(";");
        for (int i = 0; i < sendType.length; i++) {
            // 判断类型是否存在
            if (getProviderMap().containsKey(sendType[i])) {
                Boolean asynch = providerAsynchMap.get(
                        sendType[i] + "_" + PARAM_ASYNCH);
                // 设置不需要异步的提供者key
                String notAsynchProviderKey = context.getNotAsynchProviderKey();
                if (StringUtil.isNotNull(notAsynchProviderKey)
                        && notAsynchProviderKey.indexOf(sendType[i]) != -1) {
                    asynch = false;
                }
                ISysNotifyProvider provider = (ISysNotifyProvider) getProviderMap()
                        .get(sendType[i]);
                // Synchronous providers get send and the rest get addQueue, each with the same
                // shared context object.
                if (!asynch) {
                    provider.send(context);
                } else {
                    provider.addQueue(context);
                }
            }
        }
    }

    /**
     * 发送短信消息
     */
    @Override
	public void sendSms(ISysNotifyModel mainModel, NotifyContext ctx,
            HashMap replaceMap) throws Exception {
        // 短信通知
        // 判断文档是否已交给回收站处理
        if (mainModel != null && (mainModel instanceof ISysRecycleModel)
                && Integer.valueOf(1).equals(((ISysRecycleModel) mainModel).getDocDeleteFlag())) {
            logger.warn("文档已被软删除，不再发送");
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("发送短信消息");
        }

        // 发短信
        ctx.setNotifyType("mobile");
        NotifyContextImp context = (NotifyContextImp) ctx;

        JSONArray jsonArray = new JSONArray();

        // 替换文本
        if (replaceMap != null) {
            Iterator keys = replaceMap.keySet().iterator();
            String key, fromTxt, repTxt;
            Object repObj;
            while (keys.hasNext()) {
                // 待替换文本
                key = (String) keys.next();
                fromTxt = "%" + key + "%";
                // 被替换文本
                repObj = replaceMap.get(key);
                repTxt = null;
                // 替换值为空时填充空字符串
                if (repObj == null) {
                    repTxt = "";
                } else {
                    repTxt = repObj.toString();
                }

                // 替换联动信息路径
                // linkSubject e.g. %lbpm:lbpm.process.name%待您审批
                // replaceMap.key(lbpm:lbpm.process.name) replaceMap.value(费用申请单)
                // key:%lbpm:lbpm.process.name% value:费用申请单
                // 返回的linkSubject e.g. 费用申请单待您审批

                // 如果待替换文本作为条件，被处理过之后，依然还需要作为条件替换
                // 如通过modelTitle替换subject中的%modeTitle%时，然后用%subject%替换linkSubject
                if (context.getSubject().indexOf(fromTxt) >= 0) {
                    JSONObject json = new JSONObject();
                    json.accumulate("key", fromTxt);
                    json.accumulate("value", repTxt);
                    jsonArray.add(json);
                }

                context.setSubject(StringUtil
                        .replace(context.getSubject(), fromTxt, repTxt));
                context.setLinkSubject(StringUtil.replace(
                        context.getLinkSubject(), fromTxt, repTxt));

                context.setContent(StringUtil
                        .replace(context.getContent(), fromTxt, repTxt));
            }
        }

        // With no replace map, the recorded replace text is the empty array "[]".
        context.setFdReplaceText(jsonArray.toString());

        // 联动待办信息
        if (context.getLinkSubject() == null) {
            context.setLinkSubject(ResourceUtil.getOfficialString(
                    "sys-notify:sysNotifyTodo.fdLinkSubject"));
        }

        // 提取消息相关文档信息
        String link = context.getLink();
        if (mainModel != null) {
            // 若数组中相关信息为空时，请填补
            if (link == null) {
                link = ModelUtil.getModelUrl(mainModel);
            }
            context.setModelName(ModelUtil.getModelClassName(mainModel));
            context.setModelId(mainModel.getFdId());
        }

        // 文档链接
        if (link != null) {
            context.setLink(link);
        }
        // Sent directly through the injected mobile provider, whatever the provider map and asynch
        // flags hold.
        sysNotifyMobileProvider.send(context);
    }

    public void setNotifySettingService(
            ISysNotifySettingService notifysettingService) {
        this.notifySettingService = notifysettingService;
    }

    public void setSysNotifyMobileProvider(
            ISysNotifyProvider sysNotifyMobileProvider) {
        this.sysNotifyMobileProvider = sysNotifyMobileProvider;
    }

    @Override
	public ISysNotifyTodoProvider getTodoProvider() {
        Object rtnVal = getProviderMap().get("todo");
        if (rtnVal != null && rtnVal instanceof ISysNotifyTodoProvider) {
            return (ISysNotifyTodoProvider) rtnVal;
        }
        return null;
    }

    // 替换text
    private void replaceText(NotifyContext context,
            NotifyReplace notifyReplace) {
        JSONArray jsonArray = new JSONArray();
        // Placeholders are replaced in the map's iteration order, so a value that itself contains
        // another %key% may be replaced again by a later key.
        Map<String, String> replaceText = notifyReplace.getReplaceTextMap();
        // 替换文本
        Iterator keys = replaceText.keySet().iterator();
        String key, fromTxt, repTxt;
        Object repObj;
        while (keys.hasNext()) {
            // replaceKey
            key = (String) keys.next();
            // 被替换文本
            fromTxt = "%" + key + "%";
            // repValue
            repObj =replaceText.get(key);
            repTxt = null;
            // 替换值为空时填充空字符串
            if (repObj == null) {
                repTxt = "";
            } else {
                repTxt = repObj.toString();
            }
            // 替换联动信息路径
            // linkSubject e.g. %lbpm:lbpm.process.name%待您审批
            // replaceMap.key(lbpm:lbpm.process.name) replaceMap.value(费用申请单)
            // key:%lbpm:lbpm.process.name% value:费用申请单
            // 返回的linkSubject e.g. 费用申请单待您审批

            // 如果待替换文本作为条件，被处理过之后，依然还需要作为条件替换
            // 如通过modelTitle替换subject中的%modeTitle%时，然后用%subject%替换linkSubject
            if (context.getSubject().indexOf(fromTxt) >= 0) {
                JSONObject json = new JSONObject();
                json.accumulate("key", fromTxt);
                json.accumulate("value", repTxt);
                jsonArray.add(json);
            }
            context.setSubject(StringUtil
                    .replace(context.getSubject(), fromTxt, repTxt));

            context.setLinkSubject(StringUtil.replace(
                    context.getLinkSubject(), fromTxt, repTxt));

            context.setContent(StringUtil
                    .replace(context.getContent(), fromTxt, repTxt));
        }
    }

    // 替换域字段
    private void replaceField(NotifyContext context,
            NotifyReplace notifyReplace) {
        Map<String, Map<String, String>> replaceFieldMap = notifyReplace
                .getReplaceFieldMap();
        if (!replaceFieldMap.isEmpty()) {
            for (String key : replaceFieldMap.keySet()) {
                // The "default" entry wins. Only when StringUtil.isNull holds for it is the
                // default-language entry used, and a key with neither leaves its placeholder
                // untouched.
                String value = replaceFieldMap.get(key).get("default");
                if (StringUtil.isNull(value)) {
                    String officalLang = SysNotifyLangUtil.getDefaultLang();
                    if (StringUtil.isNotNull(officalLang)) {
                        value = replaceFieldMap.get(key).get(officalLang);
                    }
                }
                if (value != null) {
                    context.setSubject(StringUtil.replace(context.getSubject(),
                            "%" + key + "%", value));
                    context.setLinkSubject(StringUtil.replace(
                            context.getLinkSubject(), "%"
                                    + key + "%",
                            value));
                    context.setContent(StringUtil
                            .replace(context.getContent(), "%" + key + "%",
                                    value));
                }
            }
        }
    }

    // 替换modelName
    private void replaceModel(NotifyContext context,
            NotifyReplace notifyReplace) {
        List<NotifyReplaceModel> replaceModelList = notifyReplace
                .getReplaceModelList();
        for (NotifyReplaceModel notifyReplaceModel : replaceModelList) {
            String key = notifyReplaceModel.getReplaceKey();
            IBaseModel baseModel = notifyReplaceModel.getModel();
            String propName = notifyReplaceModel.getLangPropName();

            // 默认获取无语言下国际化
            String defaultValue = null;
            if (baseModel != null) {
                try {
                    // The property is read with a null language argument. A null model or a failed
                    // read leaves that placeholder in the text, and a failure is logged.
                    defaultValue = SysNotifyLangUtil
                            .getModelPropValue(baseModel, propName, null);
                } catch (Exception e) {
                    logger.error(e);
                }
            }

            if (defaultValue != null) {
                context.setSubject(StringUtil.replace(context.getSubject(),
                        "%" + key + "%", defaultValue));
                context.setLinkSubject(StringUtil.replace(
                        context.getLinkSubject(), "%" + key + "%",
                        defaultValue));
                context.setContent(StringUtil.replace(context.getContent(),
                        "%" + key + "%", defaultValue));
            }
        }
    }

    // 替换日期
    private void replaceDate(NotifyContext context,
            NotifyReplace notifyReplace) {
        Map<String, NotifyReplaceDate> replaceDateMap = notifyReplace
                .getReplaceDateMap();
        for (String key : replaceDateMap.keySet()) {
            NotifyReplaceDate replaceDate = replaceDateMap.get(key);
            Date date = replaceDate.getDate();
            String type = replaceDate.getType();
            // Each date is formatted by its type in the default language's locale. A null result
            // leaves the placeholder in place.
            String defaultValue = SysNotifyLangUtil.convertDateToString(date,
                    type,
                    ResourceUtil.getLocale(SysNotifyLangUtil.getDefaultLang()));
            if (defaultValue != null) {
                context.setSubject(StringUtil.replace(context.getSubject(),
                        "%" + key + "%", defaultValue));
                context.setLinkSubject(StringUtil.replace(
                        context.getLinkSubject(), "%" + key + "%",
                        defaultValue));
                context.setContent(StringUtil.replace(context.getContent(),
                        "%" + key + "%", defaultValue));
            }
        }
    }
}
