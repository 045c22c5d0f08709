/*
 * Tests the multi-page flow editor end to end. There is one diagram page per flow plus a Source
 * page. Tests cover the layout of resources and activities, deletion, references, creation and
 * moves through GEF requests, and undo and redo by key press, command and menu. They also cover
 * saving and Save As, an invalid root element, and adding and removing flows. Results are checked
 * on the model, figures, XML and saved file.
 */
package jp.obvodex.ide.test;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.FlowInvocation;
import jp.obvodex.ide.beanflow.model.Resource;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.model.Connection;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

public class DiagramTest extends EditorTestCase {

	/**
	 * Flow A holds one resource, a step and a call to flow B; with begin and end it has four
	 * activities joined by three arrows. Flow B makes a second page.
	 */
	static final String FLOWS = "<flows><flow name=\"A\"><resource name=\"db\" service=\"Nimbus#DB\"/>"
			+ "<step name=\"Step1\"/><callflow name=\"B\" stepname=\"Step2\"/></flow>"
			+ "<flow name=\"B\"><step name=\"S\"/></flow></flows>";

	/**
	 * Follows an activity's first outgoing arrow and throws IndexOutOfBoundsException when there
	 * is none.
	 */
	private static Activity next(Activity activity) {
		return (Activity) ((Connection) activity.getSourceConnections().get(0)).getTarget();
	}

	@Test
	public void showsOnePagePerFlowWithResourcesAboveTheCentredActivities() throws Exception {
		open("a.xml", FLOWS);
		// Pages are named after the flows in document order, then Source.
		assertEquals(Arrays.asList("A", "B", "Source"), pageTexts());

		Flow flow = (Flow) flowPart().getModel();
		Rectangle resource = flow.getResources().get(0).getBounds();
		// The resource sits at the 16-pixel margin. Every activity lies below it, each below the
		// one before, and all are centred on the first within 1 pixel.
		assertEquals(new Point(16, 16), resource.getLocation());
		List<Activity> activities = flow.getActivities();
		assertEquals(4, activities.size());
		int top = resource.bottom();
		int centre = activities.get(0).getBounds().getCenter().x;
		for (Activity activity : activities) {
			Rectangle bounds = activity.getBounds();
			assertTrue(bounds.y > top);
			assertEquals(centre, bounds.getCenter().x, 1);
			top = bounds.bottom();
		}
		assertSame(activities.get(1), next(activities.get(0)));
		assertSame(activities.get(2), next(activities.get(1)));
		assertSame(activities.get(3), next(activities.get(2)));
		// Three connection edit parts, one for each arrow between the four activities.
		assertEquals(3, viewer().getEditPartRegistry().values().stream()
				.filter(p -> ((EditPart) p).getModel() instanceof Connection).count());
	}

	@Test
	public void deleteKeyRemovesAStepAndRejoinsTheArrowsCtrlZAndCtrlYUndoAndRedo() throws Exception {
		open("a.xml", FLOWS);
		Flow flow = (Flow) flowPart().getModel();
		Activity begin = flow.getActivities().get(0);
		// The Delete key acts on the selection, so the step is selected first.
		select(part(m -> m instanceof Step));

		// SWT.DEL is sent as the character and 127 as the key code; deleting Step1 joins begin
		// straight to the flow call.
		key((char) SWT.DEL, 127, 0);
		assertTrue(next(begin) instanceof FlowInvocation);
		assertEquals(3, flow.getActivities().size());

		// Ctrl+Z comes as control character 0x1A with key code z; undo puts the same step back at
		// index 1.
		key('\u001a', 'z', SWT.CTRL);
		assertTrue(next(begin) instanceof Step);
		assertSame(next(begin), flow.getActivities().get(1));

		// Ctrl+Y is 0x19 with key y; redo removes Step1 from the source text as well.
		key('\u0019', 'y', SWT.CTRL);
		assertTrue(next(begin) instanceof FlowInvocation);
		assertFalse(source().contains("Step1"));
	}

	@Test
	public void anObjectReferenceGivesAStepItsFirstTargetThatCtrlZAndCtrlYTakeAndGiveBack() throws Exception {
		open("a.xml", FLOWS);
		EditPart step = part(m -> m instanceof Step);
		IFigure figure = ((GraphicalEditPart) step).getFigure();
		// onTypeDialog answers the type chooser with Bean before the action opens it, and the
		// step's figure then shows p.Bean.
		onTypeDialog("Bean", null, null);
		runAction("_reference_object", step);
		assertTrue(texts(figure).contains("p.Bean"));

		key('\u001a', 'z', SWT.CTRL);
		assertFalse(texts(figure).contains("p.Bean"));
		key('\u0019', 'y', SWT.CTRL);
		assertTrue(texts(figure).contains("p.Bean"));
		// After redo the XML target holds an object element whose code is p.Bean.
		assertEquals("p.Bean", xpath("/flows/flow[@name='A']/step/target/object/@code"));
	}

	/**
	 * Ctrl+Z as a key press gives it: the workbench's Undo command where it has a handler, then the
	 * key on the canvas.
	 */
	private void ctrlZ() throws Exception {
		// Other failures of the command propagate through throws Exception. NotHandled and
		// NotEnabled mean only that the workbench route did nothing, and the key press is sent
		// either way.
		try {
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.edit.undo", null);
		} catch (NotHandledException | NotEnabledException e) {
		}
		key('\u001a', 'z', SWT.CTRL);
	}

	@Test
	public void ctrlZOnADiagramPageTakesBackOnlyTheDiagramEditAfterASaveOrARebuildFromTheSource() throws Exception {
		IFile file = file("a.xml", FLOWS);
		open(file);
		EditPart step = part(m -> m instanceof Step);
		onTypeDialog("Bean", null, null);
		runAction("_reference_object", step);
		page().saveEditor(editor, false);
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof Resource));
		// Ctrl+Z after a save takes back only the deletion made since. The reference made before
		// the save stays in the figure, in the source and, after saving again, in the file.
		ctrlZ();
		assertEquals(1, ((Flow) flowPart().getModel()).getResources().size());
		assertTrue(texts(((GraphicalEditPart) step).getFigure()).contains("p.Bean"));
		assertTrue(sourceDocument().contains("p.Bean"));
		page().saveEditor(editor, false);
		assertTrue(contents(file).contains("p.Bean"));

		// On Source, Edit > Undo undoes the text.
		source();
		// Index 2 is the Source page, after A and B; its document is edited directly to append a
		// comment.
		IDocument document = ((ITextEditor) call("getEditor", 2)).getDocumentProvider().getDocument(editor.getEditorInput());
		document.replace(document.getLength(), 0, "<!--a-->");
		// Edit > Undo is found by label with the & mnemonic markers stripped. Show is sent first
		// so the menu's listeners can update its items; then only an enabled Undo item is
		// selected, and Hide closes the menu.
		for (MenuItem item : editor.getSite().getShell().getMenuBar().getItems()) {
			if (item.getText().replace("&", "").equals("Edit")) {
				item.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem editItem : item.getMenu().getItems()) {
					if (editItem.getText().replace("&", "").startsWith("Undo") && editItem.isEnabled()) {
						editItem.notifyListeners(SWT.Selection, new Event());
					}
				}
				item.getMenu().notifyListeners(SWT.Hide, new Event());
			}
		}
		assertFalse(sourceDocument().contains("<!--a-->"));

		// Leaving Source after a text edit rebuilds the diagram pages.
		document.replace(document.getLength(), 0, "<!--b-->");
		// Leaving Source after this text edit rebuilds the diagram pages, so the next Ctrl+Z
		// undoes only the new deletion and the appended comment stays.
		showPage(0);
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof Resource));
		ctrlZ();
		assertEquals(1, ((Flow) flowPart().getModel()).getResources().size());
		assertTrue(sourceDocument().contains("<!--b-->"));
	}

	@Test
	public void aResourceCreatedOnTheCanvasIsNamedAndShown() throws Exception {
		open("a.xml", FLOWS);
		// A creation request of the kind a creation tool sends: the factory makes a Resource, and
		// the location is the drop point.
		CreateRequest request = new CreateRequest();
		request.setFactory(new SimpleFactory(Resource.class));
		request.setLocation(new Point(300, 16));
		commandStack().execute(flowPart().getCommand(request));
		flush();
		// The new resource follows db at index 1, gets its own edit part and is named Resource1 in
		// the XML.
		Resource resource = ((Flow) flowPart().getModel()).getResources().get(1);
		assertSame(resource, part(m -> m == resource).getModel());
		assertEquals("1", xpath("count(/flows/flow[@name='A']/resource[@name='Resource1'])"));
	}

	@Test
	public void deletingAResourceOrAFlowCallUpdatesTheXmlAndSaveWritesIt() throws Exception {
		IFile file = file("a.xml", FLOWS);
		open("a.xml", FLOWS);
		Flow flow = (Flow) flowPart().getModel();
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof Resource));
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof FlowInvocation));
		// Resources are gone, and begin, Step1 and end now chain with no arrow after end.
		assertTrue(flow.getResources().isEmpty());
		assertTrue(next(next(flow.getActivities().get(0))).getSourceConnections().isEmpty());

		// Save writes the edited XML without resource or callflow elements, keeps Step1 and leaves
		// the editor clean.
		page().saveEditor(editor, false);
		String saved = contents(file);
		assertFalse(saved.contains("resource"));
		assertFalse(saved.contains("callflow"));
		assertTrue(saved.contains("Step1"));
		assertFalse(editor.isDirty());

		// Of two resources of one name, the one deleted leaves the file.
		page().closeAllEditors(false);
		// A second resource named db, with another service, goes before Step1; the deleted part is
		// picked by that service.
		open("a.xml", FLOWS.replace("<step name=\"Step1\"", "<resource name=\"db\" service=\"Nimbus#Other\"/><step name=\"Step1\""));
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof Resource
				&& "Nimbus#Other".equals(((Resource) m).getService())));
		// The other db resource stays, so the element removed is the deleted model's own, not the
		// first of that name.
		assertEquals("Nimbus#DB", xpath("/flows/flow/resource/@service"));
		assertEquals("1", xpath("count(/flows/flow/resource)"));
	}

	@Test
	public void saveAsWritesTheEditsToTheChosenFileAndTheEditorMovesToItACancelChangesNothing() throws Exception {
		IFile file = file("a.xml", FLOWS);
		open(file);
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof Resource));
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// A cancelled Save As writes nothing and leaves the editor dirty.
		onDialog("Save As", shell -> press(shell, "Cancel"));
		handlers.executeCommand("org.eclipse.ui.file.saveAs", null);
		flush();
		assertTrue(editor.isDirty());
		onDialog("Save As", shell -> {
			// Field 1 of the Save As dialog takes the file name.
			type(shell, 1, "saved.xml");
			press(shell, "OK");
		});
		handlers.executeCommand("org.eclipse.ui.file.saveAs", null);
		flush();
		IFile saved = file.getProject().getFile("saved.xml");
		assertFalse(contents(saved).contains("resource"));
		// Only the new file gets the edits and the original keeps its resource. The editor's
		// input, title and dirty state move to the new file.
		assertTrue(contents(file).contains("resource"));
		assertEquals(saved, ((IFileEditorInput) editor.getEditorInput()).getFile());
		assertEquals("saved.xml", editor.getPartName());
		assertFalse(editor.isDirty());
	}

	@Test
	public void draggingANodeMovesIt() throws Exception {
		open("a.xml", FLOWS);
		EditPart step = part(m -> m instanceof Step);
		// A copy, so the comparison does not depend on whether the model's rectangle is changed in
		// place.
		Rectangle before = ((Step) step.getModel()).getBounds().getCopy();
		ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		request.setEditParts(step);
		// A move by (40, 10) must translate the bounds exactly: a step at (x, y) ends at (x + 40,
		// y + 10) with the same size.
		request.setMoveDelta(new Point(40, 10));
		commandStack().execute(step.getCommand(request));
		assertEquals(before.getTranslated(40, 10), ((Step) step.getModel()).getBounds());
	}

	@Test
	public void aFileWhoseRootIsNotFlowsShowsTheErrorAndNoDiagram() throws Exception {
		// An array, so the dialog lambda can set the flag; a local it captures must be effectively
		// final.
		final boolean[] shown = { false };
		// The handler is registered before open because the error appears while the file is being
		// opened.
		onDialog("ERROR", shell -> {
			shown[0] = labels(shell).contains("不正なXMLです。");
			press(shell, "OK");
		});
		open("bad.xml", "<beans><flow name=\"A\"/></beans>");
		assertTrue(shown[0]);
		// A root other than flows leaves only the Source page.
		assertEquals(Arrays.asList("Source"), pageTexts());
	}

	@Test
	public void flowsAreAddedAndRemovedAndTheirTransactionChanged() throws Exception {
		open("a.xml", FLOWS);
		// The transaction change applies to the flow of the current page, A.
		runAction("_change_transaction_RequiresNew", flowPart());
		assertEquals("RequiresNew", ((Flow) flowPart().getModel()).getTransaction().name());

		onDialog("新規フロー", shell -> {
			type(shell, 0, "C");
			press(shell, "OK");
		});
		// The new flow C gets a page after B, and A keeps its changed transaction in the XML.
		runAction("_add_flow", flowPart());
		assertEquals(Arrays.asList("A", "B", "C", "Source"), pageTexts());
		assertEquals("RequiresNew", xpath("/flows/flow[@name='A']/@transaction"));

		// Page 1 is B, so remove_flow on the current flow part removes B.
		showPage(1);
		runAction("_remove_flow", flowPart());
		assertEquals(Arrays.asList("A", "C", "Source"), pageTexts());
	}
}
