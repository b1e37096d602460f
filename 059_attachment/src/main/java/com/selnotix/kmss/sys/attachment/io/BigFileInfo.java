/*
 * Holds a FileChannel and a Long size together as one mutable value; both start null and change
 * only through their setters.
 */
package com.selnotix.kmss.sys.attachment.io;

import java.nio.channels.FileChannel;

/**
 * 大附件存储时使用通道存取.
 */
public class BigFileInfo {

    /**
     * 大附件使用通道存取
     */
    private FileChannel fileChannel = null;


    /**
     * 大附件文时的大小
     */
    private Long fileSize = null;


    public FileChannel getFileChannel() {
        return fileChannel;
    }


     public void setFileChannel(FileChannel fileChannel) {
        this.fileChannel = fileChannel;
     }

    
    public Long getFileSize() {
        return fileSize;
    }

    
    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

}
