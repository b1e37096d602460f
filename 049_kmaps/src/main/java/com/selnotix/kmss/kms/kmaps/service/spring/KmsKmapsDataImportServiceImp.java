/*
 * Imports mind-map folders as new documents on a background thread. startImport stores the folder
 * paths, model name, path and calling user in a shared KmapsProcessRuntime, then starts run on a
 * new thread. run polls each path and hands it to importFile. saveOneData turns one folder into a
 * KmsKmapsMain or KmsKmapsTemplate: every file except kvs.xml becomes an attachment, and the
 * parsed kvs.xml becomes the document content. The document is then saved under a title made
 * unique by checkDocSubject. Status values in the runtime are 1 starting, 2 working, -1 done, -2
 * error, and -3 after a stop request set 3.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplCategory;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplate;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsDataImportService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsMainService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsTemplCategoryService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsTemplateService;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.datainit.service.spring.ProcessRuntime;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * 脑图导入
 * 
 */
public class KmsKmapsDataImportServiceImp extends BaseServiceImp implements
		IKmsKmapsDataImportService, Runnable {
	private static final Log logger = LogFactory
			.getLog(KmsKmapsDataImportServiceImp.class);
	// 导入任务执行状态
	private final KmapsProcessRuntime processRuntime = new KmapsProcessRuntime();

	@Override
	public ProcessRuntime getProcessRuntime() {
		return this.processRuntime;
	}

	/**
	 * 开始导入，把数据置入执行器中
	 * 
	 */
	@Override
	public void startImport(File[] files, String modelName, String path) {
		LinkedList<String> filePathList = new LinkedList<String>();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			try {
				// A path whose canonical form cannot be resolved is printed and skipped, so the
				// queue may hold fewer entries than files.
				filePathList.add(f.getCanonicalPath());
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		// These values must be stored before the thread starts, because run and saveOneData read
		// them from the runtime, not from parameters. The user id later selects the creator of
		// every imported document.
		processRuntime.setImportRequired(false);
		processRuntime.setUpdate(false);
		processRuntime.setFilePathList(filePathList);
		processRuntime.setModelName(modelName);
		processRuntime.setPath(path);
		processRuntime.setUserId(UserUtil.getUser().getFdId());
		processRuntime.setUserName(UserUtil.getUser().getFdName());
		// Each call starts a new thread working on the same runtime object.
		new Thread(this).start();
	}

	/**
	 * 查询用户是否停止程序，如果是，则将其状态设置为停止状态
	 * 
	 * @return true 是停止状态, false 非停止状态
	 */
	private boolean checkStop() {
		// Status 3 is the stop request from outside. checkStop turns it into the final value -3
		// and makes run return at the next file boundary.
		if (processRuntime.getStatus() == 3) {
			processRuntime.setStatus(-3);
			return true;
		}
		return false;
	}

	/**
	 * 执行导入
	 */
	public void run() {
		processRuntime.setStatus(1);
		try {
			// 检查
			if (checkStop()) {
				return;
			} else {
				processRuntime.setStatus(2);
			}
			LinkedList<String> filePathList = processRuntime.getFilePathList();
			// The process count is the queue length before any path is polled.
			processRuntime.setProcessCount(filePathList.size());

			// poll removes each path as it is taken, so the loop ends when the queue is empty. A
			// path that no longer exists is dropped without counting as success or failure.
			while (!filePathList.isEmpty()) {
				if (checkStop()) {
					return;
				}
				File file = new File(filePathList.poll());
				if (file.exists()) {
					importFile(file, processRuntime);
				}
			}
			// 最终状态，完成
			processRuntime.setStatus(-1);
		} catch (Throwable e) {
			// 错误状态
			processRuntime.setStatus(-2);
			// Reaching here means a Throwable escaped outside importFile, which catches its own
			// errors per folder; the status has just been set to -2.
			logger.error("初始化数据时发生错误", e);
		}
		// A stop returns from inside the try, so this log line is written only after completion or
		// error.
		logger.warn("忽略导入文件:" + processRuntime.getIgnoreFile());
	}

	/**
	 * 导入一个文件
	 * 
	 * @param file
	 * @param processRuntime
	 */
	@SuppressWarnings("unchecked")
	private void importFile(File file, ProcessRuntime processRuntime) {
		try {
			saveOneData(file, processRuntime);
			processRuntime.getFilePathList().remove(file.getCanonicalPath());
			processRuntime.addSuccessCount();
			if (logger.isDebugEnabled()) {
				logger.debug("成功导入文件信息：" + file.getAbsolutePath());
			}
		} catch (Throwable e) {
			// Any Throwable from saving marks this folder as failed, and run goes on with the next
			// path.
			processRuntime.addFialureFileInfo(file);
			logger.error("导入文件时发生错误：" + file.getAbsolutePath(), e);
		}
	}

	private IKmsKmapsMainService kmsKmapsMainService;

	public void setKmsKmapsMainService(
			IKmsKmapsMainService kmsKmapsMainService) {
		this.kmsKmapsMainService = kmsKmapsMainService;
	}

	public IKmsKmapsMainService getKmsKmapsMainService() {
		return kmsKmapsMainService;
	}

	private IKmsKmapsTemplateService kmsKmapsTemplateService = null;

	public void saveOneData(File file, ProcessRuntime processRuntime)
			throws Exception {
		// The cast requires the runtime passed in to be a KmapsProcessRuntime, as the one this
		// class creates is.
		KmapsProcessRuntime process  = (KmapsProcessRuntime) processRuntime;
		FileInputStream fis = null;// 声明文件输入流对象
		String docContent = "";
		SysDocBaseInfo model = null;
		// The model type comes from the modelName given to startImport: exactly KmsKmapsMain
		// builds a map document, and any other value builds a template.
		if ("KmsKmapsMain".equals(process.getModelName())) {
			model = new KmsKmapsMain();
		} else {
			model = new KmsKmapsTemplate();
		}
		// file must be a directory. listFiles returns null for a plain file, the loop below then
		// throws, and importFile records the folder as failed.
		File[] fs = file.listFiles();
		String p = file.getCanonicalPath();
		// The folder's last path segment becomes the base title, for example /data/maps/Sales plan
		// gives Sales plan.
		String name = p.substring(p.lastIndexOf(File.separator) + 1,
				p.length());
		File kvsFile = null;
		for (int j = 0; j < fs.length; j++) {
			File f = fs[j];
			// A name ending in kvs.xml is set aside for the content instead of becoming an
			// attachment; if several match, the last one listed wins.
			if (f.getCanonicalPath().endsWith("kvs.xml")) {
				kvsFile = f;
				continue;
			}
			String fileName = "";
			try {
				fis = new FileInputStream(f);
				byte[] content = FileUtil.getFileBytes(fis);// 获取字节
				// The attachment name drops everything from the first dot, so a.b.png becomes a; a
				// name without a dot is used whole.
				if (f.getName().indexOf(".") == -1) {
					fileName = f.getName();
				} else {
					fileName = f.getName().substring(0,
							f.getName().indexOf("."));
				}
				// Attachments are added to the model before it is saved further down.
				this.sysAttMainService.addAttachment(model, "attachment",
						content, fileName, "attachment");
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
				}
			}
		}
		if (kvsFile != null) {
			// 获取kvs文件的内容的方法
			try {
				fis = new FileInputStream(kvsFile);// 获取文件数据到流中
				StringBuffer str = new StringBuffer();
				int len = 0;
				byte[] b = new byte[fis.available()];
				while ((len = fis.read(b)) > 0) {
					str.append(new String(b, "UTF-8"));
				}
				// Whitespace around the text is trimmed before parsing.
				StringReader read = new StringReader(str.toString().trim());
				InputSource source = new InputSource(read);
				SAXBuilder sb = new SAXBuilder();
				// 禁止加载外部实体
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document doc = sb.build(source);
				// encodeXml of the util service turns the parsed document into the content string.
				// Without a kvs.xml file the content stays empty.
				docContent = kmsKmapsUtilService.encodeXml(doc);
				fis.close();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
				}

			}
		}
		// Creator and alteror are loaded from the user id captured by startImport on the request
		// thread.
		SysOrgPerson sysOrgPerson = (SysOrgPerson) sysOrgPersonService
				.findByPrimaryKey(((KmapsProcessRuntime) processRuntime).getUserId(),
				null, true);
		model.setDocContent(docContent);
		model.setDocCreator(sysOrgPerson);
		model.setDocAlteror(sysOrgPerson);
		model.setDocCreateTime(new Date());
		model.setDocAlterTime(new Date());
		kmsKmapsUtilService.delData(model, "import", process.getPath(), null);
		// The branch follows the model type chosen at the start of this method.
		if (model instanceof KmsKmapsMain) {
			addMapMain(name, model);
		} else if (model instanceof KmsKmapsTemplate) {
			addTemplate(name, model);
		}

	}

	private void addMapMain(String name, IBaseModel model) throws Exception {
		List list = kmsKmapsCategoryService.findList("", "");
		if (list == null && list.size() > 0) {
			return;
		}
		KmsKmapsMain kmsKmapsMain = (KmsKmapsMain) model;
		// 设置标题
		kmsKmapsMain.setDocSubject(checkDocSubject(kmsKmapsMainService,
				"docSubject", name, 0));
		// The document goes under the first category that the unfiltered category query returns.
		kmsKmapsMain.setDocCategory((KmsKmapsCategory) list.get(0));
		// 标记为新数据
		kmsKmapsMain.setFdIsNewData(true);
		kmsKmapsMainService.add(kmsKmapsMain);

	}

	/**
	 * Returns name unchanged when no row has it in field. Otherwise it appends a counter and
	 * retries, first removing the previous counter's digits. With Plan and Plan1 taken: Plan is
	 * found, so Plan1 is tried; Plan1 is found, its 1 is removed and Plan2 is tried; Plan2 is free
	 * and is returned.
	 */
	private String checkDocSubject(IBaseService service, String field,
			String name, int index) throws Exception {
		HQLInfo h = new HQLInfo();
		h.setWhereBlock(field + "=:name");
		h.setParameter("name", name);
		h.setSelectBlock("fdId");
		List l = service.findList(h);
		if (l != null && l.size() > 0) {
			if (index > 0) {
				name = name.substring(0,
						name.length() - String.valueOf(index).length());
			}
			return checkDocSubject(service, field, name + (index + 1),
					index + 1);
		} else {
			return name;
		}
	}

	/**
	 * Unlike addMapMain, a template is still saved when no template category exists; it simply has
	 * no category.
	 */
	private void addTemplate(String name, IBaseModel model) throws Exception {
		List list = this.kmsKmapsTemplCategoryService.findList("", "");
		KmsKmapsTemplate kmsKmapsTemplate = (KmsKmapsTemplate) model;
		if (list != null && list.size() > 0) {
			kmsKmapsTemplate.setDocCategory((KmsKmapsTemplCategory) list.get(0));
		}
		// 设置标题
		kmsKmapsTemplate.setFdName(checkDocSubject(kmsKmapsTemplateService,
				"fdName", name, 0));
		kmsKmapsTemplateService.add(kmsKmapsTemplate);
	}

	public void setKmsKmapsTemplateService(
			IKmsKmapsTemplateService kmsKmapsTemplateService) {
		this.kmsKmapsTemplateService = kmsKmapsTemplateService;
	}

	public IKmsKmapsTemplateService getKmsKmapsTemplateService() {
		return kmsKmapsTemplateService;
	}

	/**
	 * These services are injected through the setters below and used by saveOneData and the add
	 * methods.
	 */
	protected IKmsKmapsCategoryService kmsKmapsCategoryService;
	protected ISysAttMainCoreInnerService sysAttMainService;
	protected ISysOrgPersonService sysOrgPersonService;
	protected KmsKmapsUtilService kmsKmapsUtilService;
	protected IKmsKmapsTemplCategoryService kmsKmapsTemplCategoryService;

	public ISysAttMainCoreInnerService getSysAttMainService() {
		return sysAttMainService;
	}

	public IKmsKmapsCategoryService getKmsKmapsCategoryService() {
		return kmsKmapsCategoryService;
	}

	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	public void setKmsKmapsCategoryService(
			IKmsKmapsCategoryService kmsKmapsCategoryService) {
		this.kmsKmapsCategoryService = kmsKmapsCategoryService;
	}

	public void setSysOrgPersonService(
			ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	public KmsKmapsUtilService getKmsKmapsUtilService() {
		return kmsKmapsUtilService;
	}

	public void setKmsKmapsUtilService(
			KmsKmapsUtilService kmsKmapsUtilService) {
		this.kmsKmapsUtilService = kmsKmapsUtilService;
	}

	public void setKmsKmapsTemplCategoryService(
			IKmsKmapsTemplCategoryService kmsKmapsTemplCategoryService) {
		this.kmsKmapsTemplCategoryService = kmsKmapsTemplCategoryService;
	}

}
