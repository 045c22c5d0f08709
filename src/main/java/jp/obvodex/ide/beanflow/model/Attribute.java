/*
 * Exposes an attribute element's name attribute: it is read through a precompiled XPath and
 * written directly, with a change event after each write.
 */
package jp.obvodex.ide.beanflow.model;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;

import org.w3c.dom.Element;

public class Attribute extends Parameter {

	private static final String ATTR_NAME = "name";
	public static final String NAME = "_name";

	private static XPathExpression nameXPath;
	static {
		try {
			nameXPath = Activator.xPath.compile("@" + ATTR_NAME);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	public Attribute(Element node) {
		super(node);
	}

	@Override
	public Element getNode() {
		return node;
	}

	public String getName() {
		String name = null;
		try {
			// A missing name attribute reads as an empty string; XPath failures are rethrown as
			// ParseException.
			name = (String) nameXPath.evaluate(node, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}
		return name;
	}

	public void setName(String name) {
		// setAttribute replaces any existing name, and listeners get NAME with a null old value.
		node.setAttribute(ATTR_NAME, name);
		firePropertyChange(NAME, null, name);
	}

}
