package com.selnotix.kmss.third.estate.service;

import java.net.MalformedURLException;
import java.net.URL;

public class UserOperateClient {
    /**
     * The first argument, when given, is the address of the service's WSDL in place of the one
     * the generated client names.
     */
    public static void main(String[] args) throws MalformedURLException {
        IEstateOrgWebserviceServiceService eowss = args.length > 0
                ? new IEstateOrgWebserviceServiceService(new URL(args[0])) : new IEstateOrgWebserviceServiceService();
        IEstateOrgWebserviceService eows = eowss.getIEstateOrgWebserviceServicePort();
        try {
            // Calls the service once. A service fault is caught and its stack trace printed.
            eows.getInvalidPerson("");
        } catch (Exception_Exception e) {
            e.printStackTrace();
        }

    }

}
