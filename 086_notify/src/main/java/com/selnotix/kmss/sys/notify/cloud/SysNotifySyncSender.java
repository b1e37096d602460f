package com.selnotix.kmss.sys.notify.cloud;

import com.selnotix.kmss.common.dto.DesignElementDetail;
import com.selnotix.kmss.common.dto.DesignElementGroup;
import com.selnotix.kmss.common.dto.ExtensionImpl;
import com.selnotix.kmss.common.dto.MetaModuleImpl;
import com.selnotix.kmss.common.dto.RemoteApi;
import com.selnotix.kmss.sys.notify.cloud.controller.SysNotifyTodoController;
import com.selnotix.kmss.sys.portal.cloud.SysPortalDataSourceSender;
import com.selnotix.kmss.sys.restservice.client.IRestClient;
import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudConstants;
import com.selnotix.kmss.sys.restservice.client.util.PersistentUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import java.lang.annotation.ElementType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.WebApplicationContext;

public class SysNotifySyncSender implements ApplicationListener<ContextRefreshedEvent> {

    private static final Log logger = LogFactory.getLog(SysNotifySyncSender.class);

    /**
     * 消息模块名称
     */
    private final String fdModule = RequestUtils.getAppName() + ":sys-notify";

    private final String pointId = "com.selnotix.sys.notify.annotation.SourceAppExtPoint";

    private final String apiInterfaceClassName = "com.selnotix.sys.notify.spi.ISysNotifySourceAppProvider";

    private final String implClassName = SysNotifyTodoController.class.getName();

    /**
     * The flag is static, so the report runs at most once per class loader, even when several
     * contexts refresh.
     */
    private static AtomicBoolean REPORTED = new AtomicBoolean(false);

    private IRestClient ekpCloudClient;
    public void setEkpCloudClient(IRestClient ekpCloudClient) {
        this.ekpCloudClient = ekpCloudClient;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // compareAndSet runs before the cloud check, so the first refresh sets the flag even when
        // the cloud is not reachable. Later refreshes then skip the report, and a failed post is
        // never retried.
        if (REPORTED.compareAndSet(false, true) && EkpCloudConstants.CLOUD_ACCESSABLE) {
            // 只执行一次
            try {
                DesignElementGroup group = new DesignElementGroup();
                group.setFdAppName(RequestUtils.getAppName());
                List<DesignElementDetail> saveList = new ArrayList<>();
                saveList.add(buildExtension());
                saveList.add(buildRemoteApi());
                saveList.add(buildModule());
                group.setSaveList(saveList);
                group.setDeleteList(new ArrayList<>());
                ekpCloudClient.postForObject("/api/framework-discovery/designElement/saveAll", Void.class, group);
            } catch (Exception e) {
                // Any failure while building or posting is logged and swallowed, so context
                // startup carries on.
                logger.error("上报消息扩展失败！", e);
            }
        }
    }

    /**
     * Returns the servlet context path, or an empty string for the root context, so the result can
     * be appended straight after the host. For example, "/ekp" stays "/ekp", while "/" or an empty
     * path becomes "".
     */
    private String getContextPath() {
        WebApplicationContext wc = (WebApplicationContext) SpringBeanUtil.getApplicationContext();
        String contextPath = wc.getServletContext().getContextPath();
        if (StringUtil.isNotNull(contextPath) && !contextPath.equals("/")) {
            return contextPath;
        }
        return "";
    }

    private DesignElementDetail buildModule() {
        DesignElementDetail detail = new DesignElementDetail();
        String appName = RequestUtils.getAppName();
        // The id is built from the element type and fdModule alone.
        detail.setFdId(PersistentUtil.toId(PersistentUtil.ElementType.MetaModule, fdModule));
        MetaModuleImpl module = new MetaModuleImpl();
        module.setAppName(appName);
        module.setName(fdModule);
        module.setLabel(ResourceUtil.getString("sys-notify:module.sys.notify"));
        detail.setFdContent(JSONObject.fromObject(module).toString());
        return detail;
    }

    private DesignElementDetail buildExtension() {
        DesignElementDetail extensionDetail = new DesignElementDetail();
        ExtensionImpl extension = new ExtensionImpl();
        extension.setModule(fdModule);
        // The reference name is the short form of the controller's class name. It is also copied
        // into the config JSON as "id" below.
        extension.setRefName(PersistentUtil.shortName(implClassName));
        SysPortalDataSourceSender.PortalPointConfig config = new SysPortalDataSourceSender.PortalPointConfig();
        // The config tells the portal side how to reach and label this system. The URL prefix
        // comes from the kmss.urlPrefix setting, and code, description and name all use the app
        // name.
        config.setPrefixUrl(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
        config.setSysCode(RequestUtils.getAppName());
        config.setSysDesc(RequestUtils.getAppName());
        config.setSysName(RequestUtils.getAppName());
        JSONObject json = JSONObject.fromObject(config);
        json.put("id", extension.getRefName());
        extension.setConfig(json);
        extension.setElementType(ElementType.TYPE);
        extensionDetail.setFdModule(fdModule);
        // The id joins the extension point id with the extension's own id.
        extensionDetail.setFdId(PersistentUtil.toId(PersistentUtil.ElementType.Extension, pointId, extension.getId()));
        extensionDetail.setFdContent(JSONObject.fromObject(extension).toString());
        return extensionDetail;
    }

    private DesignElementDetail buildRemoteApi() {
        DesignElementDetail detail = new DesignElementDetail();
        detail.setFdModule(fdModule);
        detail.setFdId(PersistentUtil.toId(PersistentUtil.ElementType.RemoteApi, implClassName));
        RemoteApi api = new RemoteApi();
        api.setClassName(implClassName);
        api.setModule(fdModule);
        String prefix = RequestUtils.getAppName() + getContextPath();
        api.setPath(String.format("http://%s/api/sys-notify/sysNotifyData", prefix));
        Map<String, Map<String, String>> interfaces = new HashMap<>();
        // Declares that the API implements the source-app provider interface; the empty inner map
        // adds no settings.
        interfaces.put(apiInterfaceClassName, new HashMap<>());
        api.setInterfaces(interfaces);
        detail.setFdContent(JSONObject.fromObject(api).toString());
        return detail;
    }
}
