/*
 * Keeps an ordered list of activities that mirrors the child elements of one XML element and edits
 * both together. Construction turns step, if, for and callflow children into Step, Junction, Loop
 * and FlowInvocation objects and links each to the one before it with a Connection, optionally
 * framed by begin and end terminals. The create methods make a new element under the node; the add
 * and remove methods put a model into or take it out of both the DOM and the list, then fire a
 * property change. A new step name is numbered from the highest existing "StepN" across the whole
 * nested tree, found by climbing parent links to the root.
 */
package jp.obvodex.ide.beanflow.model;

import java.util.ArrayList;
import java.util.List;

import jp.obvodex.ide.model.AbstractModel;
import jp.obvodex.ide.model.Connection;
import jp.obvodex.ide.model.ElementModel;
import jp.obvodex.ide.xml.util.DocumentUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityCollection extends AbstractModel implements ActivityContainer {

	private static final String TAG_STEP = "step";
	private static final String TAG_IF = "if";
	private static final String TAG_FOR = "for";
	private static final String TAG_CALLFLOW = "callflow";

	/**
	 * Property names fired on add (old null, new activity) and on remove (old activity, new null).
	 */
	public static final String STEP = "_step";
	public static final String JUNCTION = "_junction";
	public static final String LOOP = "_loop";
	public static final String FLOW_INVOCATION = "_flow_invocation";

	protected Element node;

	private List<Activity> activityList;

	/**
	 * Null for the root collection, where searchRootActivityContainer stops.
	 */
	private ActivityCollection parent;

	public ActivityCollection(Element node, boolean terminated, ActivityCollection parent) {
		this.node = node;
		this.parent = parent;
		createActivityList(terminated);
	}

	private void createActivityList(boolean terminated) {
		activityList = new ArrayList<Activity>();
		Activity prevActivity = null;

		// With terminals, the list starts with a begin terminal, so the first element child gets a
		// connection from it; without them, the first connection has a null source.
		if (terminated) {
			Terminal beginTerminal = new Terminal(Terminal.Type.Begin);
			activityList.add(beginTerminal);
			prevActivity = beginTerminal;
		}

		NodeList nodeList = node.getChildNodes();
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Node childNode = nodeList.item(i);
			// Non-element nodes are skipped, and elements with unknown tags neither enter the list
			// nor break the chain, so the next known activity connects to the last known one.
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) childNode;
				String tagName = element.getTagName();
				Activity activity = null;
				if (tagName.equals(TAG_STEP)) {
					activity = new Step(element);

				} else if (tagName.equals(TAG_IF)) {
					activity = new Junction(element, this);

				} else if (tagName.equals(TAG_FOR)) {
					activity = new Loop(element, this);

				} else if (tagName.equals(TAG_CALLFLOW)) {
					activity = new FlowInvocation(element);
				}
				if (activity != null) {
					// The connection is held by no field here; only setSource and setTarget tie it
					// to the two activities.
					Connection connection = new Connection();
					connection.setSource(prevActivity);
					connection.setTarget(activity);
					activityList.add(activity);
					prevActivity = activity;
				}
			}
		}

		// If the node had no known children, the end terminal connects straight to the begin
		// terminal.
		if (terminated) {
			Terminal endTerminal = new Terminal(Terminal.Type.End);
			activityList.add(endTerminal);
			Connection connection = new Connection();
			connection.setSource(prevActivity);
			connection.setTarget(endTerminal);
		}
	}

	@Override
	public List<Activity> getActivities() {
		return activityList;
	}

	public Activity searchActivity(String stepName) {
		return searchActivity(activityList, stepName);
	}

	/**
	 * Depth-first search that returns the first match in list order, and containers are searched
	 * before later siblings. A Step1 nested inside an if therefore wins over a Step1 after it.
	 * Steps match on getName and flow invocations on getStepName; a null stepName throws
	 * NullPointerException.
	 */
	private Activity searchActivity(List<Activity> activityList, String stepName) {
		Activity result = null;
		for (Activity activity : activityList) {
			if (activity instanceof ActivityContainer) {
				Activity childActivity = searchActivity(((ActivityContainer) activity).getActivities(), stepName);
				if (childActivity == null) {
					continue;
				}
				result = childActivity;

			} else if (activity instanceof Step) {
				Step step = (Step) activity;
				if (! stepName.equals(step.getName())) {
					continue;
				}
				result = step;

			} else if (activity instanceof FlowInvocation) {
				FlowInvocation flowInvocation = (FlowInvocation) activity;
				if (! stepName.equals(flowInvocation.getStepName())) {
					continue;
				}
				result = flowInvocation;

			} else {
				continue;
			}

			// Reached only after a match, so the loop stops at the first hit.
			break;
		}

		return result;
	}

	public ActivityContainer getParent() {
		return this.parent;
	}

	@Override
	public Step createStep() {
		Element element = DocumentUtil.createElement(node, TAG_STEP);
		Step step = new Step(element);
		// The name is chosen before the step is added, so the step is not yet in the list when the
		// numbering scan runs.
		step.setName(createNewStepName());
		return step;
	}

	@Override
	public void addStep(Step step, Activity targetActivity) {
		addActivity(step, targetActivity);
		firePropertyChange(STEP, null, step);
	}

	@Override
	public void removeStep(Step step) {
		removeActivity(step);
		firePropertyChange(STEP, step, null);
	}

	@Override
	public Junction createJunction() {
		Element element = DocumentUtil.createElement(node, TAG_IF);
		return new Junction(element, this);
	}

	@Override
	public void addJunction(Junction junction, Activity targetActivity) {
		addActivity(junction, targetActivity);
		firePropertyChange(JUNCTION, null, junction);
	}

	@Override
	public void removeJunction(Junction junction) {
		removeActivity(junction);
		firePropertyChange(JUNCTION, junction, null);
	}

	@Override
	public Loop createLoop() {
		Element element = DocumentUtil.createElement(node, TAG_FOR);
		return new Loop(element, this);
	}

	@Override
	public void addLoop(Loop loop, Activity targetActivity) {
		addActivity(loop, targetActivity);
		firePropertyChange(LOOP, null, loop);
	}

	@Override
	public void removeLoop(Loop loop) {
		removeActivity(loop);
		firePropertyChange(LOOP, loop, null);
	}

	@Override
	public FlowInvocation createFlowInvocation() {
		Element element = DocumentUtil.createElement(node, TAG_CALLFLOW);
		FlowInvocation flowInvocation = new FlowInvocation(element);
		flowInvocation.setStepName(createNewStepName());
		return flowInvocation;
	}

	@Override
	public void addFlowInvocation(FlowInvocation flowInvocation, Activity targetActivity) {
		addActivity(flowInvocation, targetActivity);
		firePropertyChange(FLOW_INVOCATION, null, flowInvocation);
	}

	@Override
	public void removeFlowInvocation(FlowInvocation flowInvocation) {
		removeActivity(flowInvocation);
		firePropertyChange(FLOW_INVOCATION, flowInvocation, null);
	}

	private void addActivity(Activity activity, Activity targetActivity) {
		// The activity is cast to ElementModel, so it must be one. When the target has an element,
		// the new element is inserted before it; for a Terminal target the element is appended
		// last.
		if (targetActivity instanceof ElementModel) {
			this.node.insertBefore(((ElementModel) activity).getNode(), ((ElementModel) targetActivity).getNode());

		} else if (targetActivity instanceof Terminal) {
			this.node.appendChild(((ElementModel) activity).getNode());
		}

		// The target must already be in the list: indexOf gives -1 otherwise, and add then throws
		// IndexOutOfBoundsException. Inserting at the target's index shifts the target right, so
		// [Begin, A, End] with target End becomes [Begin, A, new, End]. No Connection is created
		// or dropped here or in removeActivity.
		activityList.add(activityList.indexOf(targetActivity), activity);
	}

	private void removeActivity(Activity activity) {
		activityList.remove(activity);
		Node childNode = ((ElementModel) activity).getNode();
		// A model without an element is only taken out of the list.
		if (childNode != null) {
			this.node.removeChild(childNode);
		}
	}

	private String createNewStepName() {
		final String DEFAULT_PREFIX = "Step";

		// sequence.value starts at 0, so with no numbered steps the first new name is Step1.
		Sequence sequence = new Sequence();
		ActivityContainer rootActivityContainer = searchRootActivityContainer(this);
		searchStepNameSequence(rootActivityContainer.getActivities(), sequence);

		// Existing names Step2, Step7 and Step7a give a maximum of 7, so the new name is Step8.
		return DEFAULT_PREFIX + (sequence.value + 1);
	}

	private ActivityContainer searchRootActivityContainer(ActivityContainer activityContainer) {
		// Recurses through getParent until it reaches null, so the scan starts from the root and
		// covers every nesting level.
		ActivityContainer parent = activityContainer.getParent();
		if (parent != null) {
			activityContainer = searchRootActivityContainer(parent);
		}
		return activityContainer;
	}

	private void searchStepNameSequence(List<Activity> activityList, Sequence sequence) {
		final String DEFAULT_PREFIX = "Step";

		for (Activity existActivity : activityList) {
			if (existActivity instanceof Step) {
				String name = ((Step) existActivity).getName();

				// At least one character must follow the prefix, so a step named just "Step" is
				// skipped.
				if (name.startsWith(DEFAULT_PREFIX) && name.length() > DEFAULT_PREFIX.length()) {
					String digitString = name.substring(DEFAULT_PREFIX.length(), name.length());
					boolean valid = true;
					for (int i = 0; i < digitString.length(); i++) {
						if (! Character.isDigit(digitString.charAt(i))) {
							valid = false;
							break;
						}
					}
					if (valid) {
						// An all-digit suffix beyond int range, such as Step99999999999, makes
						// parseInt throw NumberFormatException.
						int curSeq = Integer.parseInt(digitString);
						if (curSeq > sequence.value) {
							sequence.value = curSeq;
						}
					}
				}

			} else if (existActivity instanceof ActivityContainer) {
				// Any activity that is an ActivityContainer has its own list scanned, so nested
				// steps count toward the maximum.
				searchStepNameSequence(((ActivityContainer) existActivity).getActivities(), sequence);
			}
		}
	}

	/**
	 * Mutable int holder, so the recursive scan can raise one shared maximum.
	 */
	private class Sequence {
		private int value;
	}

}
