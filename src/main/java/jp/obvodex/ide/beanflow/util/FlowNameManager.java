package jp.obvodex.ide.beanflow.util;

import java.util.ArrayList;
import java.util.List;

import jp.obvodex.ide.util.ProjectElementsManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collects the name of every flow in the project's flow files, in the order they are found.
 */
public class FlowNameManager extends ProjectElementsManager<List<String>> {
	static final String TAG_FLOWS = "flows";
	static final String TAG_FLOW = "flow";
	static final String ATTR_NAME = "name";

	private List<String> flowNameList = new ArrayList<String>();

	@Override
	protected void searchDocument(Element rootElement) {
		for (Element flow : getFlowElements(rootElement)) {
			flowNameList.add(flow.getAttribute(ATTR_NAME));
		}
	}

	@Override
	protected List<String> getResult() {
		return flowNameList;
	}

	/**
	 * The flow elements of a flow file; none when the root is not flows.
	 */
	static List<Element> getFlowElements(Element rootElement) {
		List<Element> flowList = new ArrayList<Element>();
		if (rootElement.getTagName().equals(TAG_FLOWS)) {
			NodeList nodeList = rootElement.getChildNodes();
			for (int i = 0, length = nodeList.getLength(); i < length; i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(TAG_FLOW)) {
					flowList.add((Element) node);
				}
			}
		}
		return flowList;
	}
}
