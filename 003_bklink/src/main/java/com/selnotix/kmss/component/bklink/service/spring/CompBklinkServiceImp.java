/*
 * Finds which persisted records reference a given set of records, and then repoints or deletes
 * those references before the records themselves are deleted. findQuotes walks every Hibernate
 * class mapping for many-to-one, collection and parent-class associations whose type is the target
 * model. For each match it runs an HQL query per id and collects the referencing rows as
 * CompBklinkQuoteContext entries under a CompBklinkContext for that id. convertListToJson renders
 * that result for display. The saveRemoveQuoteAndDelete overloads repoint each quote to a chosen
 * replacement record and then delete the original or hand it back for deletion. The modelName,
 * contextList and deleteList fields carry state between these calls, so one instance handles one
 * operation at a time.
 */
package com.selnotix.kmss.component.bklink.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.component.bklink.context.CompBklinkContext;
import com.selnotix.kmss.component.bklink.context.CompBklinkQuoteContext;
import com.selnotix.kmss.component.bklink.service.ICompBklinkModuleService;
import com.selnotix.kmss.component.bklink.service.ICompBklinkModuleUpdateCheckService;
import com.selnotix.kmss.component.bklink.service.ICompBklinkService;
import com.selnotix.kmss.component.bklink.util.PluginUtil;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.sys.log.util.ParseObjUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserDetailOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.MapUtils;
import org.hibernate.Session;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Keeps per-call state in instance fields, so concurrent calls on one instance would overwrite
 * each other's modelName, contextList and deleteList.
 */
public class CompBklinkServiceImp extends
		BaseServiceImp implements
		ICompBklinkService, ApplicationContextAware {
	/**
	 * Injected by Spring through setApplicationContext; getObjectSize uses it to look up the
	 * model's service bean by name.
	 */
	private ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;

	}

	/**
	 * logger 日志
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Fetched lazily by getSessionFactory using the "&" prefix, which asks Spring for the factory
	 * bean itself rather than the object it produces.
	 */
	private KmssHibernateLocalSessionFactoryBean sessionFactory = null;

	private Session session = null;

	// modelName
	private String modelName = null;

	/**
	 * Reuses the cached session until it is closed, and only then asks the DAO for a new one.
	 */
	private Session getSession() {

		if (session == null) {
			session = getBaseDao().getHibernateSession();
		} else {
			if (!session.isOpen()) {
				session = getBaseDao().getHibernateSession();
			}
		}
		return session;
	}

	public KmssHibernateLocalSessionFactoryBean getSessionFactory() {
		if (sessionFactory == null) {
			sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
					.getBean("&sessionFactory");
		}
		return sessionFactory;
	}

	// 存储关联对象
	private List contextList = null;
	
	//待保存或移动的数据中不处理待删除对象的数据
	private List deleteList = null;

	/**
	 * 查找数据在哪个模块被引用 String[] deleteModelIds, String modelName
	 * List=[CompBklinkContext,CompBklinkQuoteContext]
	 */
	@Override
	public List findQuotes(String[] deleteModelIds, String modelName)
			throws Exception {
		// A fresh list on every call, so results never carry over from an earlier search.
		contextList = new ArrayList();
		
		// Stored in the field because traverseHibernateMapping and getQuoteIdAndIntroduction
		// compare mapping types against it and stamp it on each new context.
		this.modelName = modelName;

		traverseHibernateMapping(deleteModelIds);

		// Duplicate quotes arise when several mapped properties of the same class point at the
		// same record and match the same row.
		contextList = removeReplication(contextList);

		return contextList;
	}

	// 去除重复的关联对象
	private List<CompBklinkContext> removeReplication(
			List<CompBklinkContext> contextList) {

		// Deduplication relies on the equals and hashCode of CompBklinkQuoteContext, and the
		// HashSet does not keep the original order of the quotes.
		for (CompBklinkContext context : contextList) {
			Set quoteSet = new HashSet(
					context.getQuoteObjList());

			List<CompBklinkQuoteContext> quoteList = new ArrayList<CompBklinkQuoteContext>();

			quoteList.addAll(quoteSet);

			context.setQuoteObjList(quoteList);

		}
		return contextList;
	}

	/**
	 * 返回数据库中的总数
	 */
	@Override
	public Integer getObjectSize(String modelName) throws Exception {
		// Counts by loading every row through the model's service with an empty HQLInfo and taking
		// the list size.
		String serviceBean = SysDataDict.getInstance().getModel(modelName)
				.getServiceBean();
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(serviceBean);

		HQLInfo hqlInfo = new HQLInfo();

		List baseModelList = baseService.findList(hqlInfo);

		return baseModelList.size();

	}

	// 获得当前的model
	private IBaseModel getCurrentModel(String fdId) throws Exception {
		// Resolves the model from the modelName field set by findQuotes, so it is only meaningful
		// during that call.
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(
				dictModel.getServiceBean());

		return baseService.findByPrimaryKey(fdId);
	}

	// 获得当前模块的显示属性
	private String getCurrentModelDisplayPropery(String modelName)
			throws Exception {
		// Falls back to fdName when the data dictionary defines no display property for the model.
		String displayPropery = "fdName";

		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		if (dictModel.getDisplayProperty() != null) {
			displayPropery = dictModel.getDisplayProperty();
		}

		return displayPropery;
	}

	// 获得当前的model
	private IBaseModel getCurrentModel(String fdId, String modelName)
			throws Exception {
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(
				dictModel.getServiceBean());

		return baseService.findByPrimaryKey(fdId);
	}

	// 获得当前模块的服务
	private IBaseService getCurrentModelService(String fdId, String modelName)
			throws Exception {
		// fdId is not used; the service is resolved from modelName alone.
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(
				dictModel.getServiceBean());

		return baseService;
	}

	/**
	 * 遍历hibernate的mapping文件
	 * 
	 * @param deleteModelIds
	 */

	private void traverseHibernateMapping(String[] deleteModelIds)
			throws Exception {

		// Start time for the elapsed-milliseconds figure logged at the end of the traversal.
		long t = System.currentTimeMillis();

		getSessionFactory().getConfiguration();

		// If several mappings match, the last match wins. It stays null when the model is not
		// mapped as a subclass, which disables the parent-class check below.
		PersistentClass superclass = null;
		@SuppressWarnings("unchecked")
		Iterator iter = HibernateWrapper.getClassMappings();
		while (iter.hasNext()) {
			PersistentClass persisClass = (PersistentClass) iter
					.next();
			if (persisClass.getSuperclass() != null
					&& persisClass.getClassName().equals(modelName)) {
				superclass = persisClass.getSuperclass();
			}
		}

		// Second pass over every mapped class. Each referenceable property is tested against three
		// independent conditions, so one property can trigger more than one query.
		for (@SuppressWarnings("unchecked")
		Iterator classIter = HibernateWrapper.getClassMappings(); classIter
				.hasNext();) {

			PersistentClass persisClass = (PersistentClass) classIter
					.next();

			for (@SuppressWarnings("unchecked")
			Iterator pi = persisClass.getReferenceablePropertyIterator(); pi
					.hasNext();) {

				Property property = (Property) pi.next();

				// 遍历多对一的配置文件
				if (property.getType().isAssociationType()
						&& property.getType().isEntityType() && property
								.getType().getName().equals(modelName)) {

					property.getValue();

					// 只记录第一个列
					Iterator<?> it = property.getColumnIterator();
					// Only the first mapped column is logged, and it is used only for this log
					// line.
					if (it.hasNext()) {
						Column column = (Column) it.next();

						logger.info(column.getQuotedName() + "\\" + column
								.getCheckConstraint() + "|||");
					}

					logger.info("class name::" + persisClass
							.getClassName() + ",entity property name::"
							+ property.getName());

					// 跟进entity property name封装关联数据
					getQuoteIdAndIntroduction(
							persisClass.getClassName(),
							property.getName(),
							deleteModelIds);
				}
				// 遍历一对多的配置文件
				if (property.getType().isAssociationType()
						&& property.getType().isCollectionType()) {

					// A collection's role name is needed to fetch its mapping and find out what
					// element type it holds.
					String roleId = getRoleId(property.getType()
							.getName());

					Collection bag = HibernateWrapper
							.getCollectionMapping(roleId);
					// A missing mapping or element means the collection's target cannot be
					// compared, so the property is skipped.
					if ((bag != null) && (bag.getElement() != null)) {
						if (modelName.equals(bag.getElement().getType().getName())) {

							logger.info("class name::bag:" + persisClass
									.getClassName() + ",bag property name::"
									+ property.getName());
							// 跟进bag property name封装关联数据
							getQuoteIdAndIntroduction(
									persisClass.getClassName(),
									property.getName(),
									deleteModelIds);
						}
					}
				}
				// 遍历父类的多对一配置文件
				if ((superclass != null)
						&& property.getType().isAssociationType()
						&& property.getType().isEntityType() && property
								.getType().getName().equals(superclass
										.getClassName())) {

					// Catches references typed as the model's mapped superclass, which the direct
					// type-name check above would miss.
					logger.info("class name::parent:" + persisClass
							.getClassName() + ",entity property name::"
							+ property.getName());

					getQuoteIdAndIntroduction(persisClass.getClassName(),
							property.getName(), deleteModelIds);
				}
			}
		}
		logger.info("共计时间：" + (System.currentTimeMillis() - t));
	}

	/**
	 * 根据配置文件的类名和属性名自动跟进模块的服务,
	 * 根据deleteModelIds跟进,paras,得到对应的关联的模块数据
	 * 
	 * @param deleteModelIds
	 * @throws Exception
	 */
	private void getQuoteIdAndIntroduction(String className,
			String propertyName, String[] deleteModelIds) throws Exception {

		// Example: className "a.b.KmMemoMain" gives "KmMemoMain" and then "kmMemoMain". This local
		// variable shadows the modelName field, which still holds the searched model.
		String modelName = className
				.substring(className.lastIndexOf('.') + 1);

		String subModelName = new StringBuilder(
				modelName.substring(0, 1).toLowerCase()).append(
						modelName.substring(1)).toString();

		// One query is run per id. A context is created for every id whenever this method runs,
		// even if the query finds nothing, so ids with no references still appear in the results.
		for (int i = 0; i < deleteModelIds.length; i++) {

			String fdId = deleteModelIds[i];

			HQLInfo hQLInfo = new HQLInfo();

			// With subModelName "kmMemoMain" and propertyName "fdModel", this builds
			// "kmMemoMain.fdModel.fdId=:fdId". The same where block works for entity and
			// collection properties.
			String whereBlock = new StringBuilder(subModelName).append(".")
					.append(propertyName).append(".fdId=:fdId").toString();

			hQLInfo.setModelName(className);
			hQLInfo.setWhereBlock(whereBlock);
			hQLInfo.setParameter("fdId", fdId);
			hQLInfo.setDocDeleteFlag(0x0A);

			// Uses the inherited findList, which queries the class set on hQLInfo rather than this
			// service's own model.
			@SuppressWarnings("unchecked")
			List<BaseModel> queryList = findList(hQLInfo);

			// Reusing an existing context lets quotes from several properties and classes gather
			// under the same deleted id.
			CompBklinkContext context = isExiteContext(fdId);
			List quoteList = new ArrayList();
			if (context == null) {
				String name = getCurrentValueSubjectOrName(fdId);
				context = new CompBklinkContext();

				context.setFdId(fdId);
				context.setFdName(name);
				context.setFdModelName(this.modelName);

				contextList.add(context);

			} else {
				// This is the context's own list, so adding to it also updates the context before
				// setQuoteObjList runs.
				quoteList = context.getQuoteObjList();
			}
			
			if (!queryList.isEmpty()) {
				@SuppressWarnings("unchecked")
				Iterator<BaseModel> itera = queryList.iterator();
				while (itera.hasNext()) {

					CompBklinkQuoteContext quoteContext = new CompBklinkQuoteContext();

					// 跟进类名和对象标识得到主题,还有连接
					BaseModel baseModel = itera.next();
					String tempStr = getCurrentValueSubjectOrName(baseModel);
					// Builds the view link from the referencing model's dictionary URL; it stays
					// "#" when the model has no URL.
					String href = getModeViewLink(baseModel);

					quoteContext.setFdId(baseModel.getFdId());
					quoteContext.setFdIntroduction(tempStr);
					quoteContext.setFdLinkHref(href);
					quoteContext.setFdModelName(className);
					quoteContext.setFdProperty(propertyName);

					// 处理其他属性
					String createTime = "";
					String docCreator = "";

					// Reading the creation time or creator can fail on models that lack these
					// properties or have them with other types; the failure is swallowed and
					// leaves an empty string.
					try {
						createTime = getModelDocCreateTimeProperyValue(
								baseModel, "docCreateTime", Locale.CHINESE);
						docCreator = getModelDocCreatorProperyValue(baseModel,
								"docCreator", null);
					} catch (Exception e) {

					}

					quoteContext.setDocCreateTime(createTime);
					quoteContext.setDocCreator(docCreator);

					// When docCreator yields nothing, fdPoster is tried as the author instead.
					try {
						if (StringUtil.isNull(quoteContext.getDocCreator())) {
							String docCreatorName = getModelDocCreatorProperyValue(
									baseModel, "fdPoster", null);
							quoteContext.setDocCreator(docCreatorName);
						}
					} catch (Exception e) {

					}

					quoteList.add(quoteContext);

				}

				// Only set when rows were found, so a new context with no matches keeps whatever
				// quote list it was constructed with.
				context.setQuoteObjList(quoteList);

			}

		}

	}

	/**
	 * 获取模块对象的docCreateTime属性唯一的
	 * 
	 * @param baseModel
	 * @param property
	 * @param local
	 * @return
	 * @throws Exception
	 */
	private String getModelDocCreateTimeProperyValue(BaseModel baseModel,
			String property, Locale local) throws Exception {
		String rtnStr = "";
		String tempString = ModelUtil.getModelPropertyString(baseModel,
				property, "", local);
		// The ModelUtil string only confirms that a value is present; the returned text comes from
		// the raw property's toString.
		if (StringUtil.isNotNull(tempString)) {
			rtnStr = PropertyUtils.getProperty(baseModel, property).toString();
			if (StringUtil.isNotNull(rtnStr)) {
				// Keeps the first 16 characters. A value shorter than that throws
				// StringIndexOutOfBoundsException, which the caller in getQuoteIdAndIntroduction
				// catches and turns into an empty time.
				rtnStr = rtnStr.substring(0, 16);
			}
		}

		return rtnStr;
	}

	/**
	 * 获取模块对象的docCreator或fdPoster属性唯一一个
	 * 
	 * @param baseModel
	 * @param property
	 * @param local
	 * @return
	 * @throws Exception
	 */
	private String getModelDocCreatorProperyValue(BaseModel baseModel,
			String property, Locale local) throws Exception {
		String rtnStr = "";
		String tempString = ModelUtil.getModelPropertyString(baseModel,
				property, "", local);
		if (StringUtil.isNotNull(tempString)) {
			Object object = PropertyUtils.getProperty(baseModel, property);
			// Assumes the property holds a SysOrgElement. Any other type throws
			// ClassCastException, which the caller catches.
			SysOrgElement sysOrgElement = (SysOrgElement) object;
			if (sysOrgElement != null) {
				rtnStr = sysOrgElement.getFdName();
			}
		}

		return rtnStr;
	}

	// 目前只返回查看链接
	private String getModeViewLink(IBaseModel baseModel) {

		// 考虑异常或者返回没值
		String rtnUrl = "#";

		Class modelClass = baseModel.getClass();

		final SysDictModel dictModel = SysDataDict.getInstance().getModel(
				modelClass.getName());

		// Requires the URL to contain "fdId". The text is cut just before it and the real id is
		// appended, so a URL ending in "&fdId=${fdId}" becomes "...&fdId=" plus the record's id.
		if (dictModel != null && StringUtil.isNotNull(dictModel.getUrl())) {

			rtnUrl = dictModel.getUrl();
			rtnUrl = rtnUrl.substring(0, rtnUrl.indexOf("fdId"));
			rtnUrl = rtnUrl + "fdId=" + baseModel.getFdId();

		}
		return rtnUrl;
	}

	// 判断context是否存在,并且返回
	private CompBklinkContext isExiteContext(String modelId) {

		// Linear search by id, so the cost grows with the number of contexts built so far in this
		// call.
		@SuppressWarnings("unchecked")
		Iterator<CompBklinkContext> itera = contextList.iterator();
		while (itera.hasNext()) {
			CompBklinkContext compBklinkContext = itera.next();
			if (compBklinkContext.getFdId().equals(modelId)) {
				return compBklinkContext;
			}

		}
		return null;
	}

	// 获取当前model对象的主题属性
	private String getCurrentValueSubjectOrName(String fdId) throws Exception {
		// Loads the record under the model named by the modelName field, then reads its display
		// property.
		IBaseModel baseModel = getCurrentModel(fdId);

		return getCurrentValueSubjectOrName(baseModel);

	}

	// 获得当前model对象的主题
	private String getCurrentValueSubjectOrName(IBaseModel baseModel)
			throws Exception {
		String rtnStr = "";

		// 根据baseModel获得
		String modelName = ModelUtil.getModelClassName(baseModel);
		// The display property is looked up for the record's own class, so referencing records use
		// their own dictionary entry.
		String displayPropery = getCurrentModelDisplayPropery(modelName);

		// A null property value gives an empty string rather than "null".
		if (PropertyUtils.getProperty(baseModel,
				displayPropery) != null) {
			rtnStr = PropertyUtils.getProperty(baseModel, displayPropery)
					.toString();
		}

		return rtnStr;
	}

	// 获取roleId
	// as(com.selnotix.kmss.km.memo.model.KmMemoMainSign.fdModel(kmMemoMain
	private String getRoleId(String typeName) {

		// Takes the text between the first "(" and the next ")". For example, "X(a.b.C.items)"
		// gives "a.b.C.items", which serves as the role key for getCollectionMapping.
		typeName = typeName.substring(typeName.indexOf("(") + 1);
		typeName = typeName.substring(0, typeName.indexOf(")"));

		return typeName;
	}

	// 转成json
	@SuppressWarnings({ "rawtypes", "unused" })
	@Override
	public String convertListToJson(List contextList) throws Exception {
		JSONObject jsObj = new JSONObject();

		if ((contextList != null) && !contextList.isEmpty()) {

			// Checked once and reused, so every context in the list is logged the same way.
			boolean allowLogOper = UserOperHelper.allowLogOper("findQuotes",
					null);
			if (allowLogOper) {
				UserOperHelper.appendEventType('-' + ResourceUtil.getString(
						"compBklink.quoteObjList", "component-bklink"));
			}

			// Each context becomes a JSON array keyed by its position ("index_0", "index_1", ...),
			// so the client has to match keys to the order of the list it sent.
			for (int i = 0; i < contextList.size(); i++) {

				JSONArray jsArray = new JSONArray();

				CompBklinkContext compBklinkContext = (CompBklinkContext) contextList
						.get(i);

				String modelDeleteName = compBklinkContext.getFdName();
				String modelDeleteId = compBklinkContext.getFdModelName();

				IUserDetailOper logDetail = null;
				if (allowLogOper) {
					logDetail = UserOperContentHelper.putFind(
							compBklinkContext.getFdId(),
							compBklinkContext.getFdName(), null)
							.createOper4Detail("quoteObjList");
				}

				List quoteObjList = compBklinkContext
						.getQuoteObjList();

				if ((quoteObjList != null) && !quoteObjList.isEmpty()) {
					@SuppressWarnings("unchecked")
					Iterator<CompBklinkQuoteContext> itera = quoteObjList
							.iterator();
					while (itera.hasNext()) {
						JSONObject quoteJsObj = new JSONObject();
						CompBklinkQuoteContext compBklinkQuoteContext = itera
								.next();

						String quoteModelName = compBklinkQuoteContext.getFdModelName();
						String fdIntroduction = compBklinkQuoteContext.getFdIntroduction();
						String fdLinkHref = compBklinkQuoteContext.getFdLinkHref();

						if (logDetail != null) {
							logDetail.putAdd(fdIntroduction, quoteModelName);
						}

						quoteJsObj.put("fdIntroduction", fdIntroduction);
						quoteJsObj.put("docCreator",
								compBklinkQuoteContext.getDocCreator());
						quoteJsObj.put("docCreateTime",
								compBklinkQuoteContext.getDocCreateTime());
						// The link is wrapped in single quotes inside the JSON string value.
						quoteJsObj.put("fdLinkHref", "'" + fdLinkHref + "'");

						jsArray.add(quoteJsObj);

					}

				}

				// A context with no quotes still gets an empty array under its index key.
				jsObj.put("index_" + i, jsArray);

			}

		}

		return jsObj.toString();
	}
	
	/**
	 * 保存：移动到其他文档，修改文档中对象或删除操作
	 * @param modeQuoteList  修改操作的list集合
	 * @throws Exception
	 */
	@Override
	public void saveRemoveQuoteAndDelete(List modeQuoteList) throws Exception {

		// A null or empty list returns early; nothing is moved, deleted or reported to extensions.
		if ((modeQuoteList == null) || modeQuoteList.isEmpty()) {
			return;
		}
		
		// Holds the ids deleted so far in this call, so that saveRemoveQuoteModle skips quotes
		// that are themselves records already deleted here.
		deleteList = new ArrayList();

		List<String> fdMoveToIdList = new ArrayList<String>();
		String fdRemoveToModelId = "";

		String modelName = "";
		Iterator itera = modeQuoteList.iterator();
		
		while (itera.hasNext()) {

			CompBklinkContext compBklinkContext = (CompBklinkContext) itera
					.next();
			if (compBklinkContext != null) {
				// Overwritten on each context; non-empty targets are collected into fdMoveToIdList
				// for the extension update.
				fdRemoveToModelId = compBklinkContext.getFdRemoveToModelId();

				// The first context's model name is used for logging and the extension lookup;
				// later contexts are assumed to share it.
				if (StringUtil.isNull(modelName)) {
					modelName = compBklinkContext.getFdModelName();
					if (UserOperHelper.allowLogOper("saveRemoveQuoteAndDelete",
							null)) {
						UserOperHelper.setModelNameAndModelDesc(modelName);
					}
				}

				if (StringUtil.isNotNull(fdRemoveToModelId)) {
					fdMoveToIdList.add(fdRemoveToModelId);
				}
			}

			// References must be repointed before the record is deleted, otherwise the delete
			// would leave rows pointing at it.
			saveRemoveQuoteModle(compBklinkContext);

			// 跟进当前的BaseModel和BaseService
			IBaseModel dyingModel = this.getCurrentModel(compBklinkContext
					.getFdId(), compBklinkContext.getFdModelName());

			IBaseService baseService = this.getCurrentModelService(
					compBklinkContext.getFdId(), compBklinkContext
							.getFdModelName());

			// 未移动到自身的对象直接删除
			if (dyingModel != null && !PropertyUtils.getProperty(dyingModel, "fdId").equals(
					compBklinkContext.getFdRemoveToModelId())) {
				// A record whose move target is itself is kept; every other record is deleted
				// after its references are moved.
				deleteList.add(compBklinkContext.getFdId());

				if (UserOperHelper.allowLogOper("saveRemoveQuoteAndDelete",
						null)) {
					UserOperContentHelper.putDelete(
							dyingModel.getFdId(),
							ParseObjUtil.getDisplayName(dyingModel),
							compBklinkContext.getFdModelName());
				}
				// Deletes immediately through the model's own service, one record per context.
				baseService.delete(dyingModel);
			}

		}
		// Cleared so the ids do not affect a later call on this instance.
		deleteList.clear();
		// Extensions are notified only when at least one move target was given and a model name
		// was found.
		if ((fdMoveToIdList.size() > 0) && StringUtil.isNotNull(modelName)) {
			updateExtensionModuleInfo(fdMoveToIdList, modelName);
		}

	}

	/**
	 * 保存：移动到其他文档中对象或修改文档操作
	 * @param modeQuoteList  修改操作的list集合
	 * @param mapDeleteModels 待删除的对象集合
	 * @throws Exception
	 */
	@Override
	public void saveRemoveQuoteAndDelete(List modeQuoteList,
			Map<IBaseModel, IBaseService> mapDeleteModels) throws Exception {

		if ((modeQuoteList == null) || modeQuoteList.isEmpty()) {
			return;
		}
		
		// Same flow as the single-argument overload, but records are gathered into mapDeleteModels
		// instead of being deleted here.
		deleteList = new ArrayList();

		List<String> fdMoveToIdList = new ArrayList<String>();
		String fdRemoveToModelId = "";
		String modelName = "";
		Iterator itera = modeQuoteList.iterator();
		while (itera.hasNext()) {
			CompBklinkContext compBklinkContext = (CompBklinkContext) itera
					.next();
			if (compBklinkContext != null) {
				fdRemoveToModelId = compBklinkContext.getFdRemoveToModelId();

				if (StringUtil.isNull(modelName)) {
					modelName = compBklinkContext.getFdModelName();
					if (UserOperHelper.allowLogOper("saveRemoveQuoteAndDelete",
							null)) {
						UserOperHelper.setModelNameAndModelDesc(modelName);
					}
				}

				if (StringUtil.isNotNull(fdRemoveToModelId)) {
					fdMoveToIdList.add(fdRemoveToModelId);
				}

			}
			// 移动数据或修改数据
			saveRemoveQuoteModle(compBklinkContext);

			// 跟进当前的BaseModel和BaseService
			IBaseModel baseModel = this.getCurrentModel(compBklinkContext
					.getFdId(), compBklinkContext.getFdModelName());

			IBaseService baseService = this.getCurrentModelService(
					compBklinkContext.getFdId(), compBklinkContext
							.getFdModelName());

			// 未移动到自身的对象放入待删除集合
			if (baseModel != null && !PropertyUtils.getProperty(baseModel, "fdId").equals(
					compBklinkContext.getFdRemoveToModelId())) {
				deleteList.add(compBklinkContext.getFdId());
				if (mapDeleteModels == null) {
					mapDeleteModels = new HashMap<IBaseModel, IBaseService>();
				}
				// Keyed by the model instance, with the service to use for its deletion as the
				// value.
				mapDeleteModels.put(baseModel, baseService);
			}

		}
		deleteList.clear();
		if ((fdMoveToIdList.size() > 0) && StringUtil.isNotNull(modelName)) {
			updateExtensionModuleInfo(fdMoveToIdList, modelName);
		}
	}
	
	/**
	 * 更新移动到的文档上的关联数据信息
	 * @param fdMoveToIdList 移动到的模块ID
	 * @param modelName 被移动的文档对应的模块名称
	 * @throws Exception
	 */
	private void updateExtensionModuleInfo(List fdMoveToIdList,String modelName) throws Exception{
		// Both strings stay empty when no extension matches, and in that case nothing is called.
		String fdService = "";
		String fdModelName = "";
		IExtensionPoint point = Plugin
				.getExtensionPoint("com.selnotix.kmss.component.bklink");
		IExtension[] extensions = point.getExtensions();
		// Takes the first "moduleBklinkInfo" extension whose fdModelName equals the moved model's
		// name, then stops searching.
		for (IExtension extension : extensions) {
			if ("moduleBklinkInfo".equals(extension.getAttribute("name"))) {
				
				fdModelName = Plugin.getParamValueString(extension, "fdModelName");
				if (StringUtil.isNotNull(fdModelName) && modelName.equals(fdModelName)) {
					fdService = Plugin.getParamValueString(extension, "fdService");
					break;
				}
			}
		}
		
		if(StringUtil.isNotNull(fdService)){
			ICompBklinkModuleService compBklinkModuleService = (ICompBklinkModuleService)SpringBeanUtil.getBean(fdService);
			compBklinkModuleService.updateExtensionModuleInfo(fdMoveToIdList);
		}
	}

	
	/**
	 * 实现对关联文档中的对象修改操作或删除前的移动数据操作,并恢复已修改的数据
	 * 
	 * @param compBklinkContext
	 * @throws Exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void saveRemoveQuoteModle(CompBklinkContext compBklinkContext)
			throws Exception {

		// Contexts with no move target are skipped, so their references are left unchanged.
		if (compBklinkContext != null) {
			String fdRemoveToModelId = compBklinkContext.getFdRemoveToModelId();
			if (StringUtil.isNotNull(fdRemoveToModelId)) {
				List quoteObjList = compBklinkContext.getQuoteObjList();

				Iterator itera = quoteObjList.iterator();
				while (itera.hasNext()) {

					CompBklinkQuoteContext compBklinkQuoteContext = (CompBklinkQuoteContext) itera
							.next();
					String fdModelName = compBklinkQuoteContext.getFdModelName();
					String fdId = compBklinkQuoteContext.getFdId();
					String fdProperty = compBklinkQuoteContext.getFdProperty();

					// 获得移动到的目标对象
					IBaseModel removeToModel = getCurrentModel(fdRemoveToModelId,
							compBklinkContext.getFdModelName());
					//此关联数据待删除
					if(deleteList!=null && deleteList.contains(fdId)){
						// Skips references held by records already deleted earlier in the same
						// save, since those records no longer exist to update.
						continue;
					}
					
					// Loads the referencing record through the service of its own class, as
					// recorded in the quote.
					IBaseModel quoteModel = getCurrentModel(fdId, fdModelName);

					// 跟进Property跟进相应的属性,考虑到多对一,和一对多
					Object oldProperty = PropertyUtils.getProperty(quoteModel,
							fdProperty);

					// For a collection, the old contents are copied for logging and rollback. The
					// record being deleted is removed and the target appended, so the target may
					// appear twice if it was already in the list.
					if (oldProperty instanceof List) {
						IBaseModel dyingModel = this.getCurrentModel(
								compBklinkContext.getFdId(), compBklinkContext
										.getFdModelName());
						// 一对多中，需要先移除待删除的数据
						List list = ((List) oldProperty);
						oldProperty = new ArrayList(list);
						list.remove(dyingModel);
						list.add(removeToModel);
						PropertyUtils.setProperty(quoteModel, fdProperty, list);
					} else {
						// A single-valued reference is simply replaced by the target record.
						PropertyUtils.setProperty(quoteModel, fdProperty,
								removeToModel);

					}
					IBaseService baseSerive = this.getCurrentModelService(
							fdId, fdModelName);

					if (UserOperHelper.allowLogOper("saveRemoveQuoteAndDelete",
							null)) {
						UserOperContentHelper
								.putUpdate(quoteModel.getFdId(),
										ParseObjUtil.getDisplayName(quoteModel),
										ModelUtil.getModelClassName(quoteModel))
								.putSimple(fdProperty, oldProperty,
										removeToModel);
					}

					// 提供给其它组件扩展的接口
					try {
						// Lets other components veto the change for their own model; a check that
						// throws takes the rollback path below.
						Map<String, ICompBklinkModuleUpdateCheckService> mapService = (Map<String, ICompBklinkModuleUpdateCheckService>) PluginUtil
								.get(PluginUtil.PluginEnum.COMP_LINK_UPDATE_CHECK);
						if (MapUtils.isNotEmpty(mapService)) {
							ICompBklinkModuleUpdateCheckService checkService = mapService
									.get(fdModelName);
							if (checkService != null) {
								// 校验quoteModel是否为可修改对象
								checkService.check(quoteModel);
							}
						}
						// Persisted straight through the DAO, which skips any logic in the
						// service's own update method.
						baseSerive.getBaseDao().update(quoteModel);
					} catch (Exception e) {
						// 回滚数据
						PropertyUtils.setProperty(quoteModel, fdProperty,
								oldProperty);
						// On failure the property is reset on the in-memory object, deleteList is
						// emptied, and the exception is rethrown so the caller's remaining moves
						// and deletes stop.
						deleteList.clear();
						throw e;
					}
				}
			}
		}
	}

}
