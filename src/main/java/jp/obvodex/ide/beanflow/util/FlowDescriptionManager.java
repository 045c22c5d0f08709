package jp.obvodex.ide.beanflow.util;

import jp.obvodex.ide.util.ProjectElementsManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Finds the description of the flow of the given name in the project's flow files. The walk stops
 * at the first flow of that name; the result is null when there is no such flow or it has no
 * description.
 */
public class FlowDescriptionManager extends ProjectElementsManager<String> {
	private static final String TAG_DESCRIPTION = "description";

	private String flowName;
	private boolean found = false;
	private String description;

	public FlowDescriptionManager(String flowName) {
		this.flowName = flowName;
	}

	@Override
	protected void searchDocument(Element rootElement) {
		for (Element flow : FlowNameManager.getFlowElements(rootElement)) {
			if (flow.getAttribute(FlowNameManager.ATTR_NAME).equals(flowName)) {
				found = true;
				NodeList nodeList = flow.getChildNodes();
				for (int i = 0, length = nodeList.getLength(); i < length; i++) {
					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(TAG_DESCRIPTION)) {
						description = node.getTextContent();
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	protected boolean isCreatedResult() {
		return found;
	}

	@Override
	protected String getResult() {
		return description;
	}
}
