/*
 * Walks the configured EKPSSOFilter array one step per doNextFilter call. Each filter continues
 * the chain by calling doNextFilter again, and the call past the last filter copies the context's
 * current authentication into EKPSSOUserData. isFinish reports whether that final step was
 * reached; for example, two filters need three calls.
 */
package com.selnotix.kmss.sys.authentication.ssoclient;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * 责任链
 *
 */
public class EKPSSOChain {
    private EKPSSOContext context;
    private EKPSSOFilter[] processingFilters;
    private int currentPosition = 0;

    EKPSSOChain(EKPSSOContext context, EKPSSOFilter[] processingFilters) {
        this.context = context;
        this.processingFilters = processingFilters;
    }

    public void doNextFilter() throws IOException, ServletException {
        currentPosition++;
        if (processingFilters == null
                || currentPosition > processingFilters.length) {
            EKPSSOUserData.getInstance()
                    .setCurrentAuthentication(context.getCurrentAuthentication());
            return;
        }

        processingFilters[currentPosition - 1].doFilter(context, this);
    }

    public boolean isFinish() {
        if (processingFilters == null
                || currentPosition > processingFilters.length) {
            return true;
        }

        return false;
    }

}
