package com.selnotix.kmss.sys.notify.cloud.controller;

import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;
import com.selnotix.kmss.web.util.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 提供本系统的待办来源应用及模块信息
 */
@Controller
@RequestMapping("/api/sys-notify/sysNotifyData")
@RestApi(docUrl = "/sys/notify/restService/sysNotifyDataDoc.jsp", name = "sysNotifyTodoController", resourceKey = "sys-notify:service.name.sysNotifyTodoController")
public class SysNotifyTodoController {

    private static final Log logger = LogFactory.getLog(SysNotifyTodoController.class);

    /**
     * Shared by all requests; it stays null until the first getSourceApp call finishes.
     */
    private static SysNotifySourceAppVO moduleCache = null;

    @ResponseBody
    @RequestMapping(value = "/getSourceApp", produces = "application/json", method = RequestMethod.POST)
    public SysNotifySourceAppVO getSourceApp() throws Exception {
        logger.info("getSourceApp execute...");
        if (moduleCache != null) {
            return moduleCache;
        }

        List<SysCfgModuleInfo> modules = SysConfigs.getInstance().getModuleInfoList();
        SysNotifySourceAppVO vo = new SysNotifySourceAppVO();
        // This is the VO's own list, so adding to it fills the VO directly, and the setter below
        // hands back the same list.
        List<ModuleVo> list = vo.getFdSourceModules();
        vo.setFdName(RequestUtils.getAppName());
        vo.setFdCode(RequestUtils.getAppName());

        for (SysCfgModuleInfo moduleInfo : modules) {
            if (!isValidModule(moduleInfo)) {
                // 不满足校验规则
                continue;
            }
            try {
                ModuleVo dataModuleVO = createDataModuleVOByModuleInfo(moduleInfo);
                list.add(dataModuleVO);
            } catch (Exception e) {
                logger.error("获取模块出错！" + moduleInfo.getUrlPrefix(), e);
            }
        }
        vo.setFdSourceModules(list);
        // Cached even when no module qualified, so an empty module list is then served from the
        // cache as well.
        moduleCache = vo;
        return vo;
    }

    private ModuleVo createDataModuleVOByModuleInfo(SysCfgModuleInfo info) {
        ModuleVo vo = new ModuleVo();
        // The name is the resource text for the module's message key in the current locale;
        // isValidModule has already checked that it is not empty.
        vo.setFdName(ResourceUtil.getString(info.getMessageKey()));
        // Per-language names are added only when multi-language is enabled; otherwise dynamicProps
        // stays null.
        if (SysLangUtil.isLangEnabled()) {
            Map<String, String> langMap = getLangMap("fdName", info.getMessageKey());
            vo.setDynamicProps(langMap);
        }
        vo.setFdCode(getModuleCode(info));
        return vo;
    }

    /**
     * A module qualifies only if its message key resolves to a non-empty name and a code can be
     * derived. Each rejection is logged with the module's URL prefix.
     */
    private boolean isValidModule(SysCfgModuleInfo info) {
        String fdName = ResourceUtil.getString(info.getMessageKey());
        if (StringUtil.isNull(fdName)) {
            logger.info(info.getUrlPrefix() + "模块的fdName为空，校验不通过！");
            return false;
        }
        String moduleCode = getModuleCode(info);
        if (StringUtil.isNull(moduleCode)) {
            logger.info(info.getUrlPrefix() + "模块无法获取模块code!校验不通过！");
            return false;
        }
        return true;
    }

    /**
     * Uses the part of the message key before the first colon, so "sys-notify:module.sys.notify"
     * gives "sys-notify". Without a key, it trims the URL prefix's outer slashes and turns the
     * inner ones into hyphens, so "/km/review/" gives "km-review". Returns null when the result is
     * empty or longer than 36 characters.
     */
    private String getModuleCode(SysCfgModuleInfo info) {
        String moduleCode = null;
        if (StringUtil.isNotNull(info.getMessageKey())) {
            // messagekey格式为 xxapp-xxx:xxkey
            // 取：之前的模块名
            moduleCode = info.getMessageKey().split(":")[0];
        } else {
            String urlPrefix = info.getUrlPrefix();
            // 去除前后的斜杠
            if (urlPrefix.startsWith("/")) {
                urlPrefix = urlPrefix.substring(1);
            }
            if (urlPrefix.endsWith("/")) {
                urlPrefix = urlPrefix.substring(0, urlPrefix.length() - 1);
            }
            // 替换中间的斜杠
            urlPrefix = urlPrefix.replace("/", "-");
            moduleCode = urlPrefix;
        }
        if (StringUtil.isNull(moduleCode) || moduleCode.length() > 36) {
            logger.info(info.getUrlPrefix() + "模块的fdCode不符合要求：" + moduleCode);
            return null;
        }
        return moduleCode;
    }

    /**
     * Adds one entry per supported language, holding the resource text looked up in that
     * language's locale. The entry key is fieldName plus the language's key in the
     * supported-language map, so a language keyed "CN" gives "fdNameCN". An empty key gives an
     * empty map.
     */
    private Map<String, String> getLangMap(String fieldName, String key) {
        Map<String, String> nameMap = new HashMap<>();
        LinkedHashMap<String, String> langs = SysLangUtil.getSupportedLangs();
        for (Iterator<String> it = langs.keySet().iterator(); it.hasNext(); ) {
            String country = it.next();
            Locale locale = SysLangUtil.getLocaleByShortName(langs.get(country));
            String nameKey = key;
            if (StringUtil.isNotNull(nameKey)) {
                if (nameKey.indexOf(":") > -1) {
                    // Braces are removed only from keys that contain a colon, so
                    // "{sys-notify:module.sys.notify}" becomes "sys-notify:module.sys.notify".
                    nameKey = nameKey.replace("{", "").replace("}", "");
                }
                String nameLang = ResourceUtil.getStringValue(nameKey, null, locale);
                nameMap.put(fieldName + country, nameLang);
            }
        }
        return nameMap;
    }

    /**
     * One module entry in the response; getModuleCode keeps fdCode to at most 36 characters.
     */
    public static class ModuleVo {

        /**
         * 模块名称
         *
         */
        private String fdName;

        /**
         * 模块code
         *
         */
        private String fdCode;

        /**
         * 动态字段
         *
         */
        private Map<String, String> dynamicProps;

        /**
         * md5
         *
         */
        private String fdMd5;

        public String getFdName() {
            return fdName;
        }

        public void setFdName(String fdName) {
            this.fdName = fdName;
        }

        public String getFdCode() {
            return fdCode;
        }

        public void setFdCode(String fdCode) {
            this.fdCode = fdCode;
        }

        public Map<String, String> getDynamicProps() {
            return dynamicProps;
        }

        public void setDynamicProps(Map<String, String> dynamicProps) {
            this.dynamicProps = dynamicProps;
        }

    }

    /**
     * Top-level response. The constructor starts with an empty module list, so callers can add to
     * it without a null check.
     */
    public static class SysNotifySourceAppVO {

        /*
         * 所属系统名称
         */
        private String fdName;
        /*
         * 所属系统code
         */
        private String fdCode;

        /*
         * 所属模块列表
         */
        private List<ModuleVo> fdSourceModules;

        public SysNotifySourceAppVO() {
            this.fdSourceModules = new ArrayList<>();
        }

        public List<ModuleVo> getFdSourceModules() {
            return fdSourceModules;
        }

        public void setFdSourceModules(List<ModuleVo> fdSourceModules) {
            this.fdSourceModules = fdSourceModules;
        }

        public String getFdName() {
            return fdName;
        }

        public void setFdName(String fdName) {
            this.fdName = fdName;
        }

        public String getFdCode() {
            return fdCode;
        }

        public void setFdCode(String fdCode) {
            this.fdCode = fdCode;
        }
    }

}
