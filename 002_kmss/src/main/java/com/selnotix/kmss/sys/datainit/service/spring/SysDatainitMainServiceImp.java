/*
 * Exports stored records to data-initialization files and imports such files back, working through
 * the injected process service, which does the file writing, reading and unzipping. Export runs
 * for the chosen ids, then for related wiki catalogs or courseware producers. Import is split into
 * two calls: startImport gathers and sorts the matching XML files into the shared processRuntime,
 * then starts a thread that runs run() on this instance, which works through that list. Tree
 * builders turn either the dictionary models or the unpacked initdata folders into JSON module
 * nodes for selection. The state, current, total and msg fields carry progress, which getDataList
 * hands to pollers.
 */
package com.selnotix.kmss.sys.datainit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IDispatchCoreService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitMainService;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitProcessService;
import com.selnotix.kmss.sys.datainit.util.SysDatainitPointUtil;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.upload.FormFile;
import com.sunbor.web.tag.Page;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tools.zip.ZipFile;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StandardBasicTypes;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * One instance serves both request threads and the import thread it starts itself, so
 * processRuntime and the progress fields are read and written from more than one thread.
 */
public class SysDatainitMainServiceImp implements ISysDatainitMainService, Runnable, IXMLDataBean {
    
	private static Logger logger = LoggerFactory.getLogger(SysDatainitMainServiceImp.class);
	
	/**
	 * Injected through setSysDatainitProcessService. Every export, import and unzip step in this
	 * class goes through it, and its base DAO supplies the Hibernate session that export flushes
	 * and clears.
	 */
	private ISysDatainitProcessService sysDatainitProcessService = null;
	
	/**
	 * Its exportData supplies the related models of one record, and each of them is written to a
	 * file after the record's process.
	 */
	private IDispatchCoreService dispatchCoreService;
	
	public void setDispatchCoreService(IDispatchCoreService dispatchCoreService) {
		this.dispatchCoreService = dispatchCoreService;
	}
	
	private ILbpmProcessService lbpmProcessService;

    /**
     * Looked up by bean name on first use and kept afterwards. It serves both the LbpmProcess
     * lookup on export and the base DAO used for counting and paging.
     */
    protected ILbpmProcessService getProcessServiceImp() {
        if (lbpmProcessService == null) {
            lbpmProcessService = (ILbpmProcessService) SpringBeanUtil.getBean("lbpmProcessService");
        }
        return lbpmProcessService;
    }
    
	/**
	 * A single runtime object for the whole service, so only one import's file list, options and
	 * status can be held at a time.
	 */
	private final ProcessRuntime processRuntime = new ProcessRuntime();
	/**
	 * Raw semicolon-separated settings from the setters. The matching list fields are parsed from
	 * them on first access and then kept.
	 */
	private String validPath;
    private String invalidModel;
    private String invalidPath;
    private List<String> validPaths;
    private List<String> invalidModels;
    private List<String> invalidPaths;
    private List<String> mergeModels;
    /**
     * Rebuilt on each getModelList call. It maps a module path to its JSON node, so every model of
     * that module is added under one node.
     */
    private Map<String, JSONObject> modelMap;
	
	@Override
	public void exportToFile(String formName, String[] ids) throws Exception {
		// For the monitor form the ids are process ids. The model name comes from each loaded
		// process, and the related wiki or learn export further down is not run for these ids.
		if ("com.selnotix.kmss.sys.lbpmmonitor.forms.SysLbpmMonitorForm".equals(formName)) {
            for (int i = 0; i < ids.length; i++) {
                LbpmProcess process = (LbpmProcess) getProcessServiceImp().
                        findByPrimaryKey(ids[i]);
                String modelName = process.getFdModelName();
                
                //先导出流程
                exportToFileByModel(modelName, ids[i]);
            }
            
			return;
		}
		
		// The form class is instantiated only to learn which model class it binds. All ids are
		// then exported under that single model name.
		IExtendForm form = (IExtendForm) ClassUtils.forName(formName)
				.newInstance();
		String modelName = form.getModelClass().getName();
		
		for (int i = 0; i < ids.length; i++) {
			exportToFileByModel(modelName, ids[i]);
		}
		
		// Runs once for all ids after each has been exported on its own, because the related
		// records are found with a single IN query.
		exportOtherToFileByModel(modelName, ids);
	}
	
	/**
	 * Exports one record: first its process, then each model returned by exportData, in that
	 * order. Flushing and then clearing the session after each id writes out pending changes
	 * before dropping the loaded entities. Without the clear, a long export keeps every loaded
	 * entity in memory; without the flush first, pending changes would be lost.
	 */
	private void exportToFileByModel(String modelName, String id)
			throws Exception {
		//先导出流程
		sysDatainitProcessService.exportToFile(id, modelName);
		
		List<?> datas = dispatchCoreService.exportData(id, modelName);
		for (int j = 0; j < datas.size(); j++) {
			sysDatainitProcessService.exportToFilePath((IBaseModel) datas.get(j),
					 modelName);
		}

		IBaseDao baseDao = sysDatainitProcessService.getBaseDao();

		baseDao.getHibernateSession().flush();

		baseDao.getHibernateSession().clear();
	}
	
	private void exportOtherToFileByModel(String modelName, String[] ids)
			throws Exception {

		// Compared without regard to case. Knowledge base documents and wiki mains both lead to
		// the wiki catalog export, learn mains lead to the courseware producer export, and any
		// other model gets no extra export.
		if (StringUtils.equalsIgnoreCase(modelName,
				"com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc") ||
				StringUtils.equalsIgnoreCase(modelName,
						"com.selnotix.kmss.kms.wiki.model.KmsWikiMain")) {

			exportOtherToFileByModel_wiki(ids);

		} else if (StringUtils.equalsIgnoreCase(modelName,
				"com.selnotix.kmss.kms.learn.model.KmsLearnMain")) {

			exportOtherToFileByModel_learn(ids);
		}
	}
	
	/**
	 * Returns early when the wiki model is not present or no ids were given, so the IN list is
	 * never empty. Each catalog row whose main id is among the given ids is exported through
	 * exportToFileByModel, so its process and related data are written as well.
	 */
	private void exportOtherToFileByModel_wiki(String[] fdids) throws Exception{
		if(!ModelUtil.isExisted("com.selnotix.kmss.kms.wiki.model.KmsWikiMain")){
			return;
		}
		if(fdids==null || fdids.length==0){
			return;
		}
		String sql="SELECT fd_id FROM kms_wiki_catelog WHERE fd_main_id IN (:fdids)";
		Session session = sysDatainitProcessService.getBaseDao().getHibernateSession();
		NativeQuery query = session.createNativeQuery(sql);
		query.addScalar("fd_id", StandardBasicTypes.STRING);
		query.setParameterList("fdids", fdids);
		List<String> qlist = query.list();
		if(qlist!=null && !qlist.isEmpty()){
			String modelName="com.selnotix.kmss.kms.wiki.model.KmsWikiCatelog";
			String[] ids = qlist.toArray(new String[qlist.size()]);
			for (int i = 0; i < ids.length; i++) {
				exportToFileByModel(modelName, ids[i]);
			}
		}
	}
	
/**
 * Same pattern as the wiki export, but it picks courseware producer rows whose customer id is
 * among the given ids.
 */
private void exportOtherToFileByModel_learn(String[] fdids) throws Exception{
		
		if (!ModelUtil.isExisted("com.selnotix.kmss.kms.learn.model.KmsLearnMain")) {
			return;
		}
		if (fdids == null || fdids.length == 0) {
			return;
		}
		String sql = "SELECT fd_id FROM kms_learn_courseware_producer WHERE fd_customer_id IN (:fdids)";
		Session session = sysDatainitProcessService.getBaseDao()
				.getHibernateSession();
		NativeQuery query = session.createNativeQuery(sql);
		query.addScalar("fd_id", StandardBasicTypes.STRING);
		query.setParameterList("fdids", fdids);
		List<String> qlist = query.list();
		if (qlist != null && !qlist.isEmpty()) {
			String modelName = "com.selnotix.kmss.kms.learn.producer.courseware.model.KmsLearnCoursewareProducer";
			String[] ids = qlist.toArray(new String[qlist.size()]);
			for (int i = 0; i < ids.length; i++) {
				exportToFileByModel(modelName, ids[i]);
			}
		}
	}
	
    @Override
    public ProcessRuntime getProcessRuntime() {
        return processRuntime;
    }

    /**
     * A second call while processRuntime reports running is ignored with no error. Status 1 is set
     * before the file list is built, and the worker thread later moves it on to 2.
     */
    @Override
    public void startImport(String type, String[] filePaths,
            boolean isImportRequired, boolean isUpdate, Map<String, String> replace, String replacePersonId)
            throws Exception {
    	if(logger.isDebugEnabled()) {
    		logger.debug("数据初始化是否已经运行：" + processRuntime.isRunning());
    	}
        if (processRuntime.isRunning()) {
            return;
        }
        processRuntime.setStatus(1);

        LinkedList<String> filePathList = new LinkedList<String>();
        Map<String, String> filePathMap = new HashMap<String, String>();
        // Each selection has the form modulePath_modelClass, the value format of the tree nodes.
        // For example "/sys/number/_x.SysNumberMain" scans prefix + "/sys/number/initdata" for
        // files whose class is x.SysNumberMain. A selection with no underscore is skipped.
        String pathPrefex = INIT_PATH + "/tempinitdata/WEB-INF/KmssConfig";
        if ("baseImport".equals(type)) {
            pathPrefex = BASE_DATA_PATH;
        }
        for (int i=0; i<filePaths.length; i++) {
            String[] dir = filePaths[i].split("_");
            if(dir.length>1){
            	appendFileList(new File(pathPrefex + dir[0]+"initdata"),
            			dir[1], filePathList,filePathMap);
            }
        }
        
        // When operation logging allows it, every collected file path is logged, one per line,
        // with an event type that depends on whether this is a base import.
        if (UserOperHelper.allowLogOper("startImport", null)) {
            UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil.getString("sys-datainit:datainit.mechanism"));
            StringBuffer buf = new StringBuffer();
            for (String path : filePathList) {
                buf.append(path).append("\r\n");
            }
            
            UserOperHelper.logMessage(buf.toString());
            if ("baseImport".equals(type)) {
                UserOperHelper.setEventType(ResourceUtil.getString("sys-datainit:sysDatainitMain.import.base"));
            }else {
                UserOperHelper.setEventType(ResourceUtil.getString("sys-datainit:sysDatainitMain.import.model"));
            }
        }
        
        // Canonical paths are sorted in plain string order, so files are imported in path order,
        // not in the order the selections were given.
        Collections.sort(filePathList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
            
        });
        // Every option is stored on the runtime before the thread starts, because run() reads them
        // only from there.
        processRuntime.setImportRequired(isImportRequired);
        processRuntime.setUpdate(isUpdate);
        processRuntime.setFilePathList(filePathList);
        processRuntime.setFilePathMap(filePathMap);
        processRuntime.setReplace(replace);
        // A replacement person is stored only when an id is given and the person loads. Otherwise
        // the runtime keeps whatever it held before.
        if(StringUtil.isNotNull(replacePersonId)){
        	SysOrgPerson replacePerson = (SysOrgPerson) this.getProcessServiceImp()
        			.findByPrimaryKey(replacePersonId,SysOrgPerson.class,true);
        	if(replacePerson!=null){
        		processRuntime.setReplacePerson(replacePerson);
        	}
        }
        // Returns straight away. The import goes on in run(), and callers follow its progress
        // through getProcessRuntime.
        new Thread(this).start();
    }

    @Override
    public void startExport(String[] filePaths) throws Exception {
        sysDatainitProcessService.downloadData(filePaths);
    }

    /**
     * Overwrites INIT_PATH/uploadinit.zip with the uploaded bytes, checks it is an init-data
     * package, then unpacks it into tempinitdata. The check runs only after the file has been
     * written, and a failed check throws KmssException.
     */
    @Override
    public void uploadInitData(FormFile formFile) throws Exception{
        //压缩包写入server
        File file = new File(INIT_PATH);
        if(!file.exists()) {
            file.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(INIT_PATH + "/" + "uploadinit.zip");
        fos.write(formFile.getFileData());
        fos.flush();
        fos.close();
        if (UserOperHelper.allowLogOper("upload", null)) {
            UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil.getString("sys-datainit:datainit.mechanism"));
        }
        
        String zipFilePath = INIT_PATH + "/" + "uploadinit.zip";
        
        if (!validateZip(zipFilePath)) {
            throw new KmssException(new KmssMessage("sys-datainit:sysDatainitMain.upload.validate"));
        }
        
        //压缩包解压到server
        String targetPath = INIT_PATH + "/" + "tempinitdata" + "/";
        sysDatainitProcessService.unzip(zipFilePath, targetPath);
        
        // 不是本地存储模式的时候，写OS
        if(!StringUtils.equals(SysFileLocationUtil.getOtherFileKey(), "server")) {
        	// 删除server上的上传文件
        	File temp = new File(INIT_PATH + "/" + "uploadinit.zip");
        	FileUtils.deleteQuietly(temp);
        	// OS写入整个文件夹
        	ISysFileLocationProxyService fileService = SysFileLocationUtil.getFileService();
        	fileService.writeOFolder(
        			INIT_PATH + "/" + "tempinitdata", "tempinitdata", "uploadinit.zip", null, null);
        }
    }
    
    /**
     * Makes the local tempinitdata folder match the remote copy when files are not stored on the
     * server. If there is no remote zip, nothing is done. If there is no local zip, the folder is
     * cleared and the download is unpacked. If both exist and compare equal, the local zip is
     * unpacked only when the folder is missing. If they differ, the local zip and folder are
     * deleted and the download is unpacked.
     */
    @Override
    public void updateInitFile() throws Exception {
        // 若是本地存储，直接使用server中存储的文件
        if(StringUtils.equals(SysFileLocationUtil.getOtherFileKey(), "server")) {
            return;
        }
        
        // 本地文件是否存在
        boolean localEmpty = false;
        // OS中文件是否存在
        boolean serverEmpty = false;
        File localFile = new File(INIT_PATH + "/" + "uploadinit.zip");
        // 判断本地文件是否存在
        if(!localFile.exists()) {
            localEmpty = true;
        }
        ISysFileLocationProxyService fileService = SysFileLocationUtil.getFileService();
        // okey文件是否存在
        if(!fileService.doesFileExist("tempinitdata" + "/" + "uploadinit.zip")) {
            serverEmpty = true;
        }
        
        if(serverEmpty) {
            // server也不存在直接返回
            return;
        }
        
        String folderPath = INIT_PATH + "/" + "tempinitdata" + "/";
        File localFolder = new File(folderPath);
        if(localEmpty && !serverEmpty) {
            // 本地不存在且server有文件，直接去OS下zip，并存储
            // 本地文件夹若存在且不为空，则先删除
            if(localFolder.exists()) {
                // The old folder is removed before unpacking, so files from an earlier package do
                // not mix with the new one.
                FileUtils.deleteQuietly(localFolder);
            }
            
            File newFile = fileService.downloadFile("tempinitdata", "uploadinit.zip", null);
            
            sysDatainitProcessService.unzip(newFile.getCanonicalPath(), folderPath);
            
            
            return;
        }
        
        if(!localEmpty && !serverEmpty) {
            // 本地存在且server有文件，则需要对比本地文件和server上文件是否是同一个
            boolean same = fileService.compareFile(null, "tempinitdata", "uploadinit.zip");
            if(same) {
                // 若本地与server文件一致，判断本地文件夹是否存在，不存在则解压
                if(!localFolder.exists()) {
                    sysDatainitProcessService.unzip(localFile.getCanonicalPath(), folderPath);
                }
            } else {
                // 若本地与server文件不一致，删除本地文件和文件夹
                FileUtils.deleteQuietly(localFile);
                if(localFolder.exists()) {
                    FileUtils.deleteQuietly(localFolder);
                }
                
                // server写入新文件
                File newFile = fileService.downloadFile("tempinitdata", "uploadinit.zip", null);
                sysDatainitProcessService.unzip(newFile.getCanonicalPath(), folderPath);
            }
        }
    }

    /**
     * 判断上传的文件是否是数据初始化的压缩包
     * 
     * @param filePath
     * @return
     * @throws IOException 
     */
    private boolean validateZip(String filePath) throws IOException {
        boolean isInitDataZip = false;

        ZipFile zip = new ZipFile(filePath);
        Enumeration<?> en = zip.getEntries();
        ZipEntry entry = null;
        File file = null;

        try {
            while (en.hasMoreElements()) {
                entry = (ZipEntry) en.nextElement();
                if ("WEB-INF/datainit".equals(entry.getName())) {
                    isInitDataZip = true;
                    break;
                }
            }
        } finally {
            zip.close();
        }

        return isInitDataZip;
    }

    /**
     * Only marks the request with status 3. run() checks this between files, so the file being
     * imported when the request arrives still finishes before the import stops.
     */
    @Override
    public void stopImport() {
        if (processRuntime.isRunning()) {
            processRuntime.setStatus(3);
        }
    }

	/**
	 * Builds the tree for data shipped with the system. It reads initdata folders under the web
	 * content path and strips BASE_DATA_PATH to get each module path.
	 */
	@Override
	public List getBaseDataFileDirInfos(Locale locale) throws Exception {
		
		
		//获取系统默认模块
		String path = ConfigLocationsUtil.getWebContentPath(); 
		String basePath = BASE_DATA_PATH ;
		return getFileDirInfos(locale, path, basePath);
		
		
	}
	
	/**
	 * Resets progress, with total set to the number of initdata folders found, and builds one JSON
	 * node per module. Children are labelled by model with a file count and carry the value
	 * modulePath_class. A folder is skipped when it is shorter than basePath, missing, empty, not
	 * ending in initdata, already seen, or has no configured module folder under KmssConfig.
	 */
	private List getFileDirInfos(Locale locale,String path,String basePath) throws Exception{
		state = -1;
		current = 0;
		msg = null;
		String[] dirs =ConfigLocationsUtil.getConfigLocationArray(path,"initdata",path);
		total = dirs.length;
		SysConfigs configs = SysConfigs.getInstance();
		List<String> modulePathList = new ArrayList<String>();
		JSONArray array = new JSONArray();
		Map<String,JSONObject> map = new LinkedHashMap<String,JSONObject>();
		for(int i = 0;i<dirs.length;i++ ){
			current = current+1;
			if(dirs[i] ==null || basePath == null || dirs[i].length() < basePath.length() ){
				continue;
			}
			
			// Example: basePath + "/sys/number/initdata" gives "/sys/number/initdata", which
			// getModelPathByArr turns into "/sys/number/".
			String modulePath = dirs[i].substring(basePath.length()); 
			File dirFile = new File(dirs[i]);
			if(!dirFile.exists()){
				continue;
			}
			String[] childrens = dirFile.list();
			if(childrens.length==0){
				continue;
			}
			String resultArrPath = getModelPathByArr(modulePath);
			if(StringUtil.isNull(resultArrPath)){
				continue;
			}
			
			modulePath=resultArrPath;
			
			if(modulePathList.contains(modulePath)){
				continue;
			}
			modulePathList.add(modulePath);
			SysCfgModule module = configs.getModule(modulePath);
			if(module==null){
				// Fallback for deeper paths. "/km/a/b/c/" splits into five parts with an empty
				// first part, so "/km/a/b/" is tried and then "/km/a/". Nodes found this way can
				// merge into an existing node of the same path further down.
				String[]  paths=modulePath.split("/");
				if(paths.length>3){
					
					modulePath="/"+paths[1]+"/"+paths[2]+"/"+paths[3]+"/";
					module=configs.getModule(modulePath);
					if(module==null){
						modulePath="/"+paths[1]+"/"+paths[2]+"/";
						module=configs.getModule(modulePath);
					}
					
				}
			}
			if(module==null || !new File(PluginConfigLocationsUtil.getKmssConfigPath() + modulePath).exists()){
				logger.warn("没有找到模块design.xml配置：" + modulePath);
				continue;
			}
			String name = module.getMessageKey();
			if(StringUtil.isNotNull(name)){
				name = ResourceUtil.getString(name, locale);
			}
			if(StringUtil.isNull(name)){
				name = modulePath;
			}
			File file = new File(dirs[i]);
			// Only files that are not hidden and end in .xml are counted.
			File[] datafiles = file.listFiles(new FilenameFilter() {
	            public boolean accept(File dir, String name) {
	            	if(StringUtil.isNotNull(name) && !name.toLowerCase().startsWith(".") && name.toLowerCase().endsWith(".xml")){
	            		return true;
	            	}
	            	return false;
	            }
	        });
			// countMap counts data files per class value. The first file sets 1 and each later
			// file adds one, so three files of one class give 3.
			int count = 1;
			Map<String, Integer> countMap = new HashMap<String, Integer>();
			JSONObject jObj = new JSONObject();
			// Whenever the cached dbcenterReport value equals that report path, the node's label
			// is replaced by the report module's label.
			KmssCache cfgCache = new KmssCache(SysConfigs.class);
			String temp = (String) cfgCache.get("dbcenterReport");
			if("/dbcenter/report/cfg/".equals(temp)){
				name=ResourceUtil.getString("dbcenter-report-cfg:module.dbcenter.report.cfg",locale);
			}
			if(map.containsKey(modulePath)){
				 jObj = map.get(modulePath);
			}else{
				 jObj = new JSONObject();
				 jObj.put("text",name);
				 jObj.put("value",modulePath);
			}
			for( int j= 0;j<datafiles.length;j++ ){
				
				XMLDecoder xmlIn = null;
	            FileInputStream in = null;
	            Map<String, Object> data = null;
	            try {
	                // A file that fails the check or cannot be decoded is logged and skipped, so
	                // one bad file does not drop the rest of the module.
	                SysDatainitProcessServiceImp.checkDataFile(datafiles[j]);
	                in = new FileInputStream(datafiles[j]);
	                xmlIn = new XMLDecoder(in);
	                data = (Map<String, Object>) xmlIn.readObject();
	                in.close();
	                xmlIn.close();
	            } catch (Exception e) {
	                logger.error("解析xml[" + datafiles[j].getAbsolutePath() + "]出错", e);
	                continue;
	            } finally {
	                IOUtils.closeQuietly(in);// 关闭文件
	                if (xmlIn != null) {
	                    xmlIn.close();// 关闭XMLDecoder
	                }
	            }
	            String modelPath = (String)data.get("class");
	            if(countMap.get(modelPath)==null){
	            	countMap.put(modelPath, count);
	            }else{
	            	int dataCount = countMap.get(modelPath);
	            	countMap.put(modelPath, dataCount+1);
	            }
			}
			
			// When the module node already exists, for example from the fallback lookup, the new
			// children are appended to its existing child array and not put in a new one.
			JSONArray jarray = new JSONArray(); 
			if(map.containsKey(modulePath)){
				 JSONObject obj = map.get(modulePath);
				 if(obj.containsKey("children")){
					 jarray = (JSONArray)obj.get("children");
				 }
			}
			Iterator it = countMap.entrySet().iterator();
			while(it.hasNext()){
				 JSONObject childObj = new JSONObject();
				Map.Entry en = (Map.Entry) it.next(); 
				 // A class with no data dictionary entry is skipped. Otherwise the label is the
				 // dictionary message, or else the model name, plus the count, e.g.
				 // "Numbering(3)".
				 SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
							(String) en.getKey());
				if(sysDictModel==null){
					logger.warn("模块["+en.getKey()+"]没有找到数据字典，不进行导入");
		        		continue;
				}
				String key = sysDictModel.getMessageKey();
				if(StringUtil.isNull(key)){
					key = sysDictModel.getModelName();
				}else{
					key = ResourceUtil.getString(key, locale);
				}
				childObj.put("text",key+"("+en.getValue()+")");
				childObj.put("value", modulePath+"_"+en.getKey());
				jarray.add(childObj);
			}
			jObj.put("children",jarray);
			
			map.put(modulePath, jObj);
		}
		// The /sys/xform/ node is added only when it has at least one child. All other module
		// nodes are added even if every child was skipped.
		Iterator<Map.Entry<String, JSONObject>> iterator =  map.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, JSONObject> en = iterator.next();
			if("/sys/xform/".equals(en.getKey())){
				JSONObject obj = en.getValue();
				 if(obj.containsKey("children")){
					 JSONArray jarray = (JSONArray)obj.get("children"); 
					 if(jarray!=null && jarray.size()>0){
						 array.add(en.getValue());
					 }
				 }
			}else {
				array.add(en.getValue());
			}
			
		}
		// Progress is marked done only after the full scan. If an exception escapes earlier, state
		// stays at -1.
		state = 1;
		current = total;
		return array;
	}
	
	/**
	 * True when the last segment after the final slash is exactly initdata. "/sys/number/initdata"
	 * gives true, while a trailing slash leaves an empty segment and gives false.
	 */
	private boolean isDataInit(String modulePath) {
		String initData = modulePath.substring(modulePath.lastIndexOf("/")+1, modulePath.length());
		if("initdata".equals(initData)) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps everything up to and including the last slash, so "/sys/number/initdata" becomes
	 * "/sys/number/". Returns null for paths that are not initdata folders.
	 */
	private String getModelPathByArr(String modulePath) {
		if(isDataInit(modulePath)) {
			return modulePath.substring(0,modulePath.lastIndexOf("/")+1);
		}
		return null;
	}


	/**
	 * Builds the same tree for the uploaded package unpacked by uploadInitData, with KmssConfig
	 * inside tempinitdata as the prefix to strip.
	 */
	@Override
	public List getFileDirInfos(Locale locale) throws Exception{
		String path = INIT_PATH + "/" + "tempinitdata";
		String basePath = INIT_PATH+"/tempinitdata/WEB-INF/KmssConfig" ;
		return getFileDirInfos(locale, path, basePath);
	}

    /**
     * Worker body started by startImport. processCount is set from the list size at the start.
     * Each file is removed from the head of the list, so the list left in the runtime shrinks as
     * the import proceeds. A missing file is skipped and a failing file is recorded, and the loop
     * goes on. Status ends at -1 when the list is empty, -2 on an unexpected error, or -3 when a
     * stop was requested.
     */
    @Override
    public void run() {
        try {
            if (checkStop()) {
                return;
            }
            processRuntime.setStatus(2);

            LinkedList<String> filePathList = processRuntime.getFilePathList();
            processRuntime.setProcessCount(filePathList.size());
            while (!filePathList.isEmpty()) {
                File file = null;
                try {
                    if (checkStop()) {
                        return;
                    }
                    file = new File(filePathList.poll());
                    if (file.exists()) {
                        sysDatainitProcessService.importFile(file, processRuntime);
                    }
                } catch (Throwable e) {
                    // Any Throwable from one file, even an Error, is recorded as that file's
                    // failure and the next file is tried.
                    processRuntime.addFialureFileInfo(file);
                    logger.error("导入文件时发生错误："+file.getAbsolutePath(), e);
                }
            }
            processRuntime.setStatus(-1);
        }catch (Throwable e) {
            processRuntime.setStatus(-2);
            logger.error("初始化数据时发生错误", e);
        }
        // Reached only when the loop ends or the outer catch runs. The stop checks return before
        // this line, so a stopped import does not log the ignored files.
        logger.warn("忽略导入文件:" + processRuntime.getIgnoreFile());
    }
    
    /**
     * Walks dir and its subfolders, skipping names that start with a dot, and decodes each .xml
     * file. Files whose class equals modelName are added as canonical paths, and the map is keyed
     * as class#fdId. Decoding or check errors are not caught here and end startImport.
     */
    private void appendFileList(File dir, String modelName, List<String> filePathList, Map<String, String> filePathMap) throws Exception {
        File[] files = dir.listFiles(new FilenameFilter() {            
            public boolean accept(File dir, String name) {
                if(StringUtil.isNotNull(name) && !name.toLowerCase().startsWith(".")){
                    return true;
                }
                return false;
            }
        });
        for( int i = 0;i<files.length;i++ ){
            File file = files[i];
            if (file.isDirectory()) {
                appendFileList(file, modelName, filePathList, filePathMap);
            }else {
                XMLDecoder xmlIn = null;
                if (file.getName().endsWith(".xml")) {
                    try {
                        SysDatainitProcessServiceImp.checkDataFile(file);
                        xmlIn = new XMLDecoder(new FileInputStream(file));
                        @SuppressWarnings("unchecked")
                        Map<String, Object> data = (Map<String, Object>) xmlIn.readObject();
                        if (data.get("class").equals(modelName)) {
                            filePathList.add(file.getCanonicalPath());
                            filePathMap.put((String) data.get("class") + "#" + (String) data.get("fdId"),
                                    file.getCanonicalPath());
                        }
                    } finally {
                        if (xmlIn != null) {
                            xmlIn.close();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Turns a pending stop (status 3) into stopped (-3), so each stop request is handled once and
     * the import then counts as finished.
     */
    private boolean checkStop() {
        if (processRuntime.getStatus() == 3) {
            processRuntime.setStatus(-3);
            return true;
        }
        return false;
    }

    public void setSysDatainitProcessService(
			ISysDatainitProcessService sysDatainitProcessService) {
		this.sysDatainitProcessService = sysDatainitProcessService;
	}
	
	/**
	 * Lists the uploaded data tree with a null locale outside any container, without any injected
	 * services.
	 */
	public static void main(String[] args) throws Exception{
		new SysDatainitMainServiceImp().getFileDirInfos(null);
	}

	/**
	 * 删除当前init数据，再打当前init包时用
	 */
	@Override
	public void deleteDataInit(String[] filePaths) throws Exception {
		// For each modulePath_class selection, clears matching data from that module's initdata
		// folder in the uploaded package. XML files are deleted when their class matches. Other
		// files are deleted when the part after their last underscore equals the class's simple
		// name, e.g. x.SysNumberMain removes "a_SysNumberMain", or when
		// SysDatainitPointUtil.deleteModel accepts that part.
		state = -1;
		current = 0;
		total = filePaths.length;
		String rootPath = INIT_PATH+"/tempinitdata/WEB-INF/KmssConfig";
		for (int i = 0; i < filePaths.length; i++) {
			current = current + 1;
			String[] modulePath = filePaths[i].split("_");
			if (modulePath.length > 1) {
				String deletePath = rootPath + modulePath[0] + "/initdata/";
				File deletedir = new File(deletePath);
				File[] files = deletedir.listFiles();
				for(int j=0;j<files.length;j++) {
					File file = files[j];
					if (file.getName().endsWith(".xml")) {
						SysDatainitProcessServiceImp.checkDataFile(file);
						XMLDecoder xmlIn = new XMLDecoder(new FileInputStream(file));
						Map<String, Object> data = (Map<String, Object>) xmlIn.readObject();
						xmlIn.close();
						if (data.get("class").equals(modulePath[1])) {
							file.delete();
						}
					}else{
						String mName=modulePath[1].substring(modulePath[1].lastIndexOf(".")+1);
						boolean isDelete=mName.equals(file.getName().substring(file.getName().lastIndexOf("_")+1));
						// 迁移过的表名称与原表名称就不一致了，因为导出时会带上新的表名称
						if(SysDatainitPointUtil.deleteModel(file.getName().substring(file.getName().lastIndexOf("_")+1))) {
							isDelete=true;
						}
						if(isDelete) {
							file.delete();
						}
					}
				}
			}
		}
		// The remote copy is refreshed only after all deletions, so it reflects the trimmed
		// folder.
		uploadInitDataAfterDel();
		state = 1;
		current = total;
	}

	/**
	 * Only for storage other than the server. The stale local zip is deleted and the folder is
	 * rewritten remotely, so updateInitFile later downloads the new package.
	 */
	private void uploadInitDataAfterDel() throws Exception {
		// 若是本地存储，直接上传到server
        if(StringUtils.equals(SysFileLocationUtil.getOtherFileKey(), "server")) {
            return;
        }
		File file = new File(INIT_PATH + "/" + "uploadinit.zip");
		FileUtils.deleteQuietly(file);
		
		ISysFileLocationProxyService fileService = SysFileLocationUtil.getFileService();
		// OS写入整个文件夹
        fileService.writeOFolder(INIT_PATH + "/" + "tempinitdata", "tempinitdata", "uploadinit.zip", null, null);
	}
	
	 /**
	  * Built once. Modules in this list are gathered in a separate array by getModel, and their
	  * per-module counts are added by handleMergeModels.
	  */
	 public List<String> getMergeModels() {
	        if (mergeModels == null) {
	            mergeModels = new ArrayList<String>();
	            mergeModels.add("/sys/category/"); // 分类设置的数据单独展示
	            mergeModels.add("/sys/number/"); // 编号设置的数据单独展示
	            mergeModels.add("/sys/lbpmservice/"); // 流程模板的数据单独展示
	            mergeModels.add("/sys/xform/"); // 自定义表单的数据单独展示
	        }
	        return mergeModels;
	    }

	    public void setValidPath(String validPath) {
	        this.validPath = validPath;
	    }

	    public void setInvalidModel(String invalidModel) {
	        this.invalidModel = invalidModel;
	    }

	    public void setInvalidPath(String invalidPath) {
	        this.invalidPath = invalidPath;
	    }

	    // 可支持导入导出的模块路径（支持*通配符）
	    public List<String> getValidPaths() {
	        if (validPaths == null) {
	            validPaths = new ArrayList<String>();
	            for (String tempPath : validPath.split(";")) {
	                tempPath = tempPath.trim();
	                if (StringUtil.isNotNull(tempPath)) {
	                    validPaths.add(tempPath);
	                }
	            }
	        }
	        return validPaths;
	    }
	    
	    // 不可导入导出的model
	    public List<String> getInvalidModels() {
	        if (invalidModels == null) {
	            invalidModels = new ArrayList<String>();
	            for (String tempModel : invalidModel.split(";")) {
	                tempModel = tempModel.trim();
	                if (StringUtil.isNotNull(tempModel)) {
	                    invalidModels.add(tempModel);
	                }
	            }
	        }
	        return invalidModels;
	    }
	    
	    // 忽略的模块路径（支持*通配符，该配置优先级高于validPaths）
	    public List<String> getInvalidPaths() {
	        if (invalidPaths == null) {
	            invalidPaths = new ArrayList<String>();
	            for (String tempPath : invalidPath.split(";")) {
	                tempPath = tempPath.trim();
	                if (StringUtil.isNotNull(tempPath)) {
	                    invalidPaths.add(tempPath);
	                }
	            }
	        }
	        return invalidPaths;
	    }
	    
	    /**
	     * Progress shared by the tree builders, deleteDataInit and exportToBasics. state is -1
	     * while one of them runs and 1 when it ends, current and total count steps, and msg holds
	     * the export text.
	     */
	    private int current = -1;
	    private int total = -1;
	    private int state;
	    private String msg;
	    private Map<String, List<String>> categoryMap;
	    private Map<String, List<String>> modelMainMap;
	    
	    /**
	     * Synchronized, so only one listing at a time rebuilds modelMap and the progress fields.
	     * For each dictionary model that has a name, no flow definition, a path that is not
	     * ignored and, unless isDev, is not excluded, it counts the rows. Only models with at
	     * least one row are added under their module node. Merged modules are handled afterwards,
	     * and the top-level nodes are grouped by path prefix.
	     */
	    @Override
		public synchronized List getModelList(Locale locale,boolean isDev)
				throws Exception {
			JSONArray array = new JSONArray();
			JSONArray mergeArray = new JSONArray();
			modelMap = new HashMap<String, JSONObject>();
			SysDataDict sysDataDict = SysDataDict.getInstance();
			List<String> list = sysDataDict.getModelInfoList();
			SysConfigs configs = SysConfigs.getInstance();
			HQLInfo hqlInfo = null;
			state = -1;
			current = 0;
			total = list.size();
			for (String modelName : list) {
				current =current +1;
				if (StringUtil.isNotNull(modelName)
						&& configs.getFlowDefByMain(modelName) == null
						&& !isIgnore(getModelPath(modelName))
						&& (isDev || !getInvalidModels().contains(modelName))) {
					// Returns the module node shared with other models of the same path, or null
					// when the path cannot be derived, is not valid or has no configured module.
					JSONObject model = getModel(array, mergeArray, modelName,
							locale);
					if (model == null) {
						continue;
					}
					SysDictModel sysDictModel = sysDataDict.getModel(modelName);
					String name = sysDictModel.getMessageKey();
					if ("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate"
							.equals(modelName)) {
						name = ResourceUtil.getString(
								"sys-lbpmservice-support:table.lbpmTemplate.common",
								locale);
					} else if ("com.selnotix.kmss.sys.number.model.SysNumberMain"
							.equals(modelName)) {
						name = ResourceUtil.getString(
								"sys-number:sysNumber.config.tree.numberMain",
								locale);
					} else if ("com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate"
							.equals(modelName)) {
						name = ResourceUtil.getString("sys-xform:tree.xform.def",
								locale);
					} else if ("com.selnotix.kmss.sys.xform.base.model.SysFormDbTable"
							.equals(modelName)) {
						name = ResourceUtil.getString("sys-xform:sysFormDb.tree.config",
								locale);
					} else if ("com.selnotix.kmss.km.archives.model.KmArchivesFileTemplate"
							.equals(modelName)) { // 档案模板合并档案管理模块
						name = ResourceUtil
								.getString("km-archives:table.kmArchivesFileTemplate",
										locale);
						SysCfgModule module = SysConfigs.getInstance().getModule(
								"/km/archives/");
						if (module == null) {
							return null;
						}
						String moduleName = ResourceUtil.getString(
								module.getMessageKey(), locale);
						JSONObject jObj = new JSONObject();
						jObj.put("text", moduleName);
						jObj.put("value", "/km/archives/");
						jObj.put("children", new JSONArray());
						JSONObject obj = new JSONObject();
						obj.put("text", name);
						obj.put("value",
								(String) model.get("value") + "_" + modelName);
						((JSONArray) jObj.get("children")).add(obj);
						mergeArray.add(jObj);
						continue;
					} else if (StringUtil.isNull(name)) {
						name = sysDictModel.getModelName();
					} else {
						name = ResourceUtil.getString(name, locale);
					}
					if (StringUtil.isNull(name)
							|| "com.selnotix.kmss.km.archives.model.KmArchivesFileTemplate"
									.equals(modelName)) {
						continue;
					}
					// Counts all rows of the model. A count below 1 or a query error leaves the
					// model out of the tree.
					hqlInfo = new HQLInfo();
					// 统计分类和模块数据条数
					hqlInfo.setSelectBlock("count(*)");
					hqlInfo.setModelName(modelName);
		
					int count = getModelCount(hqlInfo);
					if (count < 1) {
						continue;
					}
					JSONObject obj = new JSONObject();
					// 分类下的模板需要统计数量
					if (!getMergeModels().contains((String) model.get("value"))) {
						name += "(" + count + ")";
					}
					obj.put("text", name);
					obj.put("value",
							(String) model.get("value") + "_" + modelName);
					((JSONArray) model.get("children")).add(obj);
				}
			}
			// 合并分类目录、模板目录、流程模板
			if (mergeArray.size() > 0) {
				handleMergeModels(array, mergeArray);
			}
			// Each non-empty module node goes into the bucket of the last prefix its path starts
			// with, and any other node into a final bucket. For example "/kms/wiki/" goes to
			// "/kms/" because it does not start with "/km/". Nodes keep their order within a
			// bucket, and empty nodes are dropped.
			String[] orderStr = new String[] { "/km/", // 知识管理
					"/kms/",
					"/fs/", // 文件柜
					"/lfs/", // 托管文件柜
					"/sys/",
					"/dbcenter/" // 数据中心
			};
			JSONArray[] allArr = new JSONArray[orderStr.length + 1];
			Iterator iter = array.iterator();
			while (iter.hasNext()) {
				JSONObject obj = (JSONObject) iter.next();
				if (((JSONArray) obj.get("children")).size() > 0) {
					int index = -1;
					for (int i = 0; i < orderStr.length; i++) {
						if (obj.get("value").toString().startsWith(orderStr[i])) {
							index = i;
						}
					}
					if (index == -1) {
						index = orderStr.length;
					}
					if (allArr[index] == null) {
						allArr[index] = new JSONArray();
					}
					allArr[index].add(obj);
				}
			}
			JSONArray newArray = new JSONArray();
			for (JSONArray arr : allArr) {
				if (arr != null) {
					newArray.addAll(arr);
				}
			}
			state = 1;
			current = current+1;
			return newArray;
		}
	    
	    /**
	     * Returns a one-element list with a snapshot of the progress fields, for clients that poll
	     * a running listing, delete or export.
	     */
	    @Override
		public List getDataList(RequestContext requestInfo) throws Exception {
			requestInfo.getParameter("type");
			List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
			Map<String, Object> data = new HashMap<>();
			data.put("state", state);
			data.put("current", current);
			data.put("total", total);
			data.put("msg", msg);
			rtnList.add(data);
			return rtnList;
		}

	    // 目录合并
	    private void handleMergeModels(JSONArray array, JSONArray mergeArray) {
	        Iterator iter = mergeArray.iterator();
	        while (iter.hasNext()) {
	            JSONObject obj = (JSONObject) iter.next();

	            JSONArray children = (JSONArray) obj.get("children");
	            String path = (String) obj.get("value"); // /sys/category/字段name为value
	            if (children.size() > 0) {
	                for (int i=0; i<children.size(); i++) {
	                    String modelName=((JSONObject)children.get(i)).get("value").toString().split("_")[1];
	                    String itemName= (String) ((JSONObject)children.get(i)).get("text");
	                    if (StringUtil.isNotNull(modelName)) {
	                        // 统计分类内主文档的数量
	                        if ("/sys/category/".equals(path)) {
	                            handleMergeModelCount_Common(array, modelName,itemName,null);
	                        }
	                        // 统计编号设置的模版数量
	                        if ("/sys/number/".equals(path)) {
	                            Map<String, Object> params = new HashMap<String, Object>();
	                            params.put("fdTemplateFlag", 0);
	                            handleMergeModelCount_Common(array, modelName, itemName, params);
	                        } 
	                        // 统计流程模板的数量
	                        if ("/sys/lbpmservice/".equals(path)) {
	                            Map<String, Object> params = new HashMap<String, Object>();
	                            params.put("fdIsCommon", true);
	                            handleMergeModelCount_Common(array, modelName, itemName, params);
	                        }
	                        // 统计自定义表单的数量
	                        if ("/sys/xform/".equals(path)) {
	                            handleMergeModelCount_Common(array, modelName,itemName,null);
	                        }

	                        // 统计档案模板的数量
	                        if ("/km/archives/".equals(path) && "com.selnotix.kmss.km.archives.model.KmArchivesFileTemplate"
	                                .equals(modelName)) {
	                            handleMergeModelCount_Common(array, modelName, itemName, null);
	                        }
	                    }
	                }
	            }
	        }
	    }

		/**
		 * Selects fdModelName of each matching row, maps it to a module path and counts rows per
		 * path. Each module node in the array with that path then gets a child "itemName(count)"
		 * with value path_modelClass inserted first. Process templates also exclude deleted rows.
		 * A query error is logged and the counts gathered so far are still applied.
		 */
		private void handleMergeModelCount_Common(JSONArray array,
				String modelName,String itemName, Map<String, Object> params) {
			Map<String, Integer> counts = new HashMap<String, Integer>();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("fdModelName");
			hqlInfo.setModelName(modelName);
			// 所有流程模板（排除废弃的）
			if ("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate"
					.equals(modelName)) {
				hqlInfo.setWhereBlock(hqlInfo.getModelTable()
						+ ".fdIsDelete = :fdIsDelete ");
				hqlInfo.setParameter("fdIsDelete", false);
			}
			if (params != null && params.size() > 0) {
				// Each entry in params becomes an equality condition bound by its key, joined with
				// " and " to the where block already present.
				StringBuilder hql = new StringBuilder();
				for (String key : params.keySet()) {
					hql.append(StringUtil.linkString(hql.toString(), " and ",
							hqlInfo.getModelTable() + "." + key + " = " + ":"
									+ key));
					hqlInfo.setParameter(key, params.get(key));
				}
				if (StringUtil.isNotNull(hql.toString())) {
					hqlInfo.setWhereBlock(StringUtil.linkString(
							hqlInfo.getWhereBlock(), " and ", hql.toString()));
				}
			}
			try {
				Iterator iter = getProcessServiceImp().getBaseDao()
						.findValueIterator(hqlInfo);
				while (iter.hasNext()) {
					String _modelName = (String) iter.next();
					if (StringUtil.isNotNull(_modelName)) {
						String _modulePath = getModelPath(_modelName);
						Integer count = counts.get(_modulePath);
						if (count != null) {
							count = count + 1;
							counts.put(_modulePath, count);
						} else {
							counts.put(_modulePath, 1);
						}
					}
				}
			} catch (Exception e) {
				logger.warn("", e);
			}
			// Paths counted here but with no module node in the array get no child and are left
			// out.
			for (String key : counts.keySet()) {
				Iterator iter = array.iterator();
				while (iter.hasNext()) {
					JSONObject obj = (JSONObject) iter.next();
					if (obj != null && key != null && key.equals(obj.get("value"))) {
						JSONObject children = new JSONObject();
						children.put("text", itemName + "("
								+ counts.get(key) + ")");
						children.put("value", obj.get("value"  ) + "_"
								+ modelName);
						((JSONArray) obj.get("children")).add(0, children);
					}
				}
			}
		}

	    /**
	     * Reads the first value of a count query. A missing result or any exception gives 0, which
	     * getModelList treats as "no data".
	     */
	    private int getModelCount(HQLInfo hqlInfo) {
	        int count = 0;
	        try {
	            List list = getProcessServiceImp().getBaseDao().findValue(hqlInfo);
	            if (list != null && !list.isEmpty()) {
	                count = Integer.valueOf(list.get(0).toString());
	            }
	        } catch (Exception e) {
	        }
	        return count;
	    }
	    
	    /**
	     * Joins the segments between index 3 and the "model" segment. For example
	     * "x.y.z.sys.number.model.SysNumberMain" gives "/sys/number/". Returns null when there is
	     * no "model" segment or it is at index 3 or earlier.
	     */
	    private String getModelPath(String modelName) {
	        String[] arr = modelName.split("\\.");
	        int index = findModelIndex(arr);
	        String modulePath = "";
	        if (index > 3) {
	            for (int i = 3; i < index; i++) {
	                modulePath += "/" + arr[i];
	            }
	        }
	        if (StringUtil.isNull(modulePath)) {
	            return null;
	        }
	        modulePath += "/";
	        return modulePath;
	    }
	    
	    /**
	     * Maps the derived path to the node path and then checks it against the valid paths. xform
	     * base is renamed before the check, while lbpmservice support and echarts application are
	     * checked under their longer paths and renamed after. Nodes are cached in modelMap and put
	     * in mergeArray or array only when first created.
	     */
	    private JSONObject getModel(JSONArray array, JSONArray mergeArray, String modelName, Locale locale) {
	        String modulePath = getModelPath(modelName);
	        if (StringUtil.isNull(modulePath)) {
	            return null;
	        }
	        if ("/sys/xform/base/".equals(modulePath)) {
	            modulePath = "/sys/xform/";
			}
			
	        if(!isMatch(modulePath)) {
	        	return null;
	        }
	        
	        if ("/sys/lbpmservice/support/".equals(modulePath)) {
	            modulePath = "/sys/lbpmservice/";
	        }
	        if ("/dbcenter/echarts/application/".equals(modulePath)) {
	            modulePath = "/dbcenter/echarts/";
		}
	        if (modelMap.get(modulePath) != null) {
	            return modelMap.get(modulePath);
	        }
	        SysCfgModule module = SysConfigs.getInstance().getModule(modulePath);
	        if (module == null) {
	            return null;
	        }
	        String name = ResourceUtil.getString(module.getMessageKey(), locale);
	        JSONObject jObj = new JSONObject();
	        jObj.put("text", name);
	        jObj.put("value", modulePath);
	        jObj.put("children", new JSONArray());
	        modelMap.put(modulePath, jObj);
	        if (getMergeModels().contains(modulePath)) {
	            mergeArray.add(jObj);
	        } else {
	            array.add(jObj);
	        }
	        return jObj;
	    }
	    
	    /**
	     * True when any validPaths entry matches the module path under Ant-style rules. An empty
	     * list matches nothing, which hides every model.
	     */
	    private boolean isMatch(String modulePath) {
	        boolean isMatch = false;
	        PathMatcher pm = new AntPathMatcher();
	        for (String _path : getValidPaths()) {
	            if (pm.match(_path, modulePath)) {
	                isMatch = true;
	                break;
	            }
	        }
	        return isMatch;
	    }
	    
	    /**
	     * A null path counts as ignored, so models whose module path cannot be derived are never
	     * listed.
	     */
	    private boolean isIgnore(String modulePath) {
	        if (modulePath == null) {
	            return true;
	        }
	        boolean isMatch = false;
	        PathMatcher pm = new AntPathMatcher();
	        for (String _path : getInvalidPaths()) {
	            if (pm.match(_path, modulePath)) {
	                isMatch = true;
	                break;
	            }
	        }
	        return isMatch;
	    }
	    
	    /**
	     * Index of the first segment equal to "model" in any case, or -1 when there is none.
	     */
	    private int findModelIndex(String[] attr) {
	        for (int i=0; i<attr.length; i++) {
	            if("model".equalsIgnoreCase(attr[i])) {
	                return i;
	            }
	        }
	        return -1;
	    }

	    /**
	     * Built once from the configured category managers: model names grouped by module path.
	     * Names with no derivable path are dropped.
	     */
	    public Map<String, List<String>> getCategoryMap() {
	        if (categoryMap == null) {
	            categoryMap = new HashMap<String, List<String>>();
	            Map<String, Object> map = SysConfigs.getInstance().getCategoryMngs();
	            for (String key : map.keySet()) {
	                String modulePath = getModelPath(key);
	                if (StringUtil.isNotNull(modulePath)) {
	                    List<String> list = categoryMap.get(modulePath);
	                    if (list == null) {
	                        list = new ArrayList<String>();
	                        list.add(key);
	                        categoryMap.put(modulePath, list);
	                    } else {
	                        list.add(key);
	                    }
	                }
	            }
	        }
	        return categoryMap;
	    }
	    
	    /**
	     * Built once from all dictionary models, grouped by module path. exportToBasics uses it to
	     * limit shared models to the models of one module.
	     */
	    public Map<String, List<String>> getModelMainMap() {
	        if (modelMainMap == null) {
	            modelMainMap = new HashMap<String, List<String>>();
	            List<String> modelNames = SysDataDict.getInstance().getModelInfoList();
	            for (String modelName : modelNames) {
	                String modulePath = getModelPath(modelName);
	                if (StringUtil.isNotNull(modulePath)) {
	                    List<String> list = modelMainMap.get(modulePath);
	                    if (list == null) {
	                        list = new ArrayList<String>();
	                        list.add(modelName);
	                        modelMainMap.put(modulePath, list);
	                    } else {
	                        list.add(modelName);
	                    }
	                }
	            }
	        }
	        return modelMainMap;
	    }

		/**
		 * Synchronized. Each modulePath_class item is exported page by page, 2000 ids per page.
		 * Categories, numbering, process templates, common forms and archive templates are limited
		 * to the models of that module. When the module has no models, no where block is set and
		 * all rows of the class are read. A failing item is logged and the next one continues.
		 */
		@Override
		public synchronized void exportToBasics(String[] items) throws Exception {
			state = -1;
			current = 0;
			if(items!=null) {
				total = items.length;
				for(String item:items) {
					current = current+1;
					try {
						String[] datas = item.split("_");
						String path = datas[0];
						String modelName = datas[1];
						HQLInfo hqlInfo = new HQLInfo();
						hqlInfo.setSelectBlock("fdId");
						hqlInfo.setModelName(modelName);
						// 查询分类下的所有数据
						if ("com.selnotix.kmss.sys.category.model.SysCategoryMain".equals(modelName)) {
							List<String> params = getCategoryMap().get(path);
							if (params != null) {
								hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdModelName in (:modelNames)");
								hqlInfo.setParameter("modelNames", params);
							}
						} else if ("com.selnotix.kmss.sys.number.model.SysNumberMain".equals(modelName)) {
							List<String> params = getModelMainMap().get(path);
							if (params != null) {
								hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdModelName in (:modelNames) and " + hqlInfo.getModelTable() + ".fdTemplateFlag = 0");
								hqlInfo.setParameter("modelNames", params);
							}
						} else if ("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate".equals(modelName)) {
							List<String> params = getModelMainMap().get(path);
							if (params != null) {
								hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdModelName in (:modelNames) and " + hqlInfo.getModelTable() + ".fdIsCommon = :isCommon");
								hqlInfo.setParameter("modelNames", params);
								hqlInfo.setParameter("isCommon", true);
							}
						} else if ("com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate".equals(modelName)) {
							List<String> params = getModelMainMap().get(path);
							if (params != null) {
								hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdModelName in (:modelNames) ");
								hqlInfo.setParameter("modelNames", params);
							}
						} else if ("com.selnotix.kmss.km.archives.model.KmArchivesFileTemplate".equals(modelName)) {
							List<String> params = getModelMainMap().get(path);
							if (params != null) {
								hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdModelName in (:modelNames) ");
								hqlInfo.setParameter("modelNames", params);
							}
						}

						int pageNo = 1;
						int rowSize = 2000;
						hqlInfo.setRowSize(rowSize);
						hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
						Page page = null;
						// Pages are read until a page comes back empty or reports no next page.
						// Each page's ids are exported before the next page is fetched.
						do {
							hqlInfo.setPageNo(pageNo);
							page = getProcessServiceImp().getBaseDao()
									.findPage(hqlInfo);
							exportToFileByList(page.getList(), modelName);
							pageNo++;
						} while (!CollectionUtils.isEmpty(page.getList())
								&& page.isHasNextPage());
												
					} catch (Exception e) {
						logger.warn("", e);
					}
				}
			}
			state = 1;
			current = total;
			msg = null;
		}
		
		/**
		 * Exports each id as its own record, and a failure is logged and skipped. msg shows the
		 * item position over the total, then the record position within the current page, e.g.
		 * "(2/5)" with record 3 of 2000.
		 */
		private void exportToFileByList(List list,String modelName) {
			for (int i = 0; i < list.size(); i++) {
				Object id = list.get(i);
				try {
					msg = "(" + current + "/" + total + ")"
							+ ResourceUtil.getString("sysDatainitMain.export.progress.tip",
									"sys-datainit", null, new Object[] { Integer.valueOf(i + 1), Integer.valueOf(list.size()) });
					exportToFileByModel(modelName, id.toString());
				} catch (Exception e) {
					logger.warn("导出数据出错：modelName="+modelName+",id="+id, e);
				}
			}
		}

}
