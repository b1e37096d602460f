/*
 * Mirrors the indexing times of SearchConfig in a properties file under the resource path, so a
 * run can resume from the file or start from the database copy. The constructor works out per-mode
 * key names from the index.mode and node settings. After that, loadFormTmepFile or
 * loadFormDbConfig must run first, since only they create the time and finish maps that the other
 * methods use. Times are strings in a fixed millisecond format; save writes them back, and finish
 * deletes the file.
 */
package com.selnotix.kmss.sys.ftsearch.db;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchFileConfig {

	private static final Log logger = LogFactory
			.getLog(SearchFileConfig.class);

	/**
	 * Fixed format for every time in the file, down to the millisecond.
	 */
	private static final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss.SSS";

	private Map<String, String> modelLastIndexTime;
	private Map<String, Boolean> modelFinish;
	private String fileLastIndexTimeKey = "";
	private String beanLastIndexTimeKey = "";
	private String fileEndIndexTimeKey = "";
	private String beanEndIndexTimeKey = "";
	private LksConfig lc;
	/**
	 * Modes from index.mode split on ";", such as "bean" and "file".
	 */
	private String[] modes;

	public String[] getModes() {
		return modes;
	}

	/**
	 * Parses the end time of the file or bean mode; any other type throws.
	 */
	public Date getTransactionEndIndexTime(String type) throws Exception{
		if(type.equals("file"))//获得文件临时节点时间
			return DateUtil.convertStringToDate(modelLastIndexTime
					.get(fileEndIndexTimeKey), dateTimeFormat);
		else if(type.equals("bean"))//获得传统数据临时节点时间
			return DateUtil.convertStringToDate(modelLastIndexTime
					.get(beanEndIndexTimeKey), dateTimeFormat);
		else
			throw new Exception("类型参数错误");
	}

	public SearchFileConfig(LksConfig lc) {
		this.lc = lc;
		// An empty index.mode setting falls back to both modes, "bean;file".
		String indexMode = StringUtil.isNull(ResourceUtil.getKmssConfigString("index.mode"))?"bean;file":ResourceUtil.getKmssConfigString("index.mode");
		modes = indexMode.split(";");
		for (int i = 0; i < modes.length; i++) {
			String node = ResourceUtil
					.getKmssConfigString("index.this.node.name");
			// Builds the start and end key for each mode, adding the node name when set: mode
			// "bean" on node "n1" gives "lastIndexTime_bean_n1" and "endIndexTime_bean_n1". Modes
			// other than file and bean leave their keys empty.
			String last = "lastIndexTime_" + modes[i];
			if (!StringUtil.isNull(node)) {
				last += "_" + node;
			}
			if(modes[i].equals("file"))
				fileLastIndexTimeKey = last;
				if(modes[i].equals("bean"))
					beanLastIndexTimeKey = last;
			String endKey = "endIndexTime_" + modes[i];
			if (!StringUtil.isNull(node)) {
				endKey += "_" + node;
			}
			if(modes[i].equals("file"))
				fileEndIndexTimeKey = endKey;
				if(modes[i].equals("bean"))
					beanEndIndexTimeKey = endKey;
		}
	}

	private String getConfigPath() {
		return ResourceUtil.KMSS_RESOURCE_PATH + File.separator
				+ "lastindextime.properties";
	}

	/**
	 * The file's presence marks a run still in progress; finish deletes it.
	 */
	public boolean isExist() {
		File file = new File(getConfigPath());
		return file.exists();
	}

	public boolean isFinish() {
		boolean finish = true;
		Set<String> keys = modelFinish.keySet();
		for (String string : keys) {
			if (!modelFinish.get(string)) {
				finish = false;
				break;
			}
		}
		return finish;
	}

	public void finish() {
		File file = new File(getConfigPath());
		file.delete();
	}

	/**
	 * Rebuilds both maps from the properties file, copying every entry as a string, and resets
	 * each task model's finish flag to false; the file must exist, so check isExist first.
	 */
	public void loadFormTmepFile() throws Exception {
		modelLastIndexTime = new HashMap<String, String>();
		modelFinish = new HashMap<String, Boolean>();
		Properties prop = new Properties();
		File file = new File(getConfigPath());
		InputStream fis = new FileInputStream(file);
		prop.load(fis);
		fis.close();
		for (Map.Entry<Object, Object> entry : prop.entrySet()) {
			modelLastIndexTime.put(entry.getKey().toString(), entry.getValue().toString());
		}
		Iterator iter = lc.getTasks().keySet().iterator();
		while (iter.hasNext()) {
			String modelName = (String) iter.next();
			modelFinish.put(modelName, false);
		}
	}

	/**
	 * Builds the maps from the database config: for each mode it stores the last and end time
	 * under that mode's key. Then it gives every task model the file mode's last time as its start
	 * point, marks each model unfinished, and saves the file.
	 */
	public void loadFormDbConfig(SearchConfig sc) throws Exception {
		modelLastIndexTime = new HashMap<String, String>();
		modelFinish = new HashMap<String, Boolean>();
		
		for(int i=0; i < modes.length; i++) {
			sc.getLastIndexTime(modes[i]);
			sc.getEndIndexTime(modes[i]);
			String last = "";
			if(modes[i].equals("file"))
				last = fileLastIndexTimeKey;
				if(modes[i].equals("bean"))
					last = beanLastIndexTimeKey;
			modelLastIndexTime.put(last, DateUtil.convertDateToString(sc
					.getLastIndexTime(modes[i]), dateTimeFormat));
			String endKey = "";
			if(modes[i].equals("file"))
				endKey = 
						fileEndIndexTimeKey;
				if(modes[i].equals("bean"))
					endKey = beanEndIndexTimeKey;
			modelLastIndexTime.put(endKey, DateUtil.convertDateToString(sc
					.getEndIndexTime(modes[i]), dateTimeFormat));
		}
				
		Iterator iter = lc.getTasks().keySet().iterator();
		while (iter.hasNext()) {
			String modelName = (String) iter.next();
			// Each model starts from the file mode's last index time, whichever mode it is indexed
			// by.
			modelLastIndexTime.put(modelName, modelLastIndexTime
					.get(fileLastIndexTimeKey));
			modelLastIndexTime.put(modelName, modelLastIndexTime
					.get(fileLastIndexTimeKey));
			modelFinish.put(modelName, false);
		}
		save();
	}

	/**
	 * Replaces the model's flag with true; isFinish reports done only when every loaded model is
	 * flagged.
	 */
	public void setModelFinish(String modelName) {
		modelFinish.remove(modelName);
		modelFinish.put(modelName, true);

	}

	public boolean getModelFinish(String modelName) {
		return modelFinish.get(modelName);

	}

	/**
	 * Creates the resource folder when absent, then writes every time entry through
	 * SortedProperties, with null values stored as empty strings.
	 */
	public void save() throws Exception {
		File dir = new File(ResourceUtil.KMSS_RESOURCE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Properties prop = new SortedProperties();
		OutputStream fos = new FileOutputStream(getConfigPath());
		for (Map.Entry<String, String> entry : modelLastIndexTime.entrySet()) {
			prop.setProperty(entry.getKey(), entry.getValue()==null?"":entry.getValue());
		}
		prop.store(fos, null);
		fos.close();
	}

	/**
	 * Parses the stored string for that key, which may be a model name or one of the mode keys.
	 */
	public Date getLastIndexTime(String model) throws Exception {
		return DateUtil.convertStringToDate(modelLastIndexTime
				.get(model), dateTimeFormat);
	}

	/**
	 * Returns only the file mode's end time.
	 */
	public Date getEndIndexTime() {
			return DateUtil.convertStringToDate(modelLastIndexTime
					.get(fileEndIndexTimeKey), dateTimeFormat);
	}

	/**
	 * Stores the date under the model key in the fixed format, replacing any earlier value.
	 */
	public void setLastIndexTime(Date date, String model) throws Exception {
		modelLastIndexTime.remove(model);
		modelLastIndexTime.put(model, DateUtil.convertDateToString(date,
				dateTimeFormat));
	}
	
	/**
	 * Properties whose keys() lists the keys in natural sorted order.
	 */
	public class SortedProperties extends Properties {  
	    public SortedProperties() { }  

	    /** 
	     * 可以按照字典顺序 
	     */  
	    @Override  
	    public synchronized Enumeration keys() {  
	        // Copies the keys into a Vector so they can be sorted before being returned as an
	        // enumeration.
	        Enumeration keysEnum = super.keys();  
	        Vector keyList = new Vector();  
	        while(keysEnum.hasMoreElements()){  
	            keyList.add(keysEnum.nextElement());  
	        }  
	        //字典顺序排序  
	        Collections.sort(keyList);  
	        return keyList.elements();  
	    }  
	}

}
