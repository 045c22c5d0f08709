/*
 * Extends Reference with a type attribute and a value cached from the element's content. The
 * constructor reads the value once through setupValue, based on the reference type that Reference
 * derives from the first child. setValue clears the children, writes new content for the given
 * type, updates the cache and fires VALUE. Text is stored as a text node, StaticInvoke as a
 * StaticInvocation element, and the other known types as a child element named by ReferenceType's
 * expression that wraps optional text.
 */
package jp.obvodex.ide.beanflow.model;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;
import jp.obvodex.ide.xml.util.DocumentUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class Parameter extends Reference {
	private static final String TAG_STATIC_INVOKE = "static-invoke";

	private static final String ATTR_TYPE = "type";

	public static final String TYPE = "_type";
	public static final String VALUE = "_value";

	private static XPathExpression typeXPath;
	static {
		try {
			typeXPath = Activator.xPath.compile("@" + ATTR_TYPE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	private Object value;

	public Parameter(Element node) {
		super(node);
		setupValue();
	}

	public String getType() {
		String type = null;
		try {
			type = (String) typeXPath.evaluate(node, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}
		return type;
	}

	public void setType(String type) {
		node.setAttribute(ATTR_TYPE, type);

		firePropertyChange(TYPE, null, type);
	}

	/**
	 * Unknown leaves value null. For the other element types the text is read from inside the
	 * first child element, so <input>x</input> gives x, and an empty child leaves value null.
	 */
	private void setupValue() {
		ReferenceType referenceType = getReferenceType();
		if (referenceType == ReferenceType.Text) {
			Text text = DocumentUtil.getFirstTextNode(node);
			value = text.getNodeValue();
		} else if (referenceType == ReferenceType.StaticInvoke) {
			Element childNode = DocumentUtil.getFirstElement(node);
			value = new StaticInvocation(childNode);
		} else if (referenceType != ReferenceType.Unknown) {
			Element child = DocumentUtil.getFirstElement(node);
			Text text = DocumentUtil.getFirstTextNode(child);
			if (text != null)
				value = text.getNodeValue();
		}
	}

	public Object getValue() {
		return value;
	}

	public void setValue(ReferenceType referenceType, Object value) {
		// All children are removed first, so the old content never survives a type change.
		DocumentUtil.removeChildren(node);

		if (referenceType == ReferenceType.Text) {
			// The casts require value to be a String for Text and the element types, and a
			// StaticInvocation for StaticInvoke; anything else throws ClassCastException.
			String valueExp = (String) value;
			Text text = node.getOwnerDocument().createTextNode(valueExp);
			node.appendChild(text);
		} else if (referenceType == ReferenceType.StaticInvoke) {
			StaticInvocation staticInvocation = (StaticInvocation) value;
			node.appendChild(staticInvocation.getNode());
		} else if (referenceType != ReferenceType.Unknown) {
			String valueExp = (String) value;
			Element child = DocumentUtil.createElement(node, referenceType.getExpression());
			if (valueExp != null) {
				Text text = node.getOwnerDocument().createTextNode(valueExp);
				child.appendChild(text);
			}
			node.appendChild(child);
		}

		// Cached even when the type is Unknown, in which case the element is left empty.
		this.value = value;
		firePropertyChange(VALUE, null, value);
	}

	public StaticInvocation createStaticInvocation() {
		Element childNode = DocumentUtil.createElement(node, TAG_STATIC_INVOKE);
		return new StaticInvocation(childNode);
	}
}
