/*
 * Manages editable per-module i18n property files: it reads messages, searches them by keyword,
 * saves edits sent in a request, keeps backups, resets modules and syncs the files through
 * distributed file storage. Messages are held as module key, then language key, then message key,
 * then text. A save parses request parameters into that map, fills in unsent keys after a keyword
 * edit, and writes each language file through a ".modify" temp file guarded by a file-key record.
 * It then backs up the packaged original, stores MD5 data, clears the bundle cache, uploads a zip
 * and notifies other cluster nodes. At startup a single background thread downloads the zip when
 * needed and rewrites all files with forced backups.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.profile.model.SysI18nMessage;
import com.selnotix.kmss.sys.profile.model.SysProfileI18nConfig;
import com.selnotix.kmss.sys.profile.model.SysProfileI18nFileKey;
import com.selnotix.kmss.sys.profile.service.ISysProfileI18nConfigService;
import com.selnotix.kmss.sys.profile.service.ISysProfileI18nFileKeyService;
import com.selnotix.kmss.sys.profile.util.SysProfileI18nConfigUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.zeroturnaround.zip.ZipUtil;

public class SysProfileI18nConfigService
        implements
            ISysProfileI18nConfigService, InitializingBean {

    private static final Log logger =
            LogFactory.getLog(SysProfileI18nConfigService.class);

    /*
     * properties文件名前缀
     */
    public static final String APPLICATION_RESOURCE_NAME =
            "ApplicationResources";

    /*
     * 压缩包名称
     */
    public static final String ZIP_NAME = "i18n.zip";

    /* 文件写入标记服务 */
    private ISysProfileI18nFileKeyService sysProfileI18nFileKeyService;

    public void setSysProfileI18nFileKeyService(
            ISysProfileI18nFileKeyService sysProfileI18nFileKeyService) {
        this.sysProfileI18nFileKeyService = sysProfileI18nFileKeyService;
    }

    // 根据模块读取国际化文件的信息
    @Override
    public Map<String, Map<String, Map<String, String>>> getMessageByModule(
            String urlPrefix) throws Exception {
        // The result holds one entry, keyed "urlPrefix:moduleName"; getMessageByKeyWord and
        // mergeForKeyWord build this same key to read it back.
        Map<String, Map<String, Map<String, String>>> allMap = new HashMap<>();
        allMap.put(urlPrefix + ":"
                + SysProfileI18nConfigUtil.getModuleInfo().get(urlPrefix),
                SysProfileI18nConfigUtil.getMessageByModule(urlPrefix));
        return allMap;
    }

    /*
     * 判断数据中含有keyWord字符串
     * 
     * {urlPrefix:module:{lang:{key:message}}}
     */
    @Override
    public Map<String, Map<String, Map<String, String>>> getMessageByKeyWord(
            String keyWord) throws Exception {
        Map<String, Map<String, Map<String, String>>> allMap = new HashMap<>();
        // 关键词为空时直接返回
        if (StringUtil.isNull(keyWord)) {
            // A blank keyword yields an empty map without scanning any module.
            return allMap;
        }
        Map<String, Map<String, String>> moduleMap = new HashMap<>();
        // 内存进行模糊匹配
        List<Map<String, String>> moduleList = SysProfileI18nConfigUtil.getModuleList();
        String urlPrefix = null;
        Map<String, Map<String, Map<String, String>>> _allMap = null;
        // 获取模块
        for (Map<String, String> module : moduleList) {
            urlPrefix = module.get("urlPrefix");
            // Each module's full message set is loaded and filtered in memory, so the cost grows
            // with the total number of messages.
            _allMap = getMessageByModule(urlPrefix);
            if (_allMap != null && !_allMap.isEmpty()) {
                String allMapKey = urlPrefix + ":"
                        + SysProfileI18nConfigUtil.getModuleInfo().get(urlPrefix);
                moduleMap = findKeyWordForModuleMap(keyWord,
                        _allMap.get(allMapKey), urlPrefix);
                if (moduleMap != null && !moduleMap.isEmpty()) {
                    // Modules are keyed here by the list's "name" entry rather than by
                    // getModuleInfo, and only modules with at least one match are kept.
                    allMap.put(urlPrefix + ":" + module.get("name"), moduleMap);
                }
            }
        }
        return allMap;
    }

    /*
     * 筛选出当前语言下包含关键词的信息及其他语言的对应信息，并标记与原始资源文件不一致的项
     */
    private Map<String, Map<String, String>> findKeyWordForModuleMap(
            String keyWord, Map<String, Map<String, String>> moduleMap,
            String urlPrefix) throws Exception {
        // Collects the current language's matches, the values of the same keys in every other
        // supported language, and a "differ" map that flags edited entries.
        Map<String, Map<String, String>> newModuleMap = new HashMap<>();
        Map<String, String> newMessage = new HashMap<>();
        Map<String, String> differ = new HashMap<>();
        Map<String, String> langs =
                SysProfileI18nConfigUtil.getSupportedLangs();
        String lang = SysProfileI18nConfigUtil.getCurrentLangString();
        // Language keys take the form "lang:langName", the same form the module data uses, so
        // lookups in moduleMap must build it identically.
        String currentLangKey = lang + ":" + langs.get(lang);
        Map<String, String> message = moduleMap.get(currentLangKey);
        String otherLangKey = null;
        Map<String, String> otherMessage = null;
        ResourceBundle resourceBundle = null;
        String resourceString = SysProfileI18nConfigUtil.convertUrlPrefixToResource(urlPrefix);
        for (String key : message.keySet()) {
            String _value = message.get(key);
            // The match is a case-insensitive substring test; for example, the keyword "SAVE"
            // matches the value "Save file".
            if (_value != null
                    && _value.toLowerCase().indexOf(keyWord.toLowerCase()) != -1) {
                newMessage.put(key, _value);
                // 判断有无差异
                resourceBundle =
                        ResourceBundle.getBundle(resourceString,
                                ResourceUtil.getLocale(lang.replaceAll("_",
                                        "-")));
                // Each matched value is compared with the packaged bundle for the same language to
                // detect whether it has been edited.
                String bundleValue = resourceBundle.getString(key);
                if (!_value.equals(bundleValue)) {
                    // Flags use the form "key:lang", with zh_CN written as "default" to match
                    // saveMessage's naming; for example "btn.ok" edited in zh_CN is flagged as
                    // "btn.ok:default" = "Y".
                    differ.put(key + ":"
                            + ("zh_CN".equalsIgnoreCase(lang) ? "default"
                                    : lang),
                            "Y");
                }
                // 收集其他语言下同一key的信息
                for (String langKey : langs.keySet()) {
                    if (!lang.equals(langKey)) {
                        otherLangKey = langKey + ":" + langs.get(langKey);
                        // moduleMap must contain an entry for every supported language, because
                        // the result is dereferenced without a null check.
                        otherMessage = moduleMap.get(otherLangKey);
                        String _otherValue = otherMessage.get(key);
                        if (_otherValue == null) {
                            // A missing translation becomes an empty string, so every language
                            // column has a value for each matched key.
                            _otherValue = "";
                        }
                        if (newModuleMap.get(otherLangKey) == null) {
                            Map<String, String> newOtherMessage =
                                    new HashMap<>();
                            newOtherMessage.put(key, _otherValue);
                            newModuleMap.put(otherLangKey, newOtherMessage);
                        } else {
                            newModuleMap.get(otherLangKey).put(key, _otherValue);
                        }
                        // 判断有无差异
                        resourceBundle =
                                ResourceBundle.getBundle(resourceString,
                                        ResourceUtil.getLocale(
                                                langKey.replaceAll("_", "-")));
                        try {
                            bundleValue = resourceBundle.getString(key);
                        } catch (MissingResourceException me) {
                            // A key absent from another language's bundle counts as "", so an
                            // empty translation there is not flagged as changed.
                            bundleValue = "";
                        }
                        if (!_otherValue.equals(bundleValue)) {
                            differ.put(key + ":"
                                    + ("zh_CN".equalsIgnoreCase(langKey)
                                            ? "default"
                                            : langKey),
                                    "Y");
                        }
                    }
                }
            }
        }
        // Other-language entries are added only when something matches, so a module with no match
        // returns an empty map and the caller drops it.
        if (!newMessage.isEmpty()) {
            newModuleMap.put(currentLangKey, newMessage);
            newModuleMap.put("differ", differ);
        }
        return newModuleMap;
    }

    @Override
    public boolean saveMessage(HttpServletRequest request) throws Exception {
        Map<String, Map<String, Map<String, String>>> moduleMap =
                new HashMap<>();
        Map<String, Map<String, String>> langMap = null;
        Map<String, String> msgMap = null;
        // Parameter names take the form "urlPrefix:messageKey:lang"; methodType and any other name
        // without exactly three parts is skipped below.
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            String value = request.getParameter(name);
            // Empty values are skipped and are never written to a file.
            if (StringUtil.isNull(value)) {
                continue;
            }
            // 尝试Base64解码，失败时保留原值
            try {
                // Values arrive Base64-encoded and are decoded as UTF-8 before they are stored.
                String decoded =
                        new String(Base64.decodeBase64(value), "UTF-8");
                value = decoded;
            } catch (Exception e) {
            }
            // 第一部分是模块urlPrefix
            // 第二部分是message key
            // 第三部分是lang
            String[] temps = name.split(":");
            if (temps.length != 3) {
                continue;
            }
            String _module = temps[0];
            String _msg = temps[1];
            String _lang = temps[2];
            // Builds the nested module, language and key map on demand; if a key repeats for the
            // same module and language, the later value overwrites the earlier one.
            langMap = moduleMap.get(_module);
            if (langMap == null) {
                langMap = new HashMap<>();
                moduleMap.put(_module, langMap);
                msgMap = new HashMap<>();
                langMap.put(_lang, msgMap);
                msgMap.put(_msg, value);
            } else {
                msgMap = langMap.get(_lang);
                if (msgMap == null) {
                    msgMap = new HashMap<>();
                    langMap.put(_lang, msgMap);
                    msgMap.put(_msg, value);
                } else {
                    msgMap.put(_msg, value);
                }
            }
        }
        // When operation logging is allowed, one update entry is recorded per module that was
        // touched.
        if (UserOperHelper.allowLogOper("saveMessage", null)) {
            for (String module : moduleMap.keySet()) {
                UserOperContentHelper.putUpdate(module,
                        SysProfileI18nConfigUtil.getModuleInfo().get(module), "");
            }
        }
        // 如果是关键词的话，因为是模糊查找的，并未将一个模块的数据全部返回；
        // 方案必须要实现数据的merge
        String _methodType = request.getParameter("methodType");
        // A keyword search returns only the matching keys, while saveFile rewrites whole files
        // from this map. Without the merge, every key the request did not carry would be dropped
        // from the file.
        String methodType =
                new String(Base64.decodeBase64(_methodType), "UTF-8");
        if ("keyWord".equals(methodType)) {
            mergeForKeyWord(moduleMap);
        }
        // Passing false means the packaged original is copied to a backup only if no backup exists
        // yet.
        saveAllFile(moduleMap, false);
        // 根据业务概念需要将其上传至远程服务器上面
        uploadFile();
        // 集群广播，同步国际化信息
        if (!org.apache.commons.lang.StringUtils.equals(
                SysFileLocationUtil.getOtherFileKey(), "server")) {
            // 有分布式储存方式才允许集群中其他机器共享国际化信息
            MessageCenter.getInstance()
                    .sendToOther(new SysI18nMessage(moduleMap));
        }
        return true;
    }

    private void mergeForKeyWord(
            Map<String, Map<String, Map<String, String>>> newModuleMap)
            throws Exception {
        Map<String, Map<String, Map<String, String>>> _allMap = null;
        Map<String, String> langs =
                SysProfileI18nConfigUtil.getSupportedLangs();
        String _langKey = null;
        for (String urlPrefix : newModuleMap.keySet()) {
            _allMap = getMessageByModule(urlPrefix);
            String allMapKey = urlPrefix + ":"
                    + SysProfileI18nConfigUtil.getModuleInfo().get(urlPrefix);
            Map<String, Map<String, String>> _langMap = _allMap.get(allMapKey);
            Map<String, Map<String, String>> newLangMap =
                    newModuleMap.get(urlPrefix);
            Map<String, String> oldMessage;
            Map<String, String> newMessage;
            for (String langKey : newLangMap.keySet()) {
                // Requests name the base file "default", which maps back to zh_CN for the lookup;
                // every language sent must be a supported one so that its "lang:langName" key
                // resolves.
                if ("default".equals(langKey)) {
                    _langKey = "zh_CN";
                } else {
                    _langKey = langKey;
                }
                _langKey = _langKey + ":" + langs.get(_langKey);
                oldMessage = _langMap.get(_langKey);
                newMessage = newLangMap.get(langKey);
                mergeMessage(newMessage, oldMessage);
            }
        }
    }

    private void mergeMessage(Map<String, String> newMessage,
            Map<String, String> oldMessage) throws Exception {
        // Values edited in the request win; only keys the request lacks are copied in from the
        // current module data.
        for (String oldKey : oldMessage.keySet()) {
            if (!newMessage.containsKey(oldKey)) {
                // 模糊查找中强制完整返回；
                newMessage.put(oldKey, oldMessage.get(oldKey));
            }
        }
    }

    /**
     * @param moduleMap
     * @param isMerge(是否强制重新备份原始属性文件)
     * @throws Exception
     */
    private void saveAllFile(
            Map<String, Map<String, Map<String, String>>> moduleMap,
            boolean isMerge) throws Exception {
        // Each module's languages are written first; then the module's MD5 data is stored and its
        // bundle cache cleared, so the next read picks up the new files.
        File modelFile = null;
        File langFile = null;
        File bakFile = null;
        for (String urlPrefix : moduleMap.keySet()) {
            modelFile =
                    SysProfileI18nConfigUtil.getFileForUrlPrefix(urlPrefix,
                            false);
            String resource = SysProfileI18nConfigUtil.convertUrlPrefixToResource(urlPrefix);
            Map<String, Map<String, String>> _langMap =
                    moduleMap.get(urlPrefix);
            for (String _lang : _langMap.keySet()) {
                String suffix = "";
                // "default" maps to the base ApplicationResources file; any other language maps to
                // ApplicationResources_<lang>.
                if ("default".equals(_lang)) {
                    langFile = new File(modelFile,
                            APPLICATION_RESOURCE_NAME + ".properties.modify");
                    bakFile = new File(modelFile,
                            APPLICATION_RESOURCE_NAME + ".bak.properties");
                } else {
                    langFile = new File(modelFile,
                            APPLICATION_RESOURCE_NAME + "_" + _lang
                                    + ".properties.modify");
                    // Only files that resolve directly inside the module directory are written;
                    // for example, a language value of "../x" resolves elsewhere and is skipped.
                    if (!modelFile.getCanonicalFile().equals(
                            langFile.getCanonicalFile().getParentFile())) {
                        continue;
                    }
                    suffix = "_" + _lang;
                    bakFile = new File(modelFile,
                            APPLICATION_RESOURCE_NAME + suffix + ".bak.properties");
                }
                saveFile(langFile, _langMap.get(_lang), urlPrefix);
                // With isMerge true, the backup is always re-copied from the packaged original;
                // otherwise it is created only once.
                if (isMerge) {
                    backFile(bakFile, _lang, resource, suffix);
                } else {
                    // 备份国际化属性文件
                    if (!bakFile.exists()) {
                        backFile(bakFile, _lang, resource, suffix);
                    }
                }
            }
            // When MD5 data exists for the resource, it is saved into the config under the
            // resource name as a JSON array.
            List<Map<String, String>> data =
                    SysProfileI18nConfigUtil.getMd5ForResource(urlPrefix);
            if (data != null) {
                SysProfileI18nConfig config = new SysProfileI18nConfig();
                config.getDataMap().put(resource,
                        JSONArray.fromObject(data).toString());
                config.save();
            }
            com.selnotix.kmss.sys.profile.util.ResourceBundle.getInstance().removeCache(urlPrefix);
        }
    }

    /*
     * 备份国际化属性文件
     */
    private void backFile(File bakFile, String lang, String resource,
            String suffix) throws Exception {
        // A dotted resource name becomes a classpath path; for example, "a.b.Res" with suffix
        // "_en" becomes "/a/b/Res_en.properties".
        String fullName =
                StringUtil.replace(resource, ".", "/") + suffix + ".properties";
        InputStream ins = null;
        FileOutputStream out = null;
        try {
            ins = SysProfileI18nConfigService.class
                    .getResourceAsStream("/" + fullName);
            // If the packaged file is not on the classpath, no backup is written.
            if (ins != null) {
                out = new FileOutputStream(bakFile);
                byte[] b = new byte[1024];
                int n = 0;
                while ((n = ins.read(b)) != -1) {
                    out.write(b, 0, n);
                }
            }
        } finally {
            if (ins != null) {
                ins.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /*
     * 单个文件保存
     */
    private void saveFile(File langFile, Map<String, String> _msgMap,
            String urlPrefix) throws Exception {
        // The MD5 of the file's absolute path identifies a marker record held for the duration of
        // the write. If adding it throws, the save stops with a localized error that names the
        // module and its urlPrefix.
        String md5 = DigestUtils.md5Hex(langFile.getAbsolutePath());
        try {
            sysProfileI18nFileKeyService
                    .add(new SysProfileI18nFileKey(md5));
        } catch (Exception e) {
            throw new Exception(
                    ResourceUtil.getString(
                            "sys.profile.sysProfileI18nFileKey.error",
                            "sys-profile",
                            null,
                            new Object[]{SysProfileI18nConfigUtil.getModuleInfo()
                                    .get(urlPrefix), urlPrefix}));
        }
        PrintWriter writer = null;
        try {
            writer =
                    new PrintWriter(new FileOutputStream(langFile));
            for (String key : _msgMap.keySet()) {
                writer.println(key + " = "
                        + StringEscapeUtils.escapeJava(_msgMap.get(key)));
            }
            // PrintWriter does not throw on I/O errors, so checkError is the only way a failed
            // write is detected here.
            if (writer.checkError()) {
                throw new IOException("写入失败：" + langFile.getName());
            }
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (writer != null) {
                writer.close();
            }
            // The marker is removed in finally, so it is released whether the write succeeded or
            // failed.
            sysProfileI18nFileKeyService.delete(md5);
        }
        // 原来存在文件的话将原来的文件移至备份目录
        File newFile = new File(langFile.getAbsolutePath().replace(".modify", ""));
        if (newFile.exists()) {
            // The previous live file moves to the backup directory under the temp name with
            // ".modify" replaced by ".bak"; for example, Res_en.properties.modify gives
            // Res_en.properties.bak. Any older backup there is deleted first.
            File bakFile = new File(
                    SysProfileI18nConfigUtil.getFileForUrlPrefix(urlPrefix,
                            true),
                    langFile.getName().replace(".modify", ".bak"));
            if (bakFile.exists()) {
                bakFile.delete();
            }
            newFile.renameTo(bakFile);
        }

        // The temp file takes the live name only after the old live file has been moved out of the
        // way.
        langFile.renameTo(newFile);
    }

	@Override
	public void uploadFile() throws Exception {
		// "server" marks local-only storage, in which case nothing is uploaded.
		boolean enable = !org.apache.commons.lang.StringUtils.equals(SysFileLocationUtil.getOtherFileKey(), "server");
		if(enable) {
			// 有分布式存储方式时，将本地国际化目录打包上传
			File localFolder = SysProfileI18nConfigUtil.getFileForUrlPrefix("",
					false);
	
			// The whole local i18n root is packed as i18n.zip under the "i18n/" path in the file
			// service.
			SysFileLocationUtil.getFileService().writeOFolder(
					localFolder.getCanonicalPath(), "i18n/", ZIP_NAME, null, null);
		}
	}

	@Override
	public void downloadFile() throws Exception {
		boolean enable = !org.apache.commons.lang.StringUtils.equals(SysFileLocationUtil.getOtherFileKey(), "server");
		if(enable) {
			String relativePath = "i18n/";
			// 有分布式存储方式,才允许下载文件
			// 下载逻辑:
			// 1、本地不存在文件,远端服务器也不存在文件---不作下载
			// 2、本地不存在文件,远端服务器存在文件---从远端服务器下载文件
			// 3、本地存在文件,远端服务器也存在文件,且本地zip与远端zip不一致---从远端服务器下载文件
			// 4、本地存在文件,远端服务器存在文件,且本地zip与远端zip一致---不作下载
	
			File folder = SysProfileI18nConfigUtil.getFileForUrlPrefix("", false);
			// The local zip sits under baseFile, while the unpacked messages sit in the folder
			// above.
			File localFile = new File(SysProfileI18nConfigUtil.baseFile, ZIP_NAME);
	
			ISysFileLocationProxyService fileService = SysFileLocationUtil
					.getFileService();
			boolean localEmpty = false;
			boolean serverEmpty = false;
			if (!localFile.exists()) {
				localEmpty = true;
			}
			if (!fileService.doesFileExist(relativePath + ZIP_NAME)) {
				serverEmpty = true;
			}
	
			// With no local zip and a remote zip present, the remote copy is downloaded and
			// unpacked into the folder.
			if (localEmpty && !serverEmpty) {
				// 从远端服务器下载文件,用以保证国际化文件是最新的
				File zipFile = fileService.downloadFile(relativePath, ZIP_NAME, null);
				if (folder.exists()) {
					folder.delete();
				}
				ZipUtil.unpack(zipFile, folder);
			} else if (!localEmpty && !serverEmpty) {
				boolean same = fileService.compareFile(null, relativePath, ZIP_NAME);
				// When both zips exist but differ, the local zip and folder are cleared first,
				// then the remote zip is unpacked in their place.
				if (!same) {
					// 从远端服务器下载文件
					localFile.delete();
					FileUtil.deleteDir(folder);
					File zipFile = fileService.downloadFile(relativePath, ZIP_NAME,
							null);
					ZipUtil.unpack(zipFile, folder);
				}
			}
		}
	}

	/**
	 * A one-thread pool runs the single startup task.
	 */
	private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
	// 启动服务器加载国际化信息
	public void afterPropertiesSet() throws Exception {
		// The startup work runs off the initializing thread, so bean initialization does not wait
		// for the download and rewrite.
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A failed download is only logged; the rewrite below still runs on whatever
					// files are present locally.
					downloadFile();
				} catch (Exception e) {
					logger.error("从OSS下载文件异常", e);
				}
				Map<String, Map<String, Map<String, String>>> allMap = SysProfileI18nConfigUtil
						.initAllMessage();
				if (!allMap.isEmpty()) {
					try {
						// isMerge true forces every backup to be refreshed from the packaged
						// originals at startup.
						saveAllFile(allMap, true);
					} catch (Exception e) {
						logger.error(e);
					}
				}
			}
		});
		// shutdown still lets the submitted task run, but the pool accepts no further work, and
		// its thread exits once the task ends.
		fixedThreadPool.shutdown();
	}

    // 重置某个模块
    @Override
	public void resetI18n(String urlPrefix) throws Exception {
        if (StringUtil.isNull(urlPrefix)) {
            return;
        }
        // "__all__" resets every module path returned by getModulePathList.
        if ("__all__".equals(urlPrefix)) {
            List<String> list = SysProfileI18nConfigUtil.getModulePathList();
            for (String prefix : list) {
                resetModel(prefix);
            }
        } else {
            resetModel(urlPrefix);
        }
    }

    // 将修改过的国际化文件移至备份目录，恢复为默认国际化
    private void resetModel(String urlPrefix) throws Exception {
        // modelFile is the module's live directory and modelFileBak is its backup directory.
        File modelFile =
                SysProfileI18nConfigUtil.getFileForUrlPrefix(urlPrefix,
                        false);
        File modelFileBak =
                SysProfileI18nConfigUtil.getFileForUrlPrefix(urlPrefix,
                        true);
        if (modelFile.exists() && modelFile.isDirectory()) {
            File[] files = modelFile.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.isDirectory()) {
                        // Each file moves to the backup directory with ".bak" appended, which
                        // takes the module's edited files out of its live directory.
                        File bakFile = new File(modelFileBak, f.getName()+".bak");

                        f.renameTo(bakFile);

                        // If the rename failed, this delete still removes the file from the live
                        // directory.
                        f.delete();

                    }
                }
            }
            // 清除缓存
            com.selnotix.kmss.sys.profile.util.ResourceBundle.getInstance().removeCache(urlPrefix);
        }
    }

}
