/*
 * Contract for anything that holds an ordered activity list: for each of the four activity kinds
 * there is a create method, an add that inserts before a target activity, and a remove, plus
 * getParent for walking up to the root.
 */
package jp.obvodex.ide.beanflow.model;

import java.util.List;

public interface ActivityContainer {

	public List<Activity> getActivities();

	/**
	 * Null marks the root container.
	 */
	public ActivityContainer getParent();

	public Step createStep();
	public void addStep(Step step, Activity targetActivity);
	public void removeStep(Step step);

	public Junction createJunction();
	public void addJunction(Junction junction, Activity targetActivity);
	public void removeJunction(Junction junction);

	public Loop createLoop();
	public void addLoop(Loop loop, Activity targetActivity);
	public void removeLoop(Loop loop);

	public FlowInvocation createFlowInvocation();
	public void addFlowInvocation(FlowInvocation flowInvocation, Activity targetActivity);
	public void removeFlowInvocation(FlowInvocation flowInvocation);
}
