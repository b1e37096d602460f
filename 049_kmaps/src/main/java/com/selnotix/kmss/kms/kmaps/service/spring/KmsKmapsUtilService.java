/*
 * Handles the content of map documents and templates, which is stored as Base64 text of
 * zlib-deflated XML. decodeContent and encodeXml convert between that stored form and XML text.
 * getFdIdList parses the XML, walks its main, img and bg elements, and resolves each image to an
 * attachment id. It then points the image URL at the download action and writes the re-encoded XML
 * back onto the model. delData uses that id list to detach unused attachments, exportPub uses it
 * to write the XML and image files to a folder, and createZip packs a folder into a zip.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplate;
import com.selnotix.kmss.sys.attachment.io.DecryptionInputStream;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

public class KmsKmapsUtilService {
	
	private static final Log logger = LogFactory.getLog(KmsKmapsUtilService.class);
	/**
	 * This is the charset for entry names in zips written by createZip. It is a mutable static, so
	 * a change applies to every later zip.
	 */
	public static  String ZIP_ENCODEING = "GBK";
	
	/**
	 * Used to look up, clone, update and read attachments; it must be injected before any image or
	 * export method runs.
	 */
	protected ISysAttMainCoreInnerService sysAttMainService;
	
	/**
	 * Base64-decodes the UTF-8 bytes of the content, then inflates them in 1024-byte chunks until
	 * the stream ends and returns the text as UTF-8. If inflating throws, the catch returns the
	 * raw decoded bytes as text instead. A null argument throws at getBytes.
	 */
	public String decodeContent(String docContent) throws Exception {
		byte[] data = Base64.decodeBase64(docContent.getBytes("UTF-8"));
		String output = "";
		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(data);
		ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				o.write(buf, 0, i);
			}
			output = o.toString("UTF-8");
		} catch (Exception err) {
			output = new String(data, "UTF-8");
		} finally {
			try {
				o.close();
			} catch (Exception err1) {
				err1.printStackTrace();
			}
		}
		// Releases the native memory held by the Inflater.
		decompresser.end();
		return output;
	}
	
	/**
	 * This is the inverse of decodeContent: the document is pretty-printed as UTF-8, deflated and
	 * then Base64-encoded. If deflating throws, the uncompressed bytes are encoded instead, which
	 * decodeContent's fallback then reads back as plain text.
	 */
	public String encodeXml(Document doc) throws Exception {
		Format format = Format.getPrettyFormat();
		format.setEncoding("utf-8");
		XMLOutputter xmlout = new XMLOutputter(format);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		xmlout.output(doc, bo);
		String xmlStr = bo.toString("utf-8");
		byte[] outXml = new byte[0];
		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(xmlStr.getBytes("UTF-8"));
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(xmlStr.getBytes("UTF-8").length);
		try {
			byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			outXml = bos.toByteArray();
		} catch (Exception err) {
			outXml = xmlStr.getBytes("UTF-8");
			err.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (Exception err1) {
				err1.printStackTrace();
			}
		}
		compresser.end();
		return new String(Base64.encodeBase64(outXml), "UTF-8");
	}
	
	/**
	 * Works like encodeXml, except that every &amp; is turned back into & before compressing.
	 * String bytes here use the platform default charset, not UTF-8.
	 */
	public String encodeXmlByDocument(Document doc) throws Exception {
		Format format = Format.getPrettyFormat();
		format.setEncoding("utf-8");
		XMLOutputter xmlout = new XMLOutputter(format);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		xmlout.output(doc, bo);
		String xmlStr = bo.toString().replaceAll("&amp;", "&");
		System.out.println(xmlStr);
		byte[] outXml = new byte[0];
		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(xmlStr.getBytes());
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(xmlStr.getBytes().length);
		try {
		byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			outXml = bos.toByteArray();
		} catch (Exception err) {
			outXml = xmlStr.getBytes();
			err.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (Exception err1) {
				err1.printStackTrace();
			}
		}
		compresser.end();
		return new String(Base64.encodeBase64(outXml), "UTF-8");
	}
	/**
	 * The value argument selects the mode: "export", "import", "update" or anything else. For
	 * "export", element 0 of the result is the decoded XML from before the rewrite, followed by
	 * one [imgID, fdId] pair per image. In the other modes, the result holds attachment id
	 * strings. In every mode the model's docContent is replaced with the rewritten, re-encoded
	 * XML.
	 */
	public List getFdIdList(IBaseModel model,String value,String path,RequestContext requestContext) throws Exception{
		String docContent = "";
		if(model instanceof KmsKmapsMain){
			docContent = ((KmsKmapsMain)model).getDocContent();
		}else if(model instanceof KmsKmapsTemplate){
			docContent = ((KmsKmapsTemplate)model).getDocContent();
		}
		String outputStr2 = decodeContent(docContent);
		try{
			StringReader read = new StringReader(outputStr2);
			InputSource source = new InputSource(read);
			SAXBuilder sb = new SAXBuilder();
			// Turns off external entity and external DTD resolution while the stored XML is
			// parsed.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = sb.build(source);
			Element root = doc.getRootElement();
			List ids = new ArrayList();
			if("export".equals(value)){
				ids.add(outputStr2);
			}
			
			forElement(root,ids,model,value,path,requestContext);
			
			if(model instanceof KmsKmapsMain){
				((KmsKmapsMain)model).setDocContent(encodeXml(doc));
			}else if(model instanceof KmsKmapsTemplate){
				((KmsKmapsTemplate)model).setDocContent(encodeXml(doc));
			}
			
			
			return ids;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("xml error!",e);
		}
		
		
	}
	/**
	 * Only "main" children are recursed into. An img element reads its url attribute and a bg
	 * element its imgURL attribute; other names, and the children of img or bg, are not visited.
	 * The return value is always null.
	 */
	private Element forElement(Element element,List ids,IBaseModel model,String value,String path,RequestContext requestContext) throws Exception{
		List elements = element.getChildren();
		for (int i = 0; i < elements.size(); i++) {
			Element et = (Element)elements.get(i);
			if("main".equals(et.getName())){
				forElement(et,ids,model,value,path,requestContext);
			}else if("img".equals(et.getName())){
				img(et,ids,"url",model,value,path,requestContext);
			}else if("bg".equals(et.getName())){
				img(et,ids,"imgURL",model,value,path,requestContext);
			}
		}
		return null;
	}
	
	private void img(Element et,List ids,String key,IBaseModel model,String value,String path,RequestContext requestContext) throws Exception{
		String url = et.getAttributeValue(key);
		String fdId = null;
		// With no usable URL, the image is matched to an attachment of this model whose file name
		// equals imgID. If one is found, the URL is rewritten and the id recorded. Either way the
		// mode branches below are skipped.
		if(StringUtil.isNull(url) || "null".equals(url)){
			String imgID = et.getAttributeValue("imgID");
			// 转义单引号，避免 HQL 注入
			String safeImgID = imgID == null ? null : imgID.replace("'", "''");
			List list = sysAttMainService.findList("fdModelName='"+ModelUtil.getModelClassName(model)+ "' and fdFileName='"
					+ safeImgID + "' and fdModelId='" + model.getFdId() + "'","");
			if(list !=null && list.size()>0){
				setElement(et,key,((SysAttMain)list.get(0)).getFdId(),path,requestContext);
				ids.add(((SysAttMain)list.get(0)).getFdId());
			}
			return;
		}		
		
		
		
		if("update".equals(value) && (url.startsWith("http")||url.indexOf("kmKmap") >1)){
			// The offset 10 skips "fdModelId" and the character after it. For example,
			// "...&fdModelId=abc" gives fdId "abc", and the attribute is reset to the standard
			// download path for abc.
			if(url.indexOf("fdModelId")>0){
				fdId = new String(url.substring(url.indexOf("fdModelId")+10, url.length()));
				setElement(et,key,fdId,path,requestContext);
			}
		}else{
			// Outside the update rewrite, the id is extracted but the attribute is left as is. A
			// URL without fdModelId leaves fdId null.
			if(url.indexOf("fdModelId")>0)
				fdId = new String(url.substring(url.indexOf("fdModelId")+10, url.length()));
		}
		// exportPub reads each pair as [file name, attachment id].
		if("export".equals(value)){
			String imgID = et.getAttributeValue("imgID");
			List list = new ArrayList();
			list.add(imgID);
			list.add(fdId);
			ids.add(list);
		}else if("import".equals(value)){
			String imgID = et.getAttributeValue("imgID");
			// 转义单引号，避免 HQL 注入
			String safeImgID = imgID == null ? null : imgID.replace("'", "''");
			List list = sysAttMainService.findList("fdModelName='"+ModelUtil.getModelClassName(model)+ "' and fdFileName='"
					+ safeImgID + "' and fdModelId='" + model.getFdId() + "'","");
			if(list !=null && list.size()>0){
				setElement(et,key,((SysAttMain)list.get(0)).getFdId(),path,requestContext);
				ids.add(((SysAttMain)list.get(0)).getFdId());
			}
		}else{
			// An attachment owned by another record is cloned onto this model, and the URL is
			// pointed at the clone. The id is added even when no attachment is found, so it can be
			// null.
			SysAttMain sysAttMain = (SysAttMain)sysAttMainService.findByPrimaryKey(fdId,null,true);
			if(sysAttMain!=null && !model.getFdId().equals(sysAttMain.getFdModelId())){
				SysAttMain cloneSysAttMain = (SysAttMain)sysAttMain.clone();
				cloneSysAttMain.setFdModelId(model.getFdId());
				cloneSysAttMain.setFdModelName(ModelUtil.getModelClassName(model));
				fdId = sysAttMainService.add(cloneSysAttMain);
				setElement(et,key,fdId,path,requestContext);
			}
			ids.add(fdId);
		}
	}
	/**
	 * Overwrites the attribute with the download action URL for the given attachment id.
	 */
	private boolean setElement(Element element,String key,String fdModelId,String path,RequestContext requestContext){
		element.setAttribute(key, "/kms/kmaps/kms_kmaps_main/kmsKmapsAtt.do?method=download&fdModelId="
				+ fdModelId);
		return true;
	}
	
	public void delData(SysDocBaseInfo model, String value, String path,
			RequestContext requestContext) throws Exception {
		// Called first, so the model's content is rewritten and the referenced ids are known
		// before any attachment is touched.
		List ids = getFdIdList(model,value,path,requestContext);
		List<SysAttMain> list = sysAttMainService.findByModelKey(ModelUtil
				.getModelClassName(model), model.getFdId(), "attachment");
		for (int i = 0; i < list.size(); i++) {
			SysAttMain sysAtt = list.get(i);
			// For example, with attachments A, B and preview, where the content references only A,
			// B's fdModelId is cleared; A and preview stay linked.
			if (!"preview".equals(sysAtt.getFdFileName())&&!ids.contains(sysAtt.getFdId())) {
				sysAtt.setFdModelId("");
				sysAttMainService.update(sysAtt);
			}
		}
	}
	
	public void exportPub(SysDocBaseInfo model, String path, String docSubject, RequestContext requestContext) throws Exception{
		FileOutputStream out = null;
		// If the folder exists, a suffix is added until the name is free. For example, if Plan and
		// Plan复本(1) both exist, Plan复本(2) is used.
		path = path + File.separator + docSubject;
		File f = new File(path);
		int m = 1;
		while(f.exists()){
			f = new File(path + "复本(" + m + ")");
			m ++;
		}
		path = f.getPath() + File.separator;
		File xmlPath = new File(path + "kvs.xml");
		xmlPath.getParentFile().mkdirs();
		xmlPath.createNewFile();
		
		List imgs = getFdIdList(model, "export",null,requestContext);
		
		// The XML text is written with the platform default charset.
		FileOutputStream fos = new FileOutputStream(path + "kvs.xml");   
		OutputStreamWriter osw = new OutputStreamWriter(fos);   
		BufferedWriter bw = new BufferedWriter(osw); 
		bw.write(imgs.get(0).toString());
		bw.close();
		fos.close();
		
		// The loop starts at 1 because element 0 is the XML text.
		for (int j = 1; j < imgs.size(); j++) {
			try{
			List img = (List) imgs.get(j);
			
			 SysAttMain sysAttMain = (SysAttMain)sysAttMainService.findByPrimaryKey(img.get(1).toString(),null,true);
			 // If an attachment is missing, the whole export folder is deleted and the method
			 // returns without error.
			 if(sysAttMain == null){
				FileUtil.deleteDir(new File(path));
				return; 
			 }
			 
			InputStream is = sysAttMainService.getInputStream(sysAttMain);
			
			// The file is named by the last path segment of imgID.
			readWriteImg(new File(path, new File(String.valueOf(img.get(0))).getName()), is, out);
			
			}catch(Exception e){
				// Any other failure deletes the folder, logs the error and rethrows it.
				FileUtil.deleteDir(new File(path));
				logger.error("map doc："+docSubject+"export error",e);
				throw e;
			}
			
		
		}
	}
	
	/**
	 * Throws if the source path does not exist. Entry names are relative to that path and encoded
	 * with ZIP_ENCODEING. The method always returns null.
	 */
	public Zip createZip(String path, File zipFile) throws Exception {
		File srcdir = new File(path);
		if (!srcdir.exists()){
			throw new RuntimeException(path + " not exist!");
		}
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile)));
		zos.setEncoding(ZIP_ENCODEING);
		compress(zos, srcdir, "");
		zos.close();			
		return null;
	}
	
	public void readWriteImg(File destFile, InputStream in, FileOutputStream out)
			throws Exception {
		// The file is opened in append mode, so an existing file grows rather than being replaced.
		// The out argument is overwritten here.
		out = new FileOutputStream(destFile, true);
		// 解密附件流
		InputStream ins = new DecryptionInputStream(in);
		try {
			IOUtil.write(ins, out);
		} finally {
			// Both streams are closed even if the copy fails; the nested finally closes out even
			// when ins.close throws.
			try {
				ins.close();
			} finally {
				out.close();
			}
		}
	}
	
	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}
	
	public void compress(ZipOutputStream zos, File f, String fileName)
		throws Exception {
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
			zos.putNextEntry(new ZipEntry(fileName + "/"));
			// The root is called with an empty name, so its children get bare names such as
			// kvs.xml, while a nested folder img gives img/x.png.
			fileName = (fileName.length() == 0 ? "" : fileName + "/");
			for (int i = 0; i < fl.length; i++) {
				compress(zos, fl[i], fileName + fl[i].getName());
			}
		} else {
			zos.putNextEntry(new ZipEntry(fileName));			
			FileInputStream fis = new FileInputStream(f);
			inStream2outStream(fis, zos);
			fis.close();
			zos.closeEntry();
		}
	}
	
	/**
	 * Copies the data in 1024-byte chunks. It flushes but does not close, so the zip stream stays
	 * open for the next entry.
	 */
	private void inStream2outStream(InputStream is, OutputStream os)
		throws Exception {		
		BufferedInputStream bis = new BufferedInputStream(is);
		BufferedOutputStream bos = new BufferedOutputStream(os);
		byte[] buffer = new byte[1024];
        int len = 0;
        while((len = bis.read(buffer)) != -1){
            bos.write(buffer, 0, len);
        }        
        bos.flush();
    }
}
