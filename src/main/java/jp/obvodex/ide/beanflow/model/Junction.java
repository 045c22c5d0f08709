/*
 * Wraps an element whose test attribute holds a condition, on top of the activity handling of
 * ActivityCollectionAdaptor. getCondition reads the attribute through an XPath expression compiled
 * once per class; setCondition writes or removes it and fires CONDITION.
 */
package jp.obvodex.ide.beanflow.model;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;
import jp.obvodex.ide.model.ElementModel;

import org.w3c.dom.Element;

public class Junction extends ActivityCollectionAdaptor implements ElementModel {
	private static final String ATTR_TEST = "test";

	public static final String CONDITION = "_condition";

	private static XPathExpression testXPath;
	static {
		try {
			testXPath = Activator.xPath.compile("@" + ATTR_TEST);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	private Element node;

	public Junction(Element node, ActivityCollection parent) {
		super(node, parent);
		this.node = node;
	}

	public Element getNode() {
		return node;
	}

	public String getCondition() {
		String condition = null;
		try {
			// A missing test attribute reads as an empty string, not null.
			condition = (String) testXPath.evaluate(node, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}
		return condition;
	}

	public void setCondition(String condition) {
		// Null removes the attribute; the event's old value is always null.
		if (condition != null) {
			node.setAttribute(ATTR_TEST, condition);
		}
		else {
			node.removeAttribute(ATTR_TEST);
		}

		firePropertyChange(CONDITION, null, condition);
	}

}
