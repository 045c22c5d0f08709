/*
 * Wraps an activity element holding a flow name, a step name and argument children. Attributes are
 * read through XPath expressions compiled once per class and written directly on the element, and
 * each setter fires its own property change. Argument children are wrapped once into a list;
 * addArgument and removeArgument change both the element and the list and fire ARGUMENT.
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

public class FlowInvocation extends Activity implements ElementModel {
	private static final String TAG_ARGUMENT = "argument";

	private static final String ATTR_NAME = "name";
	private static final String ATTR_STEP_NAME = "stepname";

	public static final String FLOW_NAME = "_name";
	public static final String STEP_NAME = "_step_name";
	public static final String ARGUMENT = "_arguments";

	private static XPathExpression nameXPath;
	private static XPathExpression stepNameXPath;
	static {
		try {
			nameXPath = Activator.xPath.compile("@name");
			stepNameXPath = Activator.xPath.compile("@stepname");
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	private Element node;
	private List<Argument> argumentList;

	/**
	 * Arguments are read once here. Later changes must go through addArgument and removeArgument
	 * to keep list and document in step.
	 */
	public FlowInvocation(Element node) {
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
				// Only direct children named argument are kept, in document order.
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

	public String getFlowName() {
		String flowName = null;
		try {
			// An absent name attribute reads as an empty string, never null.
			flowName = (String) nameXPath.evaluate(node, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}
		return flowName;
	}

	public void setFlowName(String flowName) {
		// Null removes the attribute rather than storing it, so getFlowName then returns an empty
		// string.
		if (flowName != null) {
			node.setAttribute(ATTR_NAME, flowName);
		} else {
			node.removeAttribute(ATTR_NAME);
		}

		// The old value is always sent as null, so listeners get only the new name.
		firePropertyChange(FLOW_NAME, null, flowName);
	}

	public String getStepName() {
		String stepName = null;
		try {
			stepName = (String) stepNameXPath.evaluate(node,
					XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}
		return stepName;
	}

	public void setStepName(String stepName) {
		// Same rule as setFlowName: null removes the stepname attribute.
		if (stepName != null) {
			node.setAttribute(ATTR_STEP_NAME, stepName);
		} else {
			node.removeAttribute(ATTR_STEP_NAME);
		}

		firePropertyChange(STEP_NAME, null, stepName);
	}

	/**
	 * Returns the live list; edits made through it are not mirrored in the element.
	 */
	public List<Argument> getArguments() {
		return argumentList;
	}

	/**
	 * The argument is not in getArguments until addArgument is called.
	 */
	public Argument createArgument() {
		Element element = DocumentUtil.createElement(node, TAG_ARGUMENT);
		return new Argument(element);
	}

	public void addArgument(Argument argument) {
		// The argument's element is appended after all existing children, whatever their kind.
		node.appendChild(argument.getNode());
		argumentList.add(argument);

		firePropertyChange(ARGUMENT, null, argument);
	}

	public void removeArgument(Argument argument) {
		// removeChild throws a DOMException if the argument's element is not a child of this
		// element, and then the list is not touched.
		node.removeChild(argument.getNode());
		argumentList.remove(argument);

		// Unlike addArgument, the removed argument is sent as the old value and the new value is
		// null.
		firePropertyChange(ARGUMENT, argument, null);
	}
}
