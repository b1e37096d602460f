/*
 * Merges three fixed lists of JavaScript resources into combined, compressed files under
 * /sys/lbpmservice/. onApplicationEvent fills the static path arrays when the Spring context is
 * refreshed and records them in filesKey under the names of the output files. execute then hands
 * each array to PcJsOptimizeUtil.genMergeCompressResource. Each merge runs in its own try block,
 * so a failure is logged for that file and the others still run.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.ui.service.AbstractSysUiCompressExecutor;
import com.selnotix.kmss.sys.ui.service.ISysUiCompressExecutor;
import com.selnotix.kmss.sys.ui.util.PcJsOptimizeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.event.ContextRefreshedEvent;

public class LbpmServiceCompressExecutor extends AbstractSysUiCompressExecutor implements ISysUiCompressExecutor{

    /**
     * Static, so all instances share it; getFileListMapping returns it, and only
     * onApplicationEvent fills it, replacing the entries on each context refresh.
     */
    private static Map<String,Object> filesKey = new HashMap<String,Object>();

    /**
     * Relies on onApplicationEvent having set the arrays; if it runs earlier, Arrays.asList
     * receives a null array and throws, and the exception is only logged for that file.
     */
    public void execute() {
		try {
			PcJsOptimizeUtil.genMergeCompressResource(getRelatePath() + "lbpm_right_JsArray_combined.js",
					Arrays.asList(lbpm_right_JsArray_combined), true, false);
		} catch (Exception e) {
			logFileCompressError("lbpm_right_JsArray_combined.js", e);
		}
		try {
			PcJsOptimizeUtil.genMergeCompressResource(getRelatePath() + "sysLbpmProcess_script_combined.js",
					Arrays.asList(sysLbpmProcess_script_combined), true, false);
		} catch (Exception e) {
			logFileCompressError("sysLbpmProcess_script_combined.js", e);
		}
		try {
			PcJsOptimizeUtil.genMergeCompressResource(getRelatePath() + "sysLbpmWorkItemCommon_script_combined.js",
					Arrays.asList(sysLbpmWorkItemCommon_script_combined), true, false);
		} catch (Exception e) {
			logFileCompressError("sysLbpmWorkItemCommon_script_combined.js", e);
		}
    }

    /**
     * Prefix for each output path, so "/sys/lbpmservice/" plus "sysLbpmProcess_script_combined.js"
     * names the second merged file.
     */
    public String getRelatePath() {
        return "/sys/lbpmservice/";
    }

    public Map<String, Object> getFileListMapping() {
        return filesKey;
    }
    
    public boolean disabled() {
        return false;
    }
    public boolean enabled() {
        return false;
    }
    public boolean isEnabled() {
        return false;
    }
    /**
     * Only lbpm_right_JsArray_combined is private; the other two arrays can be read from outside
     * the class.
     */
    private static String[] lbpm_right_JsArray_combined;
    public static String[] sysLbpmProcess_script_combined;
    public static String[] sysLbpmWorkItemCommon_script_combined;
    
    /**
     * Rebuilds all three arrays and the map; each array's order is the order in which its files
     * are passed to the merge.
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent){
        lbpm_right_JsArray_combined = new String[]{
        		"sys/ui/js/menu.js",
        		"sys/ui/js/data/source.js",
        		"sys/ui/js/top.js",
        		"sys/ui/js/popup.js",
        		"sys/ui/js/spa/adapters/menuSourceAdapter.js",
        		"sys/ui/js/spa/adapters/menuItemAdapter.js",
        		"sys/ui/js/spa/adapters/menuAdapter.js",
        		"sys/ui/js/framework/adapters/topAdapter.js",
        		"sys/ui/js/qrcode.js",
        		"sys/ui/js/listview/listview.js",
        		"sys/ui/js/spa/adapters/listviewAdapter.js",
        		"sys/ui/js/panel.js"
        		};
		sysLbpmProcess_script_combined
				= new String[]{
						"sys/lbpm/flowchart/js/workflow.js",
						"sys/lbpmservice/include/syslbpmprocess.js",
						"sys/lbpmservice/resource/address_builder.js",
						"sys/lbpmservice/include/sysLbpmProcess_script.js", 
						"sys/lbpmservice/operation/operation_common_passtype.js",
						"sys/lbpmservice/node/node_common_review.js",
						"sys/lbpmservice/include/syslbpmprocess_event.js",
						"sys/lbpmservice/include/syslbpmprocess_submit.js",
						"sys/lbpmservice/include/syslbpmprocess_nodes_filter.js",
						"sys/lbpmservice/include/syslbpmbuildnextnodehandler.js",
						"sys/lbpmservice/import/sysLbpmProcess_subform.js",
						"sys/lbpmservice/node/autobranchnode/node_desc.js",
						"sys/lbpm/engine/node/splitnode/node_desc.js",
						"sys/lbpmservice/node/manualbranchnode/node_desc.js",
						"sys/lbpmservice/noticehandler/notice_handler_btn.js",
						"sys/lbpmservice/include/syslbpmprocess_simple_tag.js" };
		sysLbpmWorkItemCommon_script_combined 
				= new String[] { 
						"sys/lbpmservice/workitem/workitem_common.js",
						"sys/lbpmservice/workitem/workitem_common_modifyflow.js",
						"sys/lbpmservice/workitem/workitem_common_loadworkitemparam.js", 
						"sys/lbpmservice/workitem/workitem_common_usage.js",
						"sys/lbpmservice/workitem/workitem_common_generatenextroute.js"};
        // The map keys are the combined file names without ".js".
        filesKey.put("lbpm_right_JsArray_combined",lbpm_right_JsArray_combined);
        filesKey.put("sysLbpmProcess_script_combined",sysLbpmProcess_script_combined);
        filesKey.put("sysLbpmWorkItemCommon_script_combined",sysLbpmWorkItemCommon_script_combined);
    }
}
