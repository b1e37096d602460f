/*
 * Runs as a framework loader over configuration already held by SysConfigs. It scans the
 * /sys/workflow/ module's requests and gathers the query entries of the two template request paths
 * into one request. That request is registered under a fresh module with the LBPM service URL
 * prefix. A missing module, request or query ends the work quietly, and a registration failure is
 * only logged.
 */
package com.selnotix.kmss.sys.workflow.base.service.spring;

import com.selnotix.kmss.framework.loader.AbstractFrameworkLoader;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware.FrameworkName;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysCfgQuery;
import com.selnotix.kmss.sys.config.design.SysCfgRequest;
import com.selnotix.kmss.sys.config.design.SysConfigs;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 权限配置加载器。
 * 将/sys/workflow/模块下流程模板请求的权限查询配置复制到LBPM流程模板请求下，
 * 以兼容旧流程的权限配置。
 */
public class SysWfAuthConfigAdjuster extends AbstractFrameworkLoader {

    private final Log logger = LogFactory.getLog(SysWfAuthConfigAdjuster.class);

    @Override
    protected String getExtendFileName(String fileSuffix) {
        // Returns null, as getFileName does; doLoad reads only the SysConfigs already loaded.
        return null;
    }

    @Override
    protected String getFileName() {
        return null;
    }

    @Override
    public void doLoad(ServletContext servletContext, IListablePluginFactory factory, String[] extendFileSuffixes,
                       Map<FrameworkName, String[]> locationContext) {
        SysConfigs sysConfigs = SysConfigs.getInstance();
        SysCfgModule wfModule = sysConfigs.getModule("/sys/workflow/");
        if (wfModule == null) {
            return;
        }
        List<?> wfRequests = wfModule.getRequests();
        if (wfRequests == null || wfRequests.isEmpty()) {
            return;
        }

        // Built empty and registered only if at least one query was gathered.
        SysCfgModule lbpmModule = new SysCfgModule();
        lbpmModule.setUrlPrefix("/sys/lbpmservice/support/");
        SysCfgRequest lbpmRequest = null;
        for (int i = 0; i < wfRequests.size(); i++) {
            SysCfgRequest wfRequest = (SysCfgRequest) wfRequests.get(i);
            // Queries from both template paths merge into one request in list order; for example,
            // two queries on the first path and one on the second give three.
            if ("sys_wf_common_template/sysWfCommonTemplate*".equals(wfRequest.getPath())
                    || "sys_wf_template/sysWfTemplate*".equals(wfRequest.getPath())) {
                List<?> wfQuerys = wfRequest.getQuerys();
                if (wfQuerys == null || wfQuerys.isEmpty()) {
                    continue;
                }
                // Created lazily, so matching requests that have no queries add nothing.
                if (lbpmRequest == null) {
                    lbpmRequest = new SysCfgRequest();
                    lbpmRequest.setPath("lbpm_template/lbpmTemplate*");
                }
                for (int j = 0; j < wfQuerys.size(); j++) {
                    lbpmRequest.addQuery((SysCfgQuery) wfQuerys.get(j));
                }
            }
        }
        if (lbpmRequest != null) {
            lbpmModule.addRequest(lbpmRequest);
            // A failing addModule is logged and swallowed, so startup continues without the
            // adjusted permissions.
            try {
                sysConfigs.addModule(lbpmModule);
            } catch (Exception e) {
                logger.error("design.xml权限配置兼容调整失败", e);
            }
        }

    }

}
