/*
 * Holds a flows document loaded from an editor input and gives access to its flow children. read
 * uses the inherited read and then takes the root of document as node. getFlows, addFlow and
 * removeFlow all work on that root. addFlow and removeFlow dereference node, so a read must
 * succeed before they are called.
 */
package jp.obvodex.ide.beanflow.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;
import jp.obvodex.ide.model.StorageModel;

import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlowCollection extends StorageModel {
	private static final String TAG_FLOWS = "flows";
	private static final String TAG_FLOW = "flow";

	private Element node;

	public FlowCollection(FileEditorInput editorInput) {
		super(editorInput);
	}

	@Override
	public void read(InputStream inputStream) throws Exception {
		super.read(inputStream);

		Element element = document.getDocumentElement();
		// Any other root tag ends the read with ParseException and leaves node unchanged.
		if (!element.getTagName().equals(TAG_FLOWS)) {
			throw new ParseException("不正なXMLです。");
		}

		node = element;
	}

	/**
	 * Builds new Flow wrappers on every call, one for each child element whatever its tag name.
	 * None before a successful read.
	 */
	public List<Flow> getFlows() {
		List<Flow> flowList = new ArrayList<Flow>();
		if (node == null) {
			return flowList;
		}

		NodeList nodeList = node.getChildNodes();
		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			Node childNode = nodeList.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				flowList.add(new Flow((Element) childNode));
			}
		}

		return flowList;
	}

	/**
	 * Appends a flow with the given name; duplicate names are not checked, and no change event is
	 * fired.
	 */
	public void addFlow(String name) {
		Element element = document.createElement(TAG_FLOW);
		element.setAttribute("name", name);
		node.appendChild(element);
	}

	public void removeFlow(String name) {
		Node removedNode = null;
		try {
			// The path is absolute from the document root, and only the first flow with a matching
			// name is taken; if none matches, the document is left unchanged.
			removedNode = (Node) Activator.xPath.evaluate(
					"/flows/flow[@name=" + toXPathLiteral(name) + "]", node,
					XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new ParseException("不正なXMLです。");
		}

		if (removedNode != null)
			node.removeChild(removedNode);
	}

	/**
	 * Builds an XPath string literal for the value, quoting it so that
	 * quote characters in the value cannot alter the expression.
	 */
	private static String toXPathLiteral(String value) {
		String text = String.valueOf(value);
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		// With both quote kinds present, the value is split at each double quote and rejoined with
		// concat; for a"b'c this yields concat("a", '"', "b'c").
		return "concat(\"" + text.replace("\"", "\", '\"', \"") + "\")";
	}

}
