/*
 * Command-line smoke test for the indexer port. It resolves a WSDL location, builds the service
 * and port, then calls each of the four operations once with null or empty arguments and prints
 * the result. The declared fault is caught and printed for each call, so the later calls still
 * run; any other exception ends main.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

public final class IndexerServiceWSAPIPortType_IndexerServiceWSAPIPort_Client {

    private static final QName SERVICE_NAME = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "IndexerServiceWSAPI");

    private IndexerServiceWSAPIPortType_IndexerServiceWSAPIPort_Client() {
    }

    public static void main(String args[]) throws Exception {
        // Starts from the URL resolved in IndexerServiceWSAPI's static block, which may be null.
        URL wsdlURL = IndexerServiceWSAPI.WSDL_LOCATION;
        // A non-empty argument is tried first as a local file path, then as a URL; with no
        // argument the default location is kept.
        if (args.length > 0 && args[0] != null && !"".equals(args[0])) { 
            File wsdlFile = new File(args[0]);
            try {
                if (wsdlFile.exists()) {
                    wsdlURL = wsdlFile.toURI().toURL();
                } else {
                    wsdlURL = new URL(args[0]);
                }
            } catch (MalformedURLException e) {
              // A malformed URL only prints a stack trace, so wsdlURL keeps its default value.
              e.printStackTrace();
            }
        }
      
        IndexerServiceWSAPI ss = new IndexerServiceWSAPI(wsdlURL, SERVICE_NAME);
        IndexerServiceWSAPIPortType port = ss.getIndexerServiceWSAPIPort();  
        
        {
        System.out.println("Invoking addDocument...");
        com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.IndexResBean _addDocument_arg0 = null;
        byte[] _addDocument_arg1 = new byte[0];
        try {
            port.addDocument(_addDocument_arg0, _addDocument_arg1);

        } catch (OneSearchException_Exception e) { 
            System.out.println("Expected exception: OneSearchException has occurred.");
            System.out.println(e.toString());
        }
        }
        {
        System.out.println("Invoking updateDocumentField...");
        com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.IndexResBean _updateDocumentField_arg0 = null;
        java.lang.String _updateDocumentField_arg1 = "";
        try {
            port.updateDocumentField(_updateDocumentField_arg0, _updateDocumentField_arg1);

        } catch (OneSearchException_Exception e) { 
            System.out.println("Expected exception: OneSearchException has occurred.");
            System.out.println(e.toString());
        }
        }
        {
        System.out.println("Invoking deleteDocument...");
        java.lang.String _deleteDocument_arg0 = "";
        java.lang.String _deleteDocument_arg1 = "";
        java.lang.String _deleteDocument_arg2 = "";
        try {
            port.deleteDocument(_deleteDocument_arg0, _deleteDocument_arg1, _deleteDocument_arg2);

        } catch (OneSearchException_Exception e) { 
            System.out.println("Expected exception: OneSearchException has occurred.");
            System.out.println(e.toString());
        }
        }
        {
        System.out.println("Invoking isDocumentExists...");
        java.lang.String _isDocumentExists_arg0 = "";
        java.lang.String _isDocumentExists_arg1 = "";
        java.lang.String _isDocumentExists_arg2 = "";
        // This call has no try block because the operation declares no checked fault; a failure
        // here aborts main before System.exit.
        boolean _isDocumentExists__return = port.isDocumentExists(_isDocumentExists_arg0, _isDocumentExists_arg1, _isDocumentExists_arg2);
        System.out.println("isDocumentExists.result=" + _isDocumentExists__return);


        }

        // Ends the JVM with status 0 after the four calls, whatever each one printed.
        System.exit(0);
    }

}
