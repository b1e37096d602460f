/*
 * Exports stored records to one XML file per record and imports such files back, with the data
 * dictionary deciding which properties are copied. On export, a map holding fdId and class is
 * filled from the model, recursing into cascaded children and storing non-cascaded ones as
 * reference keys. XMLEncoder then writes the map into a module folder under the temporary init
 * path, and downloadData zips the selected folders. On import, readData checks and decodes a file,
 * restoreModelData rebuilds the model graph as a tree of ImportContext nodes, and saveOrUpdate
 * persists a parent before its children. The progress fields and executedColumons are instance
 * state shared by every call on this bean.
 */
package com.selnotix.kmss.sys.datainit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseCoreInnerModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitInterceptor;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitMainService;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitProcessService;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitSurroundInterceptor;
import com.selnotix.kmss.sys.datainit.util.SysDatainitConfig;
import com.selnotix.kmss.sys.datainit.util.SysDatainitPointUtil;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendDynamicProperty;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves as both the process service and an XML data bean; getDataList returns the zip progress,
 * so a client can poll it while downloadData runs.
 */
public class SysDatainitProcessServiceImp implements ISysDatainitProcessService, IXMLDataBean {

	private static Logger logger = LoggerFactory.getLogger(SysDatainitProcessServiceImp.class);
	/**
	 * Set through setBaseDao, or by importFile(ImportContext, IBaseDao) when still null; every
	 * lookup, save, merge, delete, flush and HQL query below goes through it.
	 */
	private IBaseDao baseDao = null;

	/**
	 * Stays null when the plugin point or its extensions are absent, which is why each use is
	 * guarded by ArrayUtil.isEmpty.
	 */
	private List<ISysDatainitSurroundInterceptor> incList;

	/**
	 * Builds the surround-interceptor list once: the plugin extensions are sorted by their "order"
	 * parameter, and for each extension named "datainit" the Spring beans named by its "bean"
	 * children are fetched.
	 */
	public SysDatainitProcessServiceImp() {
		IExtensionPoint point = Plugin.getExtensionPoint("com.selnotix.kmss.sys.datainit");
		if (point == null) {
			return;
		}
		IExtension[] ies = point.getExtensions();
		if (ies == null || ies.length < 1) {
			return;
		}
		incList = new ArrayList<ISysDatainitSurroundInterceptor>();
		// Arrays.asList gives a fixed-size view backed by ies, so sorting it reorders that array
		// in place.
		List<IExtension> tempExtensions = Arrays.asList(ies);
		Collections.sort(tempExtensions, new Comparator<IExtension>() {
			@Override
			public int compare(IExtension o1, IExtension o2) {
				// The order parameter may be an Integer or text; a missing or empty value becomes
				// Integer.MAX_VALUE, so an extension with order "10" sorts before one with no
				// order.
				Object obj1 = Plugin.getParamValue(o1, "order");
				Object obj2 = Plugin.getParamValue(o2, "order");
				int order1;
				int order2;
				if (obj1 instanceof Integer && obj2 instanceof Integer) {
					order1 = (int) obj1;
					order2 = (int) obj2;
				} else {
					// Unless both values are Integer, both go through the string path, where
					// Integer.valueOf throws NumberFormatException on non-numeric text and stops
					// the constructor.
					String str1 = obj1 == null ? null : obj1.toString();
					String str2 = obj2 == null ? null : obj2.toString();
					if (StringUtil.isNotNull(str1)) {
						order1 = Integer.valueOf(str1);
					} else {
						order1 = Integer.MAX_VALUE;
					}
					if (StringUtil.isNotNull(str2)) {
						order2 = Integer.valueOf(str2);
					} else {
						order2 = Integer.MAX_VALUE;
					}
				}
				return order1 - order2;
			}

		});
		for (IExtension ie : tempExtensions) {
			// Only extensions whose name attribute is "datainit" contribute, and only their
			// children named "bean", whose value is a Spring bean name; a bean that resolves to
			// null is not added.
			if ("datainit".equals(ie.getAttribute("name"))) {
				if (ie.getChildren().length > 0) {
					for (IConfigurationElement ce : ie.getChildren()) {
						ISysDatainitSurroundInterceptor inc = null;
						if ("bean".equals(ce.getAttribute("name"))) {
							inc = (ISysDatainitSurroundInterceptor) SpringBeanUtil
									.getBean(ce.getAttribute("value"));
							if (inc != null) {
								incList.add(inc);
							}
						}

					}
				}
			}
		}
	}

	/**
	 * With no main model name, the output folder follows the model's own class name or one of the
	 * overrides in the private exportToFile.
	 */
	@Override
	public void exportToFile(IBaseModel model) throws Exception {
		exportToFile(model, null);
	}

	/**
	 * Reset to an empty list at the start of exportToFile(id, modelName) and importFile(file,
	 * processRuntime).
	 */
	protected List<Map<String, Object>> executedColumons;

	@Override
	public void exportToFile(String id, String modelName) throws Exception {
		executedColumons = new ArrayList<Map<String, Object>>();
		IBaseModel model = findByPrimaryKey(id, modelName, true, null);
		exportToFile(model, null);
	}

	/**
	 * mainModelName selects the output folder in place of the model's own class, so a related
	 * record lands next to the files of its main model.
	 */
	@Override
	public void exportToFilePath(IBaseModel model, String mainModelName)
			throws Exception {
		exportToFile(model, mainModelName);
	}

	/**
	 * Turns one model into a map, chooses a module folder from a class name, and writes the map
	 * there as "<fdId>_<SimpleName>.xml".
	 */
	private void exportToFile(IBaseModel model, String mainModelName)
			throws Exception {
		String modelName = ModelUtil.getModelClassName(model);
		String id = model.getFdId();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("fdId", model.getFdId());
		data.put("class", modelName);
		// storeModelData runs the same interceptors only for models that are in the point, so for
		// the top-level model exactly one of the two checks passes and beforeStoreModelData runs
		// once either way.
		if (!SysDatainitPointUtil.modelInPoint(ModelUtil.getModelClassName(model)) && !ArrayUtil.isEmpty(incList)) {
			for (ISysDatainitSurroundInterceptor inc : incList) {
				inc.beforeStoreModelData(model, data);
			}
		}
		storeModelData(model, data);
		// Only the simple class name is used: for a class ending in ".model.KmDoc" the suffix is
		// "_KmDoc.xml", and the fdId is put in front of it later.
		String filePath = new StringBuilder("_").append(modelName.substring(modelName.lastIndexOf(".") + 1)).append(".xml").toString();
		if (StringUtil.isNotNull(mainModelName)) {
			modelName = mainModelName;
		}
		// An inner core model that names its owning model takes that name for the folder, and this
		// wins over mainModelName.
		if ((model instanceof IBaseCoreInnerModel) && StringUtil.isNotNull(((IBaseCoreInnerModel) model).getFdModelName())) {
				modelName =	((IBaseCoreInnerModel)model).getFdModelName();
		}
		String resolvedModelName = null;
		// Some classes are mapped to another model name: number rules use their fdModelName, or
		// fdNumberMain.fdModelName when that is empty; LBPM templates use fdTemplateModelName;
		// every xform class maps to one fixed form-template name. The override applies only when
		// the result is non-null.
		if ("com.selnotix.kmss.sys.number.model.SysNumberMain".equals(modelName)) {
			resolvedModelName = (String) PropertyUtils.getProperty(model, "fdModelName");
			if (StringUtil.isNull(resolvedModelName)) {
				resolvedModelName = (String) PropertyUtils.getProperty(model, "fdNumberMain.fdModelName");
			}
		} else if ("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate".equals(modelName)) {
			resolvedModelName = (String) PropertyUtils.getProperty(model, "fdTemplateModelName");
		} else if (StringUtil.isNotNull(modelName) && modelName.startsWith("com.selnotix.kmss.sys.xform")) {
			resolvedModelName = "com.selnotix.kmss.sys.xform.model.SysFormTemplate";
		}
		if (resolvedModelName != null) {
			modelName = resolvedModelName;
		}
		// Example: com.selnotix.kmss.km.doc.model.KmDoc splits into seven segments with "model" at
		// index 5, segments 3 and 4 give "/km/doc", and the files go to
		// ".../KmssConfig/km/doc/initdata/" when module "/km/doc/" exists.
		String[] arr = modelName.split("\\.");
		File temp;
		String tempPath;
		int index = findModelIndex(arr);
		if (index >= 0) {
			tempPath = ISysDatainitMainService.INIT_PATH + "/tempinitdata/WEB-INF/KmssConfig";
			String tmp = "";
			for (int i = 3; i < index; i++) {
				tmp += "/" + arr[i];
			}
			SysConfigs configs = SysConfigs.getInstance();
			SysCfgModule module = configs.getModule(tmp + "/");
			// With no module for the full path, one level is dropped, so "/a/b/c" becomes "/a/b".
			// If that also fails, only paths starting with "/kms/learn/" get a subfolder; any
			// other path leaves tempPath at the KmssConfig root, so the file goes to
			// "KmssConfig/initdata/".
			if (module == null) {
				logger.warn("没有找到模块design.xml配置：" + tmp + ",改为上一路径进行处理");
				tmp = tmp.substring(0, tmp.lastIndexOf("/"));
				module = configs.getModule(tmp + "/");
				if (module != null) {
					tempPath = tempPath + tmp;
				} else {
					logger.warn("没有找到上一路径模块design.xml配置：" + tmp);
					if (StringUtils.startsWithIgnoreCase(tmp, "/kms/learn/")) {
						tempPath = tempPath + "/kms/learn";
					}
				}
			} else {
				tempPath = tempPath + tmp;
			}
			tempPath = tempPath + "/initdata/";
			temp = new File(tempPath);
		} else {
			// Without a "model" segment, segments 3 and 4 are used directly, which needs a class
			// name with at least five dotted segments, or an ArrayIndexOutOfBoundsException is
			// thrown.
			tempPath = ISysDatainitMainService.INIT_PATH + "/tempinitdata/WEB-INF/KmssConfig"
					+ "/" + arr[3] + "/" + arr[4] + "/initdata/";
			temp = new File(tempPath);
		}
		// mkdirs creates every missing level, because the module folder may not exist yet in the
		// temporary tree.
		if (!temp.exists()) {
			temp.mkdirs();
		}
		filePath = tempPath + id + filePath;
		XMLEncoder tempout = new XMLEncoder(new FileOutputStream(filePath));
		try {
			// The delegate must be registered before writeObject so that decimals inside the map
			// are written through it and not by the default encoding.
			tempout.setPersistenceDelegate(BigDecimal.class, bigDecimalPersistenceDelegate);
			tempout.writeObject(data);
		} finally {
			// Closing the encoder writes the closing tags and closes the file stream; without it
			// the file would be left incomplete.
			tempout.close();
		}
	}

	// BigDecimal按字符串构造进行序列化
    static private final PersistenceDelegate bigDecimalPersistenceDelegate = new DefaultPersistenceDelegate() {
        // The decimal is rebuilt from its string form, so the exact scale survives: 1.50 is
        // written as new BigDecimal("1.50").
        protected Expression instantiate(Object oldInstance, Encoder out) {
            BigDecimal bd = (BigDecimal)oldInstance;
            return new Expression(oldInstance,
                                  oldInstance.getClass(),
                                  "new",
                                  new Object[] { bd.toString() });
        }

        // An existing instance counts as reusable only when it equals the new one, and
        // BigDecimal.equals also compares scale.
        protected boolean mutatesTo(Object oldInstance, Object newInstance) {
            return oldInstance.equals(newInstance);
        }
    };

	/**
	 * Walks every dictionary property of the model and puts the readable ones into data under the
	 * property name. Single and list references become nested maps that always hold fdId and
	 * class; they are filled in full when cascaded, or only with the extra lookup properties
	 * otherwise.
	 */
	@Override
	public void storeModelData(IBaseModel model, Map<String, Object> data)
			throws Exception {
		if (SysDatainitPointUtil.modelInPoint(ModelUtil.getModelClassName(model)) && !ArrayUtil.isEmpty(incList)) {
			for (ISysDatainitSurroundInterceptor inc : incList) {
				inc.beforeStoreModelData(model, data);
			}
		}
		SysDictModel dictModel = SysDataDict.getInstance().getModel(
				ModelUtil.getModelClassName(model));
		// A model missing from the data dictionary throws, which stops the export of this model
		// and of any parent that reached it by recursion.
		if (dictModel == null) {
			throw new Exception("数据字典未配置！");
		}
		List<SysDictCommonProperty> properties = dictModel.getPropertyList();
		for (int i = 0; i < properties.size(); i++) {
			SysDictCommonProperty property = properties
					.get(i);
			// Dynamic extended properties and properties lacking a name or column are not
			// exported.
			if (property instanceof SysDictExtendDynamicProperty) {
				continue;
			}
			if (StringUtil.isNull(property.getName()) || StringUtil.isNull(property.getColumn())) {
				continue;
			}
			// The first segment of a dotted name is read first; when that read fails or returns
			// null the property is skipped, so "a.b" is never read through a null a.
			String[] propertyArray = property.getName().split("\\.");
			Object modelPropVal = null;
			try {
				modelPropVal = PropertyUtils.getProperty(model, propertyArray[0]);
			} catch (Exception e) {
				continue;
			}
			if (modelPropVal != null) {
				Object value = null;
				// With multiple languages enabled, the language-aware value in dynamicMap wins,
				// and the bean property is read only when that gives null.
				if (SysLangUtil.isLangEnabled() && property.isLangSupport()) {
					value = model.getDynamicMap().get(property.getName());
				}
				if (value == null) {
					value = PropertyUtils.getProperty(model, property.getName());
				}
				if (property instanceof SysDictSimpleProperty) {
					// 日期统一转换为java.util.Date
					if (value instanceof Date) {
						value = new Date(((Date) value).getTime());
					}
					data.put(property.getName(), value);
				} else if (property instanceof SysDictModelProperty) {
					// The reference map always carries fdId and class; when cascade is set and not
					// "none" the child's whole data is written into it, otherwise only the extra
					// properties that getModel later uses to find it.
					IBaseModel childModel = (IBaseModel) value;
					Map<String, Object> childData = new HashMap<String, Object>();
					childData.put("fdId", childModel.getFdId());
					childData.put("class", ModelUtil.getModelClassName(childModel));
					String cascade = ((SysDictModelProperty) property).getCascade();
					data.put(property.getName(), childData);
					if (cascade != null && !"none".equals(cascade)) {
						storeModelData(childModel, childData);
					} else {
						storeExtendModelData(childData, childModel);
					}
				} else if (property instanceof SysDictListProperty) {
					// An empty list is not written at all, so on import its key is missing and
					// restoreModelData sees null child data.
					List<?> childModels = (List<?>) value;
					if (!childModels.isEmpty()) {
						List<Map<String, Object>> childDatas = new ArrayList<Map<String, Object>>();
						String cascade = ((SysDictListProperty) property).getCascade();

						data.put(property.getName(), childDatas);
						for (int j = 0; j < childModels.size(); j++) {
							IBaseModel childModel = (IBaseModel) childModels.get(j);
							Map<String, Object> childData = new HashMap<String, Object>();
							childData.put("fdId", childModel.getFdId());
							childData.put("class", ModelUtil
									.getModelClassName(childModel));
							childDatas.add(childData);
							if (cascade != null && !"none".equals(cascade)) {
								storeModelData(childModel, childData);
							} else {
								storeExtendModelData(childData, childModel);
							}
						}
					}
				}
			}
		}
		// dynamicMap is written whenever languages are enabled, even when empty, while
		// customPropMap is written only when it has entries.
		if (SysLangUtil.isLangEnabled()) {
			data.put("dynamicMap", model.getDynamicMap());
		}
		if (model.getCustomPropMap() != null && !model.getCustomPropMap().isEmpty()) {
			data.put("customPropMap", model.getCustomPropMap());
		}
	}

	/**
	 * Writes each extra property configured for the child's class, so the child can be found by a
	 * query on import. A null value, including one from a null step in a nested path, is stored as
	 * "", so the key is always present and "" is later bound as a query parameter.
	 */
	@Override
	public void storeExtendModelData(Map<String, Object> childData,
			IBaseModel model) throws Exception {
		Set<String> props = SysDatainitConfig.getInstance().getPropertys(
				ModelUtil.getModelClassName(model));
		Iterator<String> iter = props.iterator();
		while (iter.hasNext()) {
			String prop = iter.next();
			Object val = getProperty(model, prop);
			if (val != null) {
				childData.put(prop, val);
			} else {
				childData.put(prop, "");
			}
		}
	}

	/**
	 * Returns the index of the first segment equal to "model" in any case, or -1 when there is
	 * none.
	 */
	public int findModelIndex(String[] attr) {
		for (int i = 0; i < attr.length; i++) {
			if ("model".equalsIgnoreCase(attr[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Progress for downloadData, returned by getDataList: total is -1 while unknown, and state is
	 * -1 while zipping and 1 when done.
	 */
	private int current = -1;
	private int total = -1;
	private int state;
	private String msg;
	@Override
	public void downloadData(String[] filePaths) throws Exception {
		// The marker file "datainit" is created under WEB-INF if missing, and the zip walk always
		// copies it.
		File validateFile = new File(ISysDatainitMainService.INIT_PATH + "/tempinitdata/WEB-INF/datainit");
		if (!validateFile.exists()) {
			validateFile.createNewFile();
		}
		File tempfile = new File(ISysDatainitMainService.INIT_PATH + "/tempinitdata/WEB-INF/");
		String rootPath = ISysDatainitMainService.INIT_PATH + "/tempinitdata/WEB-INF/KmssConfig";
		List<String> modulePathList = new ArrayList<String>();
		List<String> modelNameList = new ArrayList<String>();
		for (int i = 0; i < filePaths.length; i++) {
			String[] modulePath = filePaths[i].split("_");
			modelNameList.add(modulePath[1]);
			File path = new File(rootPath + modulePath[0] + "initdata");
			// Canonical paths are kept once each, because zip matches directories against them by
			// substring.
			if (!modulePathList.contains(path.getCanonicalPath())) {
				modulePathList.add(path.getCanonicalPath());
			}
		}
		// The counters are reset before the walk; afterwards current is set equal to total and msg
		// is cleared, so a poller sees completion.
		total = -1;
		state = -1;
		current = 0;
		zip(ISysDatainitMainService.INIT_PATH + "/initdata.zip", tempfile,
				modulePathList, modelNameList);
		state = 1;
		current = total;
		msg = null;
	}

	/**
	 * Walks the whole WEB-INF tree with a null base and writes the chosen entries; the stream is
	 * closed in finally even when a file fails to read or parse.
	 */
	private void zip(String zipFileName, File file, List<String> path, List<String> modelNamelist)
			throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		try {
			zip(out, file, null, path, modelNamelist);
		} finally {
			out.close();
		}
	}

	private void zip(ZipOutputStream out, File f, String base,
			List<String> path, List<String> modelNameList) throws Exception { // 方法重载
		// Every visited file or directory adds one to current, and total stays 20 ahead of it, so
		// the reported progress reaches total only when downloadData finishes.
		current++;
		total = current + 20;
		out.flush();
		int bufsize = 1024;
		if (f.isDirectory()) {
			File[] fc = f.listFiles();
			// The root call has a null base, so WEB-INF itself gets no directory entry and its
			// children are named "WEB-INF/<name>".
			if (base != null) {
				out.putNextEntry(new ZipEntry(base + "/")); // 创建zip压缩进入点base
			}
			base = base == null ? "WEB-INF/" : base + "/";
			for (int i = 0; i < fc.length; i++) {
				for (int j = 0; j < path.size(); j++) {
					// All children of a directory are visited when its canonical path is a
					// substring of some selected folder path. For a selection under
					// KmssConfig/km/doc, every child of KmssConfig and of km is visited, but a
					// sibling folder such as km/other gets only its directory entry because
					// nothing selected lies beneath it. break stops a child from being zipped
					// twice.
					if (path.get(j).indexOf(f.getCanonicalPath()) != -1) {
						zip(out, fc[i], base + fc[i].getName(), path,
								modelNameList); // 递归遍历子文件夹
						break;
					}
				}
			}
		} else {
			String fileName = f.getPath();
			// msg names the file being handled, so a poller can show which file is in progress.
			msg = ResourceUtil.getString("sysDatainitMain.export.download.tip",
					"sys-datainit", null, f.getName());
			if ("datainit".equals(f.getName())) {
				InputStream in = null;
				try {
					in = new FileInputStream(f);
					out.putNextEntry(new ZipEntry(base));
					byte[] b = new byte[bufsize];
					int count = 0;
					while ((count = in.read(b)) != -1) {
						out.write(b, 0, count);
					}
				} finally {
					IOUtils.closeQuietly(in);
				}
			} else {
				// A file whose path has no dot is copied when the part after its last "_" equals
				// the simple name of a selected model, or when
				// SysDatainitPointUtil.exportAndImport accepts that part; the check is repeated
				// for each selected model name.
				if (fileName.lastIndexOf(".") < 0) {
					for (String modelName : modelNameList) {
						String mName = modelName.substring(modelName.lastIndexOf(".") + 1);
						boolean isOut = false;
						if (mName.equals(fileName.substring(fileName.lastIndexOf("_") + 1))) {
							isOut = true;
						} else {
							if (SysDatainitPointUtil.exportAndImport(fileName.substring(fileName.lastIndexOf("_") + 1))) {
								isOut = true;
							}
						}
						if (isOut) {
							InputStream in = null;
							try {
								in = new FileInputStream(f);
								out.putNextEntry(new ZipEntry(base));
								byte[] b = new byte[bufsize];
								int count = 0;
								while ((count = in.read(b)) != -1) {
									out.write(b, 0, count);
								}
							} finally {
								IOUtils.closeQuietly(in);
							}
						}
					}
				} else {
					// An XML file is decoded, and so checked, and copied only if its class is one
					// of the selected model names; a file that fails checkDataFile throws and
					// stops the whole zip.
					Map<String, Object> data = readData(f);
					InputStream in = null;
					try {
						in = new FileInputStream(f);
						if (modelNameList.contains(data.get("class"))) {
							out.putNextEntry(new ZipEntry(base));
							byte[] b = new byte[bufsize];
							int count = 0;
							while ((count = in.read(b)) != -1) {
								out.write(b, 0, count);
							}
						}
					} finally {
						IOUtils.closeQuietly(in);
					}
				}
			}
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void unzip(String zipFile, String destination) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		int length = -1;
		Enumeration en = zip.getEntries();
		ZipEntry entry = null;
		byte[] buffer = new byte[8192];
		InputStream input = null;
		BufferedOutputStream bos = null;
		File file = null;
		try {
			while (en.hasMoreElements()) {
				entry = (ZipEntry) en.nextElement();
				if (entry.getName().contains("..\\") || entry.getName().contains("../")) {
					logger.error("该文件名存在任意路径访问写法，解压失败：" + entry.getName());
					continue;
				}
				if (!entry.isDirectory()) {
					input = zip.getInputStream(entry);
					file = new File(destination, entry.getName());
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					bos = new BufferedOutputStream(new FileOutputStream(file));
					try {
						while ((length = input.read(buffer)) != -1) {
							bos.write(buffer, 0, length);
						}
					} finally {
						bos.close();
						input.close();
					}
				}
			}
		} finally {
			zip.close();
		}

	}

	/**
	 * A null step in a nested path such as "a.b" gives null and not an error; other failures still
	 * propagate.
	 */
	private Object getProperty(Object bean, String property) throws Exception {
		try {
			return PropertyUtils.getProperty(bean, property);
		} catch (NestedNullException e) {
			return null;
		}
	}

	private void setProperty(Object bean, String property, Object value)
			throws Exception {
		PropertyUtils.setProperty(bean, property, value);
	}


	/**
	 * exportToFile writes each file with XMLEncoder: a HashMap of plain values, maps and
	 * lists, that is, only the elements, classes, methods and property below. A file that holds
	 * anything else is refused before XMLDecoder reads it, as its content would be run.
	 */
	private static final Set<String> DATA_ELEMENTS = new HashSet<String>(Arrays.asList("java", "object", "void",
			"array", "null", "string", "char", "byte", "short", "int", "long", "float", "double", "boolean"));
	/**
	 * Attributes allowed with any value; class, method and property are judged by value in
	 * checkDataFile instead.
	 */
	private static final Set<String> DATA_ATTRIBUTES = new HashSet<String>(Arrays.asList("version", "id", "idref",
			"index", "length", "code"));
	/**
	 * "java.beans.XMLDecoder" is the class that XMLEncoder writes on the root java element, and
	 * "byte" covers byte arrays.
	 */
	private static final Set<String> DATA_CLASSES = new HashSet<String>(Arrays.asList("java.beans.XMLDecoder",
			"java.util.HashMap", "java.util.ArrayList", "java.util.Date", "java.sql.Date", "java.sql.Time",
			"java.sql.Timestamp", "java.math.BigDecimal", "java.lang.String", "java.lang.Boolean", "java.lang.Character",
			"java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long", "java.lang.Float",
			"java.lang.Double", "byte"));

	/**
	 * Parses the file with DOCTYPE declarations refused and checks each opening tag. For example,
	 * <object class="java.util.HashMap">, <void method="put"> and <void property="nanos"> pass,
	 * while <void method="remove"> or any element outside DATA_ELEMENTS throws SAXException.
	 */
	public static void checkDataFile(File file) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.newSAXParser().parse(file, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				boolean known = DATA_ELEMENTS.contains(qName);
				// An element outside DATA_ELEMENTS fails before its attributes are looked at, and
				// the loop stops at the first attribute that is not allowed.
				for (int i = 0; known && i < attributes.getLength(); i++) {
					String name = attributes.getQName(i), value = attributes.getValue(i);
					known = "class".equals(name) ? DATA_CLASSES.contains(value)
							: "method".equals(name) ? "put".equals(value) || "add".equals(value)
							: "property".equals(name) ? "nanos".equals(value) : DATA_ATTRIBUTES.contains(name);
				}
				if (!known) {
					throw new SAXException("初始化数据文件含有导出不会写出的内容：" + qName);
				}
			}
		});
	}

	/**
	 * The check must come first, because XMLDecoder runs the calls described in the file. The root
	 * object is cast to a map, and the decoder is closed only if it was opened.
	 */
	private Map<String, Object> readData(File file) throws Exception {
		checkDataFile(file);
		XMLDecoder in = null;
		Map<String, Object> data = null;
		try {
			in = new XMLDecoder(new FileInputStream(file));
			data = (Map<String, Object>) in.readObject();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return data;
	}

	@Override
	public void importFile(File file, ProcessRuntime processRuntime) throws Exception {
		Map<String, Object> data = readData(file);
		Map<String, IBaseModel> modelCache = new HashMap<String, IBaseModel>();
		ImportContext importContext = new ImportContext(data, modelCache, processRuntime);
		executedColumons = new ArrayList<Map<String, Object>>();
		importFromFile(file, importContext, true);
	}

	/**
	 * The file path and model key are removed from the pending lists before importing, so getModel
	 * does not import this same file again when another record refers to it. The file then counts
	 * as a success or, when importMainModel returns false, as ignored.
	 */
	private void importFromFile(File file, ImportContext importContext, boolean flush)
			throws Exception {
		importContext.getProcessRuntime().getFilePathList()
				.remove(file.getCanonicalPath());
		String childModelKey = getModelKey(importContext.getData());
		importContext.getProcessRuntime().getFilePathMap().remove(childModelKey);
		if (importMainModel(importContext, flush)) {
			importContext.getProcessRuntime().addSuccessCount();
			if (logger.isDebugEnabled()) {
				logger.debug("成功导入文件信息：" + file.getAbsolutePath());
			}
		} else {
			importContext.getProcessRuntime().addIgnoreCount(file);
			if (logger.isDebugEnabled()) {
				logger.debug("数据信息已经存在：" + file.getAbsolutePath());
			}
		}
	}

	@Override
	public boolean importMainModel(ImportContext importContext, boolean flush) throws Exception {
		IBaseModel model = findByPrimaryKey(importContext);
		if (model != null && !importContext.getProcessRuntime().isUpdate()) {
			return false;
		}
		String modelName = (String) importContext.getData().get("class");
		// This mirrors the export guard: here the interceptors run only for models not in the
		// point, while restoreModelData runs them for models that are.
		if (!SysDatainitPointUtil.modelInPoint(ModelUtil.getModelClassName(model != null ? model: modelName)) && !ArrayUtil.isEmpty(incList)) {
			for (ISysDatainitSurroundInterceptor inc : incList) {
				inc.beforeRestoreModelData(model, importContext.getData(), null, importContext.getProcessRuntime());
			}
		}
		restoreModelData(importContext);
		boolean saveChild = true;
		if (model != null && importContext.getProcessRuntime().getIgnoreChildMap()
				.containsKey(model.getClass().getName())
				&& (Boolean) importContext.getProcessRuntime().getIgnoreChildMap()
						.get(model.getClass().getName())) {
			saveChild = false;
		}
		boolean rtn = saveOrUpdate(importContext, saveChild, new HashSet<ImportContext>());
		if (flush) {
			baseDao.getHibernateTemplate().flush();
		}
		return rtn;
	}

	/**
	 * Saves this context and then, only if that save returned true, each child context
	 * recursively. unique relies on ImportContext equality, which compares models, so a model
	 * reached twice is saved once and cycles end.
	 */
	private boolean saveOrUpdate(ImportContext importContext, boolean child, Set<ImportContext> unique)
			throws Exception {
		if (unique == null) {
			unique = new HashSet<ImportContext>();
		}
		if (unique.contains(importContext)) {
			return false;
		}
		unique.add(importContext);
		boolean rtn = saveOrUpdate(importContext);
		if (rtn && child) {
			for (ImportContext childImportContext : importContext.getChilds()) {
				try {
					saveOrUpdate(childImportContext, true, unique);
				} catch (Exception e) {
					// Child saves failing with an "Unknown entity" message are logged and skipped,
					// per the log text for composite elements; any other error stops the import.
					if (e.getMessage().indexOf("Unknown entity") >= 0) {
						logger.debug("级联导入子对象，子对象并未进行hbm配置，此信息一般为composite-element类型，暂时忽略");
					} else {
						throw e;
					}
				}
			}
		}
		return rtn;
	}

	/**
	 * Looks the record up again in the database, bypassing the cache. Existing record in update
	 * mode: beforeUpdate may replace the model, or return null, which deletes the stored row,
	 * drops it from the cache and returns false. Existing record without update: nothing is
	 * written and true is returned. New record: beforeSave may replace it or return null, which
	 * drops it from the cache and returns false.
	 */
	private boolean saveOrUpdate(ImportContext importContext)
			throws Exception {
		IBaseModel baseModel = importContext.getModel();
		Map<String, IBaseModel> modelCache = importContext.getCache();
		ProcessRuntime processRuntime = importContext.getProcessRuntime();
		String fdId = baseModel.getFdId();
		String className = ModelUtil.getModelClassName(baseModel);
		IBaseModel model = findByPrimaryKey(fdId, className,
				true, modelCache);
		ISysDatainitInterceptor sysDatainitInterceptor = SysDatainitConfig.getInstance()
				.getInterceptor(ModelUtil.getModelClassName(baseModel));
		if (model != null) {
			if (processRuntime.isUpdate()) {
				if (sysDatainitInterceptor != null) {
					baseModel = sysDatainitInterceptor.beforeUpdate(baseDao,
							baseModel);
				}
				if (baseModel != null) {
					boolean z = false;
					if (baseModel instanceof SysFormTemplate) {
						z = true;
					}
					baseDao.getHibernateTemplate().merge(baseModel);
					processRuntime.addUpdateCount();
				} else {
					baseDao.getHibernateTemplate().delete(model);
					modelCache.remove(getModelKey(fdId, className));
					processRuntime.addDeleteCount();
					return false;
				}
			}
		} else {
			if (sysDatainitInterceptor != null) {
				baseModel = sysDatainitInterceptor.beforeSave(baseDao, baseModel);
			}
			if (baseModel != null) {
				baseDao.getHibernateTemplate().save(baseModel);
				processRuntime.addAddCount();
			} else {
				modelCache.remove(getModelKey(fdId, className));
				return false;
			}
		}
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public IBaseModel restoreModelData(ImportContext importContext) throws Exception {
		IBaseModel model = importContext.getModel();
		Map<String, Object> data = importContext.getData();
		String modelName = (String) data.get("class");
		if (SysDatainitPointUtil.modelInPoint(ModelUtil.getModelClassName(model != null ? model : modelName)) && !ArrayUtil.isEmpty(incList)) {
			for (ISysDatainitSurroundInterceptor inc : incList) {
				inc.beforeRestoreModelData(model, importContext.getData(), null, importContext.getProcessRuntime());
			}
		}
		Map<String, IBaseModel> modelCache = importContext.getCache();
		ProcessRuntime processRuntime = importContext.getProcessRuntime();
		if (model == null) {
			// The class comes from the file's "class" value and is created through its no-argument
			// constructor.
			model = (IBaseModel) ClassUtils.forName(modelName).newInstance();
			importContext.setModel(model);
		}
		model.setFdId((String) data.get("fdId"));
		// The model is cached under "class#fdId" before its properties are filled, so a reference
		// back to it found through getModel's cache gets this same instance.
		modelCache.put(getModelKey(data), model);
		List<SysDictCommonProperty> propertyList = null;
		IBaseModel tempBaseModel = null;
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		if (dict != null) {
			propertyList = SysDataDict.getInstance().getModel(modelName)
					.getPropertyList();
			for (int n = 0; n < propertyList.size(); n++) {
				SysDictCommonProperty property = propertyList.get(n);
				if (StringUtil.isNull(property.getName())) {
					continue;
				}
				// Properties with no setter are skipped and keep whatever the new or existing
				// model already holds.
				if (!PropertyUtils.isWriteable(model, property.getName())) {
					if (logger.isDebugEnabled()) {
						logger.debug("属性：" + property.getName() + "不可写入");
					}
					continue;
				}
				Object value = data.get(property.getName());
				if (property instanceof SysDictModelProperty) {
					Map<String, Object> childData = (Map<String, Object>) value;
					// With restore turned off on the context, single-reference properties are not
					// touched at all.
					if (!importContext.restore) {
						continue;
					}
					SysDictModelProperty sysDictModelProperty = (SysDictModelProperty) property;
					// The referenced record gets its own context, with this one recorded among its
					// children.
					ImportContext parentImportContext = new ImportContext(childData, modelCache, processRuntime);
					parentImportContext.getChilds().add(importContext);
					value = restoreParentModelData(sysDictModelProperty.getCascade(), sysDictModelProperty, parentImportContext);
					// A required reference that cannot be resolved falls back to the replacement
					// person for organization types, then, if import-required is on, to a random
					// existing row of the referenced type.
					if (value == null) {
						if (sysDictModelProperty.isNotNull()) {
							value = getReplacePerson(sysDictModelProperty.getType(), importContext);
							if (value == null && processRuntime.isImportRequired()) {
								value = getRandomModel(sysDictModelProperty);
							}
						}
					}
				} else if (property instanceof SysDictListProperty) {
						SysDictListProperty sysDictListProperty = (SysDictListProperty) property;
						// The model's current list is cleared and refilled from the file, except a
						// non-empty history or sub-form list on a form template, which keeps its
						// current contents.
						List<IBaseModel> childModels = (List<IBaseModel>) PropertyUtils.getProperty(model, sysDictListProperty.getName());
						if (childModels == null) {
							childModels = new ArrayList<IBaseModel>();
						} else {
							// 表单模板已有的历史记录和子表单不做处理
							if (childModels.size() > 0
									&& ("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate".equals(modelName)
											|| "com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate".equals(modelName))) {
								if ("hbmHistries".equals(property.getName()) || "fdSubForms".equals(property.getName())) {
									continue;
								}
							}
							childModels.clear();
						}

						List<Map<String, Object>> childDatas = (List<Map<String, Object>>) value;
						if (childDatas != null) {
							for (int i = 0; i < childDatas.size(); i++) {
								Map<String, Object> childData = childDatas.get(i);
								// Cascaded children are restored and added to this context's
								// children, so saveOrUpdate saves them after this model; other
								// children are resolved through getModel.
								IBaseModel childModel = restoreChildModelData(sysDictListProperty.getCascade(), sysDictListProperty,
										new ImportContext(importContext, childData, modelCache, processRuntime));
								if (childModel != null) {
									childModels.add(childModel);
								} else {
									// The fallback fills only an empty list. With two unresolved
									// required children, the first adds a replacement and the
									// second is dropped because the list is no longer empty.
									if (childModels.isEmpty()) {
										if (sysDictListProperty.isNotNull()) {
											childModel = getReplacePerson(sysDictListProperty.getType(), importContext);
											if (childModel == null) {
												if (processRuntime.isImportRequired()) {
													childModel = getRandomModel(sysDictListProperty);
												}
											}
											if (childModel != null) {
												childModels.add(childModel);
											}
										}
									}
								}
							}
						} else {
							if (childModels.isEmpty()) {
								if (sysDictListProperty.isNotNull()) {
									IBaseModel childModel = getReplacePerson(sysDictListProperty.getType(), importContext);
									if (childModel == null) {
										if (processRuntime.isImportRequired()) {
											childModel = getRandomModel(sysDictListProperty);
										}
									}
									if (childModel != null) {
										childModels.add(childModel);
									}
								}
							}
						}
						value = childModels;
					} else {
						// A required simple value missing from the file is copied from one random
						// existing row of the same class, fetched at most once per call through
						// tempBaseModel.
						if (property instanceof SysDictSimpleProperty) {
							if (value == null && property.isNotNull() && processRuntime.isImportRequired()) {
								if (tempBaseModel == null) {
									tempBaseModel = getRandomModel(modelName, null);
								}
								if (tempBaseModel != null) {
									value = PropertyUtils.getProperty(
											tempBaseModel, property.getName());
								}
							}
						}
					}
					// Text replacement applies only to properties whose declared type can hold a
					// String; each entry is applied in map order, so {"old"→"new"} turns "old-x"
					// into "new-x".
					if (value != null && processRuntime.getReplace() != null && processRuntime.getReplace().size() > 0) {
						if (PropertyUtils.getPropertyDescriptor(model, property.getName()).getPropertyType().isAssignableFrom(String.class)) {
							Iterator<Map.Entry<String, String>> replace = processRuntime.getReplace().entrySet().iterator();
							while (replace.hasNext()) {
								Map.Entry<String, String> repl=replace.next();
								value = org.springframework.util.StringUtils.replace(value.toString(),repl.getKey(), repl.getValue());
							}
						}
					}
					PropertyUtils.setProperty(model, property.getName(), value);
				}
			}
			// Entries from the file are merged into the model's maps, so existing keys absent from
			// the file stay as they are.
			if (SysLangUtil.isLangEnabled()) {
				Map<String,String> dynamicMap = (Map<String, String>) data.get("dynamicMap");
				if (dynamicMap != null) {
					model.getDynamicMap().putAll(dynamicMap);
				}
			}
			Object customPropMap = data.get("customPropMap");
			if (customPropMap != null) {
				Map<String, Object> customProps = (Map<String, Object>) customPropMap;
				model.getCustomPropMap().putAll(customProps);
			}
		return model;
	}

	/**
	 * For a single reference. When cascaded, an existing record is returned unless update mode is
	 * on; otherwise the data is restored and saved on its own right away, so it exists before the
	 * model pointing to it. A failed save is logged and gives null, and the caller then applies
	 * the required-value fallbacks.
	 */
	private IBaseModel restoreParentModelData(String cascade, SysDictCommonProperty property, ImportContext importContext)
			throws Exception {
		if (importContext.getData() == null) {
			return null;
		}
		IBaseModel childModel = null;
		if (cascade != null && !"none".equals(cascade)) {
			childModel = findByPrimaryKey(importContext);
			if (childModel != null && !importContext.getProcessRuntime().isUpdate()) {
				return childModel;
			}
			childModel = restoreModelData(importContext);
			try {
				if (!saveOrUpdate(importContext)) {
					childModel = null;
				}
			} catch (Exception e) {
				logger.error("保存或更新父对象失败！  属性：" + property.getName(), e);
				childModel = null;
			}
		} else {
			childModel = getModel(property, importContext);
		}
		return childModel;
	}

	/**
	 * Like restoreParentModelData, but the cascaded child is not saved here; it is registered with
	 * the parent context so that the recursive saveOrUpdate saves it after the parent.
	 */
	private IBaseModel restoreChildModelData(String cascade, SysDictCommonProperty property, ImportContext importContext)
			throws Exception {
		if (importContext.getData() == null) {
			return null;
		}
		IBaseModel childModel = null;
		if (cascade != null && !"none".equals(cascade)) {

			childModel = findByPrimaryKey(importContext);
			if (childModel != null && !importContext.getProcessRuntime().isUpdate()) {
				return childModel;
			}
			childModel = restoreModelData(importContext);
			importContext.getParent().getChilds().add(importContext);
		} else {
			childModel = getModel(property, importContext);
		}
		return childModel;
	}

	@Override
	public IBaseModel getModel(SysDictCommonProperty property, ImportContext importContext)
			throws Exception {
		Map<String, Object> childData = importContext.getData();
		Map<String, IBaseModel> modelCache = importContext.getCache();
		ProcessRuntime processRuntime = importContext.getProcessRuntime();
		IBaseModel childModel = null;
		String childModelKey = getModelKey(childData);
		if (modelCache.containsKey(childModelKey)) {
			logger.debug("缓存中有值" + childModelKey);
			return modelCache.get(childModelKey);
		}
		childModel = findByPrimaryKey(importContext);
		if (childModel != null) {
			modelCache.put(childModelKey, childModel);
		}
		if (childModel == null) {
			if (processRuntime.getFilePathMap().containsKey(childModelKey)) {
				String childModelValue = processRuntime.getFilePathMap().get(childModelKey);
				File childModelFile = new File(childModelValue);
				if (childModelFile.exists()) {
					// The pending file is imported with its own cache and without flushing; the
					// record is then looked up again through the database.
					ImportContext context = new ImportContext(readData(childModelFile), new HashMap<String, IBaseModel>(), processRuntime);
					importFromFile(childModelFile, context, false);
					childModel = findByPrimaryKey(importContext);
				}
			}
		} else {
			logger.debug("数据库中有值" + childModel.getFdId());
		}
		// 按配置的扩展导出属性进行对象查找
		if (childModel == null) {
			// The class from the data is instantiated only to get its model class name, which keys
			// the configured query; without it the property's type is used.
			Object modelName = childData.get("class");
			IBaseModel model = null;
			if ( modelName != null && StringUtil.isNotNull(modelName.toString())) {
				model = (IBaseModel) ClassUtils.forName(modelName.toString()).newInstance();
			}
			String where = SysDatainitConfig.getInstance().getWhere(model == null ? property.getType() : ModelUtil.getModelClassName(model));
			if (where != null) {
				List<String> params = SysDatainitConfig.getInstance().getParams(model == null ? property.getType() : ModelUtil.getModelClassName(model));
				List<HQLParameter> paramList = new ArrayList<HQLParameter>();
				// Each parameter value is read from the data map under the same name, which is
				// where storeExtendModelData put it on export.
				for (String param : params) {
					HQLParameter hqlParameter = new HQLParameter(param, childData.get(param));
					paramList.add(hqlParameter);
				}
				childModel = getModel(model == null ? property.getType() : ModelUtil.getModelClassName(model),
						where,
						paramList);
				if (childModel == null) {
					logger.debug("根据扩展导出属性进行查找，返回值为空。");
				}
			}

			if (childModel == null) {
				childModel = getReplacePerson(modelName.toString(), importContext);
			}
		}
		importContext.setModel(childModel);
		return childModel;
	}

	/**
	 * Only the organization person and element types have a replacement; any other type gives
	 * null.
	 */
	private IBaseModel getReplacePerson(String modelName, ImportContext importContext) {
		if ("com.selnotix.kmss.sys.organization.model.SysOrgPerson".equals(modelName) || "com.selnotix.kmss.sys.organization.model.SysOrgElement".equals(modelName)) {
			return importContext.getProcessRuntime().getReplacePerson();
		}
		return null;
	}

	private IBaseModel getRandomModel(SysDictModelProperty property) {
		return getRandomModel(property.getType(), property.getWhere());
	}

	private IBaseModel getRandomModel(SysDictListProperty property) {
		return getRandomModel(property.getType(), property.getWhere());
	}

	/**
	 * Counts the matching rows, then fetches one at a random offset: with 5 rows the offset is one
	 * of 0 to 4. No rows or any query error gives null, and errors are logged.
	 */
	private IBaseModel getRandomModel(String type, String where) {
		Session session = baseDao.getHibernateSession();
		String sql = "from " + type + " " + ModelUtil.getModelTableName(type)
				+ (StringUtil.isNotNull(where) ? " where " + where : "");
		try {
			@SuppressWarnings("rawtypes")
			Query query = session.createQuery("select count(*) " + sql);
			int n = ((Long) query.uniqueResult()).intValue();
			if (n == 0) {
				return null;
			}
			Random random = new Random();
			query = session.createQuery(sql);
			query.setFirstResult(random.nextInt(n));
			query.setMaxResults(1);
			return (IBaseModel) query.uniqueResult();
		} catch (Exception e) {
			logger.error("获取随机数据失败！" + sql, e);
		}
		return null;
	}

    /**
     * Returns the first row that matches the configured where clause. Dotted parameter names are
     * rewritten in both the clause and the parameter list, so they still match.
     */
    private IBaseModel getModel(String type, String where,
			List<HQLParameter> parameterList) {
        Session session = baseDao.getHibernateSession();
        String sql = "from " + type + " " + ModelUtil.getModelTableName(type)
                + (StringUtil.isNotNull(where) ? " where " + replaceWhereParams(where) : "");
        try {
            @SuppressWarnings("rawtypes")
            Query query = session.createQuery(sql);
            HQLUtil.setParameters(query, replaceParamList(parameterList));
            query.setMaxResults(1);
            return (IBaseModel) query.uniqueResult();
        } catch (Exception e) {
            logger.error("根据扩展导出属性获取导入数据失败！" + "type：" + type + " sql: " + sql, e);
        }
        return null;
	}


	/**
	 * Removes the first dot of each name: "fdParent.fdNo" becomes "fdParentfdNo", while "a.b.c"
	 * becomes "ab.c".
	 */
	private List<HQLParameter> replaceParamList(List<HQLParameter> parameterList) {
		List<HQLParameter> plist = new ArrayList<HQLParameter>();
		for (HQLParameter p : parameterList) {
			String name = p.getName();
			String left = "";
			String right = "";
			if (name.indexOf(".") > -1) {
				left = name.substring(0, name.indexOf("."));
				right = name.substring(left.length() + 1);
				name = left + right;
			}
			plist.add(new HQLParameter(name, p.getValue()));
		}
		return plist;
	}

	/**
	 * Rewrites the right side of each space-free "x=y" token. "a.fdNo=:fdParent.fdNo" holds
	 * ":fdParent.fdNo", which becomes ":fdParentfdNo", matching what replaceParamList does to the
	 * parameter name.
	 */
	private String replaceWhereParams(String where) {
		try {
			String[] wheres = where.split(" ");
			List<String[]> r = new ArrayList<String[]>();
			if (wheres != null && wheres.length > 0) {
				for (String w : wheres) {

					if (w.indexOf("=") > -1) {
						String[] c = w.split("=");
						if (c != null && c.length > 1) {
							String p = c[1];
							if (p.indexOf(".") > -1) {
								String left = p.substring(0, p.indexOf("."));
								String right = p.substring(left.length() + 1);
								String p2 = left + right;
								r.add(new String[] { p, p2 });
							}
						}
					}
				}
			}
			if (!ArrayUtil.isEmpty(r)) {
				for (String[] sr : r) {
					String before = sr[0];
					String now = sr[1];
					where = where.replaceAll(before, now);
				}
				return where;
			}

		} catch (Exception e) {
			logger.error("where条件替换出错：" + where, e);
		}
		return where;
	}


	/**
	 * Keys have the form "class#fdId", such as "com.x.model.Foo#123"; both overloads must keep
	 * this format, because entries put with one are removed with the other.
	 */
	private String getModelKey(Map<String, Object> data) {
		return (String) data.get("class") + "#" + (String) data.get("fdId");
	}

	private String getModelKey(String id, String modelName) {
		return modelName + "#" + id;
	}

	@Override
	public IBaseModel findByPrimaryKey(ImportContext importContext) throws Exception {
		Map<String, Object> data = importContext.getData();
		String id = (String) data.get("fdId");
		String modelName = (String) data.get("class");
		IBaseModel model = findByPrimaryKey(id, modelName, true, importContext.getCache());
		importContext.setModel(model);
		return model;
}

	@SuppressWarnings("unchecked")
	private IBaseModel findByPrimaryKey(String id, String modelName,
			boolean notLazy, Map<String, IBaseModel> modelCache) throws Exception {
		// The cache is read only when notLazy is false, which happens in the composite-id
		// recursion below.
		if (!notLazy && modelCache != null) {
			IBaseModel m = modelCache.get(getModelKey(id, modelName));
			if (m != null) {
				return m;
			}
		}
		String compositeId = SysDatainitConfig.getInstance().getCompositeId(modelName);
		if (StringUtil.isNotNull(compositeId)) {
			logger.debug("ids:" + id + " propertys:" + compositeId);
			// Id parts and configured property names are paired by position. With a composite id
			// "fdA;fdB" and id "1;x", fdA gets the record with id 1 of its referenced type and fdB
			// gets "x"; the filled instance then serves as the key for session.get.
			String[] ids = id.split(";");
			String[] compositeIds = compositeId.split(";");
			SysDictModel sysDictModel = SysDataDict.getInstance().getModel(modelName);
			BaseModel baseModel = (BaseModel) ClassUtils.forName(modelName).newInstance();
			for (int i = 0; i < compositeIds.length; i++) {
				SysDictCommonProperty property = sysDictModel.getPropertyMap().get(compositeIds[i]);
				if (property instanceof SysDictModelProperty) {
					IBaseModel model = findByPrimaryKey(ids[i], ((SysDictModelProperty) property).getType(), false, modelCache);
					setProperty(baseModel, property.getName(), model);
				} else {
					setProperty(baseModel, property.getName(), ids[i]);
				}
			}
			return (IBaseModel) baseDao.getHibernateSession().get(modelName, baseModel);
		} else {
			IBaseModel model = null;
			try {
				model = baseDao.findByPrimaryKey(id, modelName, true);
			} catch (Exception e) {
				// An "Unknown entity" failure gives null for composite elements, as the log text
				// says; any other error is thrown again.
				if (e.getMessage().indexOf("Unknown entity") >= 0) {
					logger.debug("级联导入子对象，子对象并未进行hbm配置，此信息一般为composite-element类型，暂时忽略");
				} else {
					throw e;
				}
			}
			return model;
		}
	}

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	public IBaseDao getBaseDao() {
		return baseDao;
	}

	/**
	 * One node of the import tree: the data map and the model built from it, the cache and runtime
	 * shared by one import, and its parent and child contexts. Equality needs the same service
	 * instance and equal models, two null models included, and the hash uses the model's fdId;
	 * saveOrUpdate's unique set depends on both.
	 */
	public class ImportContext {
		ImportContext parent;
		IBaseModel model;
		Map<String, Object> data;
		final Map<String, IBaseModel> cache;
		final ProcessRuntime processRuntime;
		List<ImportContext> childs;

		public void setParent(ImportContext parent) {
			this.parent = parent;
		}

		public ImportContext getParent() {
			return parent;
		}

		public IBaseModel getModel() {
			return model;
		}

		public void setModel(IBaseModel model) {
			this.model = model;
		}

		public void setData(Map<String, Object> data) {
			this.data = data;
		}

		public Map<String, Object> getData() {
			return data;
		}

		public Map<String, IBaseModel> getCache() {
			return cache;
		}

		public ProcessRuntime getProcessRuntime() {
			return processRuntime;
		}

		public ImportContext(Map<String, Object> data,
				Map<String, IBaseModel> cache, ProcessRuntime processRuntime) {
			this.data = data;
			this.cache = cache;
			this.processRuntime = processRuntime;
		}

		public ImportContext(ImportContext parent, Map<String, Object> data,
				Map<String, IBaseModel> cache, ProcessRuntime processRuntime) {
			this.parent = parent;
			this.data = data;
			this.cache = cache;
			this.processRuntime = processRuntime;
		}

		/**
		 * Created on first access, so callers may add children without a null check.
		 */
		public List<ImportContext> getChilds() {
			if (childs == null) {
				childs = new ArrayList<ImportContext>();
			}
			return childs;
		}

		public void setChilds(List<ImportContext> childs) {
			this.childs = childs;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((model == null) ? 0 : model.getFdId().hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ImportContext other = (ImportContext) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (model == null) {
				if (other.model != null)
					return false;
			} else if (!model.equals(other.model))
				return false;
			return true;
		}

		private SysDatainitProcessServiceImp getOuterType() {
			return SysDatainitProcessServiceImp.this;
		}


		/**
		 * Defaults to true; restoreModelData leaves single-reference properties unset while it is
		 * false.
		 */
		private boolean restore = true;

		public boolean isRestore() {
			return restore;
		}

		public void setRestore(boolean restore) {
			this.restore = restore;
		}
	}

	/**
	 * 根据主键获取对象
	 *
	 * @param data
	 * @return
	 * @throws Exception
	 */
	private IBaseModel getModel(Map<String, Object> data) throws Exception {
		String id = (String) data.get("fdId");
		String modelName = (String) data.get("class");
		return baseDao.findByPrimaryKey(id, modelName, true);
	}

	@Override
	public IBaseModel importFile(ImportContext importContext, IBaseDao baseDao) throws Exception {
		if (this.baseDao == null) {
			this.baseDao = baseDao;
		}
		IBaseModel baseModel = findByPrimaryKey(importContext);
		if (baseModel != null) {
			logger.debug("存在id值" + baseModel.getFdId());
			return baseModel;
		}
		String modelName = (String) importContext.getData().get("class");
		baseModel = (IBaseModel) ClassUtils.forName(modelName).newInstance();
		importContext.setModel(baseModel);
		baseModel.setFdId((String) importContext.getData().get("fdId"));
		// 组织元素不导入下级部门数据
		if (importContext.getModel() != null && importContext.getModel() instanceof SysOrgElement) {
			importContext.getData().remove("hbmChildren");
		}
		return getModel(null, importContext);
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("state", state);
		data.put("current", current);
		data.put("total", total);
		data.put("msg", msg);
		rtnList.add(data);
		return rtnList;
	}

}
