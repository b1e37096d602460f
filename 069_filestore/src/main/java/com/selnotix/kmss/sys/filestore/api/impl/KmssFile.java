/*
 * Holds the fields of one conversion task received from the server and gives access to the source
 * file at path, decrypted on read according to cryptionMode. newConvertFile creates a converter's
 * output file inside a folder named path plus "_convert". The file is named converterKey_fileKey
 * and is created empty if absent. A ConvertFile reads through its parent's decrypted stream and
 * writes directly to its own file.
 */
package com.selnotix.kmss.sys.filestore.api.impl;

import com.selnotix.kmss.sys.filestore.api.interfaces.IConvertFile;
import com.selnotix.kmss.sys.filestore.api.interfaces.IKmssFile;
import com.selnotix.kmss.sys.filestore.api.io.AbstractInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 描述：上传文件封装。 说明：本代码中KmssFile为上传文件封装。ConvertFile为转换后生成的下载文件封装。
 */
public class KmssFile implements IKmssFile
{
    private String converterKey;
    private String converterParam;

    private String extName;
    private String path;
    private String fileId;
    private String queueId;
    private String attMainId;
    private String cryptionMode;

    private File file;

    public KmssFile(String converterKey, String fileId, String extName,
            String path,
            String queueId, String converterParam, String attMainId,String cryptionMode)
    {
        this.converterParam = converterParam;
        this.converterKey = converterKey;
        this.fileId = fileId;
        this.extName = extName;
        this.path = path;
        this.queueId = queueId;
        this.attMainId = attMainId;
        this.cryptionMode = cryptionMode;

        // Only a File handle: nothing is opened or checked here, though a null path throws
        // NullPointerException.
        this.file = new File(this.path);
    }

    private String getPath()
    {
        return path;
    }

    @Override
    public String getQueueId()
    {
        return queueId;
    }

    @Override
    public String getExtName()
    {
        return extName;
    }

    @Override
    public String getConverterKey()
    {
        return converterKey;
    }

    @Override
    public String getFileId()
    {
        return fileId;
    }

    @Override
    public InputStream getInputStream() throws Exception
    {
        // Arguments evaluate left to right, so the file is opened before cryptionMode is parsed. A
        // missing file throws FileNotFoundException, and a null or non-numeric mode throws
        // NumberFormatException. Each call returns a new stream for the caller to close.
        return AbstractInputStream.createDecryptStream(new FileInputStream(file), Integer.parseInt(this.cryptionMode));
    }

    @Override
    public String getConverterParam()
    {
        return converterParam;
    }

    @Override
    public IConvertFile newConvertFile(String fileKey) throws Exception
    {
        return new ConvertFile(this, fileKey);
    }

    /**
     * 描述：转换后生成的文件信息。
     */
    public static class ConvertFile implements IConvertFile
    {
        private KmssFile kmssFile;
        private String fileKey;
        private File file;
        private String path;

        /**
         * For example, path /data/a.doc, converter key "example" and fileKey "swf_1" give folder
         * /data/a.doc_convert and file /data/a.doc_convert/example_swf_1. An existing file is kept
         * here, not truncated.
         */
        private ConvertFile(KmssFile kfile, String fileKey) throws Exception
        {
            this.kmssFile = kfile;
            this.fileKey = fileKey;

            // 初始化文件流空间
            String fpath = kfile.getPath() + "_convert";
            File ffile = new File(fpath);
            if (!ffile.exists())
            {
                ffile.mkdirs();
            }

            this.path = ffile.getAbsolutePath() + "/"
                    + kfile.getConverterKey() + "_" + fileKey;
            this.file = new File(path);
            // The parent is normally the _convert folder just made; this matters when fileKey
            // contains a separator, such as "sub/x".
            if (!file.getParentFile().exists())
            {
                file.getParentFile().mkdirs();
            }
            if (!file.exists())
            {
                file.createNewFile();
            }
        }

        @Override
        public String getResourceFolder()
        {
            // Returns a path only, such as .../example_swf_1_resource; nothing creates that folder
            // here.
            return file.getAbsolutePath() + "_resource";
        }

        @Override
        public String getFileId()
        {
            return kmssFile.getFileId();
        }

        @Override
        public String getConverterKey()
        {
            return kmssFile.getConverterKey();
        }

        @Override
        public String getFileKey()
        {
            return fileKey;
        }

        @Override
        public InputStream getInputStream() throws Exception
        {
            return kmssFile.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws Exception
        {
            // Opens with truncation, so each call discards earlier output; the caller must close
            // the stream.
            return new FileOutputStream(file);
        }

    }

    @Override
    public String getAttMainId() {
        return attMainId;
    }

    @Override
    public String getCryptionMode() {
        return cryptionMode;
    }
}
