/*
 * Imports and exports knowledge-map data packs over HTTP. startImport saves an uploaded archive
 * under the data-init root and unpacks it through decZip and unzip. It then hands the top-level
 * unpacked entries to the import service as template or document data. exportDoc and
 * exportTemplate write every record through the util service into a scratch directory, zip that
 * directory and stream the zip as the response. Services are looked up by bean name on first use
 * and cached in fields. Each scratch directory is a fixed path that is emptied at the start of a
 * run, so one run's files replace the previous run's.
 */
package com.selnotix.kmss.kms.kmaps.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.kmaps.forms.KmsKmapsDataImportForm;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplate;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsDataImportService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsMainService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsTemplateService;
import com.selnotix.kmss.kms.kmaps.service.spring.KmsKmapsUtilService;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitMainService;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitProcessService;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class KmsKmapsDataImportAction extends ExtendAction {
	
	private static final Log logger = LogFactory
			.getLog(KmsKmapsDataImportAction.class);
	private IKmsKmapsDataImportService kmsKmapsDataImportService;

	/**
	 * Supplies the import service to the base action; it is fetched by bean name once and then
	 * reused from the field.
	 */
	@Override
	protected IKmsKmapsDataImportService getServiceImp(HttpServletRequest request) {
        if (kmsKmapsDataImportService == null) {
        	kmsKmapsDataImportService = (IKmsKmapsDataImportService) getBean("kmsKmapsDataImportService");
        }
        return kmsKmapsDataImportService;
    }
	/**
	 * 导入动作
	 */
	public ActionForward startImport(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Any exception thrown below, including the extension check, is caught and added as an
		// error message. The method then returns either the failure forward or the status forward.
		KmssMessages messages = new KmssMessages();
		try {
			KmsKmapsDataImportForm dataImport = (KmsKmapsDataImportForm) form;
			FormFile mapFile = dataImport.getMapImport();
			String type = request.getParameter("type");
			// A type of "1" selects the document pack; any other value, including a missing
			// parameter, selects the map pack. A null file yields an empty name, which fails the
			// extension check.
			FormFile packFile = "1".equals(type) ? dataImport.getDocImport() : mapFile;
			String FileName = packFile == null ? "" : packFile.getFileName().toLowerCase();
			// Only the lower-cased file name is checked, so "Maps.ZIP" passes. The content is
			// later opened as a zip archive whatever the extension.
			if(!FileName.endsWith(".zip")&&!FileName.endsWith(".rar")&&!FileName.endsWith(".jar")&&!FileName.endsWith(".tar")&&!FileName.endsWith(".kvs")){
				throw new Exception("Please submit the correct Map Pack.");
			}
			
			String serverAddr = request.getServerName();
			int port = request.getServerPort();
			String contextPath = request.getContextPath();
			String path = "http://" + serverAddr + ":" + port + contextPath;

			if(mapFile!=null&&type.equals("0")){
				// Drops any client-side directory part so the upload lands directly inside
				// uploadMaps.
				String mapFileName = baseName(mapFile.getFileName());
				writeFile(mapFile,File.separator+"uploadMaps"+File.separator+mapFileName,"uploadMaps");
				// Clears the previous unpack so that decZip lists only this pack's entries.
				FileUtil.deleteDir(new File(ISysDatainitMainService.INIT_PATH+File.separator+"templmapdata"));
				File[] files = null;
				try{
					files = decZip(File.separator+"uploadMaps"+File.separator+mapFileName,File.separator+"templmapdata"+File.separator);
				}catch (Exception e) {
					// An archive that cannot be unpacked removes the saved upload and is reported
					// with a fixed message instead of the underlying cause.
					FileUtil.deleteDir(new File(ISysDatainitMainService.INIT_PATH+File.separator+"uploadMaps"));
					throw new Exception("not is map tmplate!");
				}
				// The entity name tells the service to treat the unpacked files as map templates.
				getServiceImp(request).startImport(files,"KmsKmapsTemplate",path);
			}
			FormFile docFile = dataImport.getDocImport();
			// Mirrors the map branch, except that unpack failures propagate with their own message
			// and the saved upload is kept.
			if (docFile != null&&type.equals("1")) {
				String docFileName = baseName(docFile.getFileName());
				writeFile(docFile,File.separator+"uploadDocs"+File.separator+docFileName,"uploadDocs");
				FileUtil.deleteDir(new File(ISysDatainitMainService.INIT_PATH+File.separator+"docmapdata"));
				File[] files = decZip(File.separator+"uploadDocs"+File.separator+docFileName,File.separator+"docmapdata"+File.separator);
				getServiceImp(request).startImport(files,"KmsKmapsMain",path);
			}
			
		} catch (Exception e) {
			messages.addError(e);
		} 	
		if (messages.hasError()) {
			// Stores the errors on the return page that the failure view shows.
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);	
			return mapping.findForward("failure");
		} else {
			// Passes the pack type on to the status page.
			request.setAttribute("type", request.getParameter("type"));
			return mapping.findForward("status");
		}
	}

	/**
	 * 写入文件的工具方法
	 *  @param mapFile
	 * @param path
	 * @param name
	 * @throws Exception
	 */
	private void writeFile(FormFile mapFile,String path,String name) throws Exception{
		// The INIT_PATH/name directory is deleted and recreated, so only the latest upload of each
		// kind is kept. The path argument must point inside that directory; both callers pass
		// separator, name, separator, file name.
		File file = new File(ISysDatainitMainService.INIT_PATH+ File.separator
				+ name);
		if (file.exists()) {
			FileUtil.deleteDir(file);
		}
		file =  new File(ISysDatainitMainService.INIT_PATH+ File.separator+ name);
		if(!file.exists()){
			file.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(
				ISysDatainitMainService.INIT_PATH + path);
		// The whole upload is written from the single array returned by getFileData.
		fos.write(mapFile.getFileData());
		fos.flush();
		fos.close();
	}

	private static String baseName(String fileName) {
		// Cuts at the last slash of either kind; "C:\tmp\pack.zip" gives "pack.zip", and
		// "pack.zip" has no slash (idx is -1), so it is returned unchanged.
		int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return idx >= 0 ? fileName.substring(idx + 1) : fileName;
	}

	/**
	 * Unpacks INIT_PATH+bagName into INIT_PATH+targetName and returns that directory's top-level
	 * files and folders. Names starting with a dot are left out. listFiles returns null if the
	 * target directory does not exist.
	 */
	private File[] decZip(String bagName,String targetName) throws Exception {
		String zipFilePath = ISysDatainitMainService.INIT_PATH+bagName;
		String targetPath = ISysDatainitMainService.INIT_PATH+targetName;
		unzip(zipFilePath, targetPath);
		File f = new File(ISysDatainitMainService.INIT_PATH+ targetName);
		File[] files = f.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				if (StringUtil.isNotNull(name)
						&& !name.toLowerCase().startsWith(".")) {
					return true;
				}
				return false;
			}
		});
		return files;
	}
	
	/**
	 * 导出动作
	 */
	public ActionForward exportDoc(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Start and end timing marks bracket the whole export, including the error path.
		TimeCounter.logCurrentTime("Action-exportDoc",true,getClass());
		KmssMessages messages = new KmssMessages();
		FileInputStream fis = null;
		try {
			// Loads every map document, newest change first, with fdId breaking ties.
			List list = getKmsKmapsMainService().findList("", "docAlterTime desc,fdId");
			String path = ResourceUtil.getKmssConfigString("kmss.resource.path")+ File.separator+"exportdocdata";
			// Empties the previous export so the zip holds only this run's documents.
			FileUtil.deleteDir(new File(path));
			for(int i = 0;i<list.size();i++){
				KmsKmapsMain kmsKmapsMain = (KmsKmapsMain)list.get(i);
				getKmsKmapsUtilService().exportPub(kmsKmapsMain,path,kmsKmapsMain.getDocSubject(),new RequestContext(request));
			}
			// If the scratch directory does not exist after the loop, the export is reported as
			// having no documents.
			if(new File(path).exists()){
				response.setHeader("Content-disposition", "attachment;filename="+"exportMapDoc.zip ");
				response.setContentType("application/x-gzip;charset=UTF-8");
				File zipFile = new File(ResourceUtil.getKmssConfigString("kmss.resource.path")+File.separator+"exportMapDoc.zip");
				// Removes the previous archive so createZip builds a fresh one.
				zipFile.delete();
				kmsKmapsUtilService.createZip(path,zipFile);
				fis = new FileInputStream(zipFile);
				OutputStream outS = response.getOutputStream();
				// Streams the zip into the response body; the headers set just above must be set
				// before this write.
				IOUtil.write(fis, outS);
			}else{
				throw new Exception("No map doc !");
			}
		} catch (Exception e) {
			messages.addError(e);
		} 	
		// Closed after the catch so that the stream is released on both the success path and the
		// error path.
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				logger.warn("close export archive stream failed", e);
			}
		}
		TimeCounter.logCurrentTime("Action-exportDoc",false,getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return null; // the archive is the answer: no page follows it
		}
	}

	
	/**
	 * 导出动作
	 */
	public ActionForward exportTemplate(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-importTemplate",true,getClass());
		KmssMessages messages = new KmssMessages();
		FileOutputStream out = null;
		FileInputStream fis=null;
		try {
			// Loads every map template in the same order as the document export.
			List list = getKmsKmapsTemplateService().findList("", "docAlterTime desc,fdId");
			String path = ResourceUtil.getKmssConfigString("kmss.resource.path")+ File.separator+"exporttempldata";
			FileUtil.deleteDir(new File(path));
			for(int i = 0;i<list.size();i++){
				KmsKmapsTemplate kmsKmapsTemplate = (KmsKmapsTemplate)list.get(i);
				getKmsKmapsUtilService().exportPub(kmsKmapsTemplate,path,kmsKmapsTemplate.getFdName(),new RequestContext(request));
			}
			// An empty list is checked only after the loop and leads to the noexist forward
			// without adding an error message.
			if(list==null||list.size()==0){
				return getActionForward("noexist", mapping, form, request, response);
			}
			// Zipping also requires at least one entry in the scratch directory; otherwise the
			// error path runs.
			if(new File(path).exists()&&new File(path).listFiles().length!=0){
				response.setHeader("Content-disposition", "attachment;filename="+"exportMapTempl.zip ");
				response.setContentType("application/x-gzip;charset=UTF-8");
				File zipFile = new File(ResourceUtil.getKmssConfigString("kmss.resource.path")+File.separator+"exportMapTempl.zip");
				zipFile.delete();
				kmsKmapsUtilService.createZip(path,zipFile);
				fis = new FileInputStream(zipFile);
				OutputStream outS = response.getOutputStream();
				IOUtil.write(fis, outS);
			}else{
				throw new Exception("No map template !");
			}
		} catch (Exception e) {
			messages.addError(e);
		} 	
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				logger.warn("close export archive stream failed", e);
			}
		}
		TimeCounter.logCurrentTime("Action-importTemplate",false,getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return null; // the archive is the answer: no page follows it
		}
	}

	/**
	 * 解压缩
	 * 
	 * @param zipFile
	 * @param destination
	 * @throws IOException
	 */
	public void unzip(String zipFile, String destination) throws IOException {
		ZipFile zip = null;
		try {
			// GBK decodes entry names stored without a UTF-8 flag. An open failure is rethrown as
			// IOException so that callers see one exception type.
			zip = new ZipFile(zipFile, "GBK");
		} catch (Exception e) {
			throw new IOException(e);
		}

		Enumeration<?> en = zip.getEntries();
		ZipEntry entry = null;
		byte[] buffer = new byte[8192];
		int length = -1;
		InputStream input = null;
		BufferedOutputStream bos = null;
		File file = null;
		try {
			// Only the first file entry decides the layout. If its name has no folder part, the
			// destination gets the archive's name up to its first dot. For example, maps.v2.zip
			// with entry "a.xml" unpacks into destination + "maps".
			Boolean flag = true;
			while (en.hasMoreElements()) {
				entry = (ZipEntry) en.nextElement();
				// Directory entries are skipped; their folders are created on demand from each
				// file's parent path.
				if (entry.isDirectory()) {
					continue;
				}
				if (flag) {
					if (entry.getName().indexOf("/") == -1) {
						file = new File(zipFile);
						String name = file.getName();
						if (name.indexOf(".") > -1) {
							name = name.substring(0, name.indexOf("."));
						}
						destination += name;
					}
					flag = false;
				}
				input = zip.getInputStream(entry);
				// The GBK-decoded name is re-encoded with the platform default charset, and those
				// bytes are decoded as UTF-8 to form the output path.
				file = new File(destination, new String(entry.getName()
				.getBytes(), "UTF-8"));
				// skip entries that would be written outside the destination directory
				if (!file.getCanonicalPath().startsWith(
						new File(destination).getCanonicalPath() + File.separator)) {
					input.close();
					continue;
				}
				if (!file.getParentFile().exists()) {
					// Creates any missing folders for nested entries, such as "sub/a.xml".
					file.getParentFile().mkdirs();
				}
				bos = new BufferedOutputStream(new FileOutputStream(file));
				// Closes both streams even when a copy fails, so that one failing entry does not
				// leave the output file open.
				try {
					while ((length = input.read(buffer)) != -1) {
						bos.write(buffer, 0, length);
					}
				} finally {
					bos.close();
					input.close();
				}
			}
		} finally {
			// The archive is closed even if an entry fails, and the exception still propagates to
			// decZip.
			zip.close();
		}

	}
	
	/**
	 * Each of the following getters fetches its bean by name on first call and returns the cached
	 * field afterwards.
	 */
	private ISysDatainitProcessService sysDatainitProcessService=null;
	
	public ISysDatainitProcessService getSysDatainitProcessService() {
		if (sysDatainitProcessService == null) {
			sysDatainitProcessService = (ISysDatainitProcessService) getBean("sysDatainitProcessService");
		}
		return sysDatainitProcessService;
	}
	private IKmsKmapsTemplateService kmsKmapsTemplateService = null;
	public IKmsKmapsTemplateService getKmsKmapsTemplateService() {
		if (kmsKmapsTemplateService == null) {
			kmsKmapsTemplateService = (IKmsKmapsTemplateService) getBean("kmsKmapsTemplateService");
		}
		return kmsKmapsTemplateService;
	}
	protected ISysAttMainCoreInnerService  sysAttMainService;
	protected IKmsKmapsMainService kmsKmapsMainService;
	protected IKmsKmapsCategoryService kmsKmapsCategoryService;
	/**
	 * Both export methods call createZip on this field directly, after their loops have called
	 * getKmsKmapsUtilService for each exported record.
	 */
	protected KmsKmapsUtilService kmsKmapsUtilService;

	protected ISysAttMainCoreInnerService getSysAttMainService() {
	if (sysAttMainService == null) {
		sysAttMainService = (ISysAttMainCoreInnerService) getBean("sysAttMainService");
	}
		return sysAttMainService;
	}
	protected IKmsKmapsMainService getKmsKmapsMainService(){
		if(kmsKmapsMainService==null){
			kmsKmapsMainService = (IKmsKmapsMainService)getBean("kmsKmapsMainService");
		}
		return kmsKmapsMainService;
	}
	protected IKmsKmapsCategoryService getKmsKmapsCategoryService(){
		if(kmsKmapsCategoryService==null){
			kmsKmapsCategoryService = (IKmsKmapsCategoryService)getBean("kmsKmapsCategoryService");
		}
		return kmsKmapsCategoryService;
	}
	public KmsKmapsUtilService getKmsKmapsUtilService() {
		if (kmsKmapsUtilService == null) {
			kmsKmapsUtilService = (KmsKmapsUtilService) getBean("kmsKmapsUtilService");
		}
		return kmsKmapsUtilService;
	}
}
