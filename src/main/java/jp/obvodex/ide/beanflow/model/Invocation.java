/*
 * Wraps an element with a name attribute and argument children as an editable model. The name is
 * read through an XPath expression compiled once per class. Argument children are wrapped once, at
 * construction, into a list. setArguments appends each given argument to both the element and that
 * list, then fires one ARGUMENTS change carrying the whole list passed in.
 */
package jp.obvodex.ide.beanflow.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;
import jp.obvodex.ide.model.EditableModel;
import jp.obvodex.ide.model.ElementModel;
import jp.obvodex.ide.xml.util.DocumentUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Invocation extends EditableModel implements ElementModel {
	private static final String ATTR_NAME = "name";
	private static final String TAG_ARGUMENT = "argument";

	public static final String NAME = "_name";
	public static final String ARGUMENTS = "_arguments";

	private static XPathExpression nameXPath;
	static {
		try {
			nameXPath = Activator.xPath.compile("@" + ATTR_NAME);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	protected Element node;
	private List<Argument> argumentList;

	public Invocation(Element node) {
		this.node = node;
		createArgumentList();
	}

	private void createArgumentList() {
		argumentList = new ArrayList<Argument>();

		NodeList nodeList = node.getChildNodes();
		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			Node childNode = nodeList.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) childNode;
				if (element.getTagName().equals(TAG_ARGUMENT)) {
					Argument argument = new Argument(element);
					argumentList.add(argument);
				}
			}
		}
	}

	public Element getNode() {
		return node;
	}

	public String getName() {
		String name = null;
		try {
			// A missing name attribute reads as an empty string.
			name = (String) nameXPath.evaluate(node, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}
		return name;
	}

	public void setName(String name) {
		node.setAttribute(ATTR_NAME, name);

		// Fires with old value null, whatever the previous name was.
		firePropertyChange(NAME, null, name);
	}

	public Argument createArgument() {
		// The new argument enters getArguments only through setArguments.
		Element element = DocumentUtil.createElement(node, TAG_ARGUMENT);
		return new Argument(element);
	}

	public List<Argument> getArguments() {
		// Returns the live list shared with callers.
		return argumentList;
	}

	public void setArguments(List<Argument> arguments) {
		// Existing arguments are kept, not replaced. Passing getArguments() itself would add to
		// the list being iterated and throw ConcurrentModificationException.
		for (Argument argument : arguments) {
			node.appendChild(argument.getNode());
			argumentList.add(argument);
		}

		firePropertyChange(ARGUMENTS, null, arguments);
	}

}
