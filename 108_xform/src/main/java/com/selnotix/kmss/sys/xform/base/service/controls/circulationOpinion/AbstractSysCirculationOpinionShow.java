/*
 * Renders circulation opinions as HTML for a display tag. show calls getCirculationOpinionData,
 * which reads the model id, sort setting and value from the tag, fetches rows through the data
 * service and passes them through filterData. builderStyle2Out then fills each row's values into
 * the style template, and the joined HTML is printed through the tag. The tag must be set before
 * show or getCirculationOpinionData is called, since both read from it without a null check.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.circulationOpinion;

import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionStyleService;
import com.selnotix.kmss.sys.circulation.service.spring.SysCirculationOpinionDataService;
import com.selnotix.kmss.sys.xform.taglib.ShowCirculationOpinionTag;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 传阅意见展示的基础实现
 * 
 */
public class AbstractSysCirculationOpinionShow implements ISysCirculationOpinionShow{
	
	private static Log logger = LogFactory.getLog(AbstractSysCirculationOpinionShow.class);
	
	/**
	 * Holds the tag that supplies the query inputs, the output writer and the width; it is set
	 * through setShowCirculationOpinionTag.
	 */
	private ShowCirculationOpinionTag ShowCirculationOpinionTag;
	private SysCirculationOpinionDataService sysCirculationOpinionDataService;

	@Override
	public void setShowCirculationOpinionTag(ShowCirculationOpinionTag ShowCirculationOpinionTag) {
		this.ShowCirculationOpinionTag = ShowCirculationOpinionTag;
	}

	public ShowCirculationOpinionTag getShowCirculationOpinionTag(){
		return this.ShowCirculationOpinionTag;
	}

	public SysCirculationOpinionDataService getSysCirculationOpinionDataService() {
		// Looked up from the Spring context on first use and kept in the field for later calls.
		if(sysCirculationOpinionDataService == null){
			sysCirculationOpinionDataService = (SysCirculationOpinionDataService)SpringBeanUtil.getBean("sysCirculationOpinionDataService");
		}
		return sysCirculationOpinionDataService;
	}
	
	@Override
	public void show(ISysCirculationOpinionStyleService circulationOpinionStyle) throws Exception {
		//获取数据
		List<Map<String,String>> circulationOpinionDatas = getCirculationOpinionData();
		// Null or empty data prints nothing at all, not even an empty wrapper.
		if(circulationOpinionDatas == null || circulationOpinionDatas.isEmpty()){
			return ;
		}
		
		//循环整理数据，并输出
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<circulationOpinionDatas.size();i++){
			Map<String,String> circulationOpinion = circulationOpinionDatas.get(i);
			showOne(circulationOpinion,circulationOpinionStyle,buffer);
		}
		// A failure while printing is logged and not rethrown, so the caller sees show complete
		// normally.
		try {
			getShowCirculationOpinionTag().getPrint().print(buffer.toString());
		} catch (Exception e) {
			logger.error("传阅意见展示标签输出HTML时异常", e);
		}
		
	}
	
	
	/**
	 * 处理单个意见
	 * @param circulationOpinion
	 * @param circulationOpinionStyle
	 * @param buffer
	 */
	private void showOne(Map<String,String> circulationOpinion,ISysCirculationOpinionStyleService circulationOpinionStyle,StringBuffer buffer){
		buffer.append(this.builderStyle2Out(circulationOpinion, circulationOpinionStyle, "")) ;
	}
	
	public String builderStyle2Out(Map<String,String> circulationOpinion,ISysCirculationOpinionStyleService circulationOpinionStyle,String attachment){
		String buildString = circulationOpinionStyle.getStyleHTML();
		
		// Each placeholder is replaced with the escaped row value, and a missing key becomes an
		// empty string. ${fdWriteDate} takes the same fdWriteTime value, so both show identical
		// text.
		buildString = buildString.replace("${fdWriteTime}", escapeHtml(circulationOpinion.get("fdWriteTime")));
		buildString = buildString.replace("${fdWriteDate}", escapeHtml(circulationOpinion.get("fdWriteTime")));//fdWriteTime的别名
		buildString = buildString.replace("${fdOrgName}", escapeHtml(circulationOpinion.get("fdOrgName"))) ;
		buildString = buildString.replace("${docContent}", escapeHtml(circulationOpinion.get("docContent"))) ;
		
		// The department placeholder falls back to a localized resource text when fdOrgNameDept is
		// null or empty, so a row without a department still shows a label.
		if(buildString.indexOf("${fdOrgDept}")>=0){
			String emptyDept = ResourceUtil.getString("CirculationOpinion.org.empty.dept","sys-xform-base");
			String deptNames = "";
			try{
				deptNames = circulationOpinion.get("fdOrgNameDept");
				deptNames = StringUtil.isNotNull(deptNames)?deptNames:emptyDept;
			}catch(Exception e){
				e.printStackTrace();
			}
			buildString = buildString.replace("${fdOrgDept}",escapeHtml(deptNames)) ;
		}

		if(buildString.indexOf("${width}")>=0){
			// The width comes straight from the tag without escaping, which lets the table
			// subclass force it to 100% for each row.
			buildString = buildString.replace("${width}",getShowCirculationOpinionTag().getWidth()) ;
		}
				
		return buildString;
	}

	/**
	 * Null becomes an empty string. Five characters are escaped, so "A & 'B'" becomes "A &amp; &#39;B&#39;".
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public List<Map<String, String>> getCirculationOpinionData() throws Exception{
		// The tag's value is passed to the data service as the organization id argument, along
		// with the model id and sort setting.
		String fdModelId = getShowCirculationOpinionTag().getFdModelId();//模型ID
		String orderType = getShowCirculationOpinionTag().getSortNote();//排序方式
		String orgId = getShowCirculationOpinionTag().getValue();//人员ID
		
		//获得返回结果
		List<Map<String, String>> list = getSysCirculationOpinionDataService().getCirculationOpinions(fdModelId,orgId,orderType);
		
		//处理结果数据，可在subClass中执行二次处理
		list = filterData(list);
		return list;
	}
	
	/**
	 * 查找传阅意见后，对于意见列表进行二次处理
	 * 可在subClass中实现具体的逻辑
	 * @param list
	 * @return
	 */
	public List<Map<String, String>> filterData(List<Map<String, String>> list){
		// This default hook returns the list unchanged; a subclass can override it to drop or
		// reorder rows before they are rendered.
		return list;
	}
	
}
