/*
 * Gzips a response only when three things hold: the kmss.gzip.compression setting is "true", the
 * client's Accept-Encoding mentions gzip, and the buffered body is larger than the configured
 * minimum. The body is captured in a GzipResponseWrapper while the chain runs. It is then written
 * to the real output stream, either compressed with Content-Encoding and Content-Length set, or
 * unchanged. Settings are read once, on first init or first request, and kept in the instance
 * fields.
 */
package com.selnotix.kmss.web.filter;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.filter.gzip.GzipResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GZipFilter implements Filter {
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String CONTENT_ENCODING = "Content-Encoding";

    // 缺省为不开启压缩
    private boolean enableGZip = false;
    private long gzipMinSize; // 压缩最小阀值

    // 缺省压缩阀值 20K
    private static final long DEFAULT_GZIP_MIN_SIZE = 20480;

    private boolean initialed = false;

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res,
            FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // The lazy settings read also runs here, so the switch and threshold are loaded even if
        // init(FilterConfig) was not called. After the first call, the initialed flag makes this a
        // no-op.
        init();

        if (enableGZip && acceptsGzip(request)) {
            // Vary is added for every request that takes the gzip path, including ones whose body
            // falls below the threshold and is sent raw.
            response.addHeader("Vary", ACCEPT_ENCODING);
            GzipResponseWrapper wrapper = new GzipResponseWrapper(response);
            chain.doFilter(request, wrapper);
            OutputStream out = response.getOutputStream();

            // With the default 20480-byte threshold, a 30000-byte body is compressed. A body of
            // exactly 20480 bytes is sent as is, because isCached tests strictly greater than.
            if (isCached(wrapper)) {
                byte[] compressedData = compressData(wrapper.getResponseData());
                response.setHeader(CONTENT_ENCODING, "gzip");
                response.setContentLength(compressedData.length);
                out.write(compressedData);
            } else {
                out.write(wrapper.getResponseData());
            }
            out.flush();
            out.close();
        } else {
            chain.doFilter(request, response);
        }
    }

    // 使用GZip压缩数据
    protected byte[] compressData(byte[] data) throws IOException {
        // 定义数据压缩流
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        GZIPOutputStream gzout = new GZIPOutputStream(compressed);
        gzout.write(data);
        gzout.flush();
        // Closing the GZIP stream writes its trailer, so the bytes are taken only after close.
        gzout.close();
        return compressed.toByteArray();
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        init();
    }

    private void init() throws ServletException {
        if (!initialed) {
            enableGZip = GZipFilter.isEnable();
            gzipMinSize = GZipFilter.getMinSize();
            initialed = true;
        }

    }

    public static boolean isEnable() {
        String tmpConfig = ResourceUtil.getKmssConfigString("kmss.gzip.compression");
        if ("true".equals(tmpConfig)) {
            return true;
        }
        // 缺省为不开启GZIP
        return false;
    }

    public static long getMinSize() {
        String tmpConfig = ResourceUtil.getKmssConfigString("kmss.gzip.compressionMinSize");
        if (StringUtil.isNotNull(tmpConfig)) {
            try {
                // A value that is not a number, such as "abc", falls back to 20480.
                return Long.valueOf(tmpConfig);
            } catch (Exception e) {
                System.out.println("kmss.gzip.compressionMinSize配置为非数字，" + e);
                return DEFAULT_GZIP_MIN_SIZE; // 缺省压缩阀值 20K
            }
        }
        return DEFAULT_GZIP_MIN_SIZE; // 缺省压缩阀值 20K
    }

    protected boolean isCached(GzipResponseWrapper wrapper) throws IOException {
        if (wrapper.getResponseData().length > gzipMinSize) {
            return true;
        }
        return false;
    }

    protected boolean acceptsGzip(HttpServletRequest request) {
        return headerContains(request, "Accept-Encoding", "gzip");
    }

    protected boolean headerContains(HttpServletRequest request, String header,
            String value) {
        Enumeration accepted = request.getHeaders(header);
        while (accepted.hasMoreElements()) {
            String headerValue = (String) accepted.nextElement();
            // Matching is by substring on each header value, so "deflate, gzip" counts as
            // accepting gzip.
            if (headerValue.indexOf(value) != -1) {
                return true;
            }
        }
        return false;
    }
}
