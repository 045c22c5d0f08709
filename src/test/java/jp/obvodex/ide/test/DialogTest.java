/*
 * Tests the chooser and value dialogs behind step, attribute and output actions. These cover
 * methods and properties read from Java types in a workspace project, static methods, and the
 * list, map and record-set schema forms of a value. Also tested are resource and step references
 * and cancelling. Each test registers the answers to a dialog before running the action that opens
 * it, then checks the model and the XML.
 */
package jp.obvodex.ide.test;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import jp.obvodex.ide.beanflow.editpart.ResultEditPart;
import jp.obvodex.ide.beanflow.model.Attribute;
import jp.obvodex.ide.beanflow.model.Result;
import jp.obvodex.ide.beanflow.model.Step;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class DialogTest extends EditorTestCase {

	/**
	 * Resources appear as r2 then r1, so the sorted listing can be checked. Step1 has target
	 * p.Bean and one attribute Text, and Inner sits inside an if.
	 */
	static final String FLOWS = "<flows><flow name=\"A\"><resource name=\"r2\"/><resource name=\"r1\"/>"
			+ "<step name=\"Step1\"><target><object code=\"p.Bean\"/></target><attribute name=\"Text\"/></step>"
			+ "<if test=\"x\"><step name=\"Inner\"/></if></flow></flows>";

	private EditPart step() {
		return part(m -> m instanceof Step && ((Step) m).getName().equals("Step1"));
	}

	private EditPart text() {
		return part(m -> m instanceof Attribute && ((Attribute) m).getName().equals("Text"));
	}

	/**
	 * Answers the method dialog. The listing is cleared first so it holds only the last dialog's
	 * items; then the method is chosen, and any indexer given goes into field 0.
	 */
	private void chooseMethod(String method, String indexer, List<String> listed) {
		onDialog("メソッドの選択", shell -> {
			listed.clear();
			listed.addAll(treeItems(shell));
			choose(shell, method);
			if (indexer != null) {
				type(shell, 0, indexer);
			}
			press(shell, "OK");
		});
	}

	@Test
	public void propertiesAndMethodsOfTheTargetTypeBecomeAttributesAndInvocations() throws Exception {
		javaProject();
		open("d.xml", FLOWS);
		List<String> listed = new ArrayList<String>();
		// For a property only the setters are offered, sorted by name; the indexed setItem takes
		// the indexer 0 and becomes the attribute Item[0].
		chooseMethod("setName(String)", null, listed);
		runAction("_add_property", step());
		assertEquals("[setItem(int, String), setName(String)]", listed.toString());
		chooseMethod("setItem(int, String)", "0", listed);
		runAction("_add_property", step());
		// The method listing adds greet to the two setters.
		chooseMethod("greet(String, int)", null, listed);
		runAction("_add_method", step());
		assertEquals("[greet(String, int), setItem(int, String), setName(String)]", listed.toString());

		// Types are written fully qualified, and each argument of an invocation gets its own
		// element in order.
		assertEquals("java.lang.String", xpath("/flows/flow/step/attribute[@name='Name']/@type"));
		assertEquals("int", xpath("/flows/flow/step/attribute[@name='Item[0]']/@type"));
		assertEquals("java.lang.String", xpath("/flows/flow/step/invoke[@name='greet']/argument[1]/@type"));
		assertEquals("int", xpath("/flows/flow/step/invoke[@name='greet']/argument[2]/@type"));
	}

	@Test
	public void aClassOffersThePropertiesItInheritsFromASuperclassNamedWithoutItsPackage() throws Exception {
		IFile child = javaProject().getProject().getFile("src/p/Child.java");
		// The file stays in the workspace between tests, so it is created only when absent, since
		// creating an existing file fails.
		if (!child.exists()) {
			child.create(stream("package p;\npublic class Child extends Bean {\n  public void setAge(int age) {}\n}\n"), true, null);
		}
		open("d.xml", FLOWS.replace("p.Bean", "p.Child"));
		List<String> listed = new ArrayList<String>();
		onDialog("メソッドの選択", shell -> {
			listed.addAll(treeItems(shell));
			press(shell, "Cancel");
		});
		runAction("_add_property", step());
		// Setters inherited from Bean are listed with Child's own, all sorted.
		assertEquals("[setAge(int), setItem(int, String), setName(String)]", listed.toString());
	}

	@Test
	public void aStaticMethodOfAChosenClassBecomesAStaticInvocation() throws Exception {
		javaProject();
		open("d.xml", FLOWS);
		List<String> listed = new ArrayList<String>();
		// The type dialog is answered with Bean, then the given handler answers the dialog with
		// the title passed.
		onTypeDialog("Bean", "メソッドの選択", shell -> {
			listed.addAll(treeItems(shell));
			choose(shell, "twice(int)");
			press(shell, "OK");
		});
		runAction("_add_static_method", step());
		// Only the static method twice is offered; it becomes a static-invoke with the class code
		// and one argument element.
		assertEquals("[twice(int)]", listed.toString());
		assertEquals("1", xpath("count(/flows/flow/step/static-invoke[@code='p.Bean'][@name='twice']/argument)"));
	}

	@Test
	public void anOutputTakesPropertiesAndMethodsOfTheTarget() throws Exception {
		javaProject();
		open("d.xml", FLOWS);
		// add_result gives the step an output part whose own actions add a property and a method
		// to it.
		runAction("_add_result", step());
		EditPart result = part(m -> m instanceof Result);
		assertTrue(result instanceof ResultEditPart);
		List<String> listed = new ArrayList<String>();
		chooseMethod("setName(String)", null, listed);
		runAction("_add_property", result);
		chooseMethod("greet(String, int)", null, listed);
		runAction("_add_method", result);
		assertEquals(2, result.getChildren().size());
		// The output's XML holds one this element plus the added attribute and invoke.
		assertEquals("1", xpath("count(/flows/flow/step/result/this)"));
		assertEquals("Name", xpath("/flows/flow/step/result/attribute/@name"));
		assertEquals("greet", xpath("/flows/flow/step/result/invoke/@name"));
	}

	/**
	 * Chooses the entry of the table's context menu, as a right-click on the table does.
	 */
	private static void menu(Table table, int index) {
		// Show lets the menu's listeners set up its items before the item at index is selected.
		// Index 0 adds a row and index 1 deletes the selected rows.
		table.getMenu().notifyListeners(SWT.Show, new Event());
		table.getMenu().getItem(index).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void theEditorDialogGivesBackTheValueOfTheListOrMapForm() throws Exception {
		open("d.xml", FLOWS);
		Attribute attribute = (Attribute) text().getModel();
		// An array, so the dialog lambdas can record the row count.
		int[] rows = new int[1];
		onDialog("編集", shell -> {
			// In list form a,b gives two rows; the delete entry with nothing selected keeps both,
			// and the value comes back unchanged.
			type(shell, 0, "a,b");
			press(shell, "リスト");
			Table table = widgets(shell, Table.class).get(0);
			// Delete with no row selected removes none.
			table.deselectAll();
			menu(table, 1);
			rows[0] = table.getItemCount();
			press(shell, "OK");
		});
		runAction("_edit_values", text());
		assertEquals(2, rows[0]);
		assertEquals("a,b", attribute.getValue());

		// The only row of a one-item list equals the whole text, and is edited as a row.
		onDialog("編集", shell -> {
			// A one-item list has the single row red; editing row 0 makes the whole value rose.
			type(shell, 0, "red");
			press(shell, "リスト");
			Table table = widgets(shell, Table.class).get(0);
			table.setSelection(0);
			edit(table, 0, 0, "rose");
			press(shell, "OK");
		});
		runAction("_edit_values", text());
		assertEquals("rose", attribute.getValue());

		// Of two equal rows, the one whose editor is opened takes the edit.
		onDialog("編集", shell -> {
			// Empty text gives one empty row and a second is added; editing only row 1 and joining
			// gives ,blue.
			type(shell, 0, "");
			press(shell, "リスト");
			Table table = widgets(shell, Table.class).get(0);
			menu(table, 0);
			table.setSelection(1);
			edit(table, 1, 0, "blue");
			press(shell, "OK");
		});
		runAction("_edit_values", text());
		assertEquals(",blue", attribute.getValue());

		onDialog("編集", shell -> {
			// Map form makes a row for each key=value line; delete with nothing selected keeps
			// both, and the lines come back joined by a newline.
			type(shell, 0, "k1=v1\nk2=v2");
			press(shell, "マップ");
			Table table = widgets(shell, Table.class).get(0);
			table.deselectAll();
			menu(table, 1);
			rows[0] = table.getItemCount();
			press(shell, "OK");
		});
		runAction("_edit_values", text());
		assertEquals(2, rows[0]);
		assertEquals("k1=v1\nk2=v2", attribute.getValue());
	}

	/**
	 * Clicks the cell and commits the text typed into its editor.
	 */
	private static void edit(Table table, int row, int column, String value) {
		// Clicks 2 pixels inside the cell's top-left corner so the point falls in that cell, not
		// on its border.
		Rectangle cell = table.getItem(row).getBounds(column);
		Event click = new Event();
		click.button = 1;
		click.x = cell.x + 2;
		click.y = cell.y + 2;
		table.notifyListeners(SWT.MouseDown, click);
		// Only the visible Text is the open cell editor; DefaultSelection, as the Enter key sends,
		// commits its text.
		for (Text text : widgets(table, Text.class)) {
			if (text.isVisible()) {
				text.setText(value);
				text.notifyListeners(SWT.DefaultSelection, new Event());
			}
		}
	}

	@Test
	public void theRecordSetSchemaFormGivesBackItsRowsAsSchemaText() throws Exception {
		open("d.xml", FLOWS);
		onDialog("編集", shell -> {
			// Schema form starting from empty text: one row is added and its first column set to
			// id.
			type(shell, 0, "");
			press(shell, "レコードセットスキーマ");
			Table table = widgets(shell, Table.class).get(0);
			menu(table, 0);
			table.setSelection(0);
			edit(table, 0, 0, "id");
			// A length that is not a number leaves the length as it was.
			edit(table, 0, 2, "ten");
			press(shell, "OK");
		});
		runAction("_edit_values", text());
		// The row joins its five columns with commas. The length entry ten was refused, so the
		// third field stays 0, giving id,VARCHAR,0,3,0.
		assertEquals("id,VARCHAR,0,3,0", ((Attribute) text().getModel()).getValue());
	}

	@Test
	public void resourceAndStepReferencesListThoseOfTheFlow() throws Exception {
		open("d.xml", FLOWS);
		Attribute attribute = (Attribute) text().getModel();
		List<String> listed = new ArrayList<String>();
		onDialog("リソースの選択", shell -> {
			listed.addAll(treeItems(shell));
			choose(shell, "r1");
			press(shell, "OK");
		});
		runAction("_reference_resource", text());
		// Resources are listed sorted, r1 before r2, and the chosen name becomes the attribute's
		// value.
		assertEquals("[r1, r2]", listed.toString());
		assertEquals("r1", attribute.getValue());

		onDialog("ステップの選択", shell -> {
			listed.clear();
			listed.addAll(treeItems(shell));
			choose(shell, "Step1");
			// Steps inside the if are listed too; with the indexer button pressed, the 0 typed
			// into field 0 is added in brackets, giving Step1[0].
			press(shell, "インデクサ");
			type(shell, 0, "0");
			press(shell, "OK");
		});
		runAction("_reference_step", text());
		assertEquals("[Inner, Step1]", listed.toString());
		assertEquals("Step1[0]", attribute.getValue());
	}

	@Test
	public void cancellingADialogChangesNothing() throws Exception {
		javaProject();
		open("d.xml", FLOWS);
		onDialog("メソッドの選択", shell -> press(shell, "Cancel"));
		// Each dialog is cancelled before any change is made; the static method action stops at
		// its type chooser.
		runAction("_add_property", step());
		onDialog("編集", shell -> press(shell, "Cancel"));
		runAction("_edit_values", text());
		onDialog("リソースの選択", shell -> press(shell, "Cancel"));
		runAction("_reference_resource", text());
		onDialog("型の選択", shell -> press(shell, "Cancel"));
		runAction("_add_static_method", step());
		// Nothing reached the command stack, and the step still has only its target and its
		// attribute.
		assertFalse(commandStack().canUndo());
		assertEquals("2", xpath("count(/flows/flow/step/*)"));
	}

	@Test
	public void aNewTargetOfAStepKeepsItsProperties() throws Exception {
		open("d.xml", FLOWS);
		onDialog("リソースの選択", shell -> {
			choose(shell, "r2");
			press(shell, "OK");
		});
		// A resource reference replaces the step's target, which stays its first child, and the
		// attribute Text is kept.
		runAction("_reference_resource", step());
		assertEquals("r2", xpath("/flows/flow/step/*[1][self::target]/resource-ref"));
		assertEquals("Text", xpath("/flows/flow/step/attribute/@name"));
	}
}
