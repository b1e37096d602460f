package com.selnotix.kmss.third.estate.service;

public class UserOperateClient {
    public static void main(String[] args) {
        IEstateOrgWebserviceServiceService eowss = new IEstateOrgWebserviceServiceService();
        IEstateOrgWebserviceService eows = eowss.getIEstateOrgWebserviceServicePort();
        try {
            // Calls the service once. A service fault is caught and its stack trace printed.
            eows.getInvalidPerson("");
        } catch (Exception_Exception e) {
            e.printStackTrace();
        }

    }

}
