/*
 * Applies settings to every tag inside its body by exposing each of its arbitrary attributes as a
 * request attribute while the body runs. The container hands attributes to setDynamicAttribute,
 * and doStartTag publishes them before the body is included. doFinally withdraws them after the
 * body, whether or not it threw. The request attributes are the only state shared with the nested
 * tags.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every dynamic attribute is pushed onto a request-scoped stack under
 * "com.selnotix.kmss.web.taglib.cfg." plus its name while the body runs, and popped in doFinally. A
 * nested tag therefore overrides the outer setting for its own body, and the outer value comes
 * back afterwards.
 */
public class BatchConfigTag extends AbstractDataBoundFormElementTag implements TryCatchFinally,DynamicAttributes {
	
	private static final Logger log = LoggerFactory.getLogger(BatchConfigTag.class);
	
    private Map<String, Object> dynamicAttributes;  
   
	/**
	 * 获取自定义属性
	 */
    protected Object getDynamicAttr( String name ) {
    	// Stays null until the first dynamic attribute arrives, so a tag without attributes
    	// returns null for every name.
    	if(dynamicAttributes==null) {
    		return null;
    	}
        return dynamicAttributes.get( name );
    }  
	/**
	 * 匹配用户行为
	 */
	@Override
	public int doStartTag() throws JspException {
		doInit();
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * 设置自定义属性
	 */
    @Override
	public void setDynamicAttribute( String uri, String localName,
                                     Object value )  throws JspException  {  
       if(dynamicAttributes==null){  
            dynamicAttributes = new HashMap<String, Object>();  
        }  
        // Keyed by local name only, with the namespace uri ignored; the same name given twice
        // keeps the last value.
        dynamicAttributes.put( localName, value );  
    }
    
    /**
     * 抓住异常
     */
    @Override
    public void doCatch( Throwable t ) throws Throwable {
    	// Logged and not rethrown, so an error in the body does not propagate past this tag;
    	// doFinally still runs afterwards.
    	log.error( "批量配置标签标签出错:",t);
    }

    private String getAttriKey( String oKey ) {
    		
    	// Two known keys are normalised to a fixed case, so "showstatus" maps to
    	// "com.selnotix.kmss.web.taglib.cfg.ShowStatus". All other keys keep the case they were
    	// written with.
    	if("ShowStatus".equalsIgnoreCase(oKey)) {
    		oKey = "ShowStatus";
    	}
    	
    	if("IsLoadDataDict".equalsIgnoreCase(oKey)) {
    		oKey = "IsLoadDataDict";
    	}

    	return new StringBuilder().append("com.selnotix.kmss.web.taglib.cfg.")
                .append( oKey ).toString();
    }
    
    /**
	 * 获取配置属性值
	 * 
	 * @param entry
	 * @return
	 */
    private Object getAttriValue( Map.Entry<String, Object> entry ) {
    	// The dictionary flag becomes a Boolean: an empty value or "true" in any case gives TRUE,
    	// and any other text, such as "no", gives FALSE. All other attributes keep their raw
    	// value.
    	if("IsLoadDataDict".equalsIgnoreCase( entry.getKey() )) {
    		if(StringUtil.isNull((String)entry.getValue()) 
    				|| "true".equalsIgnoreCase((String)entry.getValue())) {	
    			return Boolean.TRUE;
    		} else {
    			return Boolean.FALSE;
    		}
    	} else {
    		return entry.getValue();
    	}
    }
    

    
    private void doInit() {
    	if(dynamicAttributes==null) {
    		return;
    	}
    	ServletRequest request = pageContext.getRequest();
    	String name;
    	if(dynamicAttributes!=null) {
    		for ( Map.Entry<String, Object> entry : dynamicAttributes.entrySet() ) {
    				name = getAttriKey( entry.getKey());
                    Object config = request.getAttribute(name);
                    Stack<Object> configToUse = null;
                    // A request attribute under the same name that is not a Stack is overwritten
                    // by a new stack, and its value is lost.
                    if(config!=null && (config instanceof Stack)) {
                    	configToUse = (Stack<Object>)(config);
                    } else {
                    	configToUse = new Stack<Object>();
                    }
                   
	                // Set back every time so a newly created stack becomes visible; for an
	                // existing stack this stores the same object again.
	                configToUse.push(getAttriValue( entry ));
                    request.setAttribute( name, configToUse);
    		}
    	
    	}
    	
    }
    
	/**
	 * 处理其它信息
	 */
    @Override
	public void doFinally() {
		

    	ServletRequest request = pageContext.getRequest();
    	String name;
    	
    	if(dynamicAttributes!=null) {
	    	for ( Map.Entry<String, Object> entry : dynamicAttributes.entrySet() ) {
	    		name= getAttriKey( entry.getKey() );
	    		boolean isAllowRemoveAttribute = true;
	    		Stack<Object> config = ((Stack<Object>)request.getAttribute(name));
	    		// A missing stack leaves the flag true, so the name is simply removed. Otherwise
	    		// the attribute stays as long as outer tags still have values on it.
	    		if(config!=null) {
		    		config.pop();
		    		isAllowRemoveAttribute = config.isEmpty();
	    		}
	    		//栈为空的时候，删除属性
	    		if(isAllowRemoveAttribute) {
	    			pageContext.getRequest().removeAttribute( name );
	    		}
	         }
    	}
    	
    	if(dynamicAttributes!=null) {
    		// Clearing the map means a reused handler instance publishes nothing until the
    		// container sets its attributes again.
    		dynamicAttributes.clear();
        }
	}

}
