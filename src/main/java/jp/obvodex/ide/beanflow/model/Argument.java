/*
 * Exposes an argument element's valueType attribute: it is read through a precompiled XPath and
 * written straight onto the element, followed by a change event.
 */
package jp.obvodex.ide.beanflow.model;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;

import org.w3c.dom.Element;

public class Argument extends Parameter {

	private static final String ATTR_VALUE_TYPE = "valueType";

	public static final String VALUE_TYPE = "_value_type";

	/**
	 * Compiled once in the static initializer and shared by every instance.
	 */
	private static XPathExpression valueTypeXPath;
	static {
		try {
			valueTypeXPath = Activator.xPath.compile("@" + ATTR_VALUE_TYPE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	public Argument(Element node) {
		super(node);
	}

	public String getValueType() {
		String valueType = null;
		try {
			// XPath string evaluation gives an empty string, not null, when the attribute is
			// missing; evaluation errors are rethrown as ParseException.
			valueType = (String) valueTypeXPath.evaluate(node, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}
		return valueType;
	}

	public void setValueType(String valueType) {
		node.setAttribute(ATTR_VALUE_TYPE, valueType);
		// The old value is always reported as null.
		firePropertyChange(VALUE_TYPE, null, valueType);
	}

}
