/*
 * Lets a nested activity list sit inside another list as a single Activity. It wraps a terminated
 * ActivityCollection built from the given element and forwards every container call to it. Each
 * add and remove fires the same property name again on the adaptor after the inner collection has
 * fired it, so listeners of the adaptor also see the change.
 */
package jp.obvodex.ide.beanflow.model;

import java.util.List;

import org.w3c.dom.Element;

public class ActivityCollectionAdaptor extends Activity implements ActivityContainer {

	private ActivityContainer activityCollection;

	public ActivityCollectionAdaptor(Element node, ActivityCollection parent) {
		// Built with begin and end terminals, so the inner list starts and ends with a Terminal,
		// and an add that targets the end terminal appends.
		activityCollection = new ActivityCollection(node, true, parent);
	}

	@Override
	public List<Activity> getActivities() {
		return activityCollection.getActivities();
	}

	@Override
	public ActivityContainer getParent() {
		// The parent given to the constructor, which lets createNewStepName climb out of a nested
		// list to the root.
		return activityCollection.getParent();
	}

	@Override
	public Step createStep() {
		return activityCollection.createStep();
	}

	@Override
	public void addStep(Step step, Activity targetActivity) {
		activityCollection.addStep(step, targetActivity);
		firePropertyChange(ActivityCollection.STEP, null, step);
	}

	@Override
	public void removeStep(Step step) {
		activityCollection.removeStep(step);
		// The inner collection fires (step, null) on removal, but the adaptor fires (null, step)
		// here and in the other remove methods, so its listeners cannot tell add from remove by
		// which value is null.
		firePropertyChange(ActivityCollection.STEP, null, step);
	}

	@Override
	public Junction createJunction() {
		return activityCollection.createJunction();
	}

	@Override
	public void addJunction(Junction junction, Activity targetActivity) {
		activityCollection.addJunction(junction, targetActivity);
		firePropertyChange(ActivityCollection.JUNCTION, null, junction);
	}

	@Override
	public void removeJunction(Junction junction) {
		activityCollection.removeJunction(junction);
		firePropertyChange(ActivityCollection.JUNCTION, null, junction);
	}

	@Override
	public Loop createLoop() {
		return activityCollection.createLoop();
	}

	@Override
	public void addLoop(Loop loop, Activity targetActivity) {
		activityCollection.addLoop(loop, targetActivity);
		firePropertyChange(ActivityCollection.LOOP, null, loop);
	}

	@Override
	public void removeLoop(Loop loop) {
		activityCollection.removeLoop(loop);
		firePropertyChange(ActivityCollection.LOOP, null, loop);
	}

	@Override
	public FlowInvocation createFlowInvocation() {
		return activityCollection.createFlowInvocation();
	}

	@Override
	public void addFlowInvocation(FlowInvocation flowInvocation, Activity targetActivity) {
		activityCollection.addFlowInvocation(flowInvocation, targetActivity);
		firePropertyChange(ActivityCollection.FLOW_INVOCATION, null, flowInvocation);
	}

	@Override
	public void removeFlowInvocation(FlowInvocation flowInvocation) {
		activityCollection.removeFlowInvocation(flowInvocation);
		firePropertyChange(ActivityCollection.FLOW_INVOCATION, null, flowInvocation);
	}

}
