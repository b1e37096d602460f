/*
 * Holds process-wide table partition settings read from an XML resource: a global switch plus
 * named models. Each model has its tables, a default partition and a list of code/name partitions.
 * init parses the document through buildDocument and parserModel into the one shared instance.
 * Readers such as PartitionInterceptor then look models up by name. A model counts as enabled only
 * when both the global switch and its own flag are on.
 */
package com.selnotix.kmss.framework.hibernate.extend;

import com.selnotix.kmss.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.Resource;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SqlPartitionConfig {
	
	private static final Log logger = LogFactory.getLog(SqlPartitionConfig.class);
	
	
	private static SqlPartitionConfig uniqueInstance;

	/**
	 * Created lazily on the first call; every caller shares this one instance.
	 */
	public static SqlPartitionConfig getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new SqlPartitionConfig();
		}
		return uniqueInstance;
	}

	private SqlPartitionConfig() {
		
	}
	
	/**
	 * Global switch taken from the root element's enabled attribute; it stays false until init
	 * reads "true".
	 */
	private  boolean enabled = false;
	
	/**
	 * Returns false for an unknown model name as well as when either switch is off.
	 */
	public boolean isEnabled(String modelName) {
		if (enabled) {
			if (models.containsKey(modelName)) {
				return models.get(modelName).isEnabled();
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	
	
	/**
	 * Keyed by trimmed model name in document order; a repeated name replaces the earlier model.
	 */
	private Map<String, Model> models = new LinkedHashMap<String, Model>();
	
	
	
	
	/**
	 * Returns null for an unknown name. Callers must still check isEnabled on the result.
	 */
	public Model getModel(String modelName){
		return models.get(modelName);
	}
	
	
	/**
	 * Inner class, so each model can read the global switch of the shared instance.
	 */
	public class Model{
		private boolean enabled = false;
		
		public String getDefaultValue() {
			return defaultValue;
		}


		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}


		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}


		/**
		 * Reads the switch of the shared instance, so turning the global flag off disables every
		 * model at once.
		 */
		public boolean isEnabled() {
			if (getInstance().enabled) {
				if (enabled) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		

		private String modelName;
		
		
		/**
		 * Split on ';' from the table attribute, with spaces around each entry trimmed.
		 */
		private String[] tables;


		public String getModelName() {
			return modelName;
		}


		public void setModelName(String modelName) {
			this.modelName = modelName;
		}


		public String[] getTables() {
			return tables;
		}


		public void setTables(String[] table) {
			this.tables = table;
		}
		
		

		/**
		 * Each entry maps "value" to a partition code and "text" to its name. The live list is
		 * returned and filled by parserModel.
		 */
		private List<Map<String, String>> partitions = new ArrayList<Map<String, String>>();
		
		
		
		
		public List<Map<String, String>> getPartitions() {
			return partitions;
		}
		
		/**
		 * Raw default attribute of the partitions element, stored without trimming.
		 */
		private String defaultValue;
		
		
		
	}
	
	
	/**
	 * Parses namespace-aware and never fetches an external DTD.
	 */
	private Document buildDocument(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// 禁止加载外部实体
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder parser = dbf.newDocumentBuilder();
		return parser.parse(stream);
	}
	
	/**
	 * Rebuilds all state from the resource; synchronized so two reloads cannot interleave. A null
	 * resource only turns the global switch off, so earlier models stay but report disabled.
	 */
	public synchronized void init(Resource resource) {
		if (resource == null) {
			this.enabled = false;
			return;
		}
		InputStream file = null;

		try {
			// State is reset before parsing so nothing from a previous load survives. If any model
			// fails, the catch clears the models already added.
			enabled = false;
			models.clear();
			file = resource.getInputStream();
			Document doc = buildDocument(file);
			Element config = doc.getDocumentElement();
			String _enabled = config.getAttribute("enabled");
			// Only a trimmed, case-insensitive "true" turns the switch on.
			if (StringUtil.isNotNull(_enabled)
					&& _enabled.trim().toLowerCase().equals("true")) {
				enabled = true;
			}
			List<?> elements = DomUtils.getChildElementsByTagName(config, "model");
			for(int i = 0 ; i < elements.size(); i++){
				Model model = parserModel((Element)elements.get(i));
				models.put(model.getModelName(), model);
			}
			
		} catch (FileNotFoundException e) {
			this.enabled = false;
			models.clear();
			// A missing file is logged at debug level and leaves partitioning off; any other error
			// is logged at error level.
			logger.debug("config:" + resource.getFilename() + "地址配置错误");
		} catch (Exception e) {
			this.enabled = false;
			models.clear();
			logger.error(e);
		} finally {
			// Close failures are ignored so they cannot change the outcome of the load.
			try {
				if (file != null) {
					file.close();
				}
			} catch (Exception e) {

			}
		}
	}
	
	
	/**
	 * Builds one Model from a model element. Any missing required attribute or child throws, which
	 * makes init discard the whole configuration.
	 */
	private Model parserModel(Element element) throws Exception{
		Model model = new Model();
		String _modelName = element.getAttribute("name");
		String _enabled = element.getAttribute("enabled");
		String _table = element.getAttribute("table");
		if(StringUtil.isNull(_modelName) || StringUtil.isNull(_enabled) || StringUtil.isNull(_table)){
			throw new Exception("配置错误  model 的enabled或table或name没配置");
		}
		
		model.setEnabled(_enabled.trim().toLowerCase().equals("true"));
		model.setModelName(_modelName.trim());
		// For example, " a ; b;c " gives [a, b, c].
		model.setTables(_table.trim().split("\\s*;\\s*"));
		
		
		// Only the first partitions child is read.
		Element partitions = DomUtils.getChildElementByTagName(element, "partitions");
		if(partitions==null){
			throw new Exception("配置错误 partitions 没配置");
		}
		
		
		String _default = partitions.getAttribute("default");
		if(StringUtil.isNull(_default)){
			throw new Exception("配置错误 partitions 的 default 没配置");
		}else{
			model.setDefaultValue(_default);
		}
		
		List<?> pars = DomUtils.getChildElementsByTagName(partitions, "partition");
		
		// At least one partition element is required, and each needs both code and name.
		if(pars!=null && pars.size()>0){
			for(int i = 0 ; i<pars.size() ; i++){
				Element par =  (Element) pars.get(i);
				String _code = par.getAttribute("code");
				String _name = par.getAttribute("name");
				if(StringUtil.isNull(_code) || StringUtil.isNull(_name)){
					throw new Exception("配置错误 partition 的code或name没配置");
				}
				Map<String,String> tmpMap = new HashMap<String,String>();
				tmpMap.put("value", _code);
				tmpMap.put("text", _name);
				model.getPartitions().add(tmpMap);
			}
			
		}else{
			throw new Exception("配置错误 partition 没配置");
		}
		
		return model;
	}
	
	
	

}
