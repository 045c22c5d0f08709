/*
 * Wraps an element with a var attribute, called the cursor, and an optional target child, on top
 * of ActivityCollectionAdaptor's activity handling. Each getTarget call looks up the first target
 * child by XPath and wraps it in a new Target, so two calls give different wrappers for the same
 * element. createTarget makes a detached target element, which setTarget then places first among
 * the loop's children.
 */
package jp.obvodex.ide.beanflow.model;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;
import jp.obvodex.ide.model.ElementModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Loop extends ActivityCollectionAdaptor implements ElementModel {
	private static final String TAG_TARGET = "target";

	private static final String ATTR_VAR = "var";

	public static final String CURSOR = "_cursor";
	public static final String TARGET = "_target";

	private static XPathExpression varXPath;
	private static XPathExpression targetXPath;
	static {
		try {
			varXPath = Activator.xPath.compile("@" + ATTR_VAR);
			// A relative path, so it matches only direct children named target.
			targetXPath = Activator.xPath.compile(TAG_TARGET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	private Element node;

	public Loop(Element node, ActivityCollection parent) {
		super(node, parent);
		this.node = node;
	}

	public Element getNode() {
		return node;
	}

	public String getCursor() {
		String cursor = null;
		try {
			cursor = (String) varXPath.evaluate(node, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}
		return cursor;
	}

	public void setCursor(String cursor) {
		node.setAttribute(ATTR_VAR, cursor);

		firePropertyChange(CURSOR, null, cursor);
	}

	public Target getTarget() {
		Node targetNode = null;
		try {
			targetNode = (Node) targetXPath.evaluate(node, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}

		Target target = null;
		// No target child gives null rather than an empty Target.
		if (targetNode != null)
			target = new Target((Element) targetNode);

		return target;
	}

	public Target createTarget() {
		Element childNode = node.getOwnerDocument().createElement(TAG_TARGET);
		return new Target(childNode);
	}

	/**
	 * Only the target element is replaced, so the loop's activities stay; null leaves the loop with
	 * no target. Either way an event is fired.
	 */
	public void setTarget(Target target) {
		Target oldTarget = getTarget();
		if (oldTarget != null) {
			node.removeChild(oldTarget.getNode());
		}

		if (target != null) {
			// Inserted before the first child, so the target comes before the other children; on
			// an empty loop getFirstChild is null and the target is simply appended.
			node.insertBefore(target.getNode(), node.getFirstChild());
		}
		firePropertyChange(TARGET, oldTarget, target);
	}

}
