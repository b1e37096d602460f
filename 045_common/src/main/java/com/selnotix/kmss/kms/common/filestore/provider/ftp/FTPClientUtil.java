/*
 * Wraps one Apache Commons Net FTPClient per instance for browsing and reading a file store.
 * open() probes the host and port with a plain socket, connects, logs in and picks UTF-8 or GBK as
 * control encoding, and the other calls reuse that connection. getAllFileByPath walks a directory
 * tree recursively and collects one FileStoreBaseModel per supported file, while
 * getFileInputStream streams a single file. Paths are sent as their control-encoding bytes re-read
 * as ISO-8859-1, one char per byte. close() disconnects but keeps the client object, so a later
 * open() replaces it.
 */
package com.selnotix.kmss.kms.common.filestore.provider.ftp;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.kms.common.filestore.FileStoreUtil;
import com.selnotix.kmss.kms.common.filestore.constant.KmssMessageKeyConstant;
import com.selnotix.kmss.kms.common.filestore.model.FileStoreBaseModel;
import com.selnotix.kmss.util.KmssMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTPClientUtil {

    private Logger logger = LoggerFactory.getLogger(FTPClientUtil.class);
    /**
     * Null until open() runs; after a failed open or close() it may remain set but disconnected,
     * which open() detects and reconnects.
     */
    private FTPClient ftpClient = null;
    private String server;
    private int port;
    private String userName;
    private String userPassword;
    private String rootPath;

    public FTPClientUtil(String server, int port, String userName, String userPassword) {
        this.server = server;
        this.port = port;
        this.userName = userName;
        this.userPassword = userPassword;
    }

    /**
     * 打开FTP连接
     */
    public boolean open() throws Exception {
        // Reuses a live connection, so repeated calls, such as the one inside each recursive
        // getAllFileByPath step, do not reconnect.
        if (ftpClient != null && ftpClient.isConnected()) {
            return true;
        }
        // GBK is the fallback used when the server does not accept the UTF-8 option below.
        String LOCAL_CHARSET = "GBK";
        try {
            // A 3-second TCP probe fails fast on an unreachable host before the FTP connect is
            // tried.
            if (!checkIpPort(this.server, this.port)) {
                KmssMessage message = new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_SERVER_CONNECT_ERROR_TO_HOST_PORT);
                throw new KmssRuntimeException(message, null);
            }
            ftpClient = new FTPClient();
            ftpClient.connect(this.server, this.port);
            ftpClient.login(this.userName, this.userPassword);
            // This is the reply to the login command, so a rejected login also ends here with the
            // connect-error message.
            int replyCode = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                logger.error("FTP服务器连接失败，错误码：{}", replyCode);
                KmssMessage message = new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_SERVER_CONNECT_ERROR_TO_HOST_PORT);
                throw new KmssRuntimeException(message, null);
            }
            if (FTPReply.isPositiveCompletion(ftpClient
                    .sendCommand("OPTS UTF8", "ON"))) {// 开启服务器支持UTF8编码，用于识别中文目录，文件
                LOCAL_CHARSET = "UTF-8";
            }
            ftpClient.setControlEncoding(LOCAL_CHARSET);
            // Binary mode transfers file bytes unchanged, so streamed files arrive byte for byte.
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            return true;
        } catch (Exception ex) {
            logger.error("连接失败：{}", ex.getMessage());
            // Disconnects whatever was opened before rethrowing, so a partial connection is not
            // left open.
            close();
            throw ex;
        }
    }


    /**
     * Returns true only if a plain socket connects within 3000 ms; any exception, including a
     * timeout or an unresolved host, yields false, and the socket is closed either way.
     */
    public boolean checkIpPort(String ip, int port) throws Exception {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), 3000);
            logger.info("地址和端口号可用");
        } catch (Exception e) {
            logger.info("地址和端口号不可用", e);
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return true;
    }

    public boolean checkIp(String ip) {
        try {
            InetAddress.getByName(ip).isReachable(3000);
            logger.info("Ip可以使用");
        } catch (IOException e) {
            logger.info("Ip不可用");
            return false;
        }
        return true;
    }

    /**
     * Answers by changing into the path, so on success the working directory has moved there; a
     * blank path checks the root. If open() has not run, the null client throws, which is caught
     * and logged, giving false.
     */
    public boolean checkDirectoryIsExist(String path) {
        try {
            if (!ftpClient.isConnected()) {
                return false;
            }
            if (StringUtils.isBlank(path)) {
                path = "/";
            }
            String handlePath = new String(path.getBytes(ftpClient.getControlEncoding()), "iso-8859-1");
            if (!ftpClient.changeWorkingDirectory(handlePath)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.error("检测目录是否存在失败", e);
        }
        return false;
    }

    /**
     * Appends to fileResults, depth first, every supported file under path; subdirectories recurse
     * with a child path built from the caller's path, not the re-encoded one. The client must
     * already exist, since its control encoding is read before open() is called.
     */
    public void getAllFileByPath(String path, List<FileStoreBaseModel> fileResults) throws Exception {

        // 过滤出来的文件路径，需要处理，如果为空，则为/
        if (StringUtils.isBlank(path)) {
            path = "/";
        }
        // 传统的ftp协议，使用GBK，如果在UTF-8的服务器中，不进行转码会无法切换工作空间的问题。
        String handlePath = new String(path.getBytes(ftpClient.getControlEncoding()), "iso-8859-1");
        // Forces an absolute path so the directory change does not depend on the working directory
        // left by an earlier recursive call.
        if (!handlePath.startsWith("/")) {
            handlePath = "/" + handlePath;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("当前目录{}", path);
        }
        open();
        // 向FTP服务器切换目录
        if (ftpClient.changeWorkingDirectory(handlePath)) {
            // 当前的FTP服务器文件可以切换目录
            FTPFile[] files = this.getFileList(handlePath);
            // The listing is fetched before looping, so recursing into a subdirectory, which moves
            // the working directory, does not disturb the remaining entries.
            for (FTPFile file : files) {
                if (file == null) {
                    logger.error("{}下文件为空，文件数量{}", path, files.length);
                } else {
                    if (file.isDirectory()) {
                        // 当前目录存在子目录，则递归读取文件
                        String nextParentPath = path + "/" + file.getName();
                        // Collapses repeated slashes, e.g. path "/" and directory "docs" give
                        // "//docs", which becomes "/docs".
                        nextParentPath = nextParentPath.replaceAll("/+", "/");
                        // 递归读取下一级目录
                        this.getAllFileByPath(nextParentPath, fileResults);
                    } else {

                        String fileName = file.getName();
                        // 跳过不支持的文件类型
                        if (FileStoreUtil.containNotSupportType(file.getName())) {
                            // ignore
                        } else {
                            // Strips only the last extension and only when the dot is not the
                            // first char: "a.tar.gz" becomes "a.tar", while ".profile" stays
                            // whole.
                            int position = file.getName().lastIndexOf(".");
                            if (position > 0) {
                                fileName = fileName.substring(0, position);
                            }
                            FileStoreBaseModel fileModel = new FileStoreBaseModel();
                            fileModel.setFileName(fileName);
                            String filePath = path + "/" + file.getName();
                            filePath = filePath.replaceAll("/+", "/");
                            fileModel.setFilePath(filePath);
                            // The directory path is the caller's path as given, without slash
                            // collapsing, e.g. "/" for the root.
                            fileModel.setFileDirectoryPath(path);
                            fileModel.setFileSize(file.getSize());
                            fileResults.add(fileModel);
                        }

                    }
                }
            }
        } else {
            // 不能切换到要求的目录
            logger.error("切换FTP目录失败:{}，使用编码:{}，错误码:{}，错误信息:{}",
                    path,
                    ftpClient.getControlEncoding(),
                    ftpClient.getReplyCode(),
                    ftpClient.getReplyStrings());
            // 不存在路径，550代码，在getAllFileByPath中，若失败，则表示路径不存在
            if (ftpClient.getReplyCode() != 550) {
                // Reached only for codes other than 550; this aborts the whole walk, parents
                // included, while a 550 returns quietly with nothing added.
                throw new KmssRuntimeException(new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_CHANGE_WORKING_DIRECTORY_FAIL, path), null);
            }
        }


    }

    /**
     * 切换工作目录
     *
     * @param path
     * @return
     * @throws IOException
     */
    private boolean cd(String path) throws IOException {
        if (ftpClient.changeWorkingDirectory(path)) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前工作目录下的所有文件
     *
     * @param path
     * @return
     * @throws IOException
     */
    private FTPFile[] getFileList(String path) throws IOException {
        // listFiles reads the current working directory, not path, so callers change into it
        // first; passive mode makes the client open the data connection.
        ftpClient.enterLocalPassiveMode();
        return ftpClient.listFiles();
    }

    public InputStream getFileInputStream(String filePath) throws Exception {
        if (this.open()) {

            // The directory is every segment but the last, with blanks dropped: "/a//b/c.txt"
            // gives "/a/b/".
            String[] paths = filePath.split("/");
            String path = "/";
            for (int i = 0; i < paths.length - 1; i++) {
                if (StringUtils.isNotBlank(paths[i])) {
                    path += paths[i] + "/";
                }
            }
            // open() returns true or throws, so null is returned only when this directory change
            // fails.
            if (ftpClient.changeWorkingDirectory(new String(path.getBytes(ftpClient.getControlEncoding()), "iso-8859-1"))) {
                ftpClient.enterLocalPassiveMode();
                // The full path is sent, not just the name; after closing the stream, callers must
                // call completePendingCommand on getFtpClient() before the next command on this
                // connection.
                return ftpClient.retrieveFileStream(new String(filePath.getBytes(ftpClient.getControlEncoding()), "iso-8859-1"));
            }
        }
        return null;
    }

    public void close() {
        try {
            // Disconnects without logging out; failures are logged and swallowed, and the client
            // reference is kept.
            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        } catch (Exception e) {
            logger.error("关闭FTP失败");
        }

    }

    public FTPClient getFtpClient() {
        return ftpClient;
    }

    public void setFtpClient(FTPClient ftpClient) {
        this.ftpClient = ftpClient;
    }

    public static void main(String[] args) {
        FTPClientUtil clientUtil = new FTPClientUtil("10.211.55.3",  21, "root", "<password>");
        try {
            clientUtil.open();
            List<FileStoreBaseModel> fileResults = new ArrayList<>();
            clientUtil.getAllFileByPath("", fileResults);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
