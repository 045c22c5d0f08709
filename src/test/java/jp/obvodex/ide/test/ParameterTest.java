/*
 * Tests editing of properties, arguments and references on the flow diagram. Each test opens the
 * FLOWS sample, finds an edit part by its model, answers the dialog that an action or double click
 * opens, and then checks the model, the figure's labels and the Source XML. FLOWS holds a step
 * with a target object, a property and an output property, a loop containing a step, and a flow
 * call.
 */
package jp.obvodex.ide.test;

import static org.junit.Assert.*;

import jp.obvodex.ide.beanflow.editpart.ArgumentEditPart;
import jp.obvodex.ide.beanflow.editpart.AttributeEditPart;
import jp.obvodex.ide.beanflow.editpart.InvocationEditPart;
import jp.obvodex.ide.beanflow.editpart.StepEditPart;
import jp.obvodex.ide.beanflow.model.Argument;
import jp.obvodex.ide.beanflow.model.Attribute;
import jp.obvodex.ide.beanflow.model.FlowInvocation;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.Step;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.Test;

public class ParameterTest extends EditorTestCase {

	/**
	 * The XPath checks below depend on this nesting; for example, the loop's step sits at
	 * /flows/flow/for/step.
	 */
	static final String FLOWS = "<flows><flow name=\"A\"><resource name=\"db\" service=\"Nimbus#DB\"/>"
			+ "<step name=\"Step1\"><target><object code=\"java.util.ArrayList\"/></target>"
			+ "<attribute name=\"Size\"/><result><this/><attribute name=\"Out\"/></result></step>"
			+ "<for var=\"item\"><target><input>list</input></target>"
			+ "<step name=\"Step2\"><attribute name=\"Value\"/></step></for>"
			+ "<callflow name=\"B\" stepname=\"Call\"/></flow></flows>";

	private EditPart attribute(String name) {
		// Matches by name; part fails the test if no such property is shown.
		return part(m -> m instanceof Attribute && ((Attribute) m).getName().equals(name));
	}

	@Test
	public void aPropertyShowsUnderItsStepAndTakesTextOrInputWithUndo() throws Exception {
		open("p.xml", FLOWS);
		EditPart size = attribute("Size");
		assertTrue(size instanceof AttributeEditPart);
		assertTrue(size.getParent() instanceof StepEditPart);
		Attribute model = (Attribute) size.getModel();

		onDialog("編集", shell -> {
			type(shell, 0, "10");
			press(shell, "OK");
		});
		// Opens the edit dialog answered just above.
		doubleClick(size);
		assertEquals("10", model.getValue());
		assertTrue(texts(((GraphicalEditPart) size).getFigure()).contains("10"));

		onDialog("メンバ参照の設定", shell -> {
			type(shell, 0, "x");
			press(shell, "OK");
		});
		// The action's dialog receives the input name "x".
		runAction("_reference_input", size);
		assertEquals(ReferenceType.Input, model.getReferenceType());
		assertTrue(texts(((GraphicalEditPart) size).getFigure()).contains("x"));

		// Undo returns the typed value; redo restores the input reference, which the XPath then
		// reads from the XML.
		commandStack().undo();
		assertEquals("10", model.getValue());
		commandStack().redo();
		assertEquals("x", xpath("/flows/flow/step/attribute[@name='Size']/input"));
	}

	@Test
	public void aServiceReferenceIsPickedForAPropertyOrForAStepWithoutTarget() throws Exception {
		// A project without service definitions shows an empty list.
		open(file("noservice", "p.xml", FLOWS));
		// One-element array so the lambda can report back. -1 distinguishes a dialog that never
		// opened from an empty list.
		int[] listed = { -1 };
		onDialog("サービスの選択", shell -> {
			listed[0] = treeItems(shell).size();
			press(shell, "Cancel");
		});
		runAction("_reference_service", attribute("Size"));
		assertEquals(0, listed[0]);
		// Closed so the next open uses p.xml in the flows project instead of the noservice
		// project.
		page().closeAllEditors(false);

		// Services are read from this project file: one manager with two services, which the
		// dialog shows under it.
		file("service.xml", "<server><manager name=\"Nimbus\"><service name=\"Mail\"/>"
				+ "<service name=\"DB\"/></manager></server>");
		open("p.xml", FLOWS);
		EditPart size = attribute("Size");
		// A manager is no service, so choosing one changes nothing.
		onDialog("サービスの選択", shell -> {
			choose(shell, "Nimbus");
			press(shell, "OK");
			// OK with only the manager selected still closes the dialog.
			assertTrue(shell.isDisposed());
		});
		runAction("_reference_service", size);
		// No command ran, so nothing can be undone.
		assertFalse(commandStack().canUndo());
		onDialog("サービスの選択", shell -> {
			choose(shell, "Nimbus/DB");
			press(shell, "OK");
		});
		runAction("_reference_service", size);
		assertEquals(ReferenceType.ServiceRef, ((Attribute) size.getModel()).getReferenceType());

		int[] selected = { -1 };
		onDialog("サービスの選択", shell -> {
			selected[0] = widgets(shell, Tree.class).get(0).getSelectionCount();
			choose(shell, "Nimbus/Mail");
			press(shell, "OK");
		});
		runAction("_reference_service", part(m -> m instanceof Step && ((Step) m).getName().equals("Step2")));
		// 0 means the dialog opened with nothing preselected for the step.
		assertEquals(0, selected[0]);
		assertEquals("Nimbus#DB", xpath("/flows/flow/step/attribute[@name='Size']/service-ref"));
		// Step2 had no target, so the chosen service became its target.
		assertEquals("Nimbus#Mail", xpath("/flows/flow/for/step/target/service-ref"));
	}

	@Test
	public void aCursorInsideALoopIsTheLoopVariableFollowedByWhatWasTyped() throws Exception {
		open("p.xml", FLOWS);
		onDialog("メンバ参照の設定", shell -> {
			// Presses that button before typing. The stored cursor is the loop variable item, a
			// dot, and the typed name.
			press(shell, "プロパティ");
			type(shell, 0, "name");
			press(shell, "OK");
		});
		runAction("_reference_cursor", attribute("Value"));
		assertEquals("item.name", xpath("/flows/flow/for/step/attribute[@name='Value']/var"));
	}

	@Test
	public void anArgumentAddedToAFlowCallTakesAValueAndCanBeDeleted() throws Exception {
		open("p.xml", FLOWS);
		EditPart call = part(m -> m instanceof FlowInvocation);
		// Adds one argument to the call, which part then finds below it.
		runAction("_add_argument", call);
		EditPart argument = part(m -> m instanceof Argument);
		assertTrue(argument instanceof ArgumentEditPart);

		onDialog("編集", shell -> {
			type(shell, 0, "v");
			press(shell, "OK");
		});
		runAction("_edit_values", argument);
		assertEquals("v", ((Argument) argument.getModel()).getValue());

		// Delete followed by undo brings the argument back with its value, as the call's children
		// and the XML show.
		runAction(ActionFactory.DELETE.getId(), argument);
		assertTrue(call.getChildren().isEmpty());
		commandStack().undo();
		assertEquals(1, call.getChildren().size());
		assertEquals("v", xpath("/flows/flow/callflow/argument"));
	}

	@Test
	public void aStaticMethodChosenForAPropertyBecomesItsValue() throws Exception {
		// Creates the flows project so the type dialog can find p.Bean.
		javaProject();
		open("p.xml", FLOWS);
		EditPart size = attribute("Size");
		// The type dialog leads to the method dialog, where the static twice(int) is chosen.
		onTypeDialog("Bean", "メソッドの選択", shell -> {
			choose(shell, "twice(int)");
			press(shell, "OK");
		});
		runAction("_add_static_method", size);
		assertEquals(ReferenceType.StaticInvoke, ((Attribute) size.getModel()).getReferenceType());
		assertTrue(size.getChildren().get(0) instanceof InvocationEditPart);
		IFigure figure = ((GraphicalEditPart) size).getFigure();
		assertTrue(texts(figure).contains("p.Bean#twice"));
		// The invocation's argument keeps the parameter type int from twice(int).
		assertEquals("int", xpath("/flows/flow/step/attribute/static-invoke[@code='p.Bean'][@name='twice']/argument/@type"));
	}

	@Test
	public void propertiesOfAStepOrOfItsOutputCanBeDeleted() throws Exception {
		open("p.xml", FLOWS);
		// Out lives under the step's result part, so after both deletes the step keeps one child,
		// the result, and that child has none of its own.
		EditPart step = attribute("Size").getParent();
		runAction(ActionFactory.DELETE.getId(), attribute("Size"));
		runAction(ActionFactory.DELETE.getId(), attribute("Out"));
		assertEquals(1, step.getChildren().size());
		assertTrue(((EditPart) step.getChildren().get(0)).getChildren().isEmpty());
		assertEquals("0", xpath("count(//attribute[@name='Size' or @name='Out'])"));
	}
}
