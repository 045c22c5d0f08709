/*
 * Extends the invocation model with a code attribute on the wrapped element. The attribute is read
 * through an XPath expression compiled once for all instances and written directly through the
 * DOM.
 */
package jp.obvodex.ide.beanflow.model;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;

import org.w3c.dom.Element;

public class StaticInvocation extends Invocation {

    private static final String ATTR_CODE = "code";

    public static final String CODE = "_code";

    private static XPathExpression codeXPath;
    static {
        try {
            codeXPath = Activator.xPath.compile("@" + ATTR_CODE);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
    }

    public StaticInvocation(Element node) {
        super(node);
    }

    public String getCode() {
        String code = null;
        try {
            // An absent attribute reads as an empty string; XPath errors are rethrown as
            // ParseException.
            code = (String) codeXPath.evaluate(node, XPathConstants.STRING);
        } catch (XPathExpressionException e) {
            throw new ParseException(e);
        }
        return code;
    }

    public void setCode(String code) {
        node.setAttribute(ATTR_CODE, code);
        // Only the new code is reported; the old value is passed as null.
        firePropertyChange(CODE, null, code);
    }

}
