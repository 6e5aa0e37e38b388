package com.jalnovel.bcm.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Walks DOM subtrees in document order and reads attributes.
 */
public class XMLDocHelper {

    /**
     * A cursor over one subtree in document order. Once advanced past the
     * last node of the subtree the cursor is at its end (no node).
     */
    public static class DocPosition {
        Node m_root;
        Node m_node;

        DocPosition(Node root) {
            m_root = root;
            m_node = root;
        }

        public static DocPosition newPos(Node root) {
            return new DocPosition(root);
        }

        public void advance() {
            if (m_node == null) {
                return;
            }

            if (m_node.getFirstChild() != null) {
                m_node = m_node.getFirstChild();
                return;
            }

            // climb until a following sibling is found, never leaving the subtree
            Node n = m_node;

            while (n != m_root && n.getNextSibling() == null) {
                n = n.getParentNode();
            }

            m_node = (n == m_root ? null : n.getNextSibling());
        }
    }

    public abstract static class NodeIteratorWithContext {
        protected Object m_context;

        public NodeIteratorWithContext(Object context) {
            m_context = context;
        }

        public abstract void iterate(Node n);
    }

    /**
     * Finds the first element named tag from the cursor's node on (that node
     * included) and moves the cursor to it. With none the cursor is left
     * where it was and null is returned.
     */
    public static Node nextInstanceOf(DocPosition pos, String tag) {
        DocPosition p = new DocPosition(pos.m_root);
        p.m_node = pos.m_node;

        while (p.m_node != null) {
            if (p.m_node.getNodeType() == Node.ELEMENT_NODE && p.m_node.getNodeName().equals(tag)) {
                pos.m_node = p.m_node;
                return p.m_node;
            }
            p.advance();
        }

        return null;
    }

    public static void iterateInstancesOf(DocPosition pos, String tag, NodeIteratorWithContext it) {
        for(;;) {
            Node n = nextInstanceOf(pos, tag);

            if (n == null) {
                break;
            }

            it.iterate(n);
            pos.advance();
        }
    }

    public static Node getAttribute(Node n, String name) {
        NamedNodeMap attrs = n.getAttributes();

        return (attrs != null ? attrs.getNamedItem(name) : null);
    }

    public static String getAttributeValue(Node n, String name) {
        Node attr = getAttribute(n, name);

        return (attr != null ? attr.getNodeValue() : null);
    }

    public static String getAttributeValue(Node n, String name, String default_value) {
        String value = getAttributeValue(n, name);

        return (value != null ? value : default_value);
    }
}
