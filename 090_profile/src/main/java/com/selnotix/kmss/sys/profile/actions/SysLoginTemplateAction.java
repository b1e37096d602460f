/*
 * Serves the admin web actions for login page templates: listing them for the config page,
 * switching or deleting the default, zipping a template folder for download, uploading or
 * replacing a package, previewing an upload, and editing a template's logo and footer text. Most
 * handlers gather exceptions in a KmssMessages and choose the "failure" forward when any were
 * recorded, while replaceTemplate, getTemplateInfo and delPreviewFile write to the response
 * directly or not at all. Customisation state lives in each template's login_config.jsp, whose
 * first line holds the settings as JSON inside a JSP comment. getOriginConfig reads that line, and
 * customTemplate rebuilds the whole file. saveConfig writes it and mirrors it between the new and
 * old attachment folders, cloneToApp copies it and the logo into the app folder, and uploadFile
 * pushes the folder to a non-server file store. Deletes and customisations then send a
 * SysLoginTemplateMessage through MessageCenter.sendToOther.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.profile.forms.SysLoginTemplateForm;
import com.selnotix.kmss.sys.profile.model.LoginConfig;
import com.selnotix.kmss.sys.profile.model.SysLoginTemplate;
import com.selnotix.kmss.sys.profile.model.SysLoginTemplateMessage;
import com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService;
import com.selnotix.kmss.sys.profile.util.LoginTemplateUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysLoginTemplateAction extends ExtendAction {

	private final static Log logger = LogFactory.getLog(SysLoginTemplateAction.class);

	/**
	 * Filled lazily by getServiceImp; every handler reaches the service through that method, never
	 * through this field directly.
	 */
	private ISysLoginTemplateService sysLoginTemplateService;

	@Override
	protected ISysLoginTemplateService getServiceImp(HttpServletRequest request) {
		// The Spring bean is looked up on the first call only, and later calls reuse the cached
		// reference.
		if (sysLoginTemplateService == null) {
			sysLoginTemplateService = (ISysLoginTemplateService) SpringBeanUtil.getBean("sysLoginTemplateService");
		}
		return sysLoginTemplateService;
	}

	public ActionForward loginConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Passes null as the source; the loop below then splits the returned templates by
			// their fdSource value.
			List<SysLoginTemplate> templates = getServiceImp(request).initTemplatesBySource(null);

			List<SysLoginTemplate> pluginTemps = new ArrayList<SysLoginTemplate>();
			List<SysLoginTemplate> uploadTemps = new ArrayList<SysLoginTemplate>();
			SysLoginTemplate def = null;
			for (SysLoginTemplate sysLoginTemplate : templates) {
				// A template with fdSource 1 goes to the plugin list, and its order comes from a
				// fixed key table: key "5" gets 1, "4" gets 2, "2" gets 3, "3" gets 4 and "1" gets
				// 5. After the sort they appear as 5, 4, 2, 3, 1, and any other key keeps its
				// stored order.
				if (sysLoginTemplate.getFdSource().equals(1)) {
					switch (sysLoginTemplate.getFdKey()) {
					case "5":
						sysLoginTemplate.setFdOrder(1);
						break;
					case "4":
						sysLoginTemplate.setFdOrder(2);
						break;
					case "2":
						sysLoginTemplate.setFdOrder(3);
						break;
					case "3":
						sysLoginTemplate.setFdOrder(4);
						break;
					case "1":
						sysLoginTemplate.setFdOrder(5);
						break;
					default:
						break;
					}
					// 插件的对象
					pluginTemps.add(sysLoginTemplate);
				} else {
					// A non-plugin template flagged default is held apart so it can lead the list.
					// If several are flagged, the last one seen wins, and non-default templates
					// whose source is neither 2 nor 3 are left out of both lists.
					if (BooleanUtils.isTrue(sysLoginTemplate.getFdDefault())) {
						def = sysLoginTemplate;
					} else {
						if (sysLoginTemplate.getFdSource().equals(2)) {
							uploadTemps.add(sysLoginTemplate);
						} else if (sysLoginTemplate.getFdSource().equals(3)) {
							uploadTemps.add(sysLoginTemplate);
						}
					}
				}
			}
			// 将默认主题放到第一位
			if (def != null) {
				// Inserting at index 0 shifts the uploaded templates right, so the default is
				// shown first.
				uploadTemps.add(0, def);
			}
			// Ascending fdOrder, so the plugin template given order 1 comes first.
			Collections.sort(pluginTemps, new Comparator<SysLoginTemplate>() {

				@Override
				public int compare(SysLoginTemplate slt1, SysLoginTemplate slt2) {
					if (slt1.getFdOrder() > slt2.getFdOrder()) {
						return 1;
					} else if (slt1.getFdOrder() == slt2.getFdOrder()) {
						return 0;
					} else {
						return -1;
					}
				}
			});
			// The loginConfig view reads these two request attributes; neither is set when an
			// exception occurred.
			request.setAttribute("pluginTemps", pluginTemps);
			request.setAttribute("uploadTemps", uploadTemps);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("loginConfig", mapping, form, request, response);
		}
	}

	public ActionForward updateDefault(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();

		try {

			String fdId = request.getParameter("fdId");
			// A missing fdId changes nothing, yet the success forward is still returned.
			if (StringUtil.isNotNull(fdId)) {
				getServiceImp(request).updateDefault(fdId);
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		// The return page is saved on both paths, with button 1 unlike the button 0 used by the
		// list page.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * 下载登录模板
	 */
	public ActionForward download(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// The id comes from "downloadId", not "fdId" as in the other handlers.
			String fdId = request.getParameter("downloadId");
			if (StringUtil.isNotNull(fdId)) {
				SysLoginTemplate template = (SysLoginTemplate) getServiceImp(request).findByPrimaryKey(fdId);
				String fdKey = template.getFdKey();
				String fileName = fdKey + ".zip";
				// The getAttFolder location is tried first, and getNewAttFolder is used only when
				// that path does not exist.
				File file = new File(LoginTemplateUtil.getAttFolder(fdKey));
				if (file == null || !file.exists()) {
					file = new File(LoginTemplateUtil.getNewAttFolder(fdKey));
				}
				// Only the folder's direct entries are handed to toZip, which writes the archive
				// named fdKey.zip to the response.
				LoginTemplateUtil.toZip(Arrays.asList(file.listFiles()), request, response, fileName);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		// A null forward is returned because on success the response already carries the zip.
		return null;
	}

	/**
	 * 删除模板
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String id = request.getParameter("fdId");
			// An empty id records NoRecordException instead of throwing, so the failure page is
			// shown.
			if (StringUtil.isNull(id)) {
				messages.addError(new NoRecordException());
			} else {
				// The record is loaded before it is deleted so that its key and default flag can
				// still be read afterwards.
				SysLoginTemplate template = (SysLoginTemplate) getServiceImp(request).findByPrimaryKey(id);
				getServiceImp(request).delete(id);
				// 如果删除的是默认模板，需要重新指定默认模板
				boolean isDefault = template.getFdDefault();
				// When the deleted template was the default, the template whose fdKey is "2" is
				// flagged default and saved, so a default remains.
				if (isDefault) {
					SysLoginTemplate singleRandomTmp = getServiceImp(request).findByKey(String.valueOf(2));
					singleRandomTmp.setFdDefault(true);
					getServiceImp(request).update(singleRandomTmp);
				}
				// The files go only after the database changes succeed; a failure here still
				// reports an error, though the record is already gone.
				LoginTemplateUtil.deleteTemplateDirectory(template.getFdKey());
				MessageCenter.getInstance().sendToOther(
						new SysLoginTemplateMessage(template.getFdKey(), "2"));
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * 替换同名模板，成功时输出1，失败时输出0
	 */
	public void replaceTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The encoding is set before getWriter is called so the reply uses UTF-8. Any exception
		// from the service is swallowed and reported only as "0".
		response.setCharacterEncoding("UTF-8");
		try {
			getServiceImp(request).replaceTemplate(new RequestContext(request));
			response.getWriter().print("1");
		} catch (Exception e) {
			response.getWriter().print("0");
		}
	}

	/**
	 * 上传登录模板
	 */
	public ActionForward uploadTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		LoginConfig loginConfigObj=new LoginConfig();
		// A fresh LoginConfig supplies the switch. Only the exact text "false" blocks uploads, so
		// null or any other value lets them through.
		String templatevalue=loginConfigObj.getCustomLoginTemplateEnable();
		//上传模板开关关闭时候
		if ("false".equals(templatevalue)) {
			return getActionForward("e403", mapping, form, request, response);
		}
		try {
			getServiceImp(request).uploadTemplate(new RequestContext(request), (SysLoginTemplateForm) form);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			// This forward is resolved from the mapping directly rather than through
			// getActionForward as the other outcomes are.
			return mapping.findForward("uploadMessage");
		}
	}

	public ActionForward getTemplateInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		JSONObject rtnJson = new JSONObject();
		try {
			SysLoginTemplateForm mainForm = (SysLoginTemplateForm) form;
			// checkTemplate inspects the uploaded package and returns JSON whose templateId,
			// templateThumb and folderName fields drive the preview copy below.
			JSONObject jsonInfo = getServiceImp(request).checkTemplate(mainForm.getFile());
			String templateId = jsonInfo.getString("templateId");
			String templateThumb = jsonInfo.getString("templateThumb");
			String folderName = jsonInfo.getString("folderName");

			// The unpacked package is expected under the JVM temp directory. A separator is
			// appended when missing, so "/tmp" and a folder name "x" give "/tmp/x".
			String folderPath = System.getProperty("java.io.tmpdir");
			if (!(folderPath.endsWith("/") || folderPath.endsWith("\\"))) {
				folderPath += "/";
			}
			folderPath += folderName;
			File appLoginFolder = new File(LoginTemplateUtil.getAppFolder(templateId));
			// Copying into the app folder makes the package reachable for preview before it is
			// saved; delPreviewFile removes this copy.
			FileUtils.copyDirectory(new File(folderPath), appLoginFolder);

			// No separator is added between templateId and templateThumb, so the thumbnail value
			// supplies its own path separator.
			rtnJson.put("fdThumbnail", "resource/login/" + templateId + templateThumb);
			// The client gets templateId back as directoryPath, which is the parameter
			// delPreviewFile expects.
			rtnJson.put("directoryPath", templateId);
			rtnJson.put("status", "1");
		} catch (Exception e) {
			rtnJson.put("status", "0");
			logger.error("获取上传主题的信息异常", e);
		}

		// The JSON is printed on both paths, with status "1" on success and "0" on failure, and
		// the error is logged instead of being shown to the user.
		response.getWriter().print(rtnJson);

		return null;
	}

	public ActionForward delPreviewFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		try {
			// The parameter is a template id that getAppFolder turns into a path. A missing folder
			// or any error is only logged, and nothing is written to the response.
			String directoryPath = request.getParameter("directoryPath");
			if (StringUtil.isNotNull(directoryPath)) {
				directoryPath = LoginTemplateUtil.getAppFolder(directoryPath);
				File appLoginFolder = new File(directoryPath);
				if (appLoginFolder.exists() && appLoginFolder.isDirectory()) {
					FileUtil.deleteDir(appLoginFolder);
				}
			}

		} catch (Exception e) {
			logger.error("删除预览留下的文件异常", e);
		}

		return null;
	}

	/**
	 * 自定义登录，用于设置logo和版权，logo和版权的信息存储在模板目录下的login_config.jsp文件里
	 */
	public ActionForward customLogin(ActionMapping mapping,	ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			// Thrown rather than recorded, so the catch below turns it into the failure page.
			if (StringUtil.isNull(fdId)) {
				throw new NoRecordException();
			}
			SysLoginTemplate template = (SysLoginTemplate) getServiceImp(request).findByPrimaryKey(fdId);
			// getOriginConfig returns null when the config file cannot be read; the put on the
			// next line then throws, and the catch sends the user to the failure page.
			JSONObject json = getOriginConfig(template.getFdKey());
			json.put("fdId", fdId);
			request.setAttribute("config", json);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("customLogin", mapping, form, request, response);
		}
	}

	public ActionForward customTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();

		try {
			SysLoginTemplateForm mainForm = (SysLoginTemplateForm) form;
			FormFile file = mainForm.getFile();
			// getName keeps only the last path segment of the client's file name, so
			// "C:\\pics\\logo.png" becomes "logo.png".
			String logoName = FilenameUtils.getName(file.getFileName());
			SysLoginTemplate template = (SysLoginTemplate) getServiceImp(request).findByPrimaryKey(mainForm.getFdId());
			String fdKey = template.getFdKey();

			JSONObject oriConfig = getOriginConfig(fdKey);

			// A zero size means no new logo was sent. The name is still passed to cloneToApp and
			// to the cluster message further down.
			if (file.getFileSize() > 0) {// 上传logo图片
				String ext = FilenameUtils.getExtension(logoName);
				String extName = "png,jpg,jpeg,gif";
				// The extension is checked case-insensitively, so "Logo.PNG" passes while
				// "logo.bmp" raises the localized type error; a name without an extension is not
				// rejected.
				if (StringUtil.isNotNull(ext) && !Arrays.asList(extName.split(",")).contains(ext.toLowerCase(Locale.ENGLISH))) {
					throw new Exception(ResourceUtil.getString("sysAttImageCrop.types", "sys-attachment"));
				}

				// When the new-style folder exists, the logo goes there and that folder is
				// mirrored into the old one if the old one exists. Otherwise the logo goes into
				// the old folder, and that whole folder is copied to the new location.
				File logoFilePath = new File(LoginTemplateUtil.getNewAttFolder(fdKey));
				if (logoFilePath.exists()) {
					// 保存一份到新模板文件夹中
					File logoFile = new File(logoFilePath, logoName);
					writeLogo(logoFile, file);
					oriConfig.put("custom_logo", logoName);
					File oldLogoFilePath = new File(LoginTemplateUtil.getAttFolder(fdKey));
					if (oldLogoFilePath.exists()) {
						FileUtils.copyDirectory(logoFilePath, oldLogoFilePath);
					}
				} else {
					logoFilePath = new File(LoginTemplateUtil.getAttFolder(fdKey));
					File logoFile = new File(logoFilePath, logoName);
					writeLogo(logoFile, file);
					oriConfig.put("custom_logo", logoName);
					File newLogoFilePath = new File(LoginTemplateUtil.getNewAttFolder(fdKey));
					FileUtils.copyDirectory(logoFilePath, newLogoFilePath);
				}

				logoFilePath = new File(LoginTemplateUtil.getNewAttFolder(fdKey));
				if (logoFilePath.exists()) {
					File logoFile = new File(logoFilePath, logoName);
					writeLogo(logoFile, file);
				}

			}

			// 版权
			LinkedHashMap<String, String> langs = LoginTemplateUtil.getDesignLangs();
			// Each design language has its own footer parameter, such as custom_footInfo_ plus the
			// language key. Blank parameters keep the value already stored in the config.
			for (Map.Entry<String, String> entry : langs.entrySet()) {
				String footInfoKey = "custom_footInfo_" + entry.getKey();
				String footInfo = request.getParameter(footInfoKey);
				if (StringUtil.isNotNull(footInfo)) {
					oriConfig.put(footInfoKey, footInfo);
				}
			}

			// The file is rebuilt from scratch. Its first line repeats the whole config as JSON
			// inside a JSP comment, because that is the line getOriginConfig parses back.
			StringBuffer sb = new StringBuffer();
			sb.append("<%-- " + oriConfig.toString().replace("%>", "%\\u003e") + " --%>\r\n");
			sb.append("<%@page import=\"net.sf.json.JSONObject\"%>\r\n");
			sb.append("<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n");
			sb.append("<%\r\n");

			sb.append(" JSONObject loginConfig = new JSONObject();\r\n");
			// Every value is written as a string literal, so non-string values are stored as their
			// String.valueOf text.
			for (String key : oriConfig.keySet()) {
				// 转义值，使其只能作为Java字符串字面量写入脚本
				String value = String.valueOf(oriConfig.get(key)).replace("\\", "\\\\").replace("\"", "\\\"")
						.replace("\r", "\\r").replace("\n", "\\n").replace("%>", "%\\>");
				sb.append(" loginConfig.put(\"" + key + "\", \"" + value + "\");\r\n");
			}
			sb.append(" request.setAttribute(\"config\", loginConfig);\r\n");
			sb.append("%>");

			// The order matters: cloneToApp copies the file saveConfig just wrote, uploadFile
			// ships the updated folder, and the message goes out only after the local state is
			// complete.
			saveConfig(fdKey, sb.toString());
			cloneToApp(fdKey, logoName);
			uploadFile(fdKey);
			MessageCenter.getInstance().sendToOther(
					new SysLoginTemplateMessage(fdKey, "3", logoName));
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(
				request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * The uploaded bytes replace any existing file with the same name, and the stream is closed
	 * even when the write fails.
	 */
	private void writeLogo(File logoFile, FormFile file) throws Exception {
		FileOutputStream fos = new FileOutputStream(logoFile);
		try {
			fos.write(file.getFileData());
			fos.flush();
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * With the "server" file key nothing is pushed, because the template files stay on local disk.
	 */
	private void uploadFile(String fdKey) throws Exception {
		String fileKey = SysFileLocationUtil.getOtherFileKey();
		if ("server".equals(fileKey)) {
			return;
		}

		String folderPath = LoginTemplateUtil.getNewAttFolder(fdKey);
		File folder = new File(folderPath);
		// Prefers the new-style folder, as saveConfig and cloneToApp do.
		if (folder == null || !folder.exists()) {
			folderPath = LoginTemplateUtil.getAttFolder(fdKey);
		}

		// The chosen folder is written under the "login" location as fdKey.zip, for example
		// "blue.zip" for key "blue".
		SysFileLocationUtil.getFileService().writeOFolder(folderPath, "login", fdKey + ".zip", "login", null);
	}

	/**
	 * 获取原始登录配置信息
	 * 
	 * @param fdKey
	 *            模板key值
	 * @return 配置信息，读取失败时可能为null
	 * @throws Exception
	 */
	private JSONObject getOriginConfig(String fdKey) throws Exception {
		// Stays null when any step fails, for example a missing file, a first line without a JSP
		// comment or JSON that does not parse; the error is logged and null is returned.
		JSONObject json = null;
		String config = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;

		// Unlike saveConfig and cloneToApp, this reader tries the old attachment folder before the
		// new one.
		String path = LoginTemplateUtil.getAttFolder(fdKey) + "/" + "login_config.jsp";
		try {
			File file = new File(path);
			if (file == null || !file.exists()) {
				file = new File(LoginTemplateUtil.getNewAttFolder(fdKey) + "/" + "login_config.jsp");
			}
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis, "UTF-8");
			reader = new BufferedReader(isr);
			String line = reader.readLine();

			// Only the first line is read, and the greedy group captures everything between the
			// first "<%--" and the last "--%>" on it.
			Pattern p = Pattern.compile("<%--(.*)--%>");
			Matcher m = p.matcher(line);

			if (m.find()) {
				config = m.group(1);
			}

			json = JSONObject.parseObject(config);

			LinkedHashMap<String, String> langs = LoginTemplateUtil.getDesignLangs();
			// Missing language keys are filled with "" so the form shows a footer field for every
			// design language.
			for (Map.Entry<String, String> entry : langs.entrySet()) {
				String langKey = "custom_footInfo_" + entry.getKey();
				if (json.get(langKey) == null) {
					json.put(langKey, "");
				}
			}
		} catch (Exception e) {
			logger.error("获取原始登录信息失败：", e);
		} finally {
			if (fis != null) {
				IOUtils.closeQuietly(fis);
			}
			if (isr != null) {
				IOUtils.closeQuietly(isr);
			}
			if (reader != null) {
				IOUtils.closeQuietly(reader);
			}

		}

		return json;
	}

	/**
	 * 同步logo图片和login_config.jsp文件到项目路径下
	 * 
	 * @param fdKey
	 *            模板key值
	 * @param fileName
	 *            logo文件名
	 */
	public static void cloneToApp(String fdKey, String fileName) {
		InputStream input = null;
		FileOutputStream output = null;
		try {
			// Records which folder supplied login_config.jsp, so the logo is read from that same
			// folder.
			boolean isNew = true;
			String path = LoginTemplateUtil.getNewAttFolder(fdKey) + "/" + "login_config.jsp";
			File file = new File(path);
			if (file == null || !file.exists()) {
				isNew = false;
				file = new File(LoginTemplateUtil.getAttFolder(fdKey) + "/" + "login_config.jsp");
			}
			input = new FileInputStream(file);
			output = new FileOutputStream(LoginTemplateUtil.getAppFolder(fdKey) + "/" + "login_config.jsp");
			IOUtils.copy(input, output);
			// The first pair of streams is closed before the variables are reused; the finally
			// block closes only the second pair.
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);

			String logoName = FilenameUtils.getName(fileName);
			if (isNew) {
				input = new FileInputStream(
						LoginTemplateUtil.getNewAttFolder(fdKey) + "/" + logoName);
			} else {
				input = new FileInputStream(
						LoginTemplateUtil.getAttFolder(fdKey) + "/" + logoName);
			}
			output = new FileOutputStream(LoginTemplateUtil.getAppFolder(fdKey) + "/" + logoName);
			// Any failure, such as a missing logo file, is only logged, so customTemplate carries
			// on and still reports success.
			IOUtils.copy(input, output);
		} catch (Exception e) {
			logger.error(fileName + " 自定义登陆logo复制到项目路径异常", e);
		} finally {
			if (input != null) {
				IOUtils.closeQuietly(input);
			}
			if (output != null) {
				IOUtils.closeQuietly(output);
			}
		}
	}

	/**
	 * 保存jsp中的配置信息
	 * 
	 * @param fdKey
	 *            模板key值
	 * @param content
	 *            配置信息
	 * @throws Exception
	 */
	private void saveConfig(String fdKey, String content) throws Exception {
		FileOutputStream out = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		// The old-folder path is kept so that it can be mirrored after writing, while the new
		// folder is preferred as the target.
		String path = LoginTemplateUtil.getAttFolder(fdKey) + "/" + "login_config.jsp";

		File file = new File(LoginTemplateUtil.getNewAttFolder(fdKey) + "/" + "login_config.jsp");
		try {
			if (!file.exists()) {
				file = new File(path);
			}
			// When neither folder has a login_config.jsp, nothing is written and no error is
			// raised.
			if (file.exists()) {
				out = new FileOutputStream(file);
				osw = new OutputStreamWriter(out, "utf-8");
				bw = new BufferedWriter(osw);
				bw.write(content);
				bw.flush();

				File oldFile = new File(path);
				// The write goes to the old copy only when it is a different file that already
				// exists, so both folders hold the same config.
				if (!oldFile.equals(file) && oldFile.exists()) {
					FileUtils.copyFile(file, oldFile);
				}
			}

		} catch (Exception e) {
			// Errors are logged rather than rethrown, so customTemplate continues even when the
			// save failed.
			logger.error("保存登录模板配置信息失败：", e);
		} finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(osw);
			IOUtils.closeQuietly(bw);
		}
	}
}
