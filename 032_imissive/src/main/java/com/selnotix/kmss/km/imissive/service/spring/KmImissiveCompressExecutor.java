/*
 * Builds one merged JavaScript bundle for the imissive view pages. When the Spring context
 * refreshes, onApplicationEvent fills the static bundle map with path-to-file-list entries and
 * publishes it in filesKey, which getFileListMapping exposes. execute passes the same map to
 * PcJsOptimizeUtil to produce km_imissive_view_comJs_combined.js under the relative path
 * /km/imissive/. execute therefore depends on the refresh event having run first, or it receives
 * an empty map. Both maps are static, so every instance shares them.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.sys.ui.service.AbstractSysUiCompressExecutor;
import com.selnotix.kmss.sys.ui.service.ISysUiCompressExecutor;
import com.selnotix.kmss.sys.ui.util.PcJsOptimizeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.event.ContextRefreshedEvent;

public class KmImissiveCompressExecutor extends AbstractSysUiCompressExecutor implements ISysUiCompressExecutor{

	/**
	 * Maps the bundle name to its entry map and is filled only by onApplicationEvent.
	 */
	private static Map<String, Object> filesKey = new HashMap<String, Object>();

	/**
	 * A LinkedHashMap keeps insertion order, so iteration yields the scripts in the order they are
	 * put below, starting with jquery.js and then address.js.
	 */
	private static Map<String, List<String>> km_imissive_view_comJs_combined = new LinkedHashMap<String, List<String>>();

    @Override
    public void execute () {
        // Any exception while building the bundle is caught and logged with the bundle file name
        // instead of being thrown to the caller.
        try{PcJsOptimizeUtil.genCommonJsMergeCompressResource(getRelatePath() + "km_imissive_view_comJs_combined.js", km_imissive_view_comJs_combined, true, false);}catch(Exception e){logFileCompressError("km_imissive_view_comJs_combined.js",e);}
    }

	@Override
	public String getRelatePath(){
		// Joined with the bundle file name in execute, giving
		// /km/imissive/km_imissive_view_comJs_combined.js.
		return "/km/imissive/";
	}

	@Override
	public Map<String, Object> getFileListMapping ()
	{
		return filesKey;
	}

	@Override
	public boolean disabled ()
	{
		return false;
	}

	@Override
    public boolean enabled () {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
		// Keys are paths from the application root. Each value is a list of one file, given either
		// as a short relative path such as js/jquery.js or prefixed with getContextPath().
		km_imissive_view_comJs_combined.put("resource/js/jquery.js", Arrays.asList("js/jquery.js"));
		km_imissive_view_comJs_combined.put("resource/js/address.js", Arrays.asList("js/address.js"));
		km_imissive_view_comJs_combined.put("resource/js/watermark.js", Arrays.asList("js/watermark.js"));
		km_imissive_view_comJs_combined.put("resource/js/calendar.js", Arrays.asList("js/calendar.js"));
		km_imissive_view_comJs_combined.put("resource/js/data.js", Arrays.asList("js/data.js"));
		km_imissive_view_comJs_combined.put("resource/js/dialog.js", Arrays.asList("js/dialog.js"));
		km_imissive_view_comJs_combined.put("resource/js/doclist.js", Arrays.asList("js/doclist.js"));
		km_imissive_view_comJs_combined.put("resource/js/doclistdnd.js", Arrays.asList("js/doclistdnd.js"));
		km_imissive_view_comJs_combined.put("resource/js/docutil.js", Arrays.asList("js/docutil.js"));
		km_imissive_view_comJs_combined.put("resource/js/formula.js", Arrays.asList("js/formula.js"));
		km_imissive_view_comJs_combined.put("resource/ckeditor/ckresize.js", Arrays.asList("ckeditor/ckresize.js"));
		// From here on, several values carry the context path, unlike the short relative
		// resource/js entries above.
		km_imissive_view_comJs_combined.put("sys/attachment/js/base64.js", Arrays.asList(getContextPath()+"/sys/attachment/js/base64.js"));
		km_imissive_view_comJs_combined.put("sys/attachment/js/swf_attachment.js", Arrays.asList(getContextPath()+"/sys/attachment/js/swf_attachment.js"));
		km_imissive_view_comJs_combined.put("resource/js/form.js", Arrays.asList(getContextPath()+"/resource/js/form.js"));
		km_imissive_view_comJs_combined.put("resource/style/common/fileIcon/fileIcon.js", Arrays.asList(getContextPath()+"/resource/style/common/fileIcon/fileIcon.js"));
		km_imissive_view_comJs_combined.put("sys/relation/import/resource/rela.js", Arrays.asList(getContextPath()+"/sys/relation/import/resource/rela.js"));
		// The remaining entries go back to short relative paths, and they keep their place after
		// the context-path entries in the bundle order.
		km_imissive_view_comJs_combined.put("resource/js/json2.js", Arrays.asList("js/json2.js"));
		km_imissive_view_comJs_combined.put("resource/js/optbar.js", Arrays.asList("js/optbar.js"));
		km_imissive_view_comJs_combined.put("resource/js/plugin.js", Arrays.asList("js/plugin.js"));
		km_imissive_view_comJs_combined.put("resource/js/popwin.js", Arrays.asList("js/popwin.js"));
		km_imissive_view_comJs_combined.put("resource/js/rightmenu.js", Arrays.asList("js/rightmenu.js"));
		km_imissive_view_comJs_combined.put("resource/js/treeview.js", Arrays.asList("js/treeview.js"));
		km_imissive_view_comJs_combined.put("resource/js/validation.js", Arrays.asList("js/validation.js"));
		km_imissive_view_comJs_combined.put("resource/js/xml.js", Arrays.asList("js/xml.js"));
		km_imissive_view_comJs_combined.put("resource/style/default/tree/tree_page.js", Arrays.asList("style/default/tree/tree_page.js"));
		// Publishing the map last exposes it only once it is filled. A repeated refresh event puts
		// the same keys again, so it overwrites entries instead of adding duplicates.
		filesKey.put("km_imissive_view_comJs_combined", km_imissive_view_comJs_combined);
	}
}
