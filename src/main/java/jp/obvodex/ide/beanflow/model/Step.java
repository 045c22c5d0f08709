/*
 * Models one step of a bean flow as a DOM element holding a name attribute, a target child that
 * setTarget keeps first, a chain of attribute, invoke and static-invoke children, and a result
 * child. Getters build wrappers from the element on demand, and mutators edit the DOM before
 * firing a property change keyed by the matching public constant. Child models are created first
 * and attached afterwards: create methods return wrappers that only the set or add methods place
 * in the tree.
 */
package jp.obvodex.ide.beanflow.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;
import jp.obvodex.ide.model.ElementModel;
import jp.obvodex.ide.xml.util.DocumentUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Step extends Activity implements ElementModel {

    public static final String DEFAULT_NAME = "Step";

    private static final String TAG_TARGET = "target";
    private static final String TAG_FIELD = "field";
    private static final String TAG_ATTRIBUTE = "attribute";
    private static final String TAG_INVOKE = "invoke";
    private static final String TAG_STATIC_INVOKE = "static-invoke";
    private static final String TAG_RESULT = "result";

    private static final String ATTR_NAME = "name";

    public static final String NAME = "_name";
    public static final String TARGET = "_target";
    public static final String ATTRIBUTE = "_attribute";
    public static final String INVOCATION = "_invocation";
    public static final String STATIC_INVOCATION = "_static_invocation";
    public static final String RESULT = "_result";

    /**
     * Compiled once. targetXPath and resultXPath are relative child paths, so each matches target
     * or result children of the element it is evaluated against.
     */
    private static XPathExpression nameXPath;
    private static XPathExpression targetXPath;
    private static XPathExpression resultXPath;

    static {
        try {
            nameXPath = Activator.xPath.compile("@" + ATTR_NAME);
            targetXPath = Activator.xPath.compile(TAG_TARGET);
            resultXPath = Activator.xPath.compile(TAG_RESULT);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
    }

    private Element node;

    public Step(Element node) {
        this.node = node;
    }

    public Element getNode() {
        return node;
    }

    public String getName() {
        String name = null;
        try {
            name = (String) nameXPath.evaluate(node, XPathConstants.STRING);

        } catch (XPathExpressionException e) {
            throw new ParseException(e);
        }
        return name;
    }

    public void setName(String name) {
        // A null name removes the attribute, after which getName returns an empty string rather
        // than null.
        if (name != null) {
            node.setAttribute(ATTR_NAME, name);
        } else {
            node.removeAttribute(ATTR_NAME);
        }
        firePropertyChange(NAME, null, name);
    }

    public Target getTarget() {
        Node targetNode = null;
        try {
            // With XPathConstants.NODE only the first matching child in document order is
            // returned, or null when the step has no target.
            targetNode = (Node) targetXPath.evaluate(node, XPathConstants.NODE);

        } catch (XPathExpressionException e) {
            throw new ParseException(e);
        }

        Target target = null;
        if (targetNode != null) {
            target = new Target((Element) targetNode);
        }

        return target;
    }

    public Target createTarget() {
        // Built from the owner document but left detached; it joins the step only through
        // setTarget.
        Element childNode = node.getOwnerDocument()
                .createElement(TAG_TARGET);

        return new Target(childNode);

    }

    /**
     * Only the target element is replaced, so the call chain and the result stay.
     */
    public void setTarget(Target target) {
        // Passing null removes the current target without adding another; both the old and the new
        // target are reported.
        Target oldTarget = getTarget();
        if (oldTarget != null) {
            node.removeChild(oldTarget.getNode());
        }

        if (target != null) {
            // Inserting before the first child keeps the target as the leading child. When the
            // step has no children, getFirstChild is null and insertBefore simply appends.
            node.insertBefore(target.getNode(), node.getFirstChild());
        }
        firePropertyChange(TARGET, oldTarget, target);
    }

    /**
     * Same scan as in Result: direct element children in document order, with attribute or field
     * mapped to Attribute, invoke to Invocation and static-invoke to StaticInvocation. Other tags,
     * such as target and result, are skipped.
     */
    public List<Object> getInvocationList() {
        List<Object> invocationList = new ArrayList<Object>();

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
     * The matching add method appends the element at the end of the step, so it lands after any
     * result already present.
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
        // removeChild throws a DOMException if the element does not belong to this step.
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

    public Result createResult() {
        Element childNode = DocumentUtil.createElement(node, TAG_RESULT);
        return new Result(childNode);
    }

    public Result getResult() {
        Result result = null;
        Element element = null;
        try {
            // Returns null when the step has no result child.
            element = (Element) resultXPath.evaluate(node, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            throw new ParseException(e);
        }
        if (element != null) {
            result = new Result(element);
        }
        return result;
    }

    public void setResult(Result result) {
        Element element = null;
        try {
            element = (Element) resultXPath.evaluate(node,
                    XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            throw new ParseException(e);
        }

        // This keeps one result child: an existing one is removed before the new one is appended
        // at the end. The argument must not be null because its node is read unconditionally. The
        // event reports null as the old value even when a result was replaced.
        if (element != null) {
            node.removeChild(element);
        }

        node.appendChild(result.getNode());
        firePropertyChange(RESULT, null, result);
    }

    public void removeResult(Result result) {
        node.removeChild(result.getNode());
        firePropertyChange(RESULT, result, null);
    }

    @Override
    public String toString() {
        // The name attribute doubles as the display string; a step without a name shows as an
        // empty string.
        return getName();
    }

}
