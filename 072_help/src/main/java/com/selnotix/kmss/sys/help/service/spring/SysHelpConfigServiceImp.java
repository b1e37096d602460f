/*
 * Maintains help config records, which tie one or more page URLs in a module to a help catalog
 * entry, and answers lookups by page URL. Add and update decode the URL before saving, the same
 * decoding buildHQLByUrl applies to lookup URLs. A lookup strips chosen query parameters and then
 * matches stored URLs, which may join several addresses with __and__. findConfigByUrl follows the
 * path from config to catalog entry to main document and reports success only for a single match.
 * updateUrlData syncs each module's records with the sys-help.json files under the web content
 * path, and delete detaches catalog entries before it removes a record.
 */
package com.selnotix.kmss.sys.help.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.util.JsonFileReaderUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.help.actions.SysHelpConstant;
import com.selnotix.kmss.sys.help.model.SysHelpCatelog;
import com.selnotix.kmss.sys.help.model.SysHelpConfig;
import com.selnotix.kmss.sys.help.model.SysHelpMain;
import com.selnotix.kmss.sys.help.service.ISysHelpCatelogService;
import com.selnotix.kmss.sys.help.service.ISysHelpConfigService;
import com.selnotix.kmss.sys.help.service.ISysHelpMainService;
import com.selnotix.kmss.sys.help.util.SysHelpUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 帮助元数据注册业务接口实现
 *
 */
public class SysHelpConfigServiceImp extends ExtendDataServiceImp
        implements
            ISysHelpConfigService {

    public ISysHelpMainService sysHelpMainService;
    /**
     * Filled on first use by getSysHelpCatelogService from the Spring bean sysHelpCatelogService.
     * Read it through that getter, because the field may still be null.
     */
    public ISysHelpCatelogService sysHelpCatelogService;

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        SysHelpConfig sysHelpConfig = (SysHelpConfig) modelObj;
        // Stored URLs are kept in decoded form, so equality and LIKE matches against the decoded
        // lookup URL in buildHQLByUrl line up.
        sysHelpConfig
                .setFdUrl(SysHelpUtil.urlDecode(sysHelpConfig.getFdUrl()));
        super.update(sysHelpConfig);
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // Decodes the URL just as update does, so records created by compareXmlToBank through
        // this.add are stored decoded as well.
        SysHelpConfig sysHelpConfig = (SysHelpConfig) modelObj;
        sysHelpConfig
                .setFdUrl(SysHelpUtil.urlDecode(sysHelpConfig.getFdUrl()));
        return super.add(sysHelpConfig);
    }

    @Override
    public JSONObject findConfigByUrl(HttpServletRequest request, String fdUrl)
            throws Exception {
        JSONObject jsonObject = new JSONObject();
        HQLInfo hqlInfo = this.buildHQLByUrl(request, fdUrl);
        List<SysHelpConfig> list = this.findList(hqlInfo);
        // The result carries a message of noData, more or success. It carries mainId and configId
        // only on success.
        if (list.isEmpty()) {
            jsonObject.put("message", "noData");
        } else if (list.size() > 1) {
            // With more than one matching config, no record is chosen and no ids are returned.
            jsonObject.put("message", "more");
        } else {
            // No catalog id, a catalog id that finds no entry, and a main document whose status is
            // not "30" all give noData, the same answer as an empty match.
            String catelogId = list.get(0).getSysHelpCatelogId();
            if (StringUtil.isNotNull(catelogId)) {
                SysHelpCatelog syshelpCatelog = (SysHelpCatelog) getSysHelpCatelogService()
                        .findByPrimaryKey(catelogId);
                if (syshelpCatelog != null) {
                    SysHelpMain sysHelpMain = syshelpCatelog.getSysHelpMain();
                    if ("30".equals(sysHelpMain.getDocStatus())) {
                        jsonObject.put("message", "success");
                        jsonObject.put("mainId", sysHelpMain.getFdId());
                        jsonObject.put("configId", list.get(0).getFdId());
                    } else {
                        jsonObject.put("message", "noData");
                    }
                } else {
                    jsonObject.put("message", "noData");
                }
            } else {
                jsonObject.put("message", "noData");
            }
        }
        return jsonObject;
    }

    @Override
    public boolean findConfigByUrlBtn(HttpServletRequest request, String fdUrl)
            throws Exception {
        HQLInfo hqlInfo = this.buildHQLByUrl(request, fdUrl);
        List<SysHelpConfig> list = this.findList(hqlInfo);
        // One or more matches gives true, so a URL that gets "more" from findConfigByUrl still
        // counts as having help here.
        if (!list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Normalizes the URL and builds the where block both URL lookups share. The URL is decoded,
     * one trailing slash is removed, and query parameters named in
     * SysHelpConstant.SYS_HELP_CONFIG_PARAMS are removed. For example, with x listed,
     * /a.do?method=view&x=1 becomes /a.do?method=view.
     */
    private HQLInfo buildHQLByUrl(HttpServletRequest request, String fdUrl)
            throws Exception {
        fdUrl = SysHelpUtil.urlDecode(fdUrl);
        if (fdUrl.endsWith("/")) {
            fdUrl = fdUrl.substring(0, fdUrl.length() - 1);
        }
        if (fdUrl.indexOf("?") > -1) {
            // Only a URL with exactly one '?' and a non-empty query is rewritten. "/a.do?" splits
            // into one piece, because split drops trailing empty strings, so it is left as is.
            String[] strs = fdUrl.split("\\?");
            // 动态路径的查询
            if (strs.length == 2) {
                String[] params = strs[1].split("\\&");
                for (int i = 0; i < params.length; i++) {
                    String[] value = params[i].split("\\=");
                    boolean isReplace = Arrays
                            .asList(SysHelpConstant.SYS_HELP_CONFIG_PARAMS)
                            .contains(value[0]);
                    if (isReplace) {
                        String replace = "";
                        // "x=1" splits into two pieces and is searched for whole. A piece with no
                        // value, such as "x=", splits into one piece, so "x=" is searched for.
                        if (value.length == 2) {
                            replace = value[0] + "=" + value[1];// 除去长传的路径参数
                        } else {
                            replace = value[0] + "=";
                        }
                        int index = fdUrl.indexOf(replace);
                        // -1 means the text was not found, and 0 leaves no character in front to
                        // check. Both cases skip the parameter.
                        if (index < 1) {
                            continue;
                        }
                        // A '&' in front is removed along with the parameter. A parameter right
                        // after '?' leaves the '?' in place, so /a.do?x=1&m=2 becomes /a.do?&m=2,
                        // which the next step tidies.
                        char paramSign = fdUrl.charAt(index -1);
                        if (paramSign != '?') {
                            replace = paramSign + replace;
                        }
                        fdUrl = fdUrl.replace(replace, "");
                    }
                }
                // Continuing the examples, /a.do?&m=2 becomes /a.do?m=2. /a.do?x=1 first becomes
                // /a.do? and then loses the lone '?' to give /a.do.
                fdUrl = fdUrl.replace("?&", "?");
                if (fdUrl.endsWith("?")) {
                    fdUrl = fdUrl.substring(0, fdUrl.length() - 1);
                }
            }
        }
        HQLInfo hqlInfo = new HQLInfo();
        // A stored fdUrl may hold several URLs joined by __and__. The four patterns match it when
        // it equals the URL or has the URL as its first, last or middle item. For example,
        // "/a.do__and__/b.do" matches "/a.do" through fdUrlStart and "/b.do" through fdUrlEnd.
        hqlInfo.setWhereBlock(
                " fdUrl like :fdUrlStart or fdUrl like :fdUrlEnd or fdUrl like :fdUrlCenter or fdUrl =:fdUrl ");
        hqlInfo.setParameter("fdUrl", fdUrl);
        hqlInfo.setParameter("fdUrlStart", fdUrl + "__and__" + "%");
        hqlInfo.setParameter("fdUrlEnd", "%__and__" + fdUrl);
        hqlInfo.setParameter("fdUrlCenter", "%__and__" + fdUrl + "__and__" + "%");
        return hqlInfo;
    }

    @Override
    public JSONArray getAllModuleCri() throws Exception {
        JSONArray jsonArray = new JSONArray();
        // Builds the module options only from modules that already have config records. The first
        // record seen for each module path supplies the display name, in the order findList
        // returns them.
        List<SysHelpConfig> list = this.findList(new HQLInfo());
        List<String> fdModulePathList = new ArrayList<String>();
        for (SysHelpConfig sysHelpConfig : list) {
            if (fdModulePathList.contains(sysHelpConfig.getFdModulePath())) {
                continue;
            }
            fdModulePathList.add(sysHelpConfig.getFdModulePath());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", sysHelpConfig.getFdModuleName());
            jsonObject.put("value", sysHelpConfig.getFdModulePath());
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    @Override
    public JSONArray getAllModule() throws Exception {
        JSONArray jsonArray = new JSONArray();
        // Each entry of dirs is the full path of a sys-help.json file, as the 13-character cut in
        // getDataByXML also assumes.
        String basePath = ConfigLocationsUtil.getWebContentPath();
        String[] dirs = ConfigLocationsUtil.getConfigLocationArray(
                basePath, "sys-help.json", basePath);
        List<SysCfgModuleInfo> moduleInfoList = null;
        if (dirs.length > 0) {
            // Module info is loaded only when a file exists. With no files the loop below never
            // runs, so the null list is never iterated.
            moduleInfoList = SysConfigs.getInstance().getModuleInfoList();
        }
        for (String dir : dirs) {
            String[] parts = dir.split("/");
            // Kind and module are the fourth and third path segments from the end. For example,
            // .../sys/help/x/sys-help.json gives kind sys, module help and value /sys/help.
            String kind = parts[parts.length - 4];
            String module = parts[parts.length - 3];
            String moduleNameProperties = "";
            for (SysCfgModuleInfo sysCfgModuleInfo : moduleInfoList) {
                // The first module whose URL prefix contains /kind/module/ supplies the display
                // text. Without one, the text falls back to the module code itself.
                if (StringUtil.isNotNull(sysCfgModuleInfo.getUrlPrefix()) && sysCfgModuleInfo.getUrlPrefix().indexOf("/" + kind + "/" + module + "/") > -1) {
                    moduleNameProperties = ResourceUtil.getString(sysCfgModuleInfo.getMessageKey());
                    break;
                }
            }
            if (StringUtil.isNull(moduleNameProperties)) {
                moduleNameProperties = "/"+kind+"/"+module;
            }
            String moduleCode = "/" + kind + "/" + module;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", moduleNameProperties);
            jsonObject.put("value", moduleCode);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    @Override
    public void updateUrlData(String[] modulesName) throws Exception {
        // Each name is a module path such as /sys/help. It is compared with stored fdModulePath
        // values and passed on to compareXmlToBank.
        for (String moduleName : modulesName) {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(" fdModulePath =:fdModulePath ");
            hqlInfo.setParameter("fdModulePath", moduleName);
            List<SysHelpConfig> configList = this.findList(hqlInfo);
            this.compareXmlToBank(configList, moduleName);
        }

    }

    private void compareXmlToBank(List<SysHelpConfig> configList,
            String moduleName) throws Exception {
        // Keys are resolved display names and values are URLs, taken from the module's
        // sys-help.json files.
        Map<String, String> map = this.getDataByXML(moduleName);
        List<SysCfgModuleInfo> moduleInfoList = SysConfigs.getInstance()
                .getModuleInfoList();
        String resource = null;
        for (SysCfgModuleInfo sysCfgModuleInfo : moduleInfoList) {
            // The prefix must equal the module path plus a slash exactly. No break follows, so the
            // last matching module wins.
            if ((moduleName + "/").equals(sysCfgModuleInfo.getUrlPrefix())) {
                resource = ResourceUtil
                        .getString(sysCfgModuleInfo.getMessageKey());
            }
        }
        if (StringUtil.isNull(resource)) {
            resource = moduleName;
        }
        // An empty map changes nothing, and records whose names no longer appear in the files are
        // never removed.
        if (!map.isEmpty()) {
            // With no stored records every entry is added. This gives the same result as the
            // branch below when nothing matches.
            if (configList.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    SysHelpConfig sysHelpConfig = new SysHelpConfig();
                    sysHelpConfig.setFdId(IDGenerator.generateID());
                    sysHelpConfig.setFdName(entry.getKey());
                    sysHelpConfig.setFdModuleName(resource);
                    sysHelpConfig.setFdModulePath(moduleName);
                    sysHelpConfig.setFdStatus(false);
                    sysHelpConfig.setFdUrl(entry.getValue());
                    sysHelpConfig.setDocCreateTime(new Date());
                    sysHelpConfig.setDocCreator(UserUtil.getUser());
                    this.add(sysHelpConfig);
                }
            } else {
                // 比对configList与map"是否发生改变,向帮助注册信息中添数据名称变更
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    boolean isDispose = false;
                    for (SysHelpConfig sysHelpConfig : configList) {
                        // Records are matched by name. A record with a different URL has it
                        // replaced and is saved through this.update, which decodes it again.
                        if (sysHelpConfig.getFdName().equals(entry.getKey())) {
                            if (sysHelpConfig.getFdUrl()
                                    .equals(entry.getValue())) {
                                isDispose = true;
                                break;
                            } else {
                                sysHelpConfig.setFdUrl(entry.getValue());
                                this.update(sysHelpConfig);
                                isDispose = true;
                                break;
                            }
                        }
                    }
                    // Entries with no record of the same name become new inactive records created
                    // by the current user.
                    if (!isDispose) {
                        SysHelpConfig sysHelpConfig = new SysHelpConfig();
                        sysHelpConfig.setFdId(IDGenerator.generateID());
                        sysHelpConfig.setFdName(entry.getKey());
                        sysHelpConfig.setFdModuleName(resource);
                        sysHelpConfig.setFdModulePath(moduleName);
                        sysHelpConfig.setFdUrl(entry.getValue());
                        sysHelpConfig.setFdStatus(false);
                        sysHelpConfig.setDocCreateTime(new Date());
                        sysHelpConfig.setDocCreator(UserUtil.getUser());
                        this.add(sysHelpConfig);
                    }
                }
            }
        }
    }

    @SuppressWarnings({ "resource", "unchecked" })
    private Map<String, String> getDataByXML(String moduleName) {
        Map<String, String> map = new HashMap<String, String>();
        String basePath = ConfigLocationsUtil.getWebContentPath();
        String[] dirs = ConfigLocationsUtil.getConfigLocationArray(
                basePath, "sys-help.json", basePath);
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i].indexOf(moduleName + "/") >= 0) {
                // Drops the 13 characters of "sys-help.json" to get the containing directory.
                String path = dirs[i].substring(0, dirs[i].length() - 13);
                File dir = new File(path);
                String[] files = dir.list();
                if (files != null) {
                    for (int j = 0; j < files.length; j++) {
                        if ("sys-help.json".equals(files[j])) {
                            JSONObject jsonObject = JsonFileReaderUtil.getJsonFromFile(path + "/" + files[j]);
                            if (jsonObject != null && jsonObject.size() > 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    for (int m = 0; m < jsonArray.size(); m++) {
                                        JSONObject obj = jsonArray.getJSONObject(m);
                                        String key = obj.getString("fdName");
                                        // Without an explicit bundle, the bundle is the module
                                        // path without its first character and with slashes turned
                                        // into dashes. For example, /sys/help gives sys-help.
                                        String bundle = moduleName.substring(1, moduleName.length()).replace("/","-");
                                        // An fdName such as "b:k" names bundle b and key k
                                        // directly. A name without a colon is used as the key.
                                        String[] arr = key.split(":");
                                        if(arr.length > 1) {
                                            bundle = arr[0];
                                            key = arr[1];
                                        }
                                        String fdName = ResourceUtil.getString(key,bundle);
                                        // If the key resolves to empty text, the raw fdName from
                                        // the file is used as the name.
                                        if(StringUtil.isNull(fdName)) {
                                            fdName = obj.getString("fdName");
                                        }
                                        map.put(fdName,obj.getString("fdUrl"));
                                    }
                                }
                            }
                            // Stops after the sys-help.json in this directory has been read.
                            break;
                        }
                    }
                }
            }
        }
        return map;
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // 删除连接目录,目录下面的帮助主文档不删除
        SysHelpConfig sysHelpConfig = (SysHelpConfig) modelObj;
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(" sysHelpConfig.fdId =:configId ");
        hqlInfo.setParameter("configId", sysHelpConfig.getFdId());
        // Selects catalog entries whose linked config is this record.
        List<SysHelpCatelog> catelogList = getSysHelpCatelogService()
                .findList(hqlInfo);
        for (SysHelpCatelog sysHelpCatelog : catelogList) {
            sysHelpCatelog.setSysHelpConfig(null);
            // Goes through the catalog service's model update. With the link cleared, that update
            // touches no config, but it still rewrites the content attachment when the entry has
            // text content.
            getSysHelpCatelogService().update(sysHelpCatelog);
        }
        // Deletes through the base DAO only after every catalog entry has been detached.
        this.getBaseDao().delete(sysHelpConfig);
    }

    @Override
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        SysHelpConfig sysHelpConfig = new SysHelpConfig();
        // New records start inactive and become active only when a catalog entry links them.
        sysHelpConfig.setFdStatus(Boolean.valueOf("false"));
        sysHelpConfig.setDocCreateTime(new Date());
        sysHelpConfig.setDocCreator(UserUtil.getUser());
        SysHelpUtil.initModelFromRequest(sysHelpConfig, requestContext);
        return sysHelpConfig;
    }

    public void setSysHelpMainService(
            ISysHelpMainService sysHelpMainService) {
        this.sysHelpMainService = sysHelpMainService;
    }

    public ISysHelpCatelogService getSysHelpCatelogService() {
        // Resolved from the Spring context on first call and cached in the field for later calls.
        if (sysHelpCatelogService == null) {
            sysHelpCatelogService = (ISysHelpCatelogService) SpringBeanUtil
                    .getBean("sysHelpCatelogService");
        }
        return sysHelpCatelogService;
    }
}
