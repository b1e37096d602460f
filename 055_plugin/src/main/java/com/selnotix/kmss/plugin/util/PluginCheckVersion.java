/*
 * Asks a remote plugin endpoint whether a newer build exists, and downloads it. Construction sends
 * one GET with the built-in version and plugin id, reads the first line of a 200 response, splits
 * it on semicolons and keeps the parts. checkVersionIsUpdate and getNewVersionName only read those
 * stored parts, so they show what the constructor received and are never refreshed. A failed or
 * non-200 request leaves the parts null, which both readers treat as no update. downloadPlugin is
 * static and uses none of that state: it streams the download response to a temporary file and
 * then moves it onto the target path.
 */
package com.selnotix.kmss.plugin.util;

import com.selnotix.kmss.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class PluginCheckVersion {

    private static final Logger logger = Logger.getLogger(PluginCheckVersion.class);

    public static final String PLUGIN_ID = "kmssDevPluginIdea";

    /**
     * Sent as the version query parameter of the check request, so the server's reply depends on
     * it.
     */
    private static final String CUR_VERSION = "1.0.16.v20240109";

    /**
     * Null until a 200 response has a non-empty first line; a reply of "true;abc" becomes ["true",
     * "abc"], element 0 being the update flag and element 1 the new version name.
     */
    private String[] retrunParams = null;

    /**
     * Does blocking network I/O; an IOException is printed and swallowed, so the object is still
     * built but stores no reply.
     */
    public PluginCheckVersion() {
        try {
            loadServerVersion();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Any exception from the check is logged and mapped to false, so callers always get a non-null
     * answer.
     */
    public Boolean checkVersion() {
        try {
            return this.checkVersionIsUpdate();
        } catch (Exception e) {
            logger.error("校验插件版出错");
            return false;
        }
    }


    private void loadServerVersion() throws ClientProtocolException, IOException {
        String version = this.getPluginVersino();
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
        HttpGet httpget =
                new HttpGet(
                        "https://plugins.vendor.example/prod/scm/prod_scm_plugin/prodScmPlugin.do?method=check&version="
                                + version + "&id=" + PLUGIN_ID);
        System.out
                .println("url=https://plugins.vendor.example/prod/scm/prod_scm_plugin/prodScmPlugin.do?method=check&version="
                        + version + "&id=" + PLUGIN_ID);
        HttpResponse response = httpclient.execute(httpget);
        // Only status 200 is read; any other status leaves the stored reply untouched.
        if (200 == response.getStatusLine().getStatusCode()) {

            // 获取返回内容
            HttpEntity entity = response.getEntity();
            if (entity != null && entity.isStreaming()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(
                            new InputStreamReader(entity.getContent(),
                                    "UTF-8"));
                    String params = reader.readLine();
                    if (StringUtil.isNotNull(params)) {
                        retrunParams = params.split(";");
                    }
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            logger.error("关闭输入流失败！", e);
                        }
                    }
                }

            }
            // Consumes whatever remains of the body, whether or not it was read above, before the
            // connection manager is shut down.
            if (entity != null) {
                // 消耗Entity缓存的相关内容
                entity.consumeContent();
            }
        }
        } finally {
            // Runs even when execute or reading throws, so the client's connections are released
            // on every path.
            httpclient.getConnectionManager().shutdown();
        }
    }

    public Boolean checkVersionIsUpdate() {
        // Exact, case-sensitive match, so "TRUE" or " true" counts as no update.
        if (this.retrunParams != null && "true".equals(this.retrunParams[0])) {
            return true;
        }

        return false;
    }

    public String getNewVersionName() {
        if (this.retrunParams != null && this.retrunParams.length > 1) {
            return this.retrunParams[1];
        }

        return "";
    }

    private String getPluginVersino() {
        return CUR_VERSION;
    }

    /**
     * Returns true for any 200 response and false for other statuses; exceptions from the request
     * or file writes propagate, and the finally block still shuts the client down.
     */
    public static boolean downloadPlugin(String storePath) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        try {
        HttpGet httpGet =
                new HttpGet(
                        "https://plugins.vendor.example/prod/scm/prod_scm_plugin/prodScmPlugin.do?method=download&id="
                                + PLUGIN_ID);
        HttpResponse response = httpClient.execute(httpGet);

        if (200 == response.getStatusLine().getStatusCode()) {
            if (logger.isDebugEnabled()) {
                logger.debug("请求成功");
            }
            // 获取返回内容
            HttpEntity entity = response.getEntity();

            if (logger.isDebugEnabled()) {
                logger.debug("取得请求内容");
            }
            // Every ".zip" in the path is replaced, e.g. "dl/plugin.zip" gives "dl/plugin.tmp"; a
            // path without ".zip" makes the temporary file the target itself.
            File storeFile = new File(storePath.replace(".zip", ".tmp"));
            if (entity != null && entity.isStreaming()) {
                FileOutputStream output = new FileOutputStream(storeFile);
                try {
                InputStream input = entity.getContent();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                output.flush();
                } finally {
                output.close();
                }
            }

            if (entity != null) {
                // 消耗Entity缓存的相关内容
                entity.consumeContent();
            }

            File oldFile = new File(storePath);
            boolean result = false;
            // If the old archive cannot be deleted, the new one goes beside it instead, so
            // "plugin.zip" becomes "plugin(1).zip".
            if (oldFile.exists()) {
                result = oldFile.delete();
                if (!result) {
                    storePath = storePath.replace(".zip", "(1).zip");
                }
            }

            // The rename outcome is not checked, so the true below only means the server answered
            // 200.
            storeFile.renameTo(new File(storePath));

            return true;

        }
        return false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

}
