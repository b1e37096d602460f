/*
 * Declares getters only, so callers read a file's name and download address but cannot set them
 * here.
 */
package com.selnotix.kmss.elec.device.vo;

/**
 * 渠道上签署完成的文件：文件名和下载地址。
 */
public interface IElecChannelFileVO {

	String getFileName();

	String getDownLoadUrl();
}
