/*
 * Handover scope listing templates, each pairing a model name with an id. newTemplate builds a
 * plain Template, while newCommonTemplate builds a CommonTemplate whose key fills the modelId
 * slot.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover;

/**
 * 流程模板级别工作交接范围<br>
 * 
 */
public class WorkHandoverScopeTemplate implements WorkHandoverScope {

	private Template[] templates;

	public Template[] getTemplates() {
		return templates;
	}

	public WorkHandoverScopeTemplate(Template... templates) {
		this.templates = templates;
	}

	public static Template newTemplate(String modelName, String modelId) {
		return new Template(modelName, modelId);
	}

	public static Template newCommonTemplate(String modelName, String key) {
		return new CommonTemplate(modelName, key);
	}

	public static class Template {
		private String modelName, modelId;

		public String getModelName() {
			return modelName;
		}

		public String getModelId() {
			return modelId;
		}

		public Template(String modelName, String modelId) {
			this.modelName = modelName;
			this.modelId = modelId;
		}

	}

	public static class CommonTemplate extends Template {

		/**
		 * The key is stored as modelId, so getModelId returns the key, and only the runtime type
		 * tells a common template apart from a plain one.
		 */
		public CommonTemplate(String modelName, String key) {
			super(modelName, key);
		}

	}
}
