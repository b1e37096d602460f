/*
 * Produces XML views of a process definition from the main document, the per-node documents and
 * the organization elements of an OrgElementFinder. buildSimpleXml works on the main document as
 * given. buildDetailDom copies the main document's structure into a new document and fills its
 * nodes element from the separate node documents.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.support.def.DetailAttributeFlagUtil;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ParserUtils;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlBuilder {

    public String buildSimpleXml(Document mainDoc,
            OrgElementFinder orgFinder) {
        // The string is serialized from mainDoc itself, so it shows whatever ParserUtils applies
        // to these nodes in the caller's document.
        Node root = mainDoc.getFirstChild();
        fillAdminOrgToDoc(root, orgFinder.findAdmins());
        Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
        // Without a nodes element, only the admin info is applied.
        if (nodes != null) {
            fillNodesInfo(nodes, orgFinder);
        }
        return XMLUtils.toString(mainDoc);
    }

    private void fillNodesInfo(Node nodes, OrgElementFinder orgFinder) {
        for (Node node : XMLUtils.childrenIterable(nodes)) {
            String nodeId = XMLUtils.getIdValue(node);
            fillOrgToDom(node, orgFinder.findNodeOrgElements(nodeId));
        }
    }

    private void fillOrgToDom(Node node,
            Map<String, List<SysOrgElement>> orgs) {
        ParserUtils.correctNodeOrgAttributes(node, orgs);
    }

    private void fillAdminOrgToDoc(Node process,
            List<SysOrgElement> orgElements) {
        ParserUtils.correctAdminOrg(process, orgElements);
    }

    public Document buildDetailDom(Document mainDoc,
            Iterator<Document> nodeDocs, OrgElementFinder orgFinder) {
        Document detail = XMLUtils.newDocument();
        Node root = mainDoc.getFirstChild();
        // A shallow import copies the root element with its attributes but no children, so the
        // loop below adds the children one by one.
        Node process = detail.importNode(root, false);
        detail.appendChild(process);
        // Admins are applied to the copy, so this step leaves mainDoc untouched.
        fillAdminOrgToDoc(process, orgFinder.findAdmins());
        for (Node elem : XMLUtils.childrenIterable(root)) {
            // The nodes element is copied empty and refilled from nodeDocs, so the node children
            // of the main document are replaced by the full node documents. Every other child is
            // copied deep.
            if ("nodes".equals(elem.getNodeName())) {
                Node nodes = detail.importNode(elem, false);
                process.appendChild(nodes);
                // This consumes the iterator. A second nodes element would get no nodes, and with
                // no nodes element the node documents are never read.
                fillAllNodesInfo(detail, nodes, nodeDocs, orgFinder);
            } else {
                Node lines = detail.importNode(elem, true);
                process.appendChild(lines);
            }
        }
        DetailAttributeFlagUtil.addFlagToDocument(detail);
        return detail;
    }

    public String buildDetailXml(Document mainDoc,
            Iterator<Document> nodeDocs, OrgElementFinder orgFinder) {
        return XMLUtils.toString(buildDetailDom(mainDoc, nodeDocs, orgFinder));
    }

    public void fillAllNodesInfo(Document detail, Node nodes,
            Iterator<Document> nodeDocs, OrgElementFinder orgFinder) {
        while (nodeDocs.hasNext()) {
            Document nodeDoc = nodeDocs.next();
            // Each node document's first child is deep-copied into the detail document so it can
            // be appended there, and the id is read from that copy.
            Node newNode = detail.importNode(nodeDoc.getFirstChild(), true);

            String nodeId = XMLUtils.getIdValue(newNode);
            fillOrgToDom(newNode, orgFinder.findNodeOrgElements(nodeId));

            nodes.appendChild(newNode);
        }

    }

    public String buildNodeDetailXml(Document nodeDoc,
            OrgElementFinder orgFinder) {
        Node node = nodeDoc.getFirstChild();
        String nodeId = XMLUtils.getIdValue(node);
        // Unlike buildDetailDom, this fills the node document it is given and serializes that
        // document directly.
        fillOrgToDom(node, orgFinder.findNodeOrgElements(nodeId));

        return XMLUtils.toString(nodeDoc);
    }
}
