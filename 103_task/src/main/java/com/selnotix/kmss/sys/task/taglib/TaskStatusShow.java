/*
 * JSP tag that turns a task status code into a status icon, optionally followed by the status
 * label. The container sets taskStatus and showText through the setters, then calls doStartTag,
 * which writes straight to the page output and skips the tag body. Each known code maps to one
 * image file under the application's /sys/task/images/ folder and to one label key in the sys-task
 * resource bundle. That label serves both as the image tooltip and as the visible text.
 */
package com.selnotix.kmss.sys.task.taglib;

import com.selnotix.kmss.util.ResourceUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class TaskStatusShow extends BodyTagSupport {

    private static final long serialVersionUID = 1L;

    /**
     * Status code as text. Only "1" to "6" produce output, and they are compared exactly, so " 2"
     * or "02" prints nothing.
     */
    private String taskStatus;

    /**
     * Only the exact string "true" adds the label after the icon; "TRUE", "yes" or null show the
     * icon alone.
     */
    private String showText;

    /**
     * Prints at most one icon and one label, then returns SKIP_BODY so anything between the tags
     * is never rendered.
     */
    public int doStartTag() {
        JspWriter out = pageContext.getOut();
        String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
   // For a context path of "/app" the base becomes "/app/sys/task/images/", so status "2" loads
   // "/app/sys/task/images/STATUS_PROGRESS.png".
   contextPath += "/sys/task/images/";
        // A null or empty status writes nothing at all, and any other code outside 1 to 6 falls
        // through every branch and also writes nothing.
        if (this.getTaskStatus() != null && !this.getTaskStatus().equals("")) {
            try {
                if (this.getTaskStatus().equals("1")) {
                    out.print("<img style='vertical-align:middle;' src='" 
                            + contextPath + "STATUS_INACTIVE.png'" + " title='" 
                            + ResourceUtil.getString("sysTaskMain.status.inactive","sys-task") + "'/>");
                    if ("true".equals(showText)) {
                        out.print(ResourceUtil.getString("sysTaskMain.status.inactive","sys-task"));
                    }
                } else if (this.getTaskStatus().equals("2")) {
                    out.print("<img style='vertical-align:middle;' src='" 
                            + contextPath + "STATUS_PROGRESS.png'" + " title='"
                            + ResourceUtil.getString("sysTaskMain.status.progress","sys-task") + "'/>");
                    if ("true".equals(showText)) {
                        out.print(ResourceUtil.getString("sysTaskMain.status.progress","sys-task"));
                    }
                } else if (this.getTaskStatus().equals("3")) {
                    out.print("<img style='vertical-align:middle;' src='" 
                            + contextPath + "STATUS_COMPLETE.png'" + " title='"
                            + ResourceUtil.getString("sysTaskMain.status.complete","sys-task") + "'/>");
                    if ("true".equals(showText)) {
                        out.print(ResourceUtil.getString("sysTaskMain.status.complete","sys-task"));
                    }
                } else if (this.getTaskStatus().equals("4")) {
                    out.print("<img style='vertical-align:middle;' src='" 
                            + contextPath + "STATUS_TERMINATE.png'" + " title='"
                            + ResourceUtil.getString("sysTaskMain.status.terminate","sys-task") + "'/>");
                    if ("true".equals(showText)) {
                        out.print(ResourceUtil.getString("sysTaskMain.status.terminate","sys-task"));
                    }
                } else if (this.getTaskStatus().equals("5")) {
                    out.print("<img style='vertical-align:middle;' src='" 
                            + contextPath + "STATUS_OVERRULE.png'" + " title='"
                            + ResourceUtil.getString("sysTaskMain.status.overrule","sys-task") + "'/>");
                    if ("true".equals(showText)) {
                        out.print(ResourceUtil.getString("sysTaskMain.status.overrule","sys-task"));
                    }
                } else if (this.getTaskStatus().equals("6")) {
                    out.print("<img style='vertical-align:middle;' src='" 
                            + contextPath + "STATUS_CLOSE.png'" + " title='"
                            + ResourceUtil.getString("sysTaskMain.status.close","sys-task") + "'/>");
                    if ("true".equals(showText)) {
                        out.print(ResourceUtil.getString("sysTaskMain.status.close","sys-task"));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return SKIP_BODY;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }
}
