/*
 * Builds dated relative paths under sys/print/template/ and writes, checks and deletes those files
 * under the web content root. genPath names a file; genFile(String, String) creates its folder and
 * file, then the File overload writes the text as UTF-8, replacing any earlier contents. deepClone
 * copies an object by serializing and deserializing it.
 */
package com.selnotix.kmss.sys.print.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.DateUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 模板文件生成工具类
 */
public class SysPrintFileUtil {

    public static final String PATH_PREFIX = "sys/print/template/";

    /**
     * 根据名称生成模板文件路径，路径格式：<br>
     * 
     * sys/print/template/yyyyMM/yyyyMMddHHmm_name
     * 
     * @param name
     * @return
     */
    public static String genPath(String name) {
        // One Date feeds both parts, so the folder month and the file timestamp always agree,
        // giving "sys/print/template/yyyyMM/yyyyMMddHHmm_name". The same name within the same
        // minute yields the same path.
        Date now = new Date();
        String folder = PATH_PREFIX + DateUtil.convertDateToString(now, "yyyyMM");
        String file = DateUtil.convertDateToString(now, "yyyyMMddHHmm") + "_" + name;
        return folder + "/" + file;
    }

    /**
     * 生成模板文件
     * 
     * @param data
     * @param path
     * @throws Exception
     */
    public static void genFile(String data, String path) throws Exception {
        // 创建文件夹
        String folderName = path.substring(0, path.lastIndexOf("/"));
        // The folder is the text before the last '/', so path must contain one, or substring
        // throws.
        File folder = new File(ConfigLocationsUtil.getWebContentPath() + "/" + folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // 创建文件
        File file = new File(ConfigLocationsUtil.getWebContentPath() + "/" + path);
        // An existing file is reused; the write below truncates it.
        if (!file.exists()) {
            file.createNewFile();
        }
        genFile(data, file);
    }

    /**
     * 生成模板文件<br>
     * 
     * 以UTF-8编码写入文件
     * 
     * @param data
     * @param file
     * @throws Exception
     */
    public static void genFile(String data, File file) throws Exception {
        FileOutputStream out = null;
        Writer outWriter = null;
        try {
            // The stream opens in overwrite mode, so earlier contents are replaced.
            out = new FileOutputStream(file);
            outWriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            IOUtils.write(data, outWriter);
            // The explicit close flushes the buffered text and lets a write error surface;
            // closeQuietly in finally covers the failure path.
            outWriter.close();
        } finally {
            IOUtils.closeQuietly(outWriter);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * 删除模板文件
     * 
     * @param path
     */
    public static void deleteFile(String path) {
        // A missing file is a no-op.
        File file = new File(ConfigLocationsUtil.getWebContentPath() + "/" + path);
        if (file.exists()) {
            FileUtils.deleteQuietly(file);
        }
    }

    /**
     * 文件是否存在
     * 
     * @param fileName
     * @return
     */
    public static boolean existsFile(String fileName) {
        File file = new File(ConfigLocationsUtil.getWebContentPath() + "/" + fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 通过序列化深拷贝对象，失败时返回null
     */
    public static Object deepClone(Object obj) {
        // obj and everything it references must be Serializable. Any failure returns null, which
        // looks the same as cloning null.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (oi.readObject());
        } catch (Exception e) {
            return null;
        }
    }
}
