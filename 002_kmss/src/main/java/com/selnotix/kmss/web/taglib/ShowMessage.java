/*
 * Writes a localized message found by key and optional bundle, filling up to three placeholder
 * arguments. Arguments come either as literal text through setArg0 to setArg2 or as resource keys
 * through setArgKey0 to setArgKey2. In doStartTag each non-empty argument key is resolved and
 * overwrites the literal at the same position before the message is formatted. A missing message
 * raises KmssRuntimeException, and source "js" (any case) escapes double quotes. release empties
 * both argument lists.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 用来在JSP取Message
 *
 */
public class ShowMessage extends BodyTagSupport {

        public int doStartTag() {
                JspWriter out=pageContext.getOut();
                String s=getKey();
                if(s!=null) {
                        // A resolved key replaces the literal argument at the same index, so
                        // argKey1 wins over arg1.
                        for (int i = 0; i < argKeys.size(); i++) {
                                String argKey = argKeys.get(i).toString();
                                if (!StringUtil.isNull(argKey)) {
                                        setArgs(args, i, ResourceUtil.getString(
                                                (HttpServletRequest) pageContext.getRequest(), argKey, getBundle()));
                                }
                        }
                        s = ResourceUtil.getString((HttpServletRequest)pageContext.getRequest(),getKey(),getBundle(),args.toArray());
                        // The bundle:key text placed in the error message is HTML-escaped.
                        if (s == null)
                                throw new KmssRuntimeException(new KmssMessage(
                                        "error.cannotloadmessage", StringEscapeUtils.escapeHtml(StringUtil.linkString(getBundle(), ":", getKey()))
                                ));
                        try{
                        	// Each double quote gets a backslash, so say "hi" becomes say \"hi\"
                        	// and can sit inside a double-quoted JavaScript string.
                        	if(StringUtil.isNotNull(source) && "js".equalsIgnoreCase(source))
                        		s = s.replaceAll("\\\"", "\\\\\"");
                                out.write(s);
                        }catch(IOException e){
                                e.printStackTrace();
                        }
                }
                return SKIP_BODY;
        }

        public String getSource() {
                return source;
        }

        public void setSource(String source) {
                this.source = source;
        }

        public void setKey(String key){
                this.key=key;
        }
        public String getKey(){
                return key;
        }
        public String getBundle() {
                return bundle;
        }
        public void setBundle(String bundle) {
                this.bundle = bundle;
        }

        public void setArg0(String arg0) {
                setArgs(args, 0, arg0);
        }
        public void setArg1(String arg1) {
                setArgs(args, 1, arg1);
        }
        public void setArg2(String arg2) {
                setArgs(args, 2, arg2);
        }
        public void setArgKey0(String argKey0) {
                setArgs(argKeys, 0, argKey0);
        }
        public void setArgKey1(String argKey1) {
                setArgs(argKeys, 1, argKey1);
        }
        public void setArgKey2(String argKey2) {
                setArgs(argKeys, 2, argKey2);
        }

        @Override
        public void release() {
                args.clear();
                argKeys.clear();
                super.release();
        }

        /**
         * Pads the list with empty strings up to index and then sets that slot. Calling setArg2
         * alone therefore yields ["", "", value], and a later call at the same index replaces the
         * value rather than shifting it.
         */
        private void setArgs(List list, int index, String value) {
                for (int i = list.size(); i <= index; i++) {
                        list.add("");
                }
                list.set(index, value);
        }

        private String key;
        private String bundle;
        private List args = new ArrayList();
        private List argKeys = new ArrayList();
        private String source;
}
