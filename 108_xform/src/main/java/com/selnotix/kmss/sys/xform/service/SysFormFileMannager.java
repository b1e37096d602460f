/*
 * Singleton that picks the root folder for xform file paths and writes text files as UTF-8.
 * getRootPath checks the substrings "xform/define", "xform/common", "xform/exist", "xform/upload"
 * and "xform/hbm" in that order, and the first match decides; any other path falls back to the web
 * content path plus "/". getFileRoot switches to the configured "kmss.resource.path" only when
 * isUserSeparateFolder returns true, which this class never does; the protected constructor lets a
 * subclass change that.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormFileMannager {
    private static final Log logger = LogFactory.getLog(SysFormFileMannager.class);
    private static final SysFormFileMannager instance = new SysFormFileMannager();

    /**
     * 取得唯一实例
     */
    public static final SysFormFileMannager getInstance() {
        return instance;
    }

    protected SysFormFileMannager() {
    }

    public boolean isUserSeparateFolder() {
        return false;
    }

    /**
     * Replaces the file's content with the text encoded as UTF-8. Both exception kinds are
     * rethrown as RuntimeException with the cause kept, and the streams are closed quietly in
     * finally on every path.
     */
    public void writeFile(File file, String content) {
        FileOutputStream out = null;
        Writer outWriter = null;
        try {
            out = new FileOutputStream(file);
            outWriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            IOUtils.write(content, outWriter);
            // The explicit close flushes the buffered writer inside the try, so a failed flush is
            // reported as an IOException instead of being swallowed by closeQuietly below.
            outWriter.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException("写文件找不到文件错误", e);
        } catch (IOException e) {
            throw new RuntimeException("写文件错误", e);
        } finally {
            IOUtils.closeQuietly(outWriter);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * The folder is everything before the last "/", for example "a/b/c.xml" gives "a/b". A path
     * with no "/" makes substring throw StringIndexOutOfBoundsException.
     */
    public void guaranteeFoldExist(String filePath) {
        String folderPath = filePath.substring(0, filePath.lastIndexOf("/"));
        File folder = new File(folderPath);
        if (!folder.exists()) {
            if (logger.isDebugEnabled()) {
                logger.debug("文件夹不存在，创建：" + folder);
            }
            folder.mkdirs();
        }
    }

    /**
     * For example, "xform/define/f.xml" maps to the file root plus "/", and "xform/hbm/f.xml" maps
     * to the file root plus "/xform/". Both "xform/exist" and the fallback resolve to the web
     * content path plus "/".
     */
    public String getRootPath(String fileName) {
        if (isDefineTemp(fileName)) {
            return getXFormFileRoot();
        }
        if (isCommonTemp(fileName)) {
            return getXFormFileRoot();
        }
        if (isExistTemp(fileName)) {
            return getXFormExistRoot();
        }
        if (fileName.indexOf("xform/upload") > -1) {
            return getXFormFileRoot();
        }
        if (fileName.indexOf("xform/hbm") > -1) {
            return getXFormHbmRoot();
        }
        return ConfigLocationsUtil.getWebContentPath() + "/";
    }

    public boolean isDefineTemp(String fileName) {
        if (fileName.indexOf("xform/define") > -1) {
            return true;
        }
        return false;
    }

    public boolean isCommonTemp(String fileName) {
        if (fileName.indexOf("xform/common") > -1) {
            return true;
        }
        return false;
    }

    public boolean isExistTemp(String fileName) {
        if (fileName.indexOf("xform/exist") > -1) {
            return true;
        }
        return false;
    }

    public String getXFormExistRoot() {
        String path = ConfigLocationsUtil.getWebContentPath();
        return path + "/";
    }

    public String getXFormFileRoot() {
        return getFileRoot() + "/";
    }

    public String getXFormHbmRoot() {
        return getFileRoot() + "/xform/";
    }

    /**
     * Read from configuration once, when the single instance is built.
     */
    private String separateFolderRoot = ResourceUtil.getKmssConfigString("kmss.resource.path");

    private String getFileRoot() {
        return isUserSeparateFolder() ? this.separateFolderRoot : ConfigLocationsUtil.getWebContentPath();
    }

}
