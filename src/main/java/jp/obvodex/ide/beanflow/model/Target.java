/*
 * Models the object a step acts on, stored as one expression child of the wrapped element whose
 * tag comes from the reference type. getExpression reads back whichever form setExpression wrote:
 * a code attribute for Object references, text content otherwise.
 */
package jp.obvodex.ide.beanflow.model;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;
import jp.obvodex.ide.xml.util.DocumentUtil;

import org.w3c.dom.Element;

public class Target extends Reference {

    private static final String ATTR_CODE = "code";

    private static XPathExpression expressionXPath;
    private static XPathExpression codeXPath;
    static {
        try {
            expressionXPath = Activator.xPath.compile("text()");
            codeXPath = Activator.xPath.compile("@" + ATTR_CODE);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
    }

    public Target(Element node) {
        super(node);
    }

    public String getExpression() {
        String expression = null;

        // The expression lives on the first child element, so a child whose text is foo yields
        // "foo" unless the reference type is Object, which reads the code attribute instead.
        Element childNode = DocumentUtil.getFirstElement(node);

        try {
            if (getReferenceType() == ReferenceType.Object) {
                expression = (String) codeXPath.evaluate(childNode,
                        XPathConstants.STRING);

            } else {
                expression = (String) expressionXPath.evaluate(childNode,
                        XPathConstants.STRING);
            }
        } catch (XPathExpressionException e) {
            throw new ParseException(e);
        }
        return expression;
    }

    public void setExpression(ReferenceType type, String expression) {
        // Replaces the first child element with a new one named by type.getExpression(). Unlike
        // the other setters, this one fires no property change.
        DocumentUtil.removeFirstElement(node);

        Element element = DocumentUtil.createElement(node,
                type.getExpression());

        if (type == ReferenceType.Object) {
            element.setAttribute(ATTR_CODE, expression);
        } else {
            element.setTextContent(expression);
        }

        node.appendChild(element);
    }
}
