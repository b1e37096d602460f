/*
 * Builds a JSP fragment for a cascading drop-down property: a placeholder div showing a loading
 * image, then a script that, once the page is ready, fetches tree data as JSON from
 * sys/property/jsonp.jsp and hands it to a SYSPROP_LINKAGE object bound to that div. The root
 * select is tied to the define itself. Each further level comes from the chain that listChild
 * collects by following the first child define downward. An optional JSP prefix comes before the
 * output, and the unit and description come after it, as in the sibling builders.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class XformLinkageTagBuilder implements ITagBuilder {

	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference)
			 throws Exception {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		// The fd_data_source parameter holds the id of the tree root sent to the JSON request and
		// used for the root select.
		String treeRootId = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_data_source");
		StringBuilder jsp = new StringBuilder();
		if(StringUtil.isNotNull(sysPropertyDefine.getFdJspPrev())){
			jsp.append("\r\n").append(sysPropertyDefine.getFdJspPrev());
		}
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<script>Com_IncludeFile(\"jquery.js|linkage.js\");</script>");
		// The div id is "linkage_" plus the reference id, and the same id is passed to
		// SYSPROP_LINKAGE below so the script can find the container.
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<div id=\"linkage_"+sysPropertyReference.getFdId()+"\">");
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<img src=\"${KMSS_Parameter_ResPath}style/common/images/loading.gif\" border=\"0\" />下拉列表联动加载中...");
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("</div>");
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<script>");
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("$(document).ready(function(){");
		// The request gets the raw parameter value, because the empty-value fallback below is
		// applied only after this line.
		jsp.append("\r\n").append(SysPropertyUtil.setTab(4)).append("jQuery.getJSON(Com_Parameter.ContextPath+\"sys/property/jsonp.jsp\", {s_bean: \"sysPropertyLinkageInfoService\", treeRootId: \""+treeRootId+"\"}, function(json){");
		jsp.append("\r\n").append(SysPropertyUtil.setTab(4)).append("var _linkage = new SYSPROP_LINKAGE(\"linkage_"+sysPropertyReference.getFdId()+"\", json);");
		// An empty root id is replaced with the placeholder "_treeRootId", which only the
		// rootSelect call below receives.
		if(StringUtil.isNull(treeRootId))
			treeRootId = "_treeRootId";
		// The field name is extendDataFormInfo.value(ekp_prop_<defineId>.0.<structureName>), and
		// the initial value is read on the server by a scriptlet from the ".id" sub-field of that
		// same path, so a saved choice is shown again.
		jsp.append("\r\n").append(SysPropertyUtil.setTab(5)).append("_linkage"+".rootSelect(\""+treeRootId+"\", {id:\""+sysPropertyDefine.getFdId()+"\", name:\"extendDataFormInfo.value(ekp_prop_"+sysPropertyDefine.getFdId()+".0."+sysPropertyDefine.getFdStructureName()+")\", value:'<%=StringUtil.getString((String)TagUtils.getFieldValue(request, \"extendDataFormInfo.value(ekp_prop_"
		+ sysPropertyDefine.getFdId() + ".0."
		+ sysPropertyDefine.getFdStructureName() + ".id)\")) %>', text:\""+sysPropertyDefine.getFdName()+"\"})");
		// The list starts with the define itself, followed by one descendant per level.
		List<SysPropertyDefine> childs = new ArrayList<SysPropertyDefine>();
		listChild(childs,sysPropertyDefine); 
		// Consecutive entries are paired, so a chain A, B, C of size 3 emits subSelect(A, B) and
		// subSelect(B, C), each named with the parent's id and the child's structure name. A chain
		// of size 1 emits nothing.
		for(int i =0;i<childs.size()-1;i++){
			SysPropertyDefine define = childs.get(i);
			SysPropertyDefine defineNext = childs.get(i+1);
			jsp.append("\r\n").append(SysPropertyUtil.setTab(5)).append("_linkage"+".subSelect(\""+define.getFdId()+"\", {id:\""+defineNext.getFdId()+"\", name:\"extendDataFormInfo.value(ekp_prop_"+define.getFdId()+".0."+defineNext.getFdStructureName()+")\",value:'<%=StringUtil.getString((String)TagUtils.getFieldValue(request, \"extendDataFormInfo.value(ekp_prop_"
			+ define.getFdId() + ".0."
			+ defineNext.getFdStructureName() + ".id)\")) %>', text:\""+defineNext.getFdName()+"\"})");
		}
		jsp.append("\r\n").append(SysPropertyUtil.setTab(4)).append("});");
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("});");
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("</script>");
		if(StringUtil.isNotNull(sysPropertyDefine.getFdUnit())){
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<c:out value=\""+sysPropertyDefine.getFdUnit()+"\" />");
		}
		if(StringUtil.isNotNull(sysPropertyDefine.getFdDescription())){
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<br />");
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<pre>").append(sysPropertyDefine.getFdDescription()).append("</pre>");
		}
		return jsp;
	}
	
	/**
	 * 逐层获取联动树子节点
	 * 
	 * @param childs
	 * @param sysPropertyDefine
	 */
	private void listChild(List<SysPropertyDefine> childs,SysPropertyDefine sysPropertyDefine){
		// A null define ends the walk, so the list keeps whatever has been collected so far.
		if(sysPropertyDefine==null){
			return;
		}
		// The node is added before its child is visited, which keeps the list in root-to-leaf
		// order.
		childs.add(sysPropertyDefine);
		List<SysPropertyDefine> fdChildDefines = sysPropertyDefine.getFdChildDefines();
		if(fdChildDefines==null||fdChildDefines.isEmpty()){
			return;
		}
		// Only the first child at each level is followed, so sibling defines never appear in the
		// chain.
		SysPropertyDefine childDefine = fdChildDefines.get(0);
		listChild(childs, childDefine);
		
	} 
}
