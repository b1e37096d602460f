package com.selnotix.kmss.sys.authentication.util.matcher;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.Assert;

public class KmssAntPathRequestMatcher implements RequestMatcher {

    private final List<RequestMatcher> requestMatchers = new ArrayList<RequestMatcher>();

    /**
     * Creates a matcher with one ant path matcher per given pattern.
     *
     * @param patterns the ant patterns to use for matching
     */
    public KmssAntPathRequestMatcher(List<String> patterns) {
        Assert.notEmpty(patterns, "patterns must contain a value");
        if (patterns.contains(null)) {
          throw new IllegalArgumentException("patterns cannot contain null values");
        }
        for (String p :patterns) {
            this.requestMatchers.add(new AntPathRequestMatcher(p));
        }
    }

    /**
     * Inverted match: returns false as soon as any pattern matches,
     * true only when none of the patterns match.
     */
    @Override
    public boolean matches(HttpServletRequest request) {
        if (logger.isDebugEnabled()) {
            logger.debug("Trying to match url "+request.getRequestURL());
        }
        for (RequestMatcher r : requestMatchers) {
            if(logger.isDebugEnabled()) {
                logger.debug("using "+r);
            }
            if (r.matches(request)) {
                logger.debug("Did match");
                return false;
            }
        }
        logger.debug("All requestMatchers returned false");

        return true;
    }
    
    private static final Log logger = LogFactory.getLog(KmssAntPathRequestMatcher.class);
}
