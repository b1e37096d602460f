package com.selnotix.kmss.sys.print.service.spring;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.util.SysPrintFileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysPrintFileManager {
	
	private static final Log logger = LogFactory.getLog(SysPrintFileManager.class);
		
	//生成正文文件
	public void genPrintTemplateJsp(SysPrintTemplate printTemplate) {
			String fileName = printTemplate.getFdTmpFileName();
			String fdDisplayJsp = printTemplate.getFdDisplayJsp();
			//写正文文件
			if (fileName.startsWith("/")) {
				fileName = fileName.substring(1);
			}
			String root = getFileRoot();
			String path = root + fileName;
			
			File jspFile = new File(path);
			
			if (!isInsideRoot(root, jspFile)) {
				logger.error("文件路径无效: " + fileName);
				return ;
			}
			
			if(jspFile.exists()){
				return ;
			}
			try {
				SysPrintFileUtil.genFile(fdDisplayJsp, fileName);
			} catch (Exception e) {
				logger.error("写文件错误", e);
				throw new RuntimeException("写文件错误: " + fileName, e);
			}
	}

	// 判断文件是否位于根路径下
	private boolean isInsideRoot(String root, File file) {
		try {
			String rootPath = new File(root).getCanonicalPath();
			if (!rootPath.endsWith(File.separator)) {
				rootPath = rootPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(rootPath);
		} catch (IOException e) {
			logger.error("文件路径解析错误", e);
			return false;
		}
	}

	// 获得根路径
	private String getFileRoot() {
		return ConfigLocationsUtil.getWebContentPath() + "/";
	}
}
