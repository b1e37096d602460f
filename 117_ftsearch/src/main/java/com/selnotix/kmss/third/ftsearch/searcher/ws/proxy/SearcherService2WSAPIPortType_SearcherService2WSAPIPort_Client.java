/*
 * Command-line program that connects to the search service and calls countSearch, pageSearchXML
 * and pageSearchXML2 once each in that order, printing each result. The optional first argument
 * chooses the WSDL: a path if that file exists, otherwise parsed as a URL. If parsing fails, it
 * prints the error and keeps SearcherService2WSAPI.WSDL_LOCATION. Each call is in its own block,
 * so a declared fault in one is printed and the next still runs. Any other exception ends main at
 * once.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

public final class SearcherService2WSAPIPortType_SearcherService2WSAPIPort_Client {

    /**
     * Must equal the service QName in the WSDL, or the service lookup in the constructor fails.
     */
    private static final QName SERVICE_NAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "SearcherService2WSAPI");

    /**
     * Private, so the class is used only through the static main.
     */
    private SearcherService2WSAPIPortType_SearcherService2WSAPIPort_Client() {
    }

    public static void main(String args[]) throws java.lang.Exception {
        URL wsdlURL = SearcherService2WSAPI.WSDL_LOCATION;
        // Empty, null or absent arguments keep the default location; any other value is first
        // tried as a file path and then as a URL.
        if (args.length > 0 && args[0] != null && !"".equals(args[0])) { 
            File wsdlFile = new File(args[0]);
            try {
                if (wsdlFile.exists()) {
                    // Converts through a URI so the file path becomes an escaped file: URL.
                    wsdlURL = wsdlFile.toURI().toURL();
                } else {
                    wsdlURL = new URL(args[0]);
                }
            } catch (MalformedURLException e) {
                // After a malformed argument, wsdlURL still holds the default, so the run
                // continues against that location.
                e.printStackTrace();
            }
        }
      
        SearcherService2WSAPI ss = new SearcherService2WSAPI(wsdlURL, SERVICE_NAME);
        // Each method called on this port is a remote request; nothing is checked until the first
        // call.
        SearcherService2WSAPIPortType port = ss.getSearcherService2WSAPIPort();  
        
        {
        System.out.println("Invoking countSearch...");
        // These values are marshalled exactly as written: empty strings become empty elements and
        // null objects are omitted.
        java.lang.String _countSearch_arg0 = "";
        java.lang.String _countSearch_arg1 = "";
        java.lang.String _countSearch_arg2 = "";
        IndexSchema _countSearch_arg3 = null;
        try {
            long _countSearch__return = port.countSearch(_countSearch_arg0, _countSearch_arg1, _countSearch_arg2, _countSearch_arg3);
            System.out.println("countSearch.result=" + _countSearch__return);


        } catch (OneSearchException_Exception e) { 
            // Only the declared fault is caught; a connection or marshalling failure propagates
            // out of main.
            System.out.println("Expected exception: OneSearchException has occurred.");
            System.out.println(e.toString());
        }
        }
        {
        System.out.println("Invoking pageSearchXML...");
        java.lang.String _pageSearchXML_arg0 = "";
        java.lang.String _pageSearchXML_arg1 = "";
        java.util.List<java.lang.String> _pageSearchXML_arg2 = null;
        java.lang.String _pageSearchXML_arg3 = "";
        java.util.List<java.lang.String> _pageSearchXML_arg4 = null;
        java.util.List<java.lang.String> _pageSearchXML_arg5 = null;
        IndexSchema _pageSearchXML_arg6 = null;
        PageAndSortDTO _pageSearchXML_arg7 = null;
        try {
            java.lang.String _pageSearchXML__return = port.pageSearchXML(_pageSearchXML_arg0, _pageSearchXML_arg1, _pageSearchXML_arg2, _pageSearchXML_arg3, _pageSearchXML_arg4, _pageSearchXML_arg5, _pageSearchXML_arg6, _pageSearchXML_arg7);
            System.out.println("pageSearchXML.result=" + _pageSearchXML__return);


        } catch (OneSearchException_Exception e) { 
            System.out.println("Expected exception: OneSearchException has occurred.");
            System.out.println(e.toString());
        }
        }
        {
        System.out.println("Invoking pageSearchXML2...");
        java.lang.String _pageSearchXML2_arg0 = "";
        java.lang.String _pageSearchXML2_arg1 = "";
        java.util.List<java.lang.String> _pageSearchXML2_arg2 = null;
        java.util.List<java.lang.String> _pageSearchXML2_arg3 = null;
        java.util.List<java.lang.String> _pageSearchXML2_arg4 = null;
        java.util.List<java.lang.String> _pageSearchXML2_arg5 = null;
        IndexSchema _pageSearchXML2_arg6 = null;
        PageAndSortDTO _pageSearchXML2_arg7 = null;
        try {
            java.lang.String _pageSearchXML2__return = port.pageSearchXML2(_pageSearchXML2_arg0, _pageSearchXML2_arg1, _pageSearchXML2_arg2, _pageSearchXML2_arg3, _pageSearchXML2_arg4, _pageSearchXML2_arg5, _pageSearchXML2_arg6, _pageSearchXML2_arg7);
            System.out.println("pageSearchXML2.result=" + _pageSearchXML2__return);


        } catch (OneSearchException_Exception e) { 
            System.out.println("Expected exception: OneSearchException has occurred.");
            System.out.println(e.toString());
        }
        }

        // Forces the JVM to stop even if runtime threads remain; the status is 0 even when a call
        // faulted.
        System.exit(0);
    }

}
