/*
 * Maps one model property of a spreadsheet import onto sheet columns and, for references, onto an
 * HQL lookup condition. The first constructor handles one configured import property. A plain
 * property gets the index of its column title. A property whose type names another dictionary
 * model gets that model's service, each configured key field, that key's column index, and a where
 * clause with parameters :prarm_0, :prarm_1 and so on. The second constructor builds the same key
 * arrays and where clause for the configured primary key of the imported model itself, using that
 * model's own service. Callers read the results through the getters.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDataDictUtil;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportKey;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingTransportPrimaryKeyProperty;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingPropertyWithJoin;
import com.selnotix.kmss.sys.modeling.base.result.util.hql.ListviewHQLUtil;
import com.selnotix.kmss.sys.modeling.base.util.ImportUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ImportProperty {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Column titles must match exactly: the display name; for references, that name plus '.' and
	 * the key's localized label; and '(*)' at the end when the property is not-null. A title that
	 * is not found gives index -1.
	 */
	public ImportProperty(ModelingImportProperty importProperty,
			List columnTitles, Locale locale, ApplicationContext applicationContext,
			SysDictModel dictModel) {
		ModelingAppModel modelingAppModel = importProperty.getConfig().getFdModel();
		this.property = dictModel.getPropertyMap()
				.get(importProperty.getFdName());
		// An unknown property name leaves every field at its default: columnIndex -1, no service,
		// null key arrays, null where and join blocks.
		if (this. property == null) {
			logger.warn("property is Null ! modelName=" + modelingAppModel
					.getFdName() + " and propertyName=" + importProperty.getFdName());
			return;
		}
		String propertyTitle = ImportUtil.getShowName(this.property);
		// Types under com.selnotix.kmss are treated as references to another dictionary model. All
		// others are plain columns.
		if (this.property.getType().startsWith("com.selnotix.kmss")) {
			// The referenced model's service bean comes from the given application context.
			// Setting it is what makes isForeignProperty return true.
			SysDictModel subDictModel = SysDataDict.getInstance().getModel(this.property.getType());
			this.service = (IBaseService) applicationContext.getBean(subDictModel.getServiceBean());
			int keyLength = importProperty.getKeyList().size();
			this.keyProperties = new SysDictCommonProperty[keyLength];
			this.keyColumnIndexes = new int[keyLength];
			this.keyWhereBlock = "";
			// List properties hold several references, so their keys are compared with ' in '
			// instead of '='.
			String opt = this.property instanceof SysDictListProperty ? " in " : "=";
			String mainTBName = ModelUtil.getModelTableName(
					this.property.getType());
			for (int j = 0; j < keyLength; j++) {
				ModelingImportKey key = (ModelingImportKey) importProperty.getKeyList()
						.get(j);
				this.keyProperties[j] = subDictModel
						.getPropertyMap().get(key.getFdName());
				// Example: a property shown as Dept with key label Name gives the title
				// 'Dept.Name', or 'Dept.Name(*)' when the property is not-null.
				String keyTitle = propertyTitle + "." + ResourceUtil.getString(this.keyProperties[j].getMessageKey(), locale);
				if (this.property.isNotNull()) {
					keyTitle = keyTitle + "(*)";
				}
				this.keyColumnIndexes[j] = columnTitles.indexOf(keyTitle);
				// A key whose column is missing adds no condition, but parameter names still
				// follow j. So the numbers can skip, for example prarm_0 and prarm_2 when the
				// middle key is absent, and callers must bind by the same j.
				if (this.keyColumnIndexes[j] > -1) {
					if (this.keyProperties[j].getType().startsWith("com.selnotix.kmss")) {
						// A key that itself references a model is compared through that model's
						// display property, as table.key.displayProperty.
						this.keyWhereBlock = this.keyWhereBlock + " and " + mainTBName + "." + this.keyProperties[j].getName() + "." + SysDataDict.getInstance().getModel(this.keyProperties[j].getType()).getDisplayProperty() + opt + ":prarm_" + j;
					} else if ((this.keyProperties[j] instanceof SysDictExtendProperty) && dictModel instanceof SysDictExtendModel) {
						// For an extended property of an extended model, ListviewHQLUtil builds
						// the property path and may add join text, which is kept in keyJoinBlock.
						ModelingPropertyWithJoin propertyWithJoin = ListviewHQLUtil.formatPropertyWithJoin(this.keyProperties[j],
								(SysDictExtendModel) dictModel, null, this.keyProperties[j].getName());
						if (propertyWithJoin != null) {
							String properName = propertyWithJoin.getProperName();
							this.keyWhereBlock = this.keyWhereBlock + " and "
									+ properName + "=:prarm_" + j;
							// The join builder works on a StringBuilder and on the HQLInfo join
							// block. Both are loaded from the fields and written back after each
							// key, so conditions and joins build up across keys.
							StringBuilder whereBuffer = new StringBuilder(
									this.keyWhereBlock);
							HQLInfo hqlInfo = new HQLInfo();
							hqlInfo.setJoinBlock(this.keyJoinBlock);
							ListviewHQLUtil.buildHQLJoinBlock(hqlInfo,
									whereBuffer, propertyWithJoin);
							this.keyWhereBlock = whereBuffer.toString();
							this.keyJoinBlock = hqlInfo.getJoinBlock();
						}
					} else {
						this.keyWhereBlock = this.keyWhereBlock + " and " + mainTBName + "."
								+ this.keyProperties[j].getName()
								+ opt + ":prarm_" + j;
					}
				}
			}
			// Each condition was added with a leading ' and ' (5 characters), so only the first
			// one is cut. For example, ' and a=:prarm_0 and b=:prarm_1' becomes 'a=:prarm_0 and
			// b=:prarm_1'.
			if (!StringUtil.isNull(this.keyWhereBlock)) {
				this.keyWhereBlock = this.keyWhereBlock.substring(5);
			}
			// A where filter declared on the reference property is appended in parentheses, so it
			// also limits the lookup.
			String subWhere = null;
			if (this.property instanceof SysDictModelProperty) {
				subWhere = ((SysDictModelProperty) this.property).getWhere();
			} else if (this.property instanceof SysDictListProperty) {
				subWhere = ((SysDictListProperty) this.property).getWhere();
			}
			if (!StringUtil.isNull(subWhere)) {
				this.keyWhereBlock = StringUtil.linkString(keyWhereBlock, " and ", "(" + subWhere + ")");
			}
		} else {
			// A plain property only records where its title sits among the column titles; -1 means
			// the column is absent.
			if (this.property.isNotNull()) {
				propertyTitle = propertyTitle + "(*)";
			}
			this.columnIndex = columnTitles.indexOf(propertyTitle);
		}
	}

	/**
	 * The service here is the imported model's own service bean, not that of a referenced model,
	 * so isForeignProperty is true for these instances too.
	 */
	public ImportProperty(ModelingImportConfig config,
			List columnTitles, Locale locale, ApplicationContext applicationContext,
			SysDictModel dictModel) {
		this.service = (IBaseService) applicationContext.getBean(dictModel.getServiceBean());
		this.initPrimaryKeyProperties(config, columnTitles,
				locale, dictModel);
		// Strips the leading ' and ' of the first condition, as in the first constructor.
		if (!StringUtil.isNull(this.keyWhereBlock)) {
			this.keyWhereBlock = this.keyWhereBlock.substring(5);
		}
	}

	/**
	 * 配置主键属性
	 * @param config
	 * @param columnTitles
	 * @param locale
	 * @param dictModel
	 */
	private void initPrimaryKeyProperties(ModelingImportConfig config, List columnTitles, Locale locale, SysDictModel dictModel) {
		// The first pass only counts slots so the arrays can be sized. A foreign-key primary key
		// takes one slot per configured key field; any other property takes one. For example, a
		// reference with two keys plus one plain field gives 3.
		List primaryKeyPropertyList = config.getPrimaryKeyPropertyList();
		List importPropertyList = config.getPropertyList();
		Map importPropertyMap = new HashMap();
		Iterator iterator = importPropertyList.iterator();
		while (iterator.hasNext()) {
			ModelingImportProperty modelingImportProperty = (ModelingImportProperty)iterator.next();
			importPropertyMap.put(modelingImportProperty.getFdName(), modelingImportProperty);
		}
		int columnCount = 0;
		iterator = primaryKeyPropertyList.iterator();
		while (iterator.hasNext()) {
			ModelingTransportPrimaryKeyProperty sysTransportPrimaryKeyProperty = (ModelingTransportPrimaryKeyProperty)iterator.next();
			SysDictCommonProperty commonProperty = dictModel.getPropertyMap().get(sysTransportPrimaryKeyProperty.getFdName());
			if (SysDataDictUtil.isForeignKeyProperty(commonProperty)) {
				// A foreign-key primary key must also appear among the configured import
				// properties, because its key list is read from there.
				ModelingImportProperty sysTransportImportProperty = (ModelingImportProperty)importPropertyMap.get(sysTransportPrimaryKeyProperty.getFdName());
				int foreignKeyCount = sysTransportImportProperty.getKeyList().size();
				columnCount += foreignKeyCount;
			} else {
				columnCount++;
			}
		}
		this.keyProperties = new SysDictCommonProperty[columnCount];
		this.keyColumnIndexes = new int[columnCount];
		this.keyWhereBlock = "";
		// Conditions are qualified with the table name of the app model's main model.
		String tableName = ModelUtil.getModelTableName(config.getFdModel().getFdMainModelName());
		int paramIndex = 0;
		String serviceBean = dictModel.getServiceBean();
		IBaseService baseService = null;
		if (StringUtil.isNotNull(serviceBean)) {
			baseService = (IBaseService) SpringBeanUtil.getBean(serviceBean);
		}
		iterator = primaryKeyPropertyList.iterator();
		while (iterator.hasNext()) {
			ModelingTransportPrimaryKeyProperty sysTransportPrimaryKeyProperty = (ModelingTransportPrimaryKeyProperty)iterator.next();
			SysDictCommonProperty commonProperty = dictModel.getPropertyMap().get(sysTransportPrimaryKeyProperty.getFdName());
			// An extended property uses its own label as the title; any other property uses the
			// localized text of its message key.
			String columnTitle = null;
			if (commonProperty instanceof SysDictExtendProperty) {
				columnTitle = ((SysDictExtendProperty) commonProperty).getLabel();
			} else {
				columnTitle = ResourceUtil.getString(commonProperty.getMessageKey(), locale);
			}

			if (SysDataDictUtil.isForeignKeyProperty(commonProperty)) {
				ModelingImportProperty sysTransportImportProperty = (ModelingImportProperty)importPropertyMap.get(sysTransportPrimaryKeyProperty.getFdName());
				int foreignKeyCount = sysTransportImportProperty.getKeyList().size();
				List keyList = sysTransportImportProperty.getKeyList();
				SysDictModel foreignModel = SysDataDict.getInstance().getModel(commonProperty.getType());
				// Here every key fills a slot and adds a condition even when its column is missing
				// (index -1), and parameter numbers follow paramIndex without gaps.
				for (int i = 0; i < foreignKeyCount; i++) {
					ModelingImportKey key = (ModelingImportKey)keyList.get(i);
					SysDictCommonProperty keyCommonProperty = foreignModel.getPropertyMap().get(key.getFdName());
					String keyColumnTitle = ResourceUtil.getString(keyCommonProperty.getMessageKey(), locale);
					String keyMsg = columnTitle + "." + keyColumnTitle;
					if (commonProperty.isNotNull()) {
						keyMsg += "(*)";
					}
					int index = columnTitles.indexOf(keyMsg);

					this.keyProperties[paramIndex] = keyCommonProperty;
					this.keyColumnIndexes[paramIndex] = index;

					String keyName = key.getFdName();
					// A key that references another model is matched through that model's display
					// property.
					if (keyCommonProperty.getType().startsWith("com.selnotix.kmss")) {
						keyName = keyName + "." + SysDataDict.getInstance().getModel(keyCommonProperty.getType()).getDisplayProperty();
					}
					// Example: table t, property dept, key name gives ' and t.dept.name=:prarm_0',
					// and paramIndex moves on to 1.
					this.keyWhereBlock =  this.keyWhereBlock + " and " + tableName  + "." + commonProperty.getName()
							+ "." + keyName + "=:prarm_" + paramIndex++;
				}
			} else {
				if (commonProperty.isNotNull()) {
					columnTitle += "(*)";
				}
				int index = columnTitles.indexOf(columnTitle);
				this.keyProperties[paramIndex] = commonProperty;
				this.keyColumnIndexes[paramIndex] = index;

				// Extended properties take their path and any joins from ListviewHQLUtil; the
				// where and join text build up the same way as in the first constructor.
				if ((commonProperty instanceof SysDictExtendProperty) && dictModel instanceof SysDictExtendModel) {
					ModelingPropertyWithJoin propertyWithJoin = ListviewHQLUtil.formatPropertyWithJoin(commonProperty,
							(SysDictExtendModel) dictModel, null, commonProperty.getName());
					if (propertyWithJoin != null) {
						String properName = propertyWithJoin.getProperName();
						this.keyWhereBlock = this.keyWhereBlock + " and "
								+ properName + "=:prarm_" + paramIndex++;
						StringBuilder whereBuffer = new StringBuilder(
								this.keyWhereBlock);
						HQLInfo hqlInfo = new HQLInfo();
						hqlInfo.setJoinBlock(this.keyJoinBlock);
						ListviewHQLUtil.buildHQLJoinBlock(hqlInfo,
								whereBuffer, propertyWithJoin);
						this.keyWhereBlock = whereBuffer.toString();
						this.keyJoinBlock = hqlInfo.getJoinBlock();
					}
				} else {
					// A plain primary key field is compared directly, as table.field=:prarm_n.
					this.keyWhereBlock = this.keyWhereBlock + " and " + tableName
							+ "." + commonProperty.getName() + "=:prarm_"
							+ paramIndex++;
				}
			}
		}
	}

	// 如果是外键属性,该属性对应的service
	private IBaseService service = null;

	public IBaseService getService() {
		return this.service;
	}

	// 是否是外键属性
	public boolean isForeignProperty() {
		// True whenever a service is set. That covers the reference case of the first constructor
		// and every instance built by the second.
		if (this.service != null) {
			return true;
		}
		return false;
	}

	// 非外键字段索引
	private int columnIndex = -1;

	// 字段定义
	private SysDictCommonProperty property;
	// 外键内的字段定义
	private SysDictCommonProperty keyProperties[];

	// 外键内字段 在EXECL里的索引
	private int keyColumnIndexes[];

	// 外键关联对象，WHERE语句
	private String keyWhereBlock;

	// 扩展属性的JOIN关联
	private String keyJoinBlock;


	/**
	 * Stays -1 for reference properties, for titles that are not found, and for unknown property
	 * names.
	 */
	public int getColumnIndex() {
		return this.columnIndex;
	}

	public SysDictCommonProperty getProperty() {
		return this.property;
	}

	public SysDictCommonProperty[] getKeyProperties() {
		return this.keyProperties;
	}

	/**
	 * Runs parallel to getKeyProperties: element j is the sheet column of key j, or -1. In the
	 * first constructor, j is also the number in prarm_j.
	 */
	public int[] getKeyColumnIndexes() {
		return this.keyColumnIndexes;
	}

	/**
	 * Null when the first constructor found no property or a plain one; otherwise a condition
	 * string that may be empty.
	 */
	public String getKeyWhereBlock() {
		return this.keyWhereBlock;
	}

	/**
	 * Null unless an extended property added join text.
	 */
	public String getKeyJoinBlock() {
		return this.keyJoinBlock;
	}
}
