/*
 * Login-template adapter for key "2" that manages an ordered pool of random login backgrounds
 * alongside normal images. At init, the random names on disk are loaded into both the chosen and
 * the original lists. Uploads either enter the pool or replace a normal image, and removing a
 * random image only edits the chosen list until save. saveImage then deletes replaced and unchosen
 * files and renumbers the rest. createConfigJsp emits the config JSP, expanding
 * single_random_head_links into JSONObjects inside a JSONArray.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.web.upload.FormFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.web.util.JavaScriptUtils;

public class SysLoginSingleRandomAdapter extends SysLoginTemplateAdapter{

	/**
	 * newRandomImgs holds random uploads since init, nowRandomImgs the chosen names in display
	 * order, and oriRandomImgs the names on disk at init.
	 */
	private List<String> newRandomImgs;
	private List<String> nowRandomImgs;
	private List<String> oriRandomImgs;
	
	/**
	 * super runs the overridden init before this class's fields are initialized, so adding
	 * initializers to the three lists would wipe what init loaded.
	 */
	public SysLoginSingleRandomAdapter() {
		super("2");
	}

	@Override
	public void init(){
		super.init();
		newRandomImgs = new ArrayList<String>();
		nowRandomImgs = new ArrayList<String>();
		oriRandomImgs = new ArrayList<String>();
		
		
		File[] imgs = designLoginTemplate.getRandomImages();
		if(imgs != null){
			for(File f : imgs){
				nowRandomImgs.add(f.getName());
				oriRandomImgs.add(f.getName());
			}
		}
	}
	
	public List<String> getRandomImages(){
		// Returns the live list, so a caller's changes alter what saveImage keeps and renumbers.
		return nowRandomImgs;
	}
	
	public void deleteRandomImage(String name){
		nowRandomImgs.remove(name);
	}

	@Override
	public String uploadImage(FormFile form, String fileKey, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String oriName = form.getFileName();
		String extName = oriName.substring(oriName.lastIndexOf("."));
		String fileName = designLoginTemplate.addImage(form.getInputStream(), extName);
		
		String isRandom = request.getParameter("isRandom");
		String configKey = request.getParameter("configKey");
		
		//是否是随机图片
		if("1".equals(isRandom)){
			// A random upload joins both the new and the chosen lists; any other upload instead
			// queues fileKey's image for deletion at save.
			newRandomImgs.add(fileName);
			nowRandomImgs.add(fileName);
			isRandom = "true";
		}else{
			newNormalImgs.add(fileKey);
			isRandom = "false";
		}
		uploadImages.add(fileName);
		response.getWriter().write("<script>window.parent.uploadCallback('"+JavaScriptUtils.javaScriptEscape(fileName)+"','"+JavaScriptUtils.javaScriptEscape(configKey)+"',"+isRandom+");</script>");
		return fileName;
	}
	
	@Override
	protected void saveImage(){
		//删除原图片
		for(String name : newNormalImgs){
			designLoginTemplate.deleteImage(name);
		}
		//直接删除未选择的新图片
		for(String name : newRandomImgs){
			if(!nowRandomImgs.contains(name)){
				designLoginTemplate.deleteImage(name);
			}
		}
		//直接删除未选择的原图片
		for(String name : oriRandomImgs){
			if(!nowRandomImgs.contains(name)){
				designLoginTemplate.deleteImage(name);
			}
		}
		//保存图片储存对象和储存路径下的对象保持一致
		renameRandomImages(nowRandomImgs);
	}
	
	@Override
	protected void createConfigJsp(String config){
		JSONObject json = JSONObject.fromObject(config);
		StringBuffer sb = new StringBuffer();
		
		sb.append("<%-- "+escapeJspComment(config)+" --%>\r\n");
		sb.append("<%@page import=\"net.sf.json.JSONArray\"%>\r\n<%@page import=\"net.sf.json.JSONObject\"%>\r\n<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n");
		sb.append("<%\r\n");
		sb.append("	JSONObject loginConfig = new JSONObject();\r\n");
		
		for(Iterator it=json.keys(); it.hasNext();){
			String key=(String) it.next();
			//友情链接组配置
			if("single_random_head_links".equals(key)){
				// The link-group value must be a JSON array of objects. Each object becomes a
				// variable link_0, link_1 and so on, so no two names clash within the generated
				// scriptlet.
				JSONArray array = (JSONArray) json.get(key);
				sb.append("	JSONArray links = new JSONArray();\r\n");
				for(int i=0; i<array.size(); i++){
					JSONObject o = array.getJSONObject(i);
					String var="link_"+i;
					sb.append("	JSONObject "+var+" = new JSONObject();\r\n");
					for(Object k:o.keySet()){
						sb.append("	"+var+".put(\""+escapeJspValue(k)+"\", \""+escapeJspValue(o.get(k))+"\");\r\n");
					}
					sb.append("	links.add("+var+");\r\n");
				}
				sb.append("	loginConfig.put(\"single_random_head_links\", links);\r\n");
			}else{
				sb.append("	loginConfig.put(\""+escapeJspValue(key)+"\", \""+escapeJspValue(json.getString(key))+"\");\r\n");
			}
		}
		sb.append("    request.setAttribute(\"config\", loginConfig);\r\n");
		sb.append("    request.getSession().setAttribute(\"title_image\", loginConfig.get(\"title_image\"));\r\n");
		sb.append("%>");
		designLoginTemplate.saveConfigJsp(sb.toString());
	}
}
