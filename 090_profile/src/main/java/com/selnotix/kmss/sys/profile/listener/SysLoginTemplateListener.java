/*
 * Once the cluster reports ready, rebuilds the local login template folders from zip files in the
 * file store. It then restores customized files for plugin templates and copies saved attachment
 * folders back into the app folders of uploaded and reused templates. The steps run in a fixed
 * order because the restore steps scan the directories that the rebuild step has just recreated.
 * Each helper logs and rethrows its failure, and onApplicationEvent catches it, so one failure
 * skips every later step but never reaches the event publisher.
 */
package com.selnotix.kmss.sys.profile.listener;

import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.profile.interfaces.LoginTemplateConstant;
import com.selnotix.kmss.sys.profile.model.SysLoginTemplate;
import com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService;
import com.selnotix.kmss.sys.profile.util.DesignLoginTemplate;
import com.selnotix.kmss.sys.profile.util.LoginTemplateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.zeroturnaround.zip.ZipUtil;

public class SysLoginTemplateListener implements ApplicationListener, Serializable {

	private static final long serialVersionUID = -3664076147045721898L;
	private static final Log logger = LogFactory
			.getLog(SysLoginTemplateListener.class);

	private ISysLoginTemplateService sysLoginTemplateService;

	/**
	 * Looks the service up from Spring on first use and caches it in the field for later calls.
	 */
	private ISysLoginTemplateService getTemplateServiceImp() {
		if (sysLoginTemplateService == null) {
			sysLoginTemplateService = (ISysLoginTemplateService) SpringBeanUtil
					.getBean("sysLoginTemplateService");
		}
		return sysLoginTemplateService;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		try {
			// Every other event type is ignored; only cluster readiness triggers the rebuild.
			if (event instanceof Event_ClusterReady) {
				String customPath = ResourceUtil.KMSS_RESOURCE_PATH
						+ File.separator + "customization";
				updateAllTemplate(customPath, "customization",
						"customization");
				String loginPath = ResourceUtil.KMSS_RESOURCE_PATH
						+ File.separator + "login";
				updateAllTemplate(loginPath, "login", "login");
				// Runs after both folders are rebuilt, since it reads subfolder names from the
				// customization directory just unpacked.
				restoreStandardLoginTemplate();
				String oldCustomLogin = ResourceUtil.KMSS_RESOURCE_PATH
						+ File.separator + "ui-ext" + File.separator
						+ "login";
				// The ui-ext folder is not rebuilt here; its subfolders are matched as they
				// already exist on disk.
				restoreCustomLoginTemplate(oldCustomLogin,
						LoginTemplateConstant.SOURCE_PLUGIN);
				restoreCustomLoginTemplate(loginPath,
						LoginTemplateConstant.SOURCE_UPLOAD);
			}
		} catch (Exception e) {
			logger.error("初始化登录模板失败:" + e.getMessage(), e);
		}
	}

	private void updateAllTemplate(String path, String customizationPath,
			String unzipPath) throws Exception {
		//文件存储方式为server时不处理
		if ("server".equals(SysFileLocationUtil.getOtherFileKey())) {
			return;
		}
		try {
			File folder = new File(path);
			//移除所有模版文件
			FileUtils.deleteQuietly(folder);
			//重新创建源模版文件夹
			folder.mkdirs();
			ISysFileLocationProxyService fileService = SysFileLocationUtil
					.getFileService();
			// A listed name such as /customization/abc.zip is downloaded as abc.zip and unpacked
			// into a subfolder named after the downloaded file with .zip removed.
			List<String> allZip = fileService.listFileNames(customizationPath);
			if (CollectionUtils.isNotEmpty(allZip)) {
				for (String string : allZip) {
					if (string.endsWith(".zip")) {
					File tempCusZip = fileService.downloadFile(customizationPath,
							string.replace("/" + customizationPath + "/", ""), unzipPath);
					File out = new File(folder, tempCusZip.getName().replace(
							".zip", ""));
					ZipUtil.unpack(tempCusZip, out);
				}
			}
			}
		} catch (Exception e) {
			logger.error("系统初始化从OSS路径 " + customizationPath + " 更新登录模板异常", e);
			throw e;
		}
	}

	private void restoreStandardLoginTemplate() throws Exception {
		try {
			String srcPath = ResourceUtil.KMSS_RESOURCE_PATH + File.separator
					+ "customization";
			List<String> templateNameList = new ArrayList<String>();
			File folder = new File(srcPath);
			if (folder.exists() && folder.isDirectory()) {
				for (final File file : folder.listFiles()) {
					if (file.isDirectory()) {
						templateNameList.add(file.getName());
					}
				}
			}
			// A missing or empty customization directory means there is nothing to restore, so the
			// template service is not queried.
			if (templateNameList.size() <= 0) {
				return;
			}
			List<SysLoginTemplate> templateList = getTemplateServiceImp()
					.getTemplatesBySource(LoginTemplateConstant.SOURCE_PLUGIN);
			for (SysLoginTemplate sysLoginTemplate : templateList) {
				String fdKey = sysLoginTemplate.getFdKey();
				// Matches on the template name derived from the key, not on the key itself, then
				// lets DesignLoginTemplate copy its customized files back.
				DesignLoginTemplate calTemplate = new DesignLoginTemplate(fdKey);
				String templateName = calTemplate.getTemplateName();
				if (templateNameList.contains(templateName)) {
					calTemplate.replaceFiles();
				}
			}
		} catch (Exception e) {
			logger.error("处理标准登录模板历史定制内容还原时发生异常", e);
			throw e;
		}
	}

	private void restoreCustomLoginTemplate(String srcPath, int source)
			throws Exception {
		try {
			List<String> templateNameList = new ArrayList<String>();
			File folder = new File(srcPath);
			if (folder.exists() && folder.isDirectory()) {
				for (final File file : folder.listFiles()) {
					if (file.isDirectory()) {
						templateNameList.add(file.getName());
					}
				}
			}
			if (templateNameList.size() <= 0) {
				return;
			}
			// The source argument does not filter this list: uploaded and reused templates are
			// always used, and source only chooses which attachment folder is copied.
			List<SysLoginTemplate> templateList = getTemplateServiceImp()
					.getTemplatesBySource(LoginTemplateConstant.SOURCE_UPLOAD);
			// 合并上传模板与复用模板
			List<SysLoginTemplate> templateYunList = getTemplateServiceImp()
					.getTemplatesBySource(LoginTemplateConstant.SOURCE_REUSE);
			// When the upload list is empty and reused templates exist, the reused list replaces
			// it; when only uploads exist, the list is used as it is.
			if (CollectionUtils.isNotEmpty(templateList)
					&& CollectionUtils.isNotEmpty(templateYunList)) {
				templateList.addAll(templateYunList);
			} else if (CollectionUtils.isEmpty(templateList)
					&& CollectionUtils.isNotEmpty(templateYunList)) {
				templateList = templateYunList;
			}
			for (SysLoginTemplate sysLoginTemplate : templateList) {
				String fdKey = sysLoginTemplate.getFdKey();
				// Here the directory name must equal the key itself.
				if (templateNameList.contains(fdKey)) {
					File sourceFile = new File(
							LoginTemplateUtil.getAppFolder(fdKey));
					// Clears the app folder first so that files absent from the attachment copy do
					// not linger.
					if (sourceFile.exists()) {
						FileUtils.deleteQuietly(sourceFile);
					}
					File desc = null;
					if (source == LoginTemplateConstant.SOURCE_PLUGIN) {
						desc = new File(LoginTemplateUtil.getAttFolder(fdKey));
					} else if (source == LoginTemplateConstant.SOURCE_UPLOAD) {
						desc = new File(
								LoginTemplateUtil.getNewAttFolder(fdKey));
					}
					FileUtils.copyDirectory(desc, sourceFile);
				}
			}
		} catch (Exception e) {
			logger.error("处理自定义登录模板还原时发生异常", e);
			throw e;
		}
	}

}
