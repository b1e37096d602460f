/*
 * Manages property templates and keeps their generated artifacts in step with the stored record.
 * On add and update it links each reference and filter to its parent entry. It then builds the
 * dict and writes it to a file, reads that file back as metadata, and generates PC, module-plugin
 * and mobile JSP content. Only after that does it set the extend file path and persist the record.
 * After a write it may publish a cluster message, and it reloads the template cache and notifies
 * the extend manager. It also imports templates row by row from an Excel sheet. When a document
 * moves to a category backed by a different template, it moves the document's extension values
 * over to that template.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataDao;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.property.builder.dict.IDictBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.IJspBuilder;
import com.selnotix.kmss.sys.property.ext.SysPropertyExtendManager;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.IDictCacheManager;
import com.selnotix.kmss.sys.property.service.ISysPropertyCategoryService;
import com.selnotix.kmss.sys.property.service.ISysPropertyClusterService;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterService;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterSettingService;
import com.selnotix.kmss.sys.property.service.ISysPropertyReferenceService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTemplateService;
import com.selnotix.kmss.sys.property.util.BuilderPluginUtil;
import com.selnotix.kmss.sys.property.util.DictUtil;
import com.selnotix.kmss.sys.property.util.FileWriterUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.sys.simplecategory.interfaces.ISysSimpleCategoryBeforeChangeService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.hibernate.FlushMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SysPropertyTemplateServiceImp extends BaseServiceImp implements
		ISysPropertyTemplateService, ISysSimpleCategoryBeforeChangeService ,ApplicationContextAware{

	/**
	 * Module name used only to look up the mobile JSP builder plugin. It is fixed and does not
	 * depend on the template's own fdModelName.
	 */
	private final static String extension_mobile_modelname = "com.selnotix.kmss.sys.property.mobile"; // 手机端自定义扩展模块名称
	
	private static final Logger logger = LoggerFactory
			.getLogger(SysPropertyTemplateServiceImp.class);
	
	private SysPropertyExtendManager sysPropertyExtendManager;

	/**
	 * @return the sysPropertyExtendManager
	 */
	public SysPropertyExtendManager getSysPropertyExtendManager() {
		return sysPropertyExtendManager;
	}

	/**
	 * @param sysPropertyExtendManager
	 *            the sysPropertyExtendManager to set
	 */
	public void setSysPropertyExtendManager(
			SysPropertyExtendManager sysPropertyExtendManager) {
		this.sysPropertyExtendManager = sysPropertyExtendManager;
	}

	/**
	 * Used to fetch the reference, filter, define and filter-setting services by bean name when a
	 * method runs, rather than through injected fields.
	 */
	private ApplicationContext applicationContext;

	protected IDictBuilder dictBuilder = null;

	protected IJspBuilder jspBuilder = null;

	protected IDictCacheManager dictCacheManager;

	protected ISysPropertyClusterService sysPropertyClusterService;

	private ISysPropertyCategoryService sysPropertyCategoryService;

	@Override
    public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setDictBuilder(IDictBuilder dictBuilder) {
		this.dictBuilder = dictBuilder;
	}

	public void setJspBuilder(IJspBuilder jspBuilder) {
		this.jspBuilder = jspBuilder;
	}

	public void setDictCacheManager(IDictCacheManager dictCacheManager) {
		this.dictCacheManager = dictCacheManager;
	}

	public void setSysPropertyClusterService(
			ISysPropertyClusterService sysPropertyClusterService) {
		this.sysPropertyClusterService = sysPropertyClusterService;
	}
	
	public void setSysPropertyCategoryService(ISysPropertyCategoryService sysPropertyCategoryService) {
		this.sysPropertyCategoryService = sysPropertyCategoryService;
	}

	@Override
    public ISysPropertyCategoryService getSysPropertyCategoryService() {
        return sysPropertyCategoryService;
    }

	/**
	 * After the base conversion, renumbers fdOrder from list position so the saved order matches
	 * the submitted order. References and filters are numbered separately. For example, three
	 * references get 0, 1, 2 and two filters get 0, 1. Null lists are skipped.
	 */
	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {

		SysPropertyTemplate sysPropertyTemplate = (SysPropertyTemplate) super
				.convertFormToModel(form, model, requestContext);

		List<SysPropertyReference> fdReferences = sysPropertyTemplate
				.getFdReferences();
		int i = 0;
		if (fdReferences != null) {
			for (SysPropertyReference sysPropertyReference : fdReferences) {
				sysPropertyReference.setFdOrder(i++);
			}
		}
		List<SysPropertyFilter> fdFilters = sysPropertyTemplate.getFdFilters();
		if (fdFilters != null) {
			// Resets the counter so filter numbering starts at 0 again instead of continuing after
			// the references.
			i = 0;
			for (SysPropertyFilter sysPropertyFilter : fdFilters) {
				sysPropertyFilter.setFdOrder(i++);
			}
		}
		return sysPropertyTemplate;
	}

	@Override
	public SysPropertyTemplate findByExtendFilePath(String extendFilePath)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"sysPropertyTemplate.fdExtendFilePath=:fdExtendFilePath");
		hqlInfo.setParameter("fdExtendFilePath", extendFilePath);
		// Returns the first matching template, or null when no template has this extend file path.
		Object obj = findFirstOne(hqlInfo);
		if (obj != null) {
			return (SysPropertyTemplate) obj;
		}
		return null;
	}

	/**
	 * Sets each reference's hbmParent to the reference of its define's parent, but only when that
	 * parent define is referenced in the same template. For example, if define B has parent A and
	 * both are referenced, B's reference points to A's reference. If A is not referenced, B's
	 * parent is left unchanged. fdReferences and each fdDefine must be non-null.
	 */
	public void updateReferencesParent(IBaseModel modelObj) {
		SysPropertyTemplate tempateModel = (SysPropertyTemplate) modelObj;
		List<SysPropertyReference> fdReferences = tempateModel
				.getFdReferences();
		int len = fdReferences.size();
		// Keyed by define id. If two references share a define, the later one wins as the parent
		// target.
		Map<String, SysPropertyReference> referenceMap = new HashMap<String, SysPropertyReference>();
		for (int i = 0; i < len; i++) {
			referenceMap.put(fdReferences.get(i).getFdDefine().getFdId(),
					fdReferences.get(i));
		}
		for (int i = 0; i < len; i++) {
			SysPropertyDefine parentDefine = (SysPropertyDefine) fdReferences
					.get(i).getFdDefine().getFdParent();
			if (parentDefine != null
					&& referenceMap.get(parentDefine.getFdId()) != null) {
				fdReferences.get(i)
						.setHbmParent(referenceMap.get(parentDefine.getFdId()));
			}
		}

	}

	/**
	 * Works like updateReferencesParent, but keys on the define of each filter's setting. Filters
	 * whose setting has no define are neither mapped nor linked.
	 */
	public void updateFiltersParent(IBaseModel modelObj) {
		SysPropertyTemplate tempateModel = (SysPropertyTemplate) modelObj;
		List<SysPropertyFilter> fdFilters = tempateModel.getFdFilters();
		int len = fdFilters.size();
		Map<String, SysPropertyFilter> fdFilterMap = new HashMap<String, SysPropertyFilter>();
		for (int i = 0; i < len; i++) {
			if (fdFilters.get(i).getFdFilterSetting().getFdDefine() != null) {
				fdFilterMap.put(
						fdFilters.get(i).getFdFilterSetting().getFdDefine()
								.getFdId(),
						fdFilters.get(i));
			}

		}
		for (int i = 0; i < len; i++) {
			SysPropertyDefine fdDefine = fdFilters.get(i).getFdFilterSetting()
					.getFdDefine();
			if (fdDefine != null && fdDefine.getFdParent() != null
					&& fdFilterMap.get(fdDefine.getFdParent().getFdId()) != null) {
				fdFilters.get(i)
						.setHbmParent(fdFilterMap
								.get(fdDefine.getFdParent().getFdId()));
			}
		}
	}

	/**
	 * Links parents and builds the dict and JSP before computing the extend file path and saving.
	 * The path uses getFdId() before super.add, so it depends on the id the model already holds.
	 * Cluster publish, cache reload and the extend-manager callback run only after the insert
	 * succeeds.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysPropertyTemplate sysPropertyTemplate = (SysPropertyTemplate) modelObj;
		updateReferencesParent(modelObj);
		updateFiltersParent(modelObj);
		build(sysPropertyTemplate);
		sysPropertyTemplate.setFdExtendFilePath(FileWriterUtil
				.getExtendFilePath(sysPropertyTemplate.getFdModelName(),
						sysPropertyTemplate.getFdId()));
		String fdId = super.add(modelObj);
		sysPropertyClusterService.publishMessage();
		SysPropertyCacheUtil.reloadTemplateCache();

		sysPropertyExtendManager.onPropertyTemplateAdd(sysPropertyTemplate);

		return fdId;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysPropertyTemplate sysPropertyTemplate = (SysPropertyTemplate) modelObj;
		updateReferencesParent(modelObj);
		updateFiltersParent(modelObj);
		build(sysPropertyTemplate);
		sysPropertyTemplate.setFdExtendFilePath(FileWriterUtil
				.getExtendFilePath(sysPropertyTemplate.getFdModelName(),
						sysPropertyTemplate.getFdId()));
		// Clears the dict cache on every update. A cluster message is published only when the
		// template reports an hbm change.
		dictCacheManager.clear();
		if (sysPropertyTemplate.getFdIsHbmChange()) {
			sysPropertyClusterService.publishMessage();
		}
		super.update(modelObj);
		SysPropertyCacheUtil.reloadTemplateCache();

		sysPropertyExtendManager.onPropertyTemplateAdd(sysPropertyTemplate);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// Removes the generated dict and JSP folder for this model name and id before the database
		// delete. If the delete then fails, the files are already gone.
		SysPropertyTemplate sysPropertyTemplate = (SysPropertyTemplate) modelObj;
		FileWriterUtil.deleteDictAndJspFolder(
				sysPropertyTemplate.getFdModelName(),
				sysPropertyTemplate.getFdId());
		super.delete(modelObj);
		SysPropertyCacheUtil.reloadTemplateCache();

		sysPropertyExtendManager.onPropertyTemplateAdd(sysPropertyTemplate);
	}

	/**
	 * Builds the dict model, writes it to the template's dict file, and stores the file's content
	 * as fdMetadata, so the saved metadata is exactly what was written to disk. Next it renders
	 * the PC JSP. A module-specific plugin fills fdJspContentExt and the mobile plugin fills
	 * fdJspContentPda. When a plugin is absent, its field is left as it was rather than cleared.
	 */
	private void build(SysPropertyTemplate sysPropertyTemplate)
			throws Exception {

		// 模块自定义dict
		SysDictExtendModel sysDictExtendModel = dictBuilder.build(
				sysPropertyTemplate);
		File dictFile = FileWriterUtil.getDictFile(
				sysPropertyTemplate.getFdModelName(),
				sysPropertyTemplate.getFdId());
		// 写dict文件
		DictUtil.writeDict(sysDictExtendModel, dictFile);
		// 读dict文件
		sysPropertyTemplate.setFdMetadata(
				FileWriterUtil.readContentByFile(dictFile));
		sysPropertyTemplate.setSysDictExtendModel(sysDictExtendModel);

		// PC端jsp生成
		String jsp = jspBuilder.build(sysPropertyTemplate);
		// 设置到模板中
		sysPropertyTemplate.setFdJspContent(jsp);

		// The builder is looked up by the template's own module name. A null result means the
		// module has no custom JSP builder.
		IJspBuilder jspBuilderPluginExt = BuilderPluginUtil
				.getJspBuilderByModelName(sysPropertyTemplate.getFdModelName(),
						true);
		if (jspBuilderPluginExt != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("模块：" + sysPropertyTemplate.getFdModelName()
						+ " 使用自定义的jsp生成器");
			}
			String jspExt = jspBuilderPluginExt.build(sysPropertyTemplate);
			sysPropertyTemplate.setFdJspContentExt(jspExt);
		}

		// 手机端jsp生成
		IJspBuilder jspBuilderPluginMobile = BuilderPluginUtil
				.getJspBuilderByModelName(extension_mobile_modelname, true);
		if (jspBuilderPluginMobile != null) {
			if (logger.isDebugEnabled()) {
				logger.debug(
						"模块：" + sysPropertyTemplate.getFdModelName() + " 使用的jsp生成器");
			}
			String jspPda = jspBuilderPluginMobile.build(sysPropertyTemplate);
			sysPropertyTemplate.setFdJspContentPda(jspPda);
		}
	}

	/**
	 * Queries through the reference service and selects each matching reference's template. There
	 * is no distinct clause, so one template can appear once per matching reference.
	 */
	@Override
	public List<?> findTemplateByDefineId(String fdId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysPropertyReference.fdTemplate");
		hqlInfo.setWhereBlock("sysPropertyReference.fdDefine.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdId);

		ISysPropertyReferenceService service = (ISysPropertyReferenceService) applicationContext
				.getBean("sysPropertyReferenceService");
		return service.findList(hqlInfo);
	}

	/**
	 * Selects the template of each filter bound to the given filter setting. As above, duplicates
	 * are possible when several filters match.
	 */
	@Override
	public List<?> findTemplateByFilterSettingId(String fdId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysPropertyFilter.fdTemplate");
		hqlInfo.setWhereBlock(
				"sysPropertyFilter.fdFilterSetting.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdId);

		ISysPropertyFilterService service = (ISysPropertyFilterService) applicationContext
				.getBean("sysPropertyFilterService");
		return service.findList(hqlInfo);
	}

	@Override
	public List<?> findByFdModelName(String fdModelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysPropertyTemplate.fdModelName =:fdModelName");
		hqlInfo.setParameter("fdModelName", fdModelName);
		// Ordering by fdId gives a stable result order across calls.
		hqlInfo.setOrderBy("sysPropertyTemplate.fdId");
		return findList(hqlInfo);
	}

	/**
	 * Imports one template per data row. Column 0 is the name, column 1 holds define names and
	 * column 2 holds filter-setting names. A row is saved only if every check passes. Each failure
	 * adds an error carrying the 1-based sheet row number (i + 1) and continues checking the rest
	 * of the row, so one row can report several errors.
	 */
	@Override
	public KmssMessages saveImportExcel(HSSFSheet sheet, String modelName)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		ISysPropertyDefineService defineService = (ISysPropertyDefineService) applicationContext
				.getBean("sysPropertyDefineService");
		ISysPropertyFilterSettingService fitlerSettingService = (ISysPropertyFilterSettingService) applicationContext
				.getBean("sysPropertyFilterSettingService");
		//从第二行开始，第一行是表头
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			// A fresh template is created for every row before the null-row check, so a skipped
			// row just discards it.
			SysPropertyTemplate template = new SysPropertyTemplate();
			template.setFdLastModify(new Date());
			template.setDocCreator(UserUtil.getUser());
			template.setFdIsPublish(true);
			template.setDocCreateTime(new Date());
			template.setFdModelName(modelName);
			
			// 设置表单的值			
			HSSFRow row = sheet.getRow(i);
			// 跳过空行
			if (row == null) {
				continue;
			}
			HSSFCell nameCell = row.getCell(0);//模板名称
			HSSFCell defineCell = row.getCell(1);//模板属性对应的属性名
			HSSFCell filterCell = row.getCell(2);//模板对应的过滤器
			
			String name = "";
			boolean succ = true;
			//是否导入成功,有一个异常,整个行就不导入
			//模板名称不能为空
			if (nameCell == null) {
				succ = false;
				messages.addError(new KmssMessage(
						"sys-property:sysPropertyTemplate.fdTemplateName.null",
						i + 1));
			} else {
				name = changeToString(nameCell);
				template.setFdName(name);
			}

			List<SysPropertyReference> fdReferences = new ArrayList<SysPropertyReference>();
			if (defineCell != null) {
				String defineStr = changeToString(defineCell);
				// Names may be separated by any of the listed separator characters. For example,
				// "Size;Color,Weight" gives three names. Blank tokens are skipped after trimming.
				String[] defines = defineStr.split("[;,；、]");
				for (int j = 0; j < defines.length; j++) {					
					if (StringUtil.isNotNull(defines[j].trim())) {
						// 判断字段名是否存在此属性，不存在则不导入
						SysPropertyDefine d = defineService
								.findByfdName(defines[j].trim());
						if (d != null) {
							SysPropertyReference r = new SysPropertyReference();
							r.setFdDefine(d);
							r.setFdDisplayInLine(false);
							r.setFdDisplayName(d.getFdName());
							r.setFdIsNotNull(false);
							// Order is the token index, so skipped blanks leave gaps. For example,
							// "A;;B" gives orders 0 and 2.
							r.setFdOrder(j);
							r.setFdTemplate(template);
							fdReferences.add(r);
						} else {
							succ = false;
							// The unknown name is HTML-escaped before it goes into the message.
							messages.addError(new KmssMessage(
									"sys-property:sysPropertyTemplate.fdDefineName.null",
									i + 1, StringEscapeUtils
											.escapeHtml(defines[j].trim())));
						}

					}
				
				}
			}
			template.setFdReferences(fdReferences);
			// 如果为Null则不导入
			if (filterCell != null) {
				String filter = changeToString(filterCell);
				String[] filters = filter.split("[;,；、]");
				List<SysPropertyFilter> fdFilters = new ArrayList<SysPropertyFilter>();
				for (int j = 0; j < filters.length; j++) {
					if (StringUtil.isNotNull(filters[j].trim())) {
						SysPropertyFilterSetting s = fitlerSettingService
								.findByfdName(filters[j].trim());
						if (s != null) {
							SysPropertyFilter f = new SysPropertyFilter();
							f.setFdFilterSetting(s);
							f.setFdName(s.getFdName());
							f.setFdOrder(j);
							f.setFdTemplate(template);
							fdFilters.add(f);
						} else {
							succ = false;
							messages.addError(new KmssMessage(
									"sys-property:sysPropertyTemplate.fdFilterName.null",
									i + 1, StringEscapeUtils
											.escapeHtml(filters[j].trim())));
						}
					}
				}
				template.setFdFilters(fdFilters);
			} else {
				succ = false;
				messages.addError(new KmssMessage(
						"sys-property:sysPropertyTemplate.fdFilterName.notNull",
						i + 1));
			}
			// FlushModel 设置为AUTO
			getBaseDao().getHibernateSession()
					.setFlushMode(FlushMode.AUTO);
			// A successful row goes through the same build-then-path steps as add, then the base
			// add. The parent-linking step that add performs is not applied here.
			if (succ) {
				build(template);
				template.setFdExtendFilePath(FileWriterUtil.getExtendFilePath(
						template.getFdModelName(), template.getFdId()));
				super.add(template);
			}
		}
		// Publishes and reloads once after the whole sheet, even if no row was saved.
		sysPropertyClusterService.publishMessage();
		SysPropertyCacheUtil.reloadTemplateCache();
		return messages;
	}

	/**
	 * Numeric cells go through String.valueOf(double), so a cell holding 12 yields "12.0".
	 * Formula, boolean, blank and error cells yield "". A null cell also returns "".
	 */
	private String changeToString(HSSFCell cell) throws Exception {
		String returnv = "";
		if (cell == null) {
			return returnv;
		}
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			double b = cell.getNumericCellValue();
			returnv = String.valueOf(b);
			break;
		case HSSFCell.CELL_TYPE_STRING:
			returnv = cell.getStringCellValue();
			break;
		default:
			break;
		}
		return returnv;
	}

	/**
	 * Acts only when the document carries extension data and the new category is a property
	 * template. Otherwise it returns without changes.
	 */
	@Override
	public void updateBeforeCategoryChange(IBaseModel mainModel, IBaseModel cateModel, RequestContext requestContext)
			throws Exception {
		if (!(mainModel instanceof IExtendDataModel)) {
			return;
		}

		if (!(cateModel instanceof ISysPropertyTemplate)) {
			return;
		}
		IExtendDataModel extendModel = (IExtendDataModel) mainModel;
		ISysPropertyTemplate propertyTemplate = (ISysPropertyTemplate) cateModel;
		IExtendDataDao extendDataDao = (IExtendDataDao) SpringBeanUtil.getBean("KmssExtendDataDao");

		// 1、根据extendModel判断已经保存过扩展字段值
		// 2、extendModel中不存在对应路径则不处理，存在则比较path
		// 3、一致则不处理，不一致则：
		// 4、清空扩展保存的三个字段，
		// 5、重新设置path
		// 6、根据先前保存的扩展字段值，判断更新后的扩展字段，是否对应；对应则保留，不对应则清空。
		String opath = extendModel.getExtendFilePath();
		// The target path comes from the new template. A non-empty old path equal to it means the
		// template is unchanged and nothing needs migrating.
		String path = SysPropertyUtil.getExtendFilePath(propertyTemplate);
		if (StringUtil.isNotNull(opath) && opath.equals(path)) {
			return;
		}
		// 先保存原来的值
        ExtendDataModelInfo dataModelInfo = extendModel.getExtendDataModelInfo();
        // The old values are captured before deleteExtendData and the field resets below, which
        // would otherwise discard them.
        Map<String, Object> mmap = dataModelInfo.getModelData();
		// 先删除原先的值
		extendDataDao.deleteExtendData(mainModel);
		extendModel.setExtendDataXML(null);
		extendModel.setExtendFilePath(path);
		extendModel.setSysDictModel(null);
		// With an empty new path, or a template missing from the cache, the document ends up with
		// no extension data at all.
		if (StringUtil.isNotNull(path)) {
			SysPropertyCache.TemplateCache sysPropertyTemplate = SysPropertyCacheUtil.getTemplateByExtendFilePath(path);
			if (sysPropertyTemplate != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				// 校验新模板存在的属性
				List<SysPropertyCache.DefineCache> defList = sysPropertyTemplate.getDefineds();
				if (!ArrayUtil.isEmpty(defList)) {
					for (SysPropertyCache.DefineCache def : defList) {
						String sname = def.getStructureName();
						if (mmap.containsKey(sname)) {
							map.put(sname, mmap.get(sname));
						} else {
							map.put(sname, null);
						}
					}
				}
				// 保存更新后数据
				Map<String, Object> umap = extendModel.getExtendDataModelInfo().getModelData();
				// The new values were copied into a separate map first, so clearing umap cannot
				// lose them even if umap and mmap are the same map.
				umap.clear();
				if (!map.isEmpty()) {
					for (Map.Entry<String, Object> entry : map.entrySet()) {
						umap.put(entry.getKey(), entry.getValue());
					}
				}
				// Saves through the dataModelInfo captured before the reset, which persists the
				// migrated values.
				dataModelInfo.saveModelData();
			}
		}
	}
}
