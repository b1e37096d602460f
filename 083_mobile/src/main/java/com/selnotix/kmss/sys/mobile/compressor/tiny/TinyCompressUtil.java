/*
 * Builds one minified JavaScript bundle for a tiny module. Module definitions are loaded once from
 * every .json file in the mobile-tiny config folders into a shared static list. compress finds a
 * module by id, and loadModules walks its js entries into a map from module name to file,
 * following !{id} references into other modules. merge wraps each file's text in a require cache
 * entry, and i18n handling runs on the merged text. The result is written to a temp file and
 * minified into the min file under the web content path.
 */
package com.selnotix.kmss.sys.mobile.compressor.tiny;

import com.selnotix.kmss.sys.config.dict.util.JsonFileReaderUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.mobile.compressor.CompressI18nUtil;
import com.selnotix.kmss.sys.mobile.compressor.CompressUtils;
import com.selnotix.kmss.sys.mobile.compressor.JSContext;
import com.selnotix.kmss.util.UnicodeReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * tiny压缩的入口
 */
public class TinyCompressUtil {

    private static final Log logger = LogFactory
            .getLog(TinyCompressUtil.class);

    // 是否初始化完
    private static volatile boolean isInit = false;

    // 所有的tiny集合，支持查询
    private static List<TinyCompress> modules = new ArrayList<TinyCompress>();

    /**
     * 获取所有的模块
     *
     * @return 集合
     */
    public static List<TinyCompress> getModules() {
        // The volatile read skips locking once loading is done; init checks the flag again under
        // the lock, so only one thread loads.
        if (!isInit) {
            init();
        }
        return modules;
    }

    /**
     * 根据mobile-tiny目录下的json文件初始化所有的模块
     */
    private static synchronized void init() {
        // 其他线程可能已完成初始化
        if (isInit) {
            return;
        }
        // Each folder is listed in the order File.list returns, which is unspecified, so the order
        // of modules that share an id decides which one the id lookups find first.
        String basePath = ConfigLocationsUtil.getWebContentPath();
        String[] dirs = ConfigLocationsUtil.getConfigLocationArray(basePath, "mobile-tiny", basePath);
        File dir = null;
        String[] files = null;
        for (int i = 0; i < dirs.length; i++) {
            dir = new File(dirs[i]);
            files = dir.list();
            for (int j = 0; j < files.length; j++) {
                if (files[j].endsWith(".json")) {
                    JSONObject obj = JsonFileReaderUtil.getJsonFromFile(dirs[i] + "/" + files[j]);
                    modules.add(new TinyCompress(obj));
                }
            }
        }
        // Set only after the list is filled, so callers that read the flag outside the lock never
        // see true before every module is added.
        isInit = true;
    }

    /**
     * Returns the first module whose id equals tinyId, or null; tinyId must not be null.
     */
    private static TinyCompress getTinyById(String tinyId) {
        List<TinyCompress> modules = getModules();
        for (TinyCompress module : modules) {
            if (tinyId.equals(module.getId())) {
                return module;
            }
        }
        return null;
    }

    /**
     * minPath drives both the i18n steps and the output name,
     * CompressUtils.getMiniFileName(minPath, "js"), resolved under the web content path. An
     * unknown id only logs an error and writes nothing.
     */
    public static void compress(String tinyId, String minPath) throws Exception {
        // 合并生成一个文件
        Map<String, File> files = new HashMap<String, File>();
        TinyCompress tiny = getTinyById(tinyId);
        if (tiny == null) {
            if (logger.isErrorEnabled()) {
                logger.error("找不到对应的tinyid：" + tinyId);
            }
            return;
        }
        // 1、js多模块处理，生成一个_min_.js
        loadModules(tiny, files);
        StringBuilder mergedSb = merge(files);
        // 处理i18n替换
        CompressI18nUtil.run(minPath, mergedSb);
        String mergedTxt = mergedSb.toString();
		// proxyI18n runs on the text as CompressI18nUtil.run left it in mergedSb.
		mergedTxt = CompressI18nUtil.proxyI18n(mergedTxt, minPath);
        // 压缩合并js
        File temp = new File(ConfigLocationsUtil.getWebContentPath()
                + CompressUtils.getMiniFileName(minPath, "js") + ".tmp");
        FileUtils.writeStringToFile(temp, mergedTxt, "utf-8");
        JSContext ctx = new JSContext(new StringReader(mergedTxt), new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(ConfigLocationsUtil.getWebContentPath()
                        + CompressUtils.getMiniFileName(minPath, "js")), "UTF-8")));

        ctx.setVerbose(true);
        ctx.setFile(minPath);
        CompressUtils.compressOneJS(ctx);

        temp.delete();
    }

    /**
     * Produces require({cache:{'a':function(){...},'b':function(){...}}}); and appends a comma
     * only when it.hasNext() says another entry follows. An empty map gives require({cache:{
     * followed by a line break and }});.
     */
    private static StringBuilder merge(Map<String, File> modules) {
        StringBuilder sb = new StringBuilder(1000);
        sb.append("require({cache:{");
        Set<Map.Entry<String, File>> moduleList = modules.entrySet();
        Iterator<Map.Entry<String, File>> it = moduleList.iterator();
        while (it.hasNext()) {
            Map.Entry<String, File> module = it.next();
            String mapKey = module.getKey().replaceAll("\\\\", "\\/");
            if (mapKey.startsWith("/")) {
                mapKey = mapKey.substring(1);
            }
            sb.append("\r\n'").append(mapKey).append("':function(){\r\n");
            FileInputStream in = null;
            try {
                in = new FileInputStream(module.getValue());
                sb.append(IOUtils.toString(new UnicodeReader(in, "utf-8")));
            } catch (IOException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("文件合并失败：", e);
                }
            } finally {
                IOUtils.closeQuietly(in);
            }
            sb.append("\r\n}");
            if (it.hasNext()) {
                sb.append(",");
            }
        }
        return sb.append("\r\n}});");
    }

    /**
     * Each js entry is either a !{id} reference to another module or a path relative to the web
     * content folder. Files are put into modules under the name from CompressUtils.getModuleName.
     */
    private static void loadModules(TinyCompress module, Map<String, File> modules) {
        JSONArray jsList = module.getJsList();
        for (int i = 0; i < jsList.size(); i++) {
            String js = jsList.getString(i);
            // For example, "!{mui-base}" yields the nick "mui-base". A nick that matches no module
            // id is skipped without a log.
            Matcher matcher = Pattern.compile("\\!\\{([^}]+)\\}").matcher(js);
            if (matcher.find()) {
                String nick = matcher.group(1);
                TinyCompress nickModule = getModuleByNick(nick);
                if (nickModule != null) {
                    loadModules(nickModule, modules);
                }
            } else {
                File location = new File(ConfigLocationsUtil.getWebContentPath());
                File srcFold = new File(location, js);
                // Directories are searched through all subfolders (trueFileFilter), taking .js
                // files but not ones ending in ._min_.js, so earlier minified output is not
                // bundled again.
                if (srcFold.isDirectory()) {
                    Collection<File> files = FileUtils.listFiles(srcFold,
                            FileFilterUtils.asFileFilter(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String name) {
                                    if (name.endsWith(".js") && !name.endsWith("._min_.js")) {
                                        return true;
                                    }
                                    return false;
                                }
                            }),
                            FileFilterUtils.trueFileFilter()
                    );
                    for (File file : files) {
                        String name = CompressUtils.getModuleName(location, file);
                        modules.put(name, file);
                    }
                } else {
                    // A path that is not a directory is added as it is, without checking that it
                    // exists or ends in .js. A missing file then fails to read in merge and ends
                    // up with an empty body.
                    String name = CompressUtils.getModuleName(location, srcFold);
                    modules.put(name, srcFold);
                }
            }
        }
    }

    /**
     * Same lookup as getTinyById: the first module whose id equals nick, or null.
     */
    private static TinyCompress getModuleByNick(String nick) {
        List<TinyCompress> modules = getModules();
        for (TinyCompress module : modules) {
            if (nick.equals(module.getId())) {
                return module;
            }
        }
        return null;
    }

}
