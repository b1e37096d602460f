/*
 * Declares the adapter for editing one login template. It holds the original and the in-progress
 * config, takes uploaded images, saves the config and pushes replacement files to the resource
 * service. It also lists those files for zip download and releases resources when done.
 */
package com.selnotix.kmss.sys.profile.service;

import com.selnotix.kmss.web.upload.FormFile;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ISysLoginTemplateAdapter {
	public String getKey();

	/**
	 * 获取最初数据
	 * 
	 * @return
	 */
	public String getOriginalConfig();

	/**
	 * Stores the edited config that getNowConfig returns, kept apart from the one
	 * getOriginalConfig returns.
	 */
	public void setNowConfig(String config);

	/**
	 * 获取获取正在编辑中的数据
	 * 
	 * @return
	 */
	public String getNowConfig();

	public String getTemplateName();

	public String getCustomizationPath();

	public String uploadImage(FormFile formFile, String uploadType, HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * 根据前端生成的配置，修改本地config文件，如果本地生成了替代文件，则更新路径所用的文件名改成替代文件
	 * 
	 * @param config
	 */
	public void save(String config) throws Exception;

	/**
	 * 上传在预览过程中产生的替代文件到资源服务上
	 */
	public void uploadFiles() throws Exception;

	/**
	 * 如果预览中的文件要进行压缩下载，将预览过程中产生的本地替代文件罗列出来
	 * 
	 * @return
	 */
	public List<File> getDownloadFileList() throws Exception;

	/**
	 * 释放资源
	 */
	public void release();
	/**
	 * Declared without a contract note; implementations define what it resets.
	 */
	public void resetConfig();
}
