/*
 * Describes one business model of the data dictionary: its global settings, its properties and its
 * attachment properties, filled from a JSON description or through the add methods. Inheritance is
 * resolved lazily. The first property getter runs initProperty, which merges in the model named by
 * extendClass from SysDataDict and then adds the id property. Filters and the list of
 * multi-language properties are also built on first use and cached. Properties are kept both as an
 * ordered list and as a map keyed by name, and addProperty updates both together.
 */
package com.selnotix.kmss.sys.config.dict;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.sys.config.design.SysCfgFilter;
import com.selnotix.kmss.sys.config.design.filter.SysCfgFilterLoader;
import com.selnotix.kmss.sys.config.dict.util.XmlJsonDictType;
import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

public class SysDictModel implements Serializable {

	private static final long serialVersionUID = 973798658190544483L;
	
	/**
	 * Getters read this flag without locking, and initProperty checks it again under the lock and
	 * sets it only at its end, so a completed merge never runs twice.
	 */
	private volatile boolean hasPropertyInit=false;
	
	public SysDictModel(){
		
	}
	
	/**
	 * Settings and properties are read from JSON right away; inheritance is merged later, on first
	 * access.
	 */
	@SuppressWarnings("unchecked")
	protected SysDictModel(JSONObject modelObject){
		initProperties(modelObject);
	}
	
	/**
	 * Copies the keys present in the global node into the scalar fields; absent keys keep their
	 * defaults. Each attrs entry becomes the property subclass chosen by its propertyType, and
	 * each attachments entry becomes an attachment property. Entries go straight into the list and
	 * the map, without addProperty's replace-by-name check. Attributes with no propertyType, or
	 * with one that matches none of the five types, are skipped.
	 */
	@SuppressWarnings("unchecked")
	private void initProperties(JSONObject modelObject){
		//属性信息
		JSONObject global;
		if(modelObject.containsKey("global")){
			global=modelObject.getJSONObject("global");
			if(global.containsKey("modelName")){
				modelName=global.getString("modelName");
			}
			if(global.containsKey("messageKey")){
				messageKey=global.getString("messageKey");
			}
			if(global.containsKey("table")){
				table=global.getString("table");
			}
			if(global.containsKey("url")){
				url=global.getString("url");
			}
			if(global.containsKey("displayProperty")){
				displayProperty=global.getString("displayProperty");
			}
			if(global.containsKey("serviceBean")){
				serviceBean=global.getString("serviceBean");
			}
			if(global.containsKey("extendClass")){
				extendClass=global.getString("extendClass");
			}
			if(global.containsKey("discriminatorProperty")){
				discriminatorProperty=global.getString("discriminatorProperty");
			}
			if(global.containsKey("discriminatorValue")){
				discriminatorValue=global.getString("discriminatorValue");
			}
			if(global.containsKey("canLogShow")){
				canLogShow=global.getInt("canLogShow");
			}
		}
		
		//attrs节点
		
		JSONObject attrs;
		if(modelObject.containsKey("attrs")){
			attrs=modelObject.getJSONObject("attrs");			
			Iterator<String> sIterator=  attrs.keys();
			while(sIterator.hasNext()){
				String attrName=sIterator.next();
				JSONObject attr=(JSONObject)attrs.get(attrName);
				if(attr.containsKey("propertyType")){
					if(XmlJsonDictType.SIMPLE.getJsonName().equals(attr.getString("propertyType"))){
						// Setting the name after parsing makes the attrs key override any name
						// given inside the JSON.
						SysDictSimpleProperty simple=JSON.parseObject(attr.toString(), SysDictSimpleProperty.class);
						simple.setName(attrName);
						propertyList.add(simple);
						propertyMap.put(simple.getName(), simple);
					}else if(XmlJsonDictType.MODEL.getJsonName().equals(attr.getString("propertyType"))){
						SysDictModelProperty model=JSON.parseObject(attr.toString(), SysDictModelProperty.class);
						model.setName(attrName);
						propertyList.add(model);
						propertyMap.put(model.getName(), model);
					}else if(XmlJsonDictType.LIST.getJsonName().equals(attr.getString("propertyType"))){
						SysDictListProperty list=JSON.parseObject(attr.toString(), SysDictListProperty.class);
						list.setName(attrName);
						propertyList.add(list);
						propertyMap.put(list.getName(), list);
					}else if(XmlJsonDictType.COMPLEX.getJsonName().equals(attr.getString("propertyType"))){
						SysDictComplexProperty complex=JSON.parseObject(attr.toString(), SysDictComplexProperty.class);
						complex.setName(attrName);
						propertyList.add(complex);
						propertyMap.put(complex.getName(), complex);
					}else if(XmlJsonDictType.ID.getJsonName().equals(attr.getString("propertyType"))){
						// The id property keeps the name from its constructor or its JSON, not the
						// attrs key. It enters the list but not the map; initProperty later passes
						// it to addProperty, which also puts it in the map.
						SysDictIdProperty id=JSON.parseObject(attr.toString(), SysDictIdProperty.class);
						propertyList.add(id);
						idProperty=id;
					}
					
				}
				
			}			
		}
		//附件节点
		JSONObject attachments;
		if(modelObject.containsKey("attachments")){
			attachments=modelObject.getJSONObject("attachments");
			Iterator<String> sIterator=  attachments.keys();
			while(sIterator.hasNext()){
				String attrName=sIterator.next();
				JSONObject attr=(JSONObject)attachments.get(attrName);
				// Every attachments entry is parsed as an attachment property, with no type check.
				SysDictAttachmentProperty att=JSON.parseObject(attr.toString(), SysDictAttachmentProperty.class);
				att.setName(attrName);
				attachmentPropertyList.add(att);
			}
		}
		
	}
	
	private String modelName;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	
	private String extendClass;

	public String getExtendClass() {
		return extendClass;
	}

	public void setExtendClass(String extendClass) {
		this.extendClass = extendClass;
	}
	
	
	private String messageKey;
	private String table;
	private String url;

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	private String discriminatorProperty;

	private String discriminatorValue;

	public String getDiscriminatorProperty() {
		return discriminatorProperty;
	}

	public void setDiscriminatorProperty(String discriminatorProperty) {
		this.discriminatorProperty = discriminatorProperty;
	}

	public String getDiscriminatorValue() {
		return discriminatorValue;
	}

	public void setDiscriminatorValue(String discriminatorValue) {
		this.discriminatorValue = discriminatorValue;
	}

	private String displayProperty;

	public String getDisplayProperty() {
		return displayProperty;
	}

	public void setDisplayProperty(String displayProperty) {
		this.displayProperty = displayProperty;
	}

	private String serviceBean;

	public String getServiceBean() {
		return serviceBean;
	}

	public void setServiceBean(String serviceBean) {
		this.serviceBean = serviceBean;
	}

	//是否支持日志
	private Integer canLogShow=1;
	
	public Integer getCanLogShow() {
		return canLogShow;
	}

	public void setCanLogShow(Integer canLogShow) {
		this.canLogShow = canLogShow;
	}


	private SysDictIdProperty idProperty;

	/**
	 * If this model has no id property of its own but names a parent, the parent's id is returned,
	 * repeating up the extendClass chain through SysDataDict. Otherwise the model's own value,
	 * possibly null, is returned.
	 */
	public SysDictIdProperty getIdProperty() {
		if(idProperty==null&&getExtendClass()!=null){
			return SysDataDict.getInstance().getModel(getExtendClass()).getIdProperty();
		}
		return idProperty;
	}

	public void setIdProperty(SysDictIdProperty idProperty) {
		this.idProperty = idProperty;
	}

	/**
	 * When the model extends another, initProperty replaces these two with new merged collections,
	 * so only the getters return the merged state.
	 */
	private Map<String,SysDictCommonProperty> propertyMap = new ConcurrentHashMap<String, SysDictCommonProperty>();
	private List<SysDictCommonProperty> propertyList=new Vector<SysDictCommonProperty>();
	private List<SysDictAttachmentProperty> attachmentPropertyList=new Vector<SysDictAttachmentProperty>();
	/**
	 * Stays null until initLanguageSuport assigns the finished list; being volatile, the assigned
	 * list is visible to other threads.
	 */
	private volatile List<SysDictCommonProperty> languageSuportList=null;

	/**
	 * This getter and the two after it run initProperty first, so their results already include
	 * inherited properties and the id property.
	 */
	public Map<String, SysDictCommonProperty> getPropertyMap() {
		if(!hasPropertyInit){
			initProperty();
		}
		return propertyMap;
	}

	public List<SysDictCommonProperty> getPropertyList() {
		if(!hasPropertyInit){
			initProperty();
		}
		return propertyList;
	}
	
	public List<SysDictAttachmentProperty> getAttachmentPropertyList() {
		if(!hasPropertyInit){
			initProperty();
		}
		return attachmentPropertyList;
	}

	//过滤器列表
	private Map<String,List<SysCfgFilter>> filters=null;
	
	private volatile boolean hasFilterInit=false;
	
	/**
	 * A double-checked lock: the volatile flag lets later calls skip locking, and the loader runs
	 * once per model. Its result is cached even when it is null.
	 */
	public Map<String,List<SysCfgFilter>> getFilters() {
		if(!hasFilterInit){
			synchronized(this){
				if(!hasFilterInit){
					filters = SysCfgFilterLoader.getFilter(this);
					hasFilterInit=true;
				}
			}
		}
		return filters;
	}

	/**
	 * With extendClass set, the parent's list and map are copied first; reading them makes the
	 * parent merge first. This model's own properties are then applied through addProperty. For
	 * example, a parent list [fdId, docSubject, docStatus] plus own [docStatus, fdNumber] gives
	 * [fdId, docSubject, own docStatus, fdNumber]. The id property, own or inherited, is applied
	 * last.
	 */
	private  synchronized void initProperty(){
		if(hasPropertyInit){
			return ;
		}
		// The parent named by extendClass must already be loaded in SysDataDict when the first
		// property getter runs.
		if(this.getExtendClass()!=null){
			SysDictModel extendModel=SysDataDict.getInstance().getModel(this.getExtendClass());
			List<SysDictCommonProperty> propertyList =this.propertyList;
			this.propertyList=new ArrayList<SysDictCommonProperty>();
			this.propertyList.addAll(extendModel.getPropertyList());
			this.propertyMap=new HashMap<String,SysDictCommonProperty>();
			this.propertyMap.putAll(extendModel.getPropertyMap());
			for(int i=0;i<propertyList.size();i++){
				addProperty(propertyList.get(i));
			}
		}
		
		addProperty(getIdProperty());	
		
		hasPropertyInit=true;
	}
	
	
	public void addSimpleProperty(SysDictSimpleProperty property) {
		
		addProperty(property);
	}

	public void addModelProperty(SysDictModelProperty property) {
		addProperty(property);		
	}
	
	public void addListProperty(SysDictListProperty property) {
		
		addProperty(property);		
	}
	
	public void addComplexProperty(SysDictComplexProperty property) {
		addProperty(property);
	}
	
	/**
	 * Uses the same replace-or-append-by-name rule as addProperty, but there is no map to update.
	 */
	public void addAttachmentProperty(SysDictAttachmentProperty property){
		boolean found = false;
		for (int i = 0; i < attachmentPropertyList.size(); i++) {
			SysDictAttachmentProperty p = attachmentPropertyList.get(i);
			if (p.getName().equals(property.getName())) {
				found = true;
				attachmentPropertyList.set(i, property);
				break;
			}
		}
		if (!found) {
			attachmentPropertyList.add(property);
		}
	}

	/**
	 * Null is ignored. A property whose name is already listed replaces that entry at the same
	 * position; otherwise it is appended. The map entry is overwritten either way. Before the
	 * first getter call, added properties join the model's own entries and are later merged over
	 * the parent's.
	 */
	protected void addProperty(SysDictCommonProperty property) {
		if(property==null){
			return ;
		}		
		boolean found=false;
		for(int i=0;i<propertyList.size();i++){
			SysDictCommonProperty p=propertyList.get(i);
			if(p.getName().equals(property.getName())){
				found=true;
				propertyList.set(i, property);
				break;
			}
		}
		
		if(!found){
			propertyList.add(property);
		}
		propertyMap.put(property.getName(),property);
	}
	
	/**
	 * Built once from getPropertyList(), which runs initProperty first. The
	 * result is cached and never rebuilt, so properties added later are not reflected.
	 */
	private void initLanguageSuport() {
		// Collects, in list order, the properties whose isLangSupport() is true, and marks the
		// whole model as multi-language if any is found. The list is assigned to the field only
		// once it is complete.
		if(languageSuportList==null){
			List<SysDictCommonProperty> list=new Vector<SysDictCommonProperty>();
			List<SysDictCommonProperty> propertyList=getPropertyList();
			for(int i=0;i<propertyList.size();i++){
				SysDictCommonProperty dictCommonProperty=propertyList.get(i);
				if(dictCommonProperty.isLangSupport()){
					list.add(dictCommonProperty);
					setLangSupport(true);
				} 
			}
			languageSuportList=list;
		}
	}
	
	public boolean isLanguageSuport(String propertyName) {
		if (languageSuportList == null) 
			initLanguageSuport();
		
		Iterator<SysDictCommonProperty> iterator = languageSuportList.iterator();
		while (iterator.hasNext()) {
			SysDictCommonProperty prop = iterator.next();
			if (propertyName.equals(prop.getName())) 
				return true;
		}
		return false;
	}

	public List<SysDictCommonProperty> getLanguageSuportList() {
		if (languageSuportList == null) 
			initLanguageSuport();
		
		return languageSuportList;
	}
	
	/**
	 * Does the same lookup as isLanguageSuport, but a name that StringUtil.isNull reports as null
	 * gives false immediately.
	 */
	public boolean isLangSupport(String propertyName) {
		if(StringUtil.isNull(propertyName)) {
			return false;
		}
		List<SysDictCommonProperty> list = getLanguageSuportList();
		Iterator<SysDictCommonProperty> iterator = list.iterator();
		while (iterator.hasNext()) {
			SysDictCommonProperty prop = iterator.next();
			if (propertyName.equals(prop.getName())) 
				return true;
		}
		return false;
	}
	
	/**
	 * Once any multi-language property exists, isLangSupport() sets this back to true on every
	 * call, whatever setLangSupport stored.
	 */
	private boolean langSupport = false;
	//如果有多语言字段,则本模型支持多语言
	public boolean isLangSupport() {
		List list = this.getLanguageSuportList();
		if(list!=null && list.size()>0){
			this.setLangSupport(true);
		}
		return langSupport;
	}

	public void setLangSupport(boolean langSupport) {
		this.langSupport = langSupport;
	}

}
