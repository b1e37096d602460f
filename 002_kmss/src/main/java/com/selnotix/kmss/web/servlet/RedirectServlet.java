/*
 * Serves files for URIs under a configured request prefix by swapping that prefix for a forward
 * location, opening the result as a URL and copying it to the response. Theme stylesheets under
 * /ui-ext/ go to ThemeUtil instead. init reads the prefix, the forward location with ${key}
 * placeholders expanded from the KMSS config, and an anonymous flag, and may merge themes.
 * redirect rejects encoded null bytes, "%c0", parent segments and ".ini" names, and sends
 * anonymous users to login unless allowed. It then copies the stream, answering a single byte
 * range on .mp4 files with 206.
 */
package com.selnotix.kmss.web.servlet;

import com.selnotix.kmss.sys.ui.util.ThemeUtil;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源路径转向
 */
public class RedirectServlet extends HttpServlet {

    private static final Logger logger = LoggerFactory.getLogger(RedirectServlet.class);

    private static final long serialVersionUID = 1L;

    private static final String REPLACE_PREFIX = "${";

    private static final String REPLACE_SUFFIX = "}";

    /**
     * Location prefix with ${key} placeholders already expanded. redirect passes forwardPath plus
     * the rest of the URI to new URL, so it needs a protocol such as "file:".
     */
    private String forwardPath;

    /**
     * Prefix that getFileName removes from the URI; replaceFirst reads it as a regular expression.
     */
    private String requestPath;

    /**
     * Only the exact init value "true" lets users without a login reach the files.
     */
    private boolean anonymous = false;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        forwardPath = config.getInitParameter("forwardPath");
        forwardPath = replaceParam(forwardPath);
        requestPath = config.getInitParameter("requestPath");
        anonymous = "true".equals(config.getInitParameter("anonymous"));
        // 合并样式资源
        if (!ThemeUtil.isNotMerge) {
            ThemeUtil.mergeAllTheme(config.getServletContext().getContextPath());
        }
        // 此ServletContext为全局，有时会和其它servlet冲突，所以使用servletName进行区分
        String servletName = config.getServletName();
        config.getServletContext().setAttribute(servletName, this);
    }

    /**
     * With context "/kms", requestPath "/resource" and forwardPath "file:/data/res", the URI
     * "/kms/resource/a.png" becomes "file:/data/res/a.png".
     */
    private String getFileName(HttpServletRequest req) {
        String request = req.getRequestURI();
        // 在有的系统环境中，url可能带有上下文名
        request = request.replaceFirst(req.getContextPath(), "");
        request = request.replaceFirst(requestPath, "");
        return forwardPath + request;
    }

    private void redirect(HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        String fileName = getFileName(request);
        /*
         * 利用iis拦截请求之后，左斜线可以编码成 %C0%AF 造成漏洞。所以要过滤、限制 %00
         */
        String temp = fileName.toLowerCase();
        // The IOException is not caught in redirect, so it propagates out of service to the
        // container.
        if (temp.indexOf("%c0") >= 0 || temp.indexOf("%00") >= 0) {
            throw new IOException("\u8def\u5f84\u5305\u542b\u975e\u6cd5\u5b57\u7b26");
        }
        // Only the part after forwardPath is checked for ".." segments, so dots inside the
        // configured location itself are not rejected.
        String relative = (forwardPath != null
                && fileName.startsWith(forwardPath))
                        ? fileName.substring(forwardPath.length()) : fileName;
        if (hasParentSegment(relative)) {
            throw new IOException("\u8def\u5f84\u5305\u542b\u975e\u6cd5\u5b57\u7b26");
        }
        // Both the raw name and the decoded remainder are searched, which catches ".ini" whether
        // written plainly or percent-encoded, as in "%2eini".
        if (temp.indexOf(".ini") >= 0 || URLDecoder.decode(relative.replace("+", "%2B"), "UTF-8")
                .toLowerCase().indexOf(".ini") >= 0) {
            throw new FileNotFoundException("ini\u6587\u4ef6\u4e0d\u5141\u8bb8\u88ab\u8bbf\u95ee");
        }
        // Runs after the path checks, so bad paths fail even for anonymous users.
        if (!anonymous && UserUtil.getKMSSUser(request).isAnonymous()) {
            response.sendRedirect(request.getContextPath()
                    + "/login.jsp");
            return;
        }
        // Opened outside the try, so a malformed URL propagates as an IOException instead of being
        // logged.
        URL urlPath = new URL(fileName);
        URLConnection conn = urlPath.openConnection();
        InputStream stream = null;
        try {
            stream = conn.getInputStream();
            if (stream != null) {
                String rangeString = request.getHeader("Range");
                // ******************** 大附件分片下载
                // ********************//
                if (rangeString != null) {
                    // Range requests on names containing ".mp4" are served from a
                    // RandomAccessFile. Other range requests fall through to a full copy.
                    if (temp.indexOf(".mp4") > -1) {
                        String varVal = ResourceUtil
                                .getKmssConfigString("kmss.resource.path");
                        // Cuts the URL so it starts at the configured resource path value, leaving
                        // a plain file system path that File can open.
                        fileName = fileName
                                .substring(fileName.indexOf(varVal));
                        File file = new File(fileName);
                        long fileSize = file.length();
                        // Drops the six-character "bytes=" unit prefix; the rest may list several
                        // comma-separated ranges.
                        String strRange = rangeString.substring(6);
                        String[] ranges = strRange.split(",");
                        List<Range> rangeList = new ArrayList<>();
                        for (String range : ranges) {
                            long start = sublong(range, 0, range.indexOf("-"));
                            long end = sublong(range,
                                    range.indexOf("-") + 1,
                                    range.length());
                            // Suffix form: for "bytes=-500" on a 1000-byte file, start becomes 500
                            // and end 999, which is the last 500 bytes. An open end ("bytes=100-")
                            // or an end past the file is clamped to the last byte.
                            if (start == -1) {
                                // -1~{end}
                                start = Math.max(0, fileSize - end);
                                end = fileSize - 1;
                            } else if (end == -1 || end > fileSize - 1) {
                                // {start}~-1
                                end = fileSize - 1;
                            }
                            rangeList.add(new Range(start, end, fileSize));
                        }
                        // 重置响应
                        response.reset();
                        response.setBufferSize(10240);
                        response.setHeader("Content-Disposition",
                                "inline;filename=\"" + fileName + "\"");
                        response.setHeader("Accept-Ranges", "bytes");
                        RandomAccessFile input = null;
                        OutputStream output = null;
                        try {
                            input = new RandomAccessFile(file, "r");
                            output = response.getOutputStream();
                            // One range answers 206 with Content-Range. With several ranges, the
                            // whole file is sent with the status left by reset and no
                            // Content-Range.
                            if (rangeList.size() == 1) {
                                Range rang = rangeList.get(0);
                                response.setContentType("video/mp4"); // 针对MP4
                                response.setHeader("Content-Range",
                                        "bytes " + rang.start + "-" + rang.end
                                                + "/" + rang.total);
                                response.setHeader("Content-Length",
                                        String.valueOf(rang.length));
                                response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
                                copy(input, output, rang.start, rang.length);
                            } else {
                                response.setContentType("video/mp4"); // 针对MP4
                                response.setHeader("Content-Length",
                                        String.valueOf(fileSize));
                                copy(input, output, 0, fileSize);
                            }
                        } catch (Exception e) {
                            logger.error(fileName, e);
                            if (!response.isCommitted()) {
                                response.reset();
                                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                            }
                        } finally {
                            if (input != null) {
                                input.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                        }
                        // Returning here skips the generic copy below; the URL stream is still
                        // closed by the outer finally.
                        return;
                    }
                }

                // Non-range or non-mp4 requests take the content type from the file name and the
                // length from the connection.
                response.setContentType(FileMimeTypeUtil.getContentType(fileName));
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

    /**
     * service is overridden, so every HTTP method takes this path. The "//ui-ext/" test also
     * accepts a doubled leading slash left after removing the context path.
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        String url = req.getRequestURI();
        url = url.replaceFirst(req.getContextPath(), "");
        if (url.endsWith(".theme.css") && (url.startsWith("/ui-ext/")
                || url.startsWith("//ui-ext/"))) {
            ThemeUtil.service(req, resp);
        } else {
            this.redirect(req, resp);
        }
    }

    /**
     * Expands ${key} placeholders from the KMSS config from left to right, recursing on the text
     * after each closing brace. "file:${kmss.resource.path}/x" gives "file:" plus that key's value
     * plus "/x". A placeholder at index 0 stays unexpanded because index1 must be above zero.
     */
    private String replaceParam(String param) {
        String result = param;
        if (param != null && param.trim().length() > 0) {
            int index1 = param.indexOf(REPLACE_PREFIX);
            int index2 = param.indexOf(REPLACE_SUFFIX);
            if (index1 > 0 && index2 > 0 && index2 > index1) {
                String key = param.substring(
                        index1 + REPLACE_PREFIX.length(), index2);
                String varVal = ResourceUtil.getKmssConfigString(key);
                result = param.substring(0, index1) + varVal
                        + replaceParam(
                                param.substring(index2 + REPLACE_SUFFIX.length()));
            }
        }
        return result;
    }

    /**
     * Inclusive byte range whose total is the whole file size sent in Content-Range.
     */
    protected class Range {
        long start;

        long end;

        long length;

        long total;

        /**
         * Construct a byte range.
         *
         * @param start
         *            Start of the byte range.
         * @param end
         *            End of the byte range.
         * @param total
         *            Total length of the byte source.
         */
        public Range(long start, long end, long total) {
            this.start = start;
            this.end = end;
            // Both ends count, so start 0 and end 99 give a length of 100 bytes.
            this.length = end - start + 1;
            this.total = total;
        }

    }

    /**
     * Decodes the path with "+" escaped so it stays literal, then splits on slash or backslash. A
     * trimmed ".." segment or a malformed escape counts as a parent segment, so "a/%2e%2e/b" is
     * rejected.
     */
    private static boolean hasParentSegment(String path) throws IOException {
        String decoded;
        try {
            decoded = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException e) {
            return true;
        }
        for (String segment : decoded.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty piece gives -1, the marker for a missing range bound. Non-digits throw
     * NumberFormatException, which the outer catch in redirect logs.
     */
    private static long sublong(String value, int beginIndex, int endIndex) {
        String substring = value.substring(beginIndex, endIndex);
        return (substring.length() > 0) ? Long.parseLong(substring) : -1;
    }

    /**
     * Writes length bytes from start in 10240-byte chunks. If length equals the file length, it
     * copies from the current position to the end, which is the file start for a freshly opened
     * file.
     */
    private static void copy(
            RandomAccessFile input, OutputStream output, long start, long length)
            throws IOException {
        byte[] buffer = new byte[10240];
        int read;

        if (input.length() == length) {
            // Write full range.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        } else {
            // Write partial range.
            input.seek(start);
            long toRead = length;
            while ((read = input.read(buffer)) > 0) {
                if ((toRead -= read) > 0) {
                    output.write(buffer, 0, read);
                } else {
                    output.write(buffer, 0, (int) toRead + read);
                    break;
                }
            }
        }
    }

}
