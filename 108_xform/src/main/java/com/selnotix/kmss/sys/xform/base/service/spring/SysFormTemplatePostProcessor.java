/*
 * Fans out form-template lifecycle events (before and after generation, before and after edition
 * calculation, before delete, before update) to every ISysFormTemplateControlPostProcessor bean
 * found in the Spring context. Each hook first calls getServiceList, which fills the shared
 * controlPostProcessors field on first use and reuses it afterwards. It then invokes the matching
 * method on each processor, in list order, with the same template.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControlPostProcessor;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplatePostProcessor;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

public class SysFormTemplatePostProcessor implements
		ISysFormTemplatePostProcessor {

	/**
	 * Cached processor list shared by all hooks; it starts empty, so the first hook triggers the
	 * Spring lookup, and while it stays empty every hook repeats that lookup.
	 */
	private List<ISysFormTemplateControlPostProcessor> controlPostProcessors = new ArrayList<ISysFormTemplateControlPostProcessor>();

	@Override
	public void postProcessBeforeExecGenerate(BaseFormTemplate formTemplate)
			throws Exception {
		controlPostProcessors = getServiceList();
		// An exception from one processor ends the loop, so later processors are not called for
		// this event and the exception reaches the caller.
		for (ISysFormTemplateControlPostProcessor controlPostProcessor: controlPostProcessors) {
			controlPostProcessor.postProcessBeforeExecGenerate(formTemplate);
		}
	}

	@Override
	public void postProcessAfterExecGenerate(BaseFormTemplate formTemplate)
			throws Exception {
		controlPostProcessors = getServiceList();
		for (ISysFormTemplateControlPostProcessor controlPostProcessor: controlPostProcessors) {
			controlPostProcessor.postProcessAfterExecGenerate(formTemplate);
		}
	}

	@Override
	public void postProcessBeforeCalculateEdition(BaseFormTemplate formTemplate)
			throws Exception {
		controlPostProcessors = getServiceList();
		for (ISysFormTemplateControlPostProcessor controlPostProcessor: controlPostProcessors) {
			controlPostProcessor.postProcessBeforeCalculateEdition(formTemplate);
		}
	}

	@Override
	public void postProcessAfterCalculateEdition(BaseFormTemplate formTemplate)
			throws Exception {
		controlPostProcessors = getServiceList();
		for (ISysFormTemplateControlPostProcessor controlPostProcessor: controlPostProcessors) {
			controlPostProcessor.postProcessAfterCalculateEdition(formTemplate);
		}
	}

	@Override
	public void postProcessorBeforeDelete(BaseFormTemplate formTemplate)
			throws Exception {
		controlPostProcessors = getServiceList();
		for (ISysFormTemplateControlPostProcessor controlPostProcessor: controlPostProcessors) {
			controlPostProcessor.postProcessorBeforeDelete(formTemplate);
		}
	}

	@Override
	public void postProcessorBeforeUpdate(BaseFormTemplate formTemplate)
			throws Exception {
		controlPostProcessors = getServiceList();
		for (ISysFormTemplateControlPostProcessor controlPostProcessor: controlPostProcessors) {
			controlPostProcessor.postProcessorBeforeUpdate(formTemplate);
		}
	}
	private List<ISysFormTemplateControlPostProcessor> getServiceList(){
		// todo 是否应该用表单类型加载
		if(ArrayUtil.isEmpty(controlPostProcessors)){
			controlPostProcessors = SpringBeanUtil.getBeansForType(ISysFormTemplateControlPostProcessor.class, "");
		}
		return controlPostProcessors;
	}
}
