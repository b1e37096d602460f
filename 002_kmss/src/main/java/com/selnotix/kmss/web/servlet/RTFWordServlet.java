/*
 * Streams static files for request URIs, first from the folder set by "kmss.resource.path". If the
 * file is absent there, it reads from the web content folder through a file: URL. Each source is
 * checked with canonical paths so a request cannot reach outside its base folder. Failures answer
 * 404 or are logged, and at init the servlet stores itself in the servlet context under its own
 * servlet name.
 */
package com.selnotix.kmss.web.servlet;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTFWordServlet extends HttpServlet {

    private static final Logger logger = LoggerFactory.getLogger(RTFWordServlet.class);

    private static final long serialVersionUID = 1L;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // The servlet name is the attribute key, so each mapped instance gets its own context
        // entry.
        config.getServletContext().setAttribute(config.getServletName(), this);
    }

    /**
     * Appends filePath to the configured resource path after turning backslashes into slashes and
     * dropping one trailing slash, so "C:\res\" plus "/a/b.png" gives "C:/res/a/b.png". Called
     * with "", it yields the base folder used by the containment check.
     */
    public static String getFilePath(String filePath) {
        // 配置了资源路径的话，就使用资源路径，并统一使用 / 作为分隔符
        String path = ResourceUtil.getKmssConfigString("kmss.resource.path");
        if (StringUtil.isNotNull(path)) {
            path = path.replace("\\", "/");
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
        }
        path += filePath;
        return path;
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." segments, then tests
     * for equality or a prefix that ends in the separator. With base "/data/res",
     * "/data/res/a.txt" is inside but "/data/res2/a.txt" is not.
     */
    private static boolean isInside(String basePath, String filePath)
            throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.equals(base)
                || target.startsWith(base.endsWith(File.separator) ? base
                        : base + File.separator);
    }

    /**
     * Sends the request through the same handling as doGet.
     */
    public void doPose(HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        doGet(request, response);
    }

    @Override
    public void doGet(HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        // 注意要替换掉路径，只要后面的文件路径就行了
        String url = request.getRequestURI();
        // 在有的系统环境中，url可能带有上下文名
        url = url.replaceFirst(request.getContextPath(), "");
        // Only the first "/resource/ckeditor" is removed, so "/resource/ckeditor/img/a.png"
        // becomes "/img/a.png" before it is appended to the resource folder.
        url = url.replaceFirst("/resource/ckeditor", "");
        String contextRealPath = getFilePath(url);
        String fileName = contextRealPath;
        InputStream stream = null;
        File file = new File(fileName);
        // The check runs on the URI path as received, still percent-encoded. Anything that
        // resolves outside the resource folder answers 404 before any file is opened.
        if (!isInside(getFilePath(""), fileName)) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (file.exists()) {
            try {
                stream = new FileInputStream(file);
                if (stream != null) {
                    response.setContentType(FileMimeTypeUtil.getContentType(contextRealPath));
                    // file.length() is a long; it is sent as a header string so a file of 2 GiB
                    // or more keeps its full length.
                    response.setHeader("Content-Length",
                            String.valueOf(file.length()));
                    IOUtils.copy(stream, response.getOutputStream());
                }
            } catch (FileNotFoundException e) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                logger.error(fileName + "\u6587\u4ef6\u4e0d\u5b58\u5728", e);
            } catch (Exception ex) {
                logger.error(request.getRequestURI(), ex);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                        stream = null;
                    }
                } catch (Exception ex) {
                    logger.error("\u5173\u95ed\u6d41\u9519\u8bef!", ex);
                }
            }
        } else {
            // Fallback: the URI, with only the context path removed, is looked up under the web
            // content folder. Backslashes are normalised so the string can form a file: URL.
            String path = ConfigLocationsUtil.getWebContentPath();
            path = path.replaceAll("\\\\", "/");
            String relative = request.getRequestURI()
                    .replaceFirst(request.getContextPath(), "");
            try {
                // The containment check runs on the decoded path, so "%2e%2e" counts as "..". "+"
                // is escaped first so it stays a literal plus, and a malformed escape throws
                // IllegalArgumentException, which answers 404.
                String decoded = URLDecoder
                        .decode(relative.replace("+", "%2B"), "UTF-8");
                if (!isInside(path, path + decoded)) {
                    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            } catch (IllegalArgumentException e) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            fileName = "file:" + path + relative;
            URL urlPath = new URL(fileName);
            URLConnection conn = urlPath.openConnection();
            try {
                stream = conn.getInputStream();
                if (stream != null) {
                    response.setContentType(FileMimeTypeUtil.getContentType(fileName));
                    // URLConnection reports -1 here when the length is unknown.
                    response.setContentLength(conn.getContentLength());
                    IOUtils.copy(stream, response.getOutputStream());
                }
            } catch (FileNotFoundException e) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                logger.error(fileName + "\u6587\u4ef6\u4e0d\u5b58\u5728", e);
            } catch (Exception ex) {
                logger.error(request.getRequestURI(), ex);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                        stream = null;
                    }
                } catch (Exception ex) {
                    logger.error("\u5173\u95ed\u6d41\u9519\u8bef!", ex);
                }
            }
        }
    }

}
