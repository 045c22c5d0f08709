/*
 * Wraps one flow element of a DOM document and edits it in place. Name and transaction attributes
 * are read through XPath expressions compiled once for all instances. Resource children are
 * wrapped once, at construction, into a list that addResource and removeResource keep matched with
 * the document, firing a RESOURCE property change each time. createResource only builds a Resource
 * with a fresh numbered name.
 */
package jp.obvodex.ide.beanflow.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ParseException;
import jp.obvodex.ide.xml.util.DocumentUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Flow extends ActivityCollection {
	private static final String ATTR_TRANSACTION = "transaction";
	private static final String TAG_RESOURCE = "resource";

	public final static String RESOURCE = "_resource";

	private static XPathExpression nameXPath;
	private static XPathExpression transactionXPath;

	static {
		try {
			nameXPath = Activator.xPath.compile("@name");
			transactionXPath = Activator.xPath.compile("@transaction");
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	public enum Transaction {
		Required, RequiresNew, Supports, Mandatory, Never, NotSupported
	}

	private List<Resource> resourceList;

	public Flow(Element node) {
		super(node, true, null);
		createResourceList();
	}

	private void createResourceList() {
		resourceList = new ArrayList<Resource>();

		NodeList nodeList = node.getChildNodes();
		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			Node childNode = nodeList.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) childNode;
				if (element.getTagName().equals(TAG_RESOURCE)) {
					Resource resource = new Resource(element);
					resourceList.add(resource);
				}
			}
		}
	}

	public String getName() {
		String name = null;
		try {
			name = (String) nameXPath.evaluate(node, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}
		return name;
	}

	public Transaction getTransaction() {
		// Supports is the result whenever the attribute is absent or empty.
		Transaction transaction = Transaction.Supports;

		String transactionExp = null;
		try {
			transactionExp = (String) transactionXPath.evaluate(node,
					XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ParseException(e);
		}

		// a missing attribute evaluates to an empty string
		if (transactionExp != null && transactionExp.length() > 0) {
			// The text must match a constant name exactly, such as RequiresNew; any other text
			// makes Enum.valueOf throw IllegalArgumentException.
			transaction = Transaction.valueOf(transactionExp);
		}

		return transaction;
	}

	public void setTransaction(Transaction transaction) {
		// Stores the constant's name, which getTransaction reads back; no event is fired, and a
		// null argument throws NullPointerException.
		node.setAttribute(ATTR_TRANSACTION, transaction.toString());
	}

	/**
	 * Returns the live list, so edits made through it bypass the document.
	 */
	public List<Resource> getResources() {
		return resourceList;
	}

	public Resource createResource() {
		Resource resource = new Resource(DocumentUtil.createElement(node,
				TAG_RESOURCE));
		resource.setName(createNewResourceName());
		resource.setTransactionControl(true);
		return resource;
	}

	public void addResource(Resource resource) {
		Node refNode = null;
		// Inserts after the last known resource element, so children resource A then activity X
		// become A, new, X. With no resources refNode stays null and insertBefore appends at the
		// end.
		if (resourceList.size() > 0) {
			Node prevNode = resourceList.get(resourceList.size() - 1).getNode();
			refNode = prevNode.getNextSibling();
		}
		node.insertBefore(resource.getNode(), refNode);

		resourceList.add(resource);
		firePropertyChange(RESOURCE, null, resource);
	}

	public void removeResource(Resource resource) {
		resourceList.remove(resource);

		// The resource's own element is removed, since names may repeat.
		node.removeChild(resource.getNode());

		// The event carries the removed resource as its new value, as addResource does.
		firePropertyChange(RESOURCE, null, resource);
	}

	/**
	 * Returns Resource plus one more than the highest numeric suffix: Resource1, Resource3 and
	 * ResourceX give Resource4, and no resources give Resource1.
	 */
	private String createNewResourceName() {
		final String defaultName = "Resource";
		int sequence = 0;
		for (Resource exist : getResources()) {
			String existName = exist.getName();
			if (existName.startsWith(defaultName)) {
				String suffix = existName.substring(defaultName.length());
				if (suffix != null) {
					int seq = -1;
					try {
						seq = Integer.parseInt(suffix);
					} catch (NumberFormatException e) {
						// A bare Resource or ResourceX has an empty or non-numeric suffix and is
						// skipped.
						continue;
					}
					if (seq > sequence) {
						sequence = seq;
					}
				}
			}
		}
		return defaultName + String.valueOf(++sequence);
	}
}
