/*
 * Static entry points that regenerate a print template's JSP and CSS through SysPrintJspGenerator
 * and SysPrintCssGenerator, for either a current template or a history entry. The overWrite
 * variants also send a SysPrintTemplateJspClearMessage carrying the template id through
 * MessageCenter.
 */
package com.selnotix.kmss.sys.print.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.print.message.SysPrintTemplateJspClearMessage;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.sys.print.service.parse.SysPrintCssGenerator;
import com.selnotix.kmss.sys.print.service.parse.SysPrintGenerateContext;
import com.selnotix.kmss.sys.print.service.parse.SysPrintJspGenerator;

public class SysPrintGenerateService {

    /**
     * 执行模板生成
     * 
     * @param model
     *            附件模板
     * @throws Exception
     */
    public static void execGenerate(IBaseModel model) throws Exception {
        // 执行jsp页面生成
        SysPrintGenerateContext genContext = new SysPrintGenerateContext(model);
        // The generic model path builds a SysPrintGenerateContext and produces the JSP only; it
        // makes no CSS generator call.
        SysPrintJspGenerator.execute(genContext);
    }
    
    /**
     * 覆盖式重新执行模板生成
     * @param template
     *             附件模板
     * @throws Exception
     */
    public static void reGenerate(SysPrintTemplate template) throws Exception {
		SysPrintJspGenerator.reGenerate(template);
    	// CSS generation runs only after JSP generation returns, so an exception in the JSP step
    	// skips the CSS step.
    	SysPrintCssGenerator.reGenerate(template);
    }
    
    /**
     * 覆盖式重新执行模板历史生成
     * @param template
     * 			历史模板
     * @throws Exception
     */
    public static void reGenerate(SysPrintTemplateHistory template) throws Exception {
    	 SysPrintJspGenerator.reGenerate(template);
     	 SysPrintCssGenerator.reGenerate(template);
    }

    /**
     * 执行模板生成
     * 
     * @param template
     *            附件模板
     * @throws Exception
     */
    public static void execGenerate(SysPrintTemplate template) throws Exception {
        // 执行jsp页面生成
        SysPrintJspGenerator.execute(template);

    }

    /**
     * 执行模板重写
     * 
     * @param template
     *            附件模板
     * @throws Exception
     */
    public static void overWrite(SysPrintTemplate template) throws Exception {
        // 执行jsp页面生成
        SysPrintJspGenerator.overWrite(template);
        SysPrintCssGenerator.overWrite(template);
        // The message is sent only after both overwrites finish without an exception.
        MessageCenter.getInstance().sendToOther(new SysPrintTemplateJspClearMessage(
                "printMessageTemplateJspClear", template.getFdId()));
    }
    
    public static void overWrite(SysPrintTemplateHistory template) throws Exception {
        // 执行jsp页面生成
        SysPrintJspGenerator.overWrite(template);
        SysPrintCssGenerator.overWrite(template);
        // History entries follow the same order: JSP, then CSS, then the message keyed by the
        // history entry's id.
        MessageCenter.getInstance().sendToOther(new SysPrintTemplateJspClearMessage(
                "printMessageTemplateJspClear", template.getFdId()));
    }
}
