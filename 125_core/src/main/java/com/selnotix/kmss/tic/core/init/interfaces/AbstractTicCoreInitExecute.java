/*
 * Base class for module-specific initialization handlers: subclasses implement testConn,
 * importInitJar and getOrderStr, and reuse unZip to load a packaged set of configuration files.
 * unZip extracts a zip into a freshly cleared folder and passes each extracted file to
 * updataXmlFile. That method decodes .xml files with XMLDecoder into a map and substitutes
 * connection parameters from the caller's map, choosing the rule by the file-name part after the
 * first underscore. It rewrites the file when something changed and records an import path for it
 * through setFilePath. The collected paths are sorted by ComparatorSort using getOrderStr and
 * handed to ticCoreInoutdataService.startImport with a KmssConfig prefix under the destination
 * folder.
 */
package com.selnotix.kmss.tic.core.init.interfaces;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.tic.core.inoutdata.service.ITicCoreInoutdataService;
import com.selnotix.kmss.tic.core.inoutdata.util.TicCoreInoutdataFileUtil;
import com.selnotix.kmss.tic.core.util.CompDbcpUtil;
import com.selnotix.kmss.tic.core.util.ComparatorSort;
import com.selnotix.kmss.tic.core.util.DOMHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 集成框架初始化配置抽象处理类
 * 
 */
public abstract class AbstractTicCoreInitExecute {
	/**
	 * Web content root as given by ConfigLocationsUtil, resolved once when the class loads.
	 */
	public static final String ZIP_INIT_PATH = ConfigLocationsUtil.getWebContentPath();

	/**
	 * Value of the kmss.resource.path setting, read once at class load.
	 */
	public static final String TEMP_INIT_PATH = ResourceUtil.getKmssConfigString("kmss.resource.path");
	
	/**
	 * Looked up from Spring each time a handler instance is created; unZip uses it to run the
	 * import.
	 */
	public ITicCoreInoutdataService ticCoreInoutdataService = (ITicCoreInoutdataService) SpringBeanUtil
			.getBean("ticCoreInoutdataService");

	/** 测试连接 */
	public abstract String testConn(HttpServletRequest request);

	/** 执行导入处理 */
	public abstract void importInitJar(HttpServletRequest request)throws Exception;
	
	/** 获取导入顺序 */
	public abstract String[] getOrderStr();
	
	
	/**
	 * 解析zip文件,获取集成框架配置初始化文件；
	 * 
	 * @param zipSourcePath zip文件的路径
	 * @param destpath 解压缩到的目的路径
	 * @param map  连接的参数信息
	 * @throws Exception
	 */
	public void unZip(String zipSourcePath, String destpath, Map map)
			throws Exception {
		// A set, so entries that map to the same package and model class produce a single import
		// path.
		Set<String> filePathSet = new HashSet<String>();//存储导入文件路径
		ZipFile zipFile = new ZipFile(zipSourcePath);
		Enumeration enumeration = zipFile.getEntries();// 遍历压缩包内容
		ZipEntry entry = null;
		InputStream inputStream = null;

		// 判断文件夹是否存在
		File destFile = new File(destpath);
		// The destination is removed first so files left from an earlier extraction are not mixed
		// into this one.
		if (destFile.exists()) {
			TicCoreInoutdataFileUtil.deleteDir(destFile);
		}
		// 开始解压
		byte[] buffer = new byte[1024 * 8];
		int length = 0;
		File file = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			while (enumeration.hasMoreElements()) {
				entry = (ZipEntry) enumeration.nextElement();
				// Directory entries are skipped; parent folders are created from each file's own
				// path instead.
				if (entry.isDirectory()) {
					continue;
				}
				// zip真实解压文件
				inputStream = zipFile.getInputStream(entry);
				String entryName=entry.getName();
				// The entry's folders inside the archive are kept under destpath, and the raw
				// entryName is passed on because setFilePath reads the package from it.
				file = new File(destpath, entryName);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(file));
				// Both streams are closed before updataXmlFile reopens the same file to decode and
				// possibly rewrite it.
				try {
					while ((length = inputStream.read(buffer)) != -1) {
						bufferedOutputStream.write(buffer, 0, length);
					}
				} finally {
					bufferedOutputStream.close();
					inputStream.close();
				}
				updataXmlFile(file, map, filePathSet,entryName);
			}
		} finally {
			zipFile.close();
		}
		// Nothing is imported when no .xml entry was extracted.
		if(filePathSet!=null&&!filePathSet.isEmpty()){
			String[] filePathArr = new String[filePathSet.size()];
			filePathArr=filePathSet.toArray(filePathArr);
			// ComparatorSort is given the subclass's getOrderStr list to put the paths in the
			// order they are imported.
			Arrays.sort(filePathArr, new ComparatorSort(getOrderStr()));
			//获取路径前缀
			String pathPrefex=destpath+"/WEB-INF/KmssConfig";
			// The collected paths are relative, such as /tic/soap/main/_a.B, and are resolved
			// against destpath/WEB-INF/KmssConfig.
			ticCoreInoutdataService.startImport(null, filePathArr, false, true, pathPrefex);
		}
	}

	/**
	 * 对生成好的xml文件进行参数替换处理；
	 * 
	 * @param file
	 * @param map
	 * @param filePathSet 
	 * @param entryName 
	 * @throws Exception
	 */
	private void updataXmlFile(File file, Map<String, String> map, Set<String> filePathSet, String entryName) throws Exception {
		XMLDecoder xmlIn = null;
		XMLEncoder xmlOut = null;
		FileInputStream fosIn = null;
		FileOutputStream fosOut = null;
		// Only .xml files are decoded and recorded; other entries are extracted but neither
		// changed nor imported.
		if (file.getName().endsWith(".xml")) {
			String newFileName = file.getName();
			try {
				// 根据文件名获取文件类型,对特殊文件进行处理
				String[] infor = file.getName().split("_");
				// The file type is the name part after the first underscore, e.g.
				// 12_TicSoapSetting.xml gives TicSoapSetting.xml; a name with more underscores
				// gives only the second part, and a name with none makes infor[1] throw.
				fosIn = new FileInputStream(file);
				xmlIn = new XMLDecoder(fosIn);
				// 对解码文件进行操作
				Map<String, Object> data = (Map<String, Object>) xmlIn
						.readObject();
				// Set only when the map was changed, so untouched files are not re-encoded.
				boolean flag = false;
				// SAP和soap的地址只需要替换ip地址;REST需要按照字符串进行处理;有些配置直接写死，不需要替换
				if ("TicSoapSetting.xml".equals(infor[1])) {
					// Without a dnsAddress the SOAP setting keeps its packaged values.
					String fdWsdUrlPrex = map.get("dnsAddress");
					if (StringUtil.isNotNull(fdWsdUrlPrex)) {
						flag = true;
						String fdWsdlUrl = (String) data.get("fdWsdlUrl");
						String extendInfoXml = (String) data
								.get("extendInfoXml");
						Document document = null;
						// 如果附加信息为空;则不需要处理
						if (StringUtils.isNotEmpty(extendInfoXml)) {
							// The extra-info text is itself encoded XML; setDocumentValue fills
							// each entry's value from the parameter map by its key.
							document = DOMHelper.parseXmlString(extendInfoXml);
							document = setDocumentValue(document, map);
							extendInfoXml = DOMHelper.nodeToString(document);
							data.put("extendInfoXml", extendInfoXml);
						}
						// 更新adress 地址
						if (StringUtil.isNotNull(fdWsdlUrl)) {
							data.put("fdWsdlUrl", fdWsdlUrl.replace(
									"$address$", fdWsdUrlPrex));
						}
					}

				} else if ("TicSoapMain.xml".equals(infor[1])) {
					// flag is set before any check, so this file is re-encoded even when no
					// namespace is replaced.
					flag = true;
					String wsMapperTemplate = (String) data
							.get("wsMapperTemplate");
					Document document = DOMHelper
							.parseXmlString(wsMapperTemplate);
					NodeList nodeList = DOMHelper
							.selectNode("//Output/Envelope", document);
					if (nodeList != null && nodeList.getLength() > 0) {
						Node node = nodeList.item(0);
						Node currentNode = node.getAttributes().getNamedItem(
								"xmlns:wsg");
						if (currentNode != null && StringUtil.isNotNull(map.get("dnsAddress"))) {
							String wsdlUrl = currentNode.getNodeValue();
							// The host segment of the xmlns:wsg namespace URL is swapped for
							// dnsAddress through replaceFiled.
							wsdlUrl = replaceFiled(wsdlUrl,
									map.get("dnsAddress"));
							currentNode.setNodeValue(wsdlUrl);
							data.put("wsMapperTemplate",
									DOMHelper.nodeToString(document));
						}
					}
				} else if("CompDbcp.xml".equals(infor[1])){
					Object fdName = data.get("fdName");
					// Only the data source named EKP-TIC is updated through CompDbcpUtil; other
					// names keep their packaged values.
					if(fdName!=null&&"EKP-TIC".equals(fdName)){
						CompDbcpUtil.updateCompDbcp(data);
						flag =true;
					}
				}else if ("TicSapRfcSetting.xml".equals(infor[1])) {
					flag = true;
					Map<String, String> relationFiledMap = (HashMap) data
							.get("fdServer");
					// The nested server map's fdId is set from fdServerId; a missing parameter
					// stores null there.
					relationFiledMap.put("fdId", map.get("fdServerId"));
				}else if( "TicRestMain.xml".equals(infor[1])){
					// Each placeholder is replaced only when it occurs and its parameter is
					// non-empty, so an unset parameter leaves the placeholder text in the URL.
					String fdReqURL = (String) data.get("fdReqURL");
					if (StringUtil.isNotNull(fdReqURL)) {
						if(fdReqURL.indexOf("$fdResAddress$") > -1 && StringUtil.isNotNull(map.get("fdResAddress"))){
							fdReqURL = fdReqURL.replace("$fdResAddress$", map.get("fdResAddress"));
						}
						if(fdReqURL.indexOf("$ncAccount$") > -1 && StringUtil.isNotNull(map.get("ncAccount"))){
							fdReqURL = fdReqURL.replace("$ncAccount$", map.get("ncAccount"));
						}
						if(fdReqURL.indexOf("$ncSender$") > -1 && StringUtil.isNotNull(map.get("ncSender"))){
							fdReqURL = fdReqURL.replace("$ncSender$", map.get("ncSender"));
						}
						data.put("fdReqURL", fdReqURL);
						flag = true;
					}					
				}else if("TicRestAuth.xml".equals(infor[1])){
					// 认证配置无需替换
				}else if("TicRestCookieSetting.xml".equals(infor[1])){
					// Same placeholder rule as the REST URL, applied to the cookie setting's
					// parameter text.
					String fdReqParam = (String) data.get("fdCookieSettingParam");
					if (StringUtil.isNotNull(fdReqParam)) {
						if(fdReqParam.indexOf("$fdResAddress$") > -1 && StringUtil.isNotNull(map.get("fdResAddress"))){
							fdReqParam = fdReqParam.replace("$fdResAddress$", map.get("fdResAddress"));
						}
						data.put("fdCookieSettingParam", fdReqParam);
						flag = true;
					}
				}else if("TicRestPrefixReqSetting.xml".equals(infor[1])){
					// Both authorityCode and fdResAddress placeholders follow the same rule:
					// replaced only when present and given.
					String fdReqParam = (String) data.get("fdPrefixReqSettingParam");
					if (StringUtil.isNotNull(fdReqParam)) {
						if(fdReqParam.indexOf("$authorityCode$") > -1 && StringUtil.isNotNull(map.get("authorityCode"))){
							fdReqParam = fdReqParam.replace("$authorityCode$", map.get("authorityCode"));
						}
						if(fdReqParam.indexOf("$fdResAddress$") > -1 && StringUtil.isNotNull(map.get("fdResAddress"))){
							fdReqParam = fdReqParam.replace("$fdResAddress$", map.get("fdResAddress"));
						}
						data.put("fdPrefixReqSettingParam", fdReqParam);
						flag = true;
					}	
				}
				// The same file is overwritten with the modified map, so its name and location
				// stay valid for the import.
				if (flag) {
					fosOut = new FileOutputStream(file);
					xmlOut = new XMLEncoder(new BufferedOutputStream(fosOut));
					xmlOut.writeObject(data);
				}
				
				//获取文件路径,后续处理
				int lastIndex = entryName.lastIndexOf("/");
				newFileName=entryName.substring(0, lastIndex)+"/"+newFileName;
				// The map's class entry names the model, which becomes the last part of the import
				// path.
				String modelName=(String) data.get("class");
				setFilePath(entryName,filePathSet,modelName);
				
			} finally {
				// Decoder and encoder are closed before their raw streams; closing the encoder
				// flushes the written map to the file.
				if (xmlIn != null) {
					xmlIn.close();
				}
				if (xmlOut != null) {
					xmlOut.close();
				}
				if (fosIn != null) {
					fosIn.close();
				}
				if (fosOut != null) {
					fosOut.close();
				}
			}
		}
	}

	/**
	 * 对linkMap存储的数据进行处理
	 * 
	 * @param doc
	 * @param map
	 * @return
	 */
	private Document setDocumentValue(Document doc, Map map) {
		// 获取 linkMap 下面的 void 对应的集合,并完成内容更新
		NodeList voidNodes = doc.getElementsByTagName("void");
		// 更新对应的字段,那么就需要获取对应的 key 对应的值
		String key = "";
		String value = "";
		// Each void element is read as whitespace, a key string, whitespace and a value string, so
		// children 1 and 3 are the key and value; the value is replaced by the map entry for that
		// key, and a key absent from the map passes null.
		if (voidNodes != null && voidNodes.getLength() > 0) {
			for (int i = 0; i < voidNodes.getLength(); i++) {
				Node node = voidNodes.item(i);
				NodeList childList = node.getChildNodes();
				if (childList != null && childList.getLength() > 0) {
					// 0是#text;1是<string>;2是#text;3是<string></string>
					key = childList.item(1).getTextContent();
					// 得到更新的值
					value = (String) map.get(key);
					childList.item(3).setTextContent(value);
				}
			}
			// The document is modified in place and returned; the caller serializes it back into
			// the map.
			return doc;
		}
		return doc;
	}

	private String replaceFiled(String fdWsdlUrl, String newValue) {
		String[] arr = fdWsdlUrl.split("/");
		// 替换元素
		arr[2] = newValue;
		// 数组转字符串
		String value = "";
		for (int i = 0; i < arr.length; i++) {
			if (i == 0) {
				value += arr[i];
			} else if (i == 1) {
				value += arr[i] + "//";
			} else {
				value += arr[i] + "/";
			}
		}

		return value.substring(0, value.length() - 1);
	}
	
	/**
	 * Builds the import key from the entry path: the folders between /KmssConfig/ and /initdata/,
	 * cut to the first three, then _ and the model class.
	 * WEB-INF/KmssConfig/tic/soap/main/x/initdata/1_TicSoapMain.xml with class a.B gives
	 * /tic/soap/main/_a.B. An entry without /initdata/ makes substring throw.
	 */
	private void setFilePath(String entryName, Set<String> filePathSet, String modelName){
		//获取包路径
		int start = entryName.indexOf("/KmssConfig/")+("/KmssConfig/").length();
		int end = entryName.indexOf("/initdata/");
		String filePack = entryName.substring(start, end);
		filePack.replaceAll("/", ".");
		//截去三个路径之后字符串
		String[] packageArr= filePack.split("/");
		String filePackage = "/";
		if(packageArr!=null){
			int len = packageArr.length;
			for(int i=0;i<len&&i<3;i++){
				filePackage=filePackage+packageArr[i]+"/";
			}
		}else{
			filePackage=filePackage+filePack+"/";
		}
		//获取文件名称
		int nameStart = entryName.indexOf("_");
		int nameEnd =entryName.length()-4;
		String fileName = entryName.substring(nameStart+1, nameEnd);
		String filePath= filePackage+"_"+modelName;
		// Duplicates collapse here, so every file of one model under the same first three folders
		// yields one path.
		filePathSet.add(filePath);
	}

}
