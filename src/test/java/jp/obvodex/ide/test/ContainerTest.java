/*
 * Tests how branch and loop boxes of a flow diagram hold their own chain of activities. It covers
 * layout inside each box, inserting, editing, deleting and referencing through drops, actions and
 * dialogs, and undo and redo. Results are checked on the model, the edit parts and the XML the
 * editor keeps. Each test opens c.xml with its content, and assertChain checks the arrows of an
 * activity list.
 */
package jp.obvodex.ide.test;

import static org.junit.Assert.*;

import java.util.List;

import jp.obvodex.ide.beanflow.editpart.JunctionEditPart;
import jp.obvodex.ide.beanflow.editpart.LoopEditPart;
import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.ActivityContainer;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.FlowInvocation;
import jp.obvodex.ide.beanflow.model.Junction;
import jp.obvodex.ide.beanflow.model.Loop;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.beanflow.model.Terminal;
import jp.obvodex.ide.model.Connection;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.Test;

public class ContainerTest extends EditorTestCase {

	/**
	 * One flow whose if holds Step1 and whose for has an input target and holds Step2; with begin
	 * and end the flow has four activities and each box holds three.
	 */
	static final String FLOWS = "<flows><flow name=\"A\"><if test=\"a == 1\"><step name=\"Step1\"/></if>"
			+ "<for var=\"item\"><target><input>list</input></target><step name=\"Step2\"/></for></flow></flows>";

	/**
	 * Follows the first outgoing connection. An activity with none throws
	 * IndexOutOfBoundsException, which is why assertChain stops before the last element.
	 */
	private static Activity next(Activity activity) {
		return (Activity) ((Connection) activity.getSourceConnections().get(0)).getTarget();
	}

	/**
	 * The list must start with a Terminal, and each element must be reached from the one before by
	 * its first arrow. For four activities three links are checked; an empty list fails at get(0).
	 */
	private static void assertChain(List<Activity> activities) {
		assertTrue(activities.get(0) instanceof Terminal);
		for (int i = 0; i < activities.size() - 1; i++) {
			assertSame(activities.get(i + 1), next(activities.get(i)));
		}
	}

	@Test
	public void branchAndLoopBoxesHoldTheirActivitiesStackedUnderTheirLabels() throws Exception {
		open("c.xml", FLOWS);
		EditPart junctionPart = part(m -> m instanceof Junction);
		EditPart loopPart = part(m -> m instanceof Loop);
		assertTrue(junctionPart instanceof JunctionEditPart && loopPart instanceof LoopEditPart);
		Junction junction = (Junction) junctionPart.getModel();
		Loop loop = (Loop) loopPart.getModel();
		assertEquals("a == 1", junction.getCondition());
		assertEquals("item", loop.getCursor());

		for (ActivityBox box : new ActivityBox[] { new ActivityBox(junctionPart), new ActivityBox(loopPart) }) {
			// Three children: the box's begin and end, plus the one step inside it.
			assertEquals(3, box.part.getChildren().size());
			assertChain(box.activities);
			// Activities lie in the box's own coordinates. Each must start below the previous
			// one's bottom, the first below y 20 under the label, and end above the box's height.
			// Each is centred within 1 pixel: a box 120 wide puts every centre at 59 to 61.
			int top = 20;
			for (Activity activity : box.activities) {
				Rectangle bounds = activity.getBounds();
				assertTrue(bounds.y > top && bounds.bottom() < box.bounds.height);
				assertEquals(box.bounds.width / 2, bounds.getCenter().x, 1);
				top = bounds.bottom();
			}
		}
		// the loop's label holds one more row, for its target
		assertTrue(loop.getActivities().get(0).getBounds().y > junction.getActivities().get(0).getBounds().y);
		// The flow's own list still chains begin, if, for and end after the boxes are laid out.
		assertChain(((Flow) flowPart().getModel()).getActivities());
	}

	/**
	 * Gathers the edit part, the contained activity list and the box's bounds. The model must be
	 * both an ActivityContainer and an Activity, or the constructor throws ClassCastException.
	 */
	private static class ActivityBox {
		final EditPart part;
		final List<Activity> activities;
		final Rectangle bounds;

		ActivityBox(EditPart part) {
			this.part = part;
			this.activities = ((ActivityContainer) part.getModel()).getActivities();
			this.bounds = ((Activity) part.getModel()).getBounds();
		}
	}

	@Test
	public void aStepDroppedOnAnArrowInsideABoxIsInsertedThereAsStep3() throws Exception {
		open("c.xml", FLOWS);
		EditPart junctionPart = part(m -> m instanceof Junction);
		Junction junction = (Junction) junctionPart.getModel();
		int height = junction.getBounds().height;

		// Dropping on the arrow that leaves the box's first activity inserts the new step right
		// after it, at index 1 before Step1, and the box grows taller to make room.
		dropOnArrowFrom(junction.getActivities().get(0), Step.class);
		assertEquals(4, junctionPart.getChildren().size());
		assertEquals("Step3", ((Step) junction.getActivities().get(1)).getName());
		assertChain(junction.getActivities());
		assertTrue(junction.getBounds().height > height);
		// The XML keeps the same order: the new step becomes the first step element inside if.
		assertEquals("Step3", xpath("/flows/flow/if/step[1]/@name"));
		assertEquals("Step1", xpath("/flows/flow/if/step[2]/@name"));
	}

	@Test
	public void editChangesTheConditionAndTheCursorAndUndoRestoresThem() throws Exception {
		open("c.xml", FLOWS);
		Junction junction = (Junction) part(m -> m instanceof Junction).getModel();
		Loop loop = (Loop) part(m -> m instanceof Loop).getModel();
		// Each dialog answer is registered before the action that opens it; field 0 takes the new
		// condition, then the new cursor.
		onDialog("編集", shell -> {
			type(shell, 0, "b == 2");
			press(shell, "OK");
		});
		runAction("_edit_values", part(m -> m instanceof Junction));
		onDialog("編集", shell -> {
			type(shell, 0, "row");
			press(shell, "OK");
		});
		runAction("_edit_values", part(m -> m instanceof Loop));

		// Two undos take back both edits in reverse order, and two redos put them back, checked
		// here in the XML attributes.
		commandStack().undo();
		commandStack().undo();
		assertEquals("a == 1", junction.getCondition());
		assertEquals("item", loop.getCursor());
		commandStack().redo();
		commandStack().redo();
		assertEquals("b == 2", xpath("/flows/flow/if/@test"));
		assertEquals("row", xpath("/flows/flow/for/@var"));
	}

	@Test
	public void deletingABranchOrALoopRejoinsTheArrowsAndUndoBringsThemBack() throws Exception {
		open("c.xml", FLOWS);
		Flow flow = (Flow) flowPart().getModel();
		// Deleting a box removes it with all it holds and joins the arrows of its neighbours, so
		// only begin and end remain.
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof Junction));
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof Loop));
		assertEquals(2, flow.getActivities().size());
		assertChain(flow.getActivities());
		// Undo brings back each box with its nested step, in the model and in the XML.
		commandStack().undo();
		commandStack().undo();
		assertEquals(4, flow.getActivities().size());
		assertChain(flow.getActivities());
		assertEquals("Step1", xpath("/flows/flow/if/step/@name"));
		assertEquals("Step2", xpath("/flows/flow/for/step/@name"));
	}

	@Test
	public void deletingAFlowCallInsideALoopUpdatesTheBoxAndTheXml() throws Exception {
		// A loop holding only a flow call, so the box has begin, call and end as three children.
		open("c.xml", "<flows><flow name=\"A\"><for var=\"item\"><callflow name=\"B\" stepname=\"Call\"/>"
				+ "</for></flow></flows>");
		EditPart loopPart = part(m -> m instanceof Loop);
		Loop loop = (Loop) loopPart.getModel();
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof FlowInvocation));
		// Removing the call leaves two children joined by one arrow; after redo the XPath count()
		// gives the string 0.
		assertEquals(2, loopPart.getChildren().size());
		assertChain(loop.getActivities());
		commandStack().undo();
		assertEquals(3, loopPart.getChildren().size());
		commandStack().redo();
		assertEquals("0", xpath("count(//callflow)"));
	}

	@Test
	public void aReferenceOnALoopReplacesItsTargetAndKeepsItsActivities() throws Exception {
		open("c.xml", FLOWS);
		// The step chosen in the dialog becomes a step-ref in the loop's target. The old target is
		// replaced rather than added to, and the loop's own step stays.
		onDialog("ステップの選択", shell -> {
			choose(shell, "Step1");
			press(shell, "OK");
		});
		runAction("_reference_step", part(m -> m instanceof Loop));
		assertEquals("Step1", xpath("/flows/flow/for/target/step-ref"));
		assertEquals("1", xpath("count(/flows/flow/for/target)"));
		assertEquals("Step2", xpath("/flows/flow/for/step/@name"));
	}

	@Test
	public void aBranchOrALoopDroppedOnAnArrowIsABoxHoldingBeginAndEndAndAFlowCallIsPutAtItsPlace() throws Exception {
		// An empty flow, so its first activity is the begin terminal and each drop lands right
		// after it.
		open("c.xml", "<flows><flow name=\"A\"/></flows>");
		Flow flow = (Flow) flowPart().getModel();
		dropOnArrowFrom(flow.getActivities().get(0), Junction.class);
		Junction junction = (Junction) flow.getActivities().get(1);
		// A new box has its own begin and end and some minimum size, so a loop can be dropped on
		// the arrow inside it.
		assertTrue(junction.getBounds().width > 20 && junction.getBounds().height > 40);
		dropOnArrowFrom(junction.getActivities().get(0), Loop.class);
		Loop loop = (Loop) junction.getActivities().get(1);

		assertChain(flow.getActivities());
		assertChain(junction.getActivities());
		assertChain(loop.getActivities());
		Rectangle outer = junction.getBounds();
		Rectangle inner = loop.getBounds();
		assertTrue(inner.width > 20 && inner.height > 40);
		// The outer box grows around the inner one.
		assertTrue(outer.width > inner.width && outer.height > inner.height);
		// A flow call dropped on the flow's first arrow goes before the if in the XML and gets the
		// step name Step1.
		dropOnArrowFrom(flow.getActivities().get(0), FlowInvocation.class);
		assertEquals("1", xpath("count(/flows/flow/if/for)"));
		assertEquals("Step1", xpath("/flows/flow/*[1][self::callflow]/@stepname"));
	}
}
