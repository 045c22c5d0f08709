/*
 * Models the result part of a flow step over a DOM element, holding either a literal value or a
 * chain of attribute reads and method calls. Text and this values are stored as child content that
 * setValue rebuilds. getInvocationList builds new wrappers from the children on each call, so
 * nothing is cached. Add and remove methods change the element and then fire a property change
 * keyed by the public constants.
 */
package jp.obvodex.ide.beanflow.model;

import java.util.ArrayList;
import java.util.List;

import jp.obvodex.ide.xml.util.DocumentUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Result extends Reference {

    private static final String TAG_THIS = "this";
    private static final String TAG_FIELD = "field";
    private static final String TAG_ATTRIBUTE = "attribute";
    private static final String TAG_INVOKE = "invoke";
    private static final String TAG_STATIC_INVOKE = "static-invoke";

    public static final String VALUE = "_value";
    public static final String ATTRIBUTE = "_attribute";
    public static final String INVOCATION = "_invocation";
    public static final String STATIC_INVOCATION = "_static_invocation";

    public Result(Element node) {
        super(node);
    }

    public String getValue() {
        String value = null;

        // Only a Text reference carries a value; every other reference type yields null.
        if (getReferenceType() == ReferenceType.Text) {
            Text text = DocumentUtil.getFirstTextNode(node);
            value = text.getNodeValue();
        }
        return value;
    }

    public void setValue(ReferenceType resultType, String valueExp) {
        // Existing children are cleared first so a new value replaces the old one instead of
        // piling up. For example, setValue(This, "x") leaves one empty this element and still
        // reports "x" in the change event.
        DocumentUtil.removeChildren(node);

        if (resultType == ReferenceType.Text) {
            Text text = node.getOwnerDocument().createTextNode(valueExp);
            node.appendChild(text);
        } else if (resultType == ReferenceType.This) {
            Element element = DocumentUtil.createElement(node, TAG_THIS);
            node.appendChild(element);
        }

        firePropertyChange(VALUE, null, valueExp);
    }

    public List<Object> getInvocationList() {
        List<Object> invocationList = new ArrayList<Object>();

        // Scans direct children in document order and skips non-element nodes. Attribute and field
        // tags both map to Attribute, and unrecognised tags such as this are ignored, so the list
        // mixes three model types.
        NodeList children = node.getChildNodes();
        int childrenSize = children.getLength();
        for (int i = 0; i < childrenSize; i++) {
            Node childNode = children.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element) childNode;

                String nodeName = childElement.getNodeName();

                if (nodeName.equals(TAG_ATTRIBUTE)
                        || nodeName.equals(TAG_FIELD)) {

                    invocationList.add(new Attribute(childElement));
                } else if (nodeName.equals(TAG_INVOKE)) {
                    invocationList.add(new Invocation(childElement));

                } else if (nodeName.equals(TAG_STATIC_INVOKE)) {
                    invocationList.add(new StaticInvocation(childElement));
                }
            }
        }

        return invocationList;
    }

    /**
     * The returned wrapper joins this result only when it is passed to addAttribute; invocations
     * follow the same create-then-add order.
     */
    public Attribute createAttribute() {
        Element childNode = DocumentUtil.createElement(node, TAG_ATTRIBUTE);
        return new Attribute(childNode);
    }

    public void addAttribute(Attribute attribute) {
        node.appendChild(attribute.getNode());
        firePropertyChange(ATTRIBUTE, null, attribute);
    }

    public void removeAttribute(Attribute attribute) {
        // removeChild throws a DOMException when the node is not a child of this element. Remove
        // events carry the old value and a null new value, the reverse of add, so listeners can
        // tell the two apart.
        node.removeChild(attribute.getNode());
        firePropertyChange(ATTRIBUTE, attribute, null);
    }

    public Invocation createInvocation() {
        Element childNode = DocumentUtil.createElement(node, TAG_INVOKE);
        return new Invocation(childNode);
    }

    public void addInvocation(Invocation invocation) {
        node.appendChild(invocation.getNode());
        firePropertyChange(INVOCATION, null, invocation);
    }

    public void removeInvocation(Invocation invocation) {
        node.removeChild(invocation.getNode());
        firePropertyChange(INVOCATION, invocation, null);
    }

    public StaticInvocation createStaticInvocation() {
        Element childNode = DocumentUtil
                .createElement(node, TAG_STATIC_INVOKE);
        return new StaticInvocation(childNode);
    }

    public void addStaticInvocation(StaticInvocation staticInvocation) {
        node.appendChild(staticInvocation.getNode());
        firePropertyChange(STATIC_INVOCATION, null, staticInvocation);
    }

    public void removeStaticInvocation(StaticInvocation staticInvocation) {
        node.removeChild(staticInvocation.getNode());
        firePropertyChange(STATIC_INVOCATION, staticInvocation, null);

    }

}
