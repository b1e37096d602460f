/*
 * Caches the process definitions of one template and loads them from the database lazily. defs
 * holds the wrapped definitions, sorted newest version first after a full load. defEntities, keyed
 * by entity id, stops an entity from being wrapped twice when the single lookup in getLast comes
 * before the full load.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InternalProcessDefinitionInfo {
	
	private AccessManager accessManager;
	
	private ProcessDefinitionServiceImp service;
	
	private String defTemplateId;
	
	private List<ProcessDefinitionInfo> defs = new ArrayList<ProcessDefinitionInfo>();
	
	private Map<String, LbpmProcessDefinition> defEntities = new HashMap<String, LbpmProcessDefinition>();
	
	/**
	 * Set only when a full load found at least one definition, so an empty template is queried
	 * again on every call.
	 */
	private boolean fullLoaded = false;
	
	public InternalProcessDefinitionInfo(ProcessDefinitionServiceImp service, String defTemplateId) {
		this.service = service;
		this.defTemplateId = defTemplateId;
		this.accessManager = service.getAccessManager();
	}
	
	private boolean isLoaded() {
		return !defs.isEmpty();
	}
	
	private void doLoadDefinitions() {
		if(fullLoaded) {
			return;
		}
		List<LbpmProcessDefinition> definitions = accessManager.find("LbpmProcessDefinition.findProcessDefinitionByTemplateId", defTemplateId);
		for(LbpmProcessDefinition def : definitions) {
			addDefintion(def);
		}
		// Sorts by descending version: versions 1, 3, 2 become 3, 2, 1.
		Collections.sort(defs, new Comparator<ProcessDefinitionInfo>() {

			@Override
			public int compare(ProcessDefinitionInfo o1, ProcessDefinitionInfo o2) {
				return (o2.getDefinition().getVersion()) - (o1.getDefinition().getVersion());
			}
			
		});
		fullLoaded = !defs.isEmpty();
	}
	
	/**
	 * Returns null for an entity id already held, so a repeat call neither duplicates defs nor
	 * returns the existing wrapper.
	 */
	private ProcessDefinitionInfo addDefintion(LbpmProcessDefinition def) {
		if(defEntities.containsKey(def.getFdId())) {
			return null;
		}
		defEntities.put(def.getFdId(), def);
		ProcessDefinitionLoader loader = ProcessDefinitionLoaderFactory.newTemplate(service, def);
		ProcessDefinitionInfoImp info = new ProcessDefinitionInfoImp(loader);
		defs.add(info);
		return info;
	}
	
	private List<ProcessDefinitionInfo> getDefinitions() {
		doLoadDefinitions();
		return defs;
	}
	
	public List<ProcessDefinitionInfo> listAll() {
		return getDefinitions();
	}
	
	public ProcessDefinitionInfo getLast() {
		
		// Once anything is cached, the full set is loaded and scanned. Entries with an entity
		// count only if flagged current, and entries without one always count. max starts at 0, so
		// a version of 0 or less is never picked and null can come back.
		if(isLoaded()) {
			int max = 0;
			ProcessDefinitionInfo last = null;
			for(ProcessDefinitionInfo def : getDefinitions()) {
				if(def.getDefinitionEntity()!=null ) {
					if(def.getDefinitionEntity().getFdIsCurrentVersion() && def.getDefinition().getVersion()> max) {
						max = def.getDefinition().getVersion();
						last = def;
					}
				}else{
					if(def.getDefinition().getVersion()> max) {
						max = def.getDefinition().getVersion();
						last = def;
					}
				}
			}
			return last;
		}else{
			// With nothing cached, this fetches only the latest definition and caches it alone;
			// the next getLast or listAll then triggers the full load.
			LbpmProcessDefinition entity = (LbpmProcessDefinition) accessManager.findFirst("LbpmProcessDefinition.findLastDefinitionByTemplateId", defTemplateId, Boolean.TRUE);
			return entity == null ? null : addDefintion(entity);
		}
		
	}
	
	public ProcessDefinitionInfo getVersion(long version) {
		// The long is narrowed to int before comparing, so values outside the int range wrap.
		int v = (int) version;
		ProcessDefinitionInfo def;
		for(Iterator iterator = getDefinitions().iterator(); iterator.hasNext();) {
			def = (ProcessDefinitionInfo) iterator.next();
			if(def.getDefinition().getVersion()==v){
				return def;
			}
		}
		return null;
	}
}
