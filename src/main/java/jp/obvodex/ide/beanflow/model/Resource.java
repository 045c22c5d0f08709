/*
 * Wraps one DOM element as an editable resource model and exposes its name, service and
 * transaction-control attributes as properties. Reads go through precompiled XPath attribute
 * expressions or plain getAttribute. Writes set the attribute on the element and then fire a
 * property change, so the XML element is the only store of state.
 */
package jp.obvodex.ide.beanflow.model;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;
import jp.obvodex.ide.model.EditableModel;
import jp.obvodex.ide.model.ElementModel;

import org.w3c.dom.Element;

public class Resource extends EditableModel implements ElementModel {

    public static final String DEFAULT_NAME = "Resource";

    private static final String ATTR_NAME = "name";
    private static final String ATTR_SERVICE = "service";
    private static final String ATTR_TRANSACTION_CONTROL = "trancontrol";

    public static final String NAME = "_name";
    public static final String SERVICE = "_service";
    public static final String TRANSACTION_CONTROL = "_transaction_control";

    /**
     * Compiled once in the static block and shared by every instance; each evaluates a relative
     * attribute path against the wrapped element.
     */
    private static XPathExpression nameXPath;
    private static XPathExpression serviceXPath;

    static {
        try {
            nameXPath = Activator.xPath.compile("@" + ATTR_NAME);
            serviceXPath = Activator.xPath.compile("@" + ATTR_SERVICE);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
    }

    private Element node;

    public Resource(Element node) {
        this.node = node;
    }

    public Element getNode() {
        return node;
    }

    public String getName() {
        String name = null;
        try {
            // XPath string conversion yields an empty string rather than null when the attribute
            // is absent; evaluation errors become the unchecked ParseException.
            name = (String) nameXPath.evaluate(node, XPathConstants.STRING);
        } catch (XPathExpressionException e) {
            throw new ParseException(e);
        }
        return name;
    }

    public void setName(String name) {
        node.setAttribute(ATTR_NAME, name);
        // The old value is always passed as null, so listeners learn only the new value.
        firePropertyChange(NAME, null, name);
    }

    public String getService() {
        String expression = null;
        try {
            expression = (String) serviceXPath.evaluate(node,
                    XPathConstants.STRING);
        } catch (XPathExpressionException e) {
            throw new ParseException(e);
        }
        return expression;
    }

    public void setService(String expression) {
        node.setAttribute(ATTR_SERVICE, expression);
        firePropertyChange(SERVICE, null, expression);
    }

    public boolean getTransactionControl() {
        // getAttribute gives an empty string for a missing attribute, and Boolean.valueOf accepts
        // only "true" in any letter case, so "yes" or an absent attribute read as false.
        return Boolean.valueOf(node.getAttribute(ATTR_TRANSACTION_CONTROL));
    }

    public void setTransactionControl(boolean transactionControl) {
        node.setAttribute(ATTR_TRANSACTION_CONTROL,
                Boolean.toString(transactionControl));

        firePropertyChange(TRANSACTION_CONTROL, null, transactionControl);
    }

}
