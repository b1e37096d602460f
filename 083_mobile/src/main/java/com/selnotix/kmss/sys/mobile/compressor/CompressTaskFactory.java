/*
 * Maps a task's type to a creator registered once in the static block and uses that creator to
 * build the task.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;
import com.selnotix.kmss.sys.mportal.compressor.MportletCompressTaskCreator;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;

public class CompressTaskFactory {
	
	private static final HashMap<String, CompressTaskCreator> creators = new HashMap<String, CompressTaskCreator>();
	
	static {
		creators.put("js", new JsCompressTaskCreator());
		creators.put("css", new CssCompressTaskCreator());
		creators.put("mportlet", new MportletCompressTaskCreator());
		creators.put("nav", new NavCompressTaskCreator());
	}
	
	public static CompressTask getTask(CompressTaskInfo info) {
		String name = info.getName();
		String type = info.getType();      
		// Name prefixes override the configured type: a name starting with "mui-portal-portlets"
		// builds a portlet task, and one starting with "mui-nav" builds a nav task.
		if(StringUtil.isNotNull(name)){
			if(name.startsWith("mui-portal-portlets")){
				type = "mportlet";
			}
			if(name.startsWith("mui-nav")){
				type = "nav";
			}
		}
		// A type with no registered creator yields null here, and the call ends in a
		// NullPointerException.
		return creators.get(type).create(info);
	}
	
	/**
	 * Each creator just wraps the info in its matching task class.
	 */
	static class JsCompressTaskCreator implements CompressTaskCreator{

		@Override
		public CompressTask create(CompressTaskInfo info) {
			return new JsCompressTask(info);
		}
		
	}
	
	static class CssCompressTaskCreator implements CompressTaskCreator{

		@Override
		public CompressTask create(CompressTaskInfo info) {
			return new CssCompressTask(info);
		}
		
	}
	
	static class NavCompressTaskCreator implements CompressTaskCreator{

		@Override
		public CompressTask create(CompressTaskInfo info) {
			return new NavCompressTask(info);
		}
		
	}
}
