/*
 * Tests lookups across a project: choosing a called flow from the flows in all of the project's
 * files, opening the class a step targets, and offering setters of a type reached through a chain
 * of step references. Each test writes its files into its own project. label finds a figure's
 * label by exact text so its tooltip can be read.
 */
package jp.obvodex.ide.test;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import jp.obvodex.ide.beanflow.model.FlowInvocation;
import jp.obvodex.ide.beanflow.model.Step;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.gef.GraphicalEditPart;
import org.junit.Test;

public class ProjectSearchTest extends EditorTestCase {

	/**
	 * Depth first, the figure before its children; null when no label has that text.
	 */
	private static Label label(IFigure figure, String text) {
		if (figure instanceof Label && ((Label) figure).getText().equals(text)) {
			return (Label) figure;
		}
		for (Object child : figure.getChildren()) {
			Label found = label((IFigure) child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aFlowCallReferencesAFlowOfTheProjectAndShowsItsDescriptionIfItHasOne() throws Exception {
		// b.xml is written first, so its flows B and C are in the project when the dialog lists
		// them together with A.
		file("search", "b.xml", "<flows><flow name=\"B\"><description>calls the bank</description>"
				+ "<step name=\"S\"/></flow><flow name=\"C\"/></flows>");
		open(file("search", "a.xml", "<flows><flow name=\"A\"><callflow stepname=\"Step1\"/></flow></flows>"));
		GraphicalEditPart call = (GraphicalEditPart) part(m -> m instanceof FlowInvocation);
		List<String> listed = new ArrayList<String>();
		onDialog("フローの選択", shell -> {
			listed.addAll(treeItems(shell));
			choose(shell, "B");
			press(shell, "OK");
		});
		runAction("_reference_flow", call);
		// Three flows: A from a.xml, and B and C from b.xml.
		assertEquals(3, listed.size());
		assertTrue(listed.containsAll(List.of("A", "B", "C")));
		Label target = label(call.getFigure(), "B");
		// B has a description, so its label's tooltip is a Label with that text. C below has none
		// and gets no tooltip.
		assertEquals("calls the bank", ((Label) target.getToolTip()).getText());

		onDialog("フローの選択", shell -> {
			choose(shell, "C");
			press(shell, "OK");
		});
		runAction("_reference_flow", call);
		assertNull(label(call.getFigure(), "C").getToolTip());
		assertEquals("C", xpath("/flows/flow/callflow/@name"));
	}

	@Test
	public void doubleClickingAStepWhoseTargetIsAClassOpensThatClass() throws Exception {
		open(file("steps", "o.xml", "<flows><flow name=\"O\"><step name=\"S1\"><target><object code=\"p.Bean\"/>"
				+ "</target></step></flow></flows>"));
		// The step targets p.Bean of the steps project, so the double click makes Bean.java the
		// active editor.
		doubleClick(part(m -> m instanceof Step));
		assertEquals("Bean.java", page().getActiveEditor().getEditorInput().getName());
	}

	@Test
	public void aStepWhoseTargetRefersToAnotherStepOffersThatStepsTypeProperties() throws Exception {
		open(file("steps", "x.xml", "<flows><flow name=\"X\"><step name=\"S1\"><target><object code=\"p.Bean\"/>"
				+ "</target></step><step name=\"S2\"><target><step-ref>S1</step-ref></target></step>"
				+ "<step name=\"S3\"><target><step-ref>S2</step-ref></target></step></flow></flows>"));
		List<String> listed = new ArrayList<String>();
		onDialog("メソッドの選択", shell -> {
			listed.addAll(treeItems(shell));
			press(shell, "Cancel");
		});
		// S3 refers to S2, which refers to S1, whose target is p.Bean. The dialog therefore offers
		// Bean's setters in this order and leaves out greet and twice.
		runAction("_add_property", part(m -> m instanceof Step && ((Step) m).getName().equals("S3")));
		assertEquals("[setItem(int, String), setName(String)]", listed.toString());
	}
}
