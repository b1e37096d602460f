/*
 * Renders a person's avatar in a JSP page. If the person-info service returns a head image, the
 * output is an img tag pointing at it. If not, the output is a styled span holding two characters
 * of the person's name. doTag calls getImage, which resolves the id through getPersonId and asks
 * the service for the image. When the service has none, getImage falls back to getDefaultAvatar,
 * which loads the person and shortens the name with getAvatarName. Text placed into markup goes
 * through escapeHtml, and when var is set the image URL is also stored under that page attribute.
 */
package com.selnotix.kmss.sys.person.taglib;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DingPersonHeadimage extends SimpleTagSupport {
	private Logger logger = LoggerFactory.getLogger(getClass());

    private static final String URLPREFIX = ResourceUtil.getKmssConfigString("kmss.urlPrefix");

	private Boolean contextPath = false;

    /**
     * When true, getImage returns the service's image result as it is, with no markup and without
     * storing it in var.
     */
    private Boolean returnIconUrl = false;

    private String size;

    private String personId;

    private SysOrgElement person;

    private String var;

    public Boolean getReturnIconUrl() {
        return returnIconUrl;
    }

    public void setReturnIconUrl(Boolean returnIconUrl) {
        this.returnIconUrl = returnIconUrl;
    }

    public Boolean getContextPath() {
		return contextPath;
	}

	public void setContextPath(Boolean contextPath) {
		this.contextPath = contextPath;
	}

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * When no id attribute was given, this uses the fdId of the bound person and caches it, so
     * later calls keep that id.
     */
    public String getPersonId() {
        if (personId == null && getPerson() != null) {
            personId = getPerson().getFdId();
        }
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public SysOrgElement getPerson() {
        return person;
    }

    public void setPerson(SysOrgElement person) {
        this.person = person;
    }

    protected String getImage() {
		String ids = getPersonId();
        // Clearing var first means a page that reuses the attribute name does not keep an earlier
        // person's URL when this person has no image.
        if (StringUtil.isNotNull(getVar())) {
            getJspContext().setAttribute(var, "");
        }
		if (StringUtil.isNotNull(getPersonId())) {
			// The id may hold several ids separated by semicolons, and only the first is used, so
			// "a;b" draws the avatar of a.
			String[] idArr = ids.split(";");
            String img = PersonInfoServiceGetter.getPersonDingHeadimage(idArr[0], getSize());
            if (getReturnIconUrl()) {
                return img;
            }
			if (StringUtil.isNotNull(img)) {
                if (StringUtil.isNotNull(var)) {
                    getJspContext().setAttribute(var, img);
                }
				// The URL is escaped so that a quote inside it cannot end the src attribute.
				return new StringBuilder().append("<img src='").append(escapeHtml(img)).append("' />").toString();
			} else {
				//如果用户未配置头像，则直接返回默认头像
				return getDefaultAvatar(idArr[0]);
			}
		} else {
			return "";
		}
	}

	/**
	 *  提供默认名字头像
     * @param id 人员id
     * @return 默认头像html
     */
    private String getDefaultAvatar(String id) {
		ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
		// Any exception while loading the person or shortening the name is logged with the id and
		// yields an empty string, so the page still renders.
		try {
            SysOrgPerson person = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(id);
            if(person == null) {
            	return "";
            }
            String fdName = person.getFdName();
            return "<span class='lui-ding-address-imgcontainer-sm'><span class='lui-ding-address-name'>" + escapeHtml(getAvatarName(fdName)) + "</span></span>";
		}catch (Exception e) {
            logger.error("获取人员： " + getPersonId() + "异常", e);
		}

        return "";
    }

	/**
	 *  从姓名中取两位用于头像显示
     * @param fdName 姓名
     * @return 两位姓名
     */
    private String getAvatarName(String fdName) {
		// A null name becomes empty, and names of two characters or fewer are used whole.
		if(StringUtil.isNull(fdName)) {
			fdName = "";
		}
		if(fdName.length() <= 2) {
			return fdName;
		}

		// This branch needs the whole name to consist of Latin letters, whitespace, commas and
		// dots, and such names give initials. For example, "Alpha Beta" splits into two words and
		// yields "AB", while the single word "Alpha" yields "Al". Any other name, for example
		// "甲乙丙", loses its punctuation and spaces and keeps its last two characters, "乙丙".
		Pattern p = Pattern.compile("^([a-zA-Z]|\\s|,|\\.)+$");
		Matcher m = p.matcher(fdName);
		if(m.find()) {
			fdName = fdName.replaceAll(",|\\.|\\s+", " ");
			String[] fdNameArr = fdName.trim().split("\\s+");
			if(fdNameArr.length == 1) {
				return fdName.substring(0,2);
			} else {
				return fdNameArr[0].substring(0, 1) + fdNameArr[1].substring(0,1);
			}
		}else {
			fdName = fdName.replaceAll(",|\\.|\\s+", "");
			return fdName.substring(fdName.length()-2);
		}
    }

    /**
     * Escapes the five characters that are special in HTML text and attribute values; null becomes
     * an empty string.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    @Override
    public void doTag() throws JspException {
        try {
            // The markup is printed even when var is set. Only an IOException from the page writer
            // is turned into a JspException.
            String img = getImage();
            getJspContext().getOut().print(img);
        } catch (IOException e) {
            e.printStackTrace();
            throw new JspException("获取钉钉头像失败", e);
        }
    }
}
