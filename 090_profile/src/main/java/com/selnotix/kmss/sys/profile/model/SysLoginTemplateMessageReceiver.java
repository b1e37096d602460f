/*
 * Cluster receiver that refreshes a login template's files on this node after it changes
 * elsewhere. It looks the template up by the message key and picks one of two handlers. The
 * designer path rebuilds customization files. The package path acts on the message flag: 1 upload,
 * 2 delete, 3 switch to customized. With "aliyun" storage, both handlers first clear local copies
 * and download the zip again. Other storage keys use whatever files are already on disk.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.profile.actions.SysLoginTemplateAction;
import com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService;
import com.selnotix.kmss.sys.profile.util.DesignLoginTemplate;
import com.selnotix.kmss.sys.profile.util.LoginTemplateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.zeroturnaround.zip.ZipUtil;

/**
 * 项目登录模板更新器
 * <p>登录模板更新后，执行这段代码</p>
 */
public class SysLoginTemplateMessageReceiver implements IMessageReceiver {

	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Handed to the cluster framework through getMessageQueue; each receiver instance has its own
	 * queue.
	 */
	protected IMessageQueue messageQueue = new UniqueMessageQueue();

	public IMessageQueue getMessageQueue() {
		return messageQueue;
	}

	private ISysLoginTemplateService sysLoginTemplateService;

	/**
	 * The bean is looked up on first use and cached in the field once found.
	 */
	public ISysLoginTemplateService getSysLoginTemplateService() {
		if(sysLoginTemplateService==null) {
			sysLoginTemplateService = (ISysLoginTemplateService) SpringBeanUtil.getBean("sysLoginTemplateService");
		}
		return sysLoginTemplateService;
	}

	/**
	 * 消息处理
	 *
	 * @throws Exception
	 */
	@Override
	public void receiveMessage(IMessage message) throws Exception {
		if (!(message instanceof SysLoginTemplateMessage)) {
			return;
		}
		SysLoginTemplateMessage tempalteMessage = (SysLoginTemplateMessage) message;
		String fdKey = tempalteMessage.getTemplateKey();

		SysLoginTemplate loginTemplate = getSysLoginTemplateService().findByKey(fdKey);
		logger.info("登录模板上传成功，接收集群消息 fdKey = " + fdKey);
		// A missing record still goes to the message handler, so a delete message is handled
		// whether or not the record can still be found.
		if (loginTemplate != null) {
			if(loginTemplate.getFdSource().equals(1)) {
				handle(fdKey);
			}else if(loginTemplate.getFdSource().equals(2)) {
				handle(tempalteMessage);
			}
		} else {
			handle(tempalteMessage);
		}
	}

	/**
	 * Rebuilds a designer template. The switch on a String throws NullPointerException if
	 * getOtherFileKey returns null.
	 */
	private void handle(String fdKey) throws Exception {
		DesignLoginTemplate designLoginTemplate = new DesignLoginTemplate(fdKey);
		switch (SysFileLocationUtil.getOtherFileKey()) {
			case "f4oss":
				break;
			case "aliyun":
				String relativePath = "customization";
				String fileName = designLoginTemplate.getTemplateName() + ".zip";
				File localZip = new File(designLoginTemplate.getCustomizationPath() + ".zip");
				File localFolder = new File(designLoginTemplate.getCustomizationPath());
				// Old zip and folder are removed first so the unpacked download does not mix with
				// stale files.
				FileUtils.deleteQuietly(localZip);
				FileUtils.deleteQuietly(localFolder);
				// Fetches templateName.zip from the "customization" path and unpacks it into the
				// local customization folder.
				File zip = SysFileLocationUtil.getFileService().downloadFile(relativePath, fileName, relativePath);
				ZipUtil.unpack(zip, localFolder);
				break;
		}
		// Runs for every storage key, including those that skip the download.
		designLoginTemplate.replaceFiles();
	}

	/**
	 * Acts on the flag; a flag other than "1", "2" or "3" does nothing. The zip File objects are
	 * the folder paths plus ".zip".
	 */
	private void handle(SysLoginTemplateMessage tempalteMessage) throws Exception {

		String fdKey = tempalteMessage.getTemplateKey();
		String flag = tempalteMessage.getFlag();
		String otherFileKey = SysFileLocationUtil.getOtherFileKey();
		File appLoginFolder = new File(LoginTemplateUtil.getAppFolder(fdKey));
		File localFolder = new File(LoginTemplateUtil.getAttFolder(fdKey));
		File newLocalFolder = new File(LoginTemplateUtil.getNewAttFolder(fdKey));
		File localZip = new File(LoginTemplateUtil.getAttFolder(fdKey) + ".zip");
		File newLocalZip = new File(LoginTemplateUtil.getNewAttFolder(fdKey) + ".zip");
		ISysFileLocationProxyService fileService = SysFileLocationUtil.getFileService();
		// 登录模板上传
		if ("1".equals(flag)) {
			// On "aliyun", both the old and new attachment copies are cleared. Only the freshly
			// downloaded package is then unpacked, into the new folder.
			switch (otherFileKey) {
				case "aliyun":
					FileUtils.deleteQuietly(localZip);
					FileUtils.deleteQuietly(localFolder);
					FileUtils.deleteQuietly(newLocalZip);
					FileUtils.deleteQuietly(newLocalFolder);
					newLocalZip = fileService.downloadFile("login", fdKey + ".zip", "login");
					ZipUtil.unpack(newLocalZip, newLocalFolder);
					break;
				case "f4oss":
					break;
				default:
					break;
			}

			// The app folder is deleted before the copy, so files from an older version cannot
			// survive alongside the new ones.
			if(appLoginFolder.exists()) {
				FileUtils.deleteQuietly(appLoginFolder);
			}
			// Prefers the new attachment folder and falls back to the old one when the new folder
			// does not exist on disk.
			File attLoginFolder  = new File(LoginTemplateUtil.getNewAttFolder(fdKey));
			if(attLoginFolder == null || !attLoginFolder.exists()) {
				attLoginFolder = new File(LoginTemplateUtil.getAttFolder(fdKey));
			}
			logger.info("登录模板上传成功，复制到项目路径 fdKey = " + fdKey + "，src = " + attLoginFolder.getCanonicalPath() + "，dest = " + appLoginFolder.getCanonicalPath());
			FileUtils.copyDirectory(attLoginFolder, appLoginFolder);
			// 登录模板删除
		} else if ("2".equals(flag)) {
			// Deletion removes the local attachment copies only on "aliyun". The app folder is
			// removed for any storage key.
			switch (otherFileKey) {
				case "aliyun":
					FileUtils.deleteQuietly(localZip);
					FileUtils.deleteQuietly(localFolder);
					FileUtils.deleteQuietly(newLocalZip);
					FileUtils.deleteQuietly(newLocalFolder);
					break;
				case "f4oss":
					break;
				default:
					break;
			}
			if(appLoginFolder.exists()) {
				FileUtils.deleteQuietly(appLoginFolder);
			}
			// 登录模板切换为客制化模板
		} else if ("3".equals(flag)) {
			// Same download and unpack as an upload. The app copy is then produced by
			// SysLoginTemplateAction.cloneToApp using the file name from the message.
			switch (otherFileKey) {
				case "aliyun":
					FileUtils.deleteQuietly(localZip);
					FileUtils.deleteQuietly(localFolder);
					FileUtils.deleteQuietly(newLocalZip);
					FileUtils.deleteQuietly(newLocalFolder);
					newLocalZip = fileService.downloadFile("login", fdKey + ".zip", "login");
					ZipUtil.unpack(newLocalZip, newLocalFolder);
					break;
				case "f4oss":
					break;
				default:
					break;
			}

			SysLoginTemplateAction.cloneToApp(fdKey, tempalteMessage.getFileName());
		}
	}

}
