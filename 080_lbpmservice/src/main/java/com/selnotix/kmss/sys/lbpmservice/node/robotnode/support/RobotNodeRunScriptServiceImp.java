/*
 * Runs a BeanShell script taken from the node configuration's "content" entry after turning <BR>
 * markers into line breaks and unescaping the entities for &, quotes, < and >; each run uses a new
 * Interpreter in which the task context is bound as taskExecutionContext.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode.support;

import bsh.Interpreter;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

import net.sf.json.JSONObject;

/**
 * 运行脚本与当前节点做的事情是无关的
 * 
 */
public class RobotNodeRunScriptServiceImp extends AbstractRobotNodeServiceImp {

    @Override
    public void execute(TaskExecutionContext context) throws Exception {
        String cfgContent = getConfigContent(context);
        // With no configuration content no script is run.
        if (cfgContent == null) {
            return;
        }
        JSONObject json = JSONObject.fromObject(cfgContent);

        // 取出配置的脚本内容
        String script = (String) json.get("content");
        // 把script中的<BR>替换为换行符，以便于查看异常信息
        script = convertSpecial(script);
        Interpreter interpreter = new Interpreter();
        interpreter.set("taskExecutionContext", context);
        interpreter.eval(script);
    }

    private String convertSpecial(String script) {
        script = script.replaceAll("<BR>", "\r\n");
        script = script.replaceAll("&amp;", "&");
        script = script.replaceAll("&quot;", "\"");
        script = script.replaceAll("&#39;", "'");
        script = script.replaceAll("&lt;", "<");
        script = script.replaceAll("&gt;", ">");
        return script;
    }
}
