/*
 * A base class for UI tests that run on the workbench's UI thread. Each test creates a Java
 * project and flow files in the workspace, opens them in the flow editor, and drives the editor
 * the way a user would: it switches pages, selects edit parts, runs registered actions, sends
 * mouse and key events, and answers modal dialogs from timers. The protected editor field is set
 * by open and read by most helpers, so open must come first. The graphical helpers go through the
 * active page, so a diagram page must be active. Errors the platform logs are collected during
 * each test and checked after all editors close.
 */
package jp.obvodex.ide.test;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import jp.obvodex.ide.beanflow.editor.BeanFlowEditor;
import jp.obvodex.ide.beanflow.editpart.FlowEditPart;
import jp.obvodex.ide.xml.editor.XMLEditor;
import jp.obvodex.ide.xml.util.DocumentUtil;

import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import jp.obvodex.ide.model.Connection;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;

/**
 * Opens flow files of a Java project with the editor as the plug-in registers it, and drives its
 * pages, actions and dialogs as a user would. Runs on the workbench's UI thread.
 */
public abstract class EditorTestCase {

	/**
	 * Source of p.Bean, written into every new project. It has two setters (one taking an index),
	 * an instance method and a static method, so tests can look them up by name.
	 */
	protected static final String BEAN = "package p;\npublic class Bean {\n"
			+ "  public void setName(String name) {}\n"
			+ "  public void setItem(int index, String item) {}\n"
			+ "  public String greet(String who, int times) { return who; }\n"
			+ "  public static int twice(int value) { return value * 2; }\n}\n";

	/**
	 * Set by open and null until then, so helpers that reach the editor must run after it.
	 */
	protected BeanFlowEditor editor;
	/**
	 * Holds what a dialog answer threw on a timer. runAction rethrows it after the action returns
	 * and clears it, so the failure is reported by the test that caused it instead of being lost
	 * in the event loop.
	 */
	private Throwable answerFailure;

	/**
	 * Errors the workbench logs while a test runs, such as exceptions in the event loop.
	 */
	private static final List<IStatus> errors = new ArrayList<IStatus>();
	static {
		// Registered once, when the class loads, so this one listener serves every test in the
		// run. Only ERROR severity is kept; warnings and infos are ignored.
		Platform.addLogListener(new ILogListener() {
			public void logging(IStatus status, String plugin) {
				if (status.getSeverity() == IStatus.ERROR) {
					errors.add(status);
				}
			}
		});
	}

	/**
	 * Drops errors left by an earlier test, so each test is checked only for its own errors.
	 */
	@Before
	public void clearErrors() {
		errors.clear();
	}

	@After
	public void closeEditors() {
		// Closes without asking to save, so no save prompt blocks the thread. The flush then lets
		// the events queued by the close run before the check.
		page().closeAllEditors(false);
		flush();
		// Compares the list's string form with "[]", so a failure message shows the logged
		// statuses themselves.
		assertEquals("errors logged", "[]", errors.toString());
	}

	protected static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	protected static void flush() {
		// Display.getCurrent gives null off the UI thread, so flush must be called on it.
		Display display = Display.getCurrent();
		// Runs queued UI events until readAndDispatch reports the queue empty.
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * The Java project "flows" with p.Bean in its source folder and the running JRE.
	 */
	protected static IJavaProject javaProject() throws Exception {
		return javaProject("flows");
	}

	/**
	 * Creates the project only on first use. Later calls return the existing project unchanged, so
	 * files written by earlier tests stay in the workspace.
	 */
	protected static IJavaProject javaProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			// Gives the project the Java nature before its classpath is set through the Java
			// model.
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.setDescription(description, null);
			IFolder src = project.getFolder("src");
			src.create(true, true, null);
			src.getFolder("p").create(true, true, null);
			src.getFile("p/Bean.java").create(stream(BEAN), true, null);
			// src is the only source folder, alongside the default JRE, with output going to bin.
			// This is how p.Bean becomes visible to type searches.
			JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
					JavaCore.newSourceEntry(src.getFullPath()), JavaRuntime.getDefaultJREContainerEntry() },
					project.getFullPath().append("bin"), null);
		}
		return JavaCore.create(project);
	}

	protected static ByteArrayInputStream stream(String text) {
		// Encodes as UTF-8, the same charset contents decodes with.
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes a file at the root of the project.
	 */
	protected static IFile file(String name, String content) throws Exception {
		return file("flows", name, content);
	}

	/**
	 * Creates the named project if needed, so projects other than "flows" also get p.Bean. An
	 * existing file is overwritten, so a name can be reused with new content.
	 */
	protected static IFile file(String project, String name, String content) throws Exception {
		IFile file = javaProject(project).getProject().getFile(name);
		if (file.exists()) {
			file.setContents(stream(content), true, false, null);
		} else {
			file.create(stream(content), true, null);
		}
		return file;
	}

	/**
	 * Reads the stored file as last saved, decoding it as UTF-8.
	 */
	protected static String contents(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected BeanFlowEditor open(String name, String xml) throws Exception {
		return open(file(name, xml));
	}

	protected BeanFlowEditor open(IFile file) throws Exception {
		// Opens with the flow editor's id rather than the default editor for .xml. The flush
		// afterwards lets the pages be built before the test inspects them.
		editor = (BeanFlowEditor) IDE.openEditor(page(), file, BeanFlowEditor.EDITOR_ID);
		flush();
		return editor;
	}

	protected Object call(String method, Object... args) throws Exception {
		// Reaches MultiPageEditorPart's protected page methods by reflection, matching only name
		// and argument count; the first declared match is invoked on the editor. Boxed arguments
		// such as an Integer index are unboxed by invoke for int parameters.
		for (Method m : org.eclipse.ui.part.MultiPageEditorPart.class.getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(editor, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	protected int pageCount() throws Exception {
		// Unboxes the Integer that getPageCount returns.
		return (Integer) call("getPageCount");
	}

	protected List<String> pageTexts() throws Exception {
		// Tab texts in page order, for example [Z, B, Source] for a file with flows Z and B.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < pageCount(); i++) {
			texts.add((String) call("getPageText", i));
		}
		return texts;
	}

	/**
	 * Switches to the page as a click on its tab does.
	 */
	protected void showPage(int index) throws Exception {
		// Switches only when the page differs, so no page change fires for the page already shown.
		if ((Integer) call("getActivePage") != index) {
			call("setActivePage", index);
			flush();
		}
	}

	/**
	 * Switches to the Source page and gives its text. Leaving Source later rebuilds the diagram
	 * pages from the text, as it does for a user.
	 */
	protected String source() throws Exception {
		// The Source page is taken to be the last page.
		showPage(pageCount() - 1);
		return sourceDocument();
	}

	protected String sourceDocument() throws Exception {
		// Reads the document of the XML editor on the last page without switching pages, so no
		// page change and no diagram rebuild happen.
		XMLEditor xmlEditor = (XMLEditor) call("getEditor", pageCount() - 1);
		return xmlEditor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	/**
	 * Evaluates an XPath expression on the Source page's XML.
	 */
	protected String xpath(String expression) throws Exception {
		// Goes through source(), so it leaves the Source page active. Numbers come back as
		// strings: count() of nothing gives "0".
		return XPathFactory.newInstance().newXPath().evaluate(expression, DocumentUtil.read(stream(source())));
	}

	/**
	 * Drops a new model of that type from the palette onto the arrow leaving the given model.
	 */
	protected void dropOnArrowFrom(Object source, Class<?> type) {
		// Scans every registered edit part for a connection whose source is the given model,
		// compared by identity; the first one found receives the request.
		for (Object editPart : viewer().getEditPartRegistry().values()) {
			Object model = ((EditPart) editPart).getModel();
			if (model instanceof Connection && ((Connection) model).getSource() == source) {
				CreateRequest request = new CreateRequest();
				// SimpleFactory creates an instance of type when the command runs. The location is
				// fixed at 0,0.
				request.setFactory(new SimpleFactory(type));
				request.setLocation(new Point(0, 0));
				// Goes through the command stack, so the drop can be undone like a user's.
				commandStack().execute(((EditPart) editPart).getCommand(request));
				flush();
				return;
			}
		}
		// Reached only when no arrow leaves source.
		fail("no arrow");
	}

	protected IEditorPart graphical() {
		// The active page's editor. On the Source page this is the XML editor, so viewer,
		// commandStack and flowPart need a diagram page.
		return editor.getActiveEditorPart();
	}

	protected GraphicalViewer viewer() {
		return graphical().getAdapter(GraphicalViewer.class);
	}

	protected CommandStack commandStack() {
		return graphical().getAdapter(CommandStack.class);
	}

	protected FlowEditPart flowPart() {
		// The viewer's root edit part, cast to the flow's part.
		return (FlowEditPart) viewer().getContents();
	}

	/**
	 * The first edit part below the diagram whose model passes the test.
	 */
	protected EditPart part(Predicate<Object> model) {
		EditPart found = find(flowPart(), model);
		// Fails the test instead of returning null.
		assertNotNull(found);
		return found;
	}

	/**
	 * Depth first in child order: a part is tested before its children, and its children before
	 * its later siblings. The root passed in is never tested itself.
	 */
	private EditPart find(EditPart parent, Predicate<Object> model) {
		for (Object child : parent.getChildren()) {
			EditPart editPart = (EditPart) child;
			if (model.test(editPart.getModel())) {
				return editPart;
			}
			EditPart found = find(editPart, model);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected void select(EditPart editPart) {
		// Replaces the whole selection with this one part. Actions read the selection, so it must
		// be set before one runs.
		viewer().setSelection(new StructuredSelection(editPart));
		flush();
	}

	/**
	 * Runs the page's action of that id on the selected edit part, as its context menu entry does.
	 */
	protected void runAction(String id, EditPart editPart) throws Exception {
		// A dialog the action opens blocks inside run in its own event loop while onDialog's
		// timers answer it. Once run returns, a failure recorded by an answer is rethrown wrapped
		// in an AssertionError.
		select(editPart);
		ActionRegistry registry = graphical().getAdapter(ActionRegistry.class);
		registry.getAction(id).run();
		flush();
		if (answerFailure != null) {
			Throwable failure = answerFailure;
			answerFailure = null;
			throw new AssertionError(failure);
		}
	}

	/**
	 * Double-clicks the centre of the edit part's figure on the canvas, with the presses and
	 * releases around it.
	 */
	protected void doubleClick(EditPart editPart) {
		// Events go to the viewer's canvas through its listeners, in the order a real double click
		// produces: down, up, down, double click, up.
		select(editPart);
		Point centre = ((GraphicalEditPart) editPart).getFigure().getBounds().getCenter();
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp, SWT.MouseDown, SWT.MouseDoubleClick, SWT.MouseUp }) {
			Event event = new Event();
			// Button 1 is the left button.
			event.button = 1;
			event.x = centre.x;
			event.y = centre.y;
			viewer().getControl().notifyListeners(type, event);
		}
		flush();
	}

	/**
	 * Sends a key to the diagram: pressed and released on its canvas.
	 */
	protected void key(char character, int keyCode, int stateMask) {
		Control control = viewer().getControl();
		// Each event carries the same character, key code and modifiers, and its widget is set to
		// the canvas.
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event event = new Event();
			event.character = character;
			event.keyCode = keyCode;
			event.stateMask = stateMask;
			event.widget = control;
			control.notifyListeners(type, event);
		}
		flush();
	}

	/**
	 * Given the dialog's shell, fills in fields and presses buttons. Anything it throws fails the
	 * running action.
	 */
	protected interface Answer {
		void answer(Shell shell) throws Exception;
	}

	/**
	 * Answers the next dialog of that title once it is open.
	 */
	protected void onDialog(final String title, final Answer answer) {
		// Polls every 100 ms, starting 100 ms from now, for a visible shell with exactly this
		// title. It gives up silently after 300 tries, about 30 seconds. Register it before the
		// call that opens the dialog, because that call blocks until the dialog closes. The timers
		// run inside the dialog's own event loop, on the UI thread.
		final Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			int tries = 0;

			public void run() {
				// Only the first matching shell is answered, and polling stops there, so one
				// onDialog answers one dialog.
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && title.equals(shell.getText())) {
						try {
							answer.answer(shell);
						} catch (Throwable e) {
							answerFailure = e;
							shell.close();
						}
						return;
					}
				}
				if (++tries < 300) {
					display.timerExec(100, this);
				}
			}
		});
	}

	/**
	 * Answers the Java type dialog: types the simple name and picks the first type found, then
	 * answers the dialog that follows it, if any.
	 */
	protected void onTypeDialog(final String simpleName, final String nextTitle, final Answer next) {
		// Fills the first text field with the name, then polls every 200 ms until the first
		// table's first item starts with that name, since the list fills later. After 300 tries,
		// about a minute, the dialog is closed.
		onDialog("型の選択", shell -> {
			type(shell, 0, simpleName);
			final Display display = shell.getDisplay();
			display.timerExec(200, new Runnable() {
				int tries = 0;

				public void run() {
					Table table = widgets(shell, Table.class).get(0);
					if (table.getItemCount() > 0 && table.getItem(0).getText().startsWith(simpleName)) {
						table.setSelection(0);
						// setSelection fires no event, so a Selection event carrying the item is
						// sent for the dialog's own listeners.
						Event event = new Event();
						event.item = table.getItem(0);
						table.notifyListeners(SWT.Selection, event);
						// The next dialog's answer is registered before OK is pressed, because
						// pressing OK may open that dialog and block at once.
						if (next != null) {
							onDialog(nextTitle, next);
						}
						press(shell, "OK");
					} else if (++tries < 300) {
						display.timerExec(200, this);
					} else {
						shell.close();
					}
				}
			});
		});
	}

	/**
	 * The texts of the draw2d labels in the figure and its children.
	 */
	protected static List<String> texts(IFigure figure) {
		List<String> texts = new ArrayList<String>();
		// Only draw2d labels count. A figure's own text comes before its children's.
		if (figure instanceof org.eclipse.draw2d.Label) {
			texts.add(((org.eclipse.draw2d.Label) figure).getText());
		}
		for (Object child : figure.getChildren()) {
			texts.addAll(texts((IFigure) child));
		}
		return texts;
	}

	protected static <T> List<T> widgets(Composite parent, Class<T> type) {
		// Walks the control tree depth first, parents before children, so get(0) is the first
		// match in that order. A matching Composite is both added and searched.
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(widgets((Composite) child, type));
			}
		}
		return found;
	}

	protected static void press(Shell shell, String label) {
		for (Button button : widgets(shell, Button.class)) {
			// Mnemonic ampersands are removed before comparing, so "&OK" matches "OK". Only the
			// first button with the label is pressed.
			if (button.getText().replace("&", "").equals(label)) {
				// A radio button is selected first, because the synthetic event alone does not
				// change its state. Other buttons only receive the Selection event.
				if ((button.getStyle() & SWT.RADIO) != 0) {
					button.setSelection(true);
				}
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no button " + label);
	}

	protected static void type(Shell shell, int index, String text) {
		// index counts Text widgets in widgets' order, so 0 is the first field.
		widgets(shell, Text.class).get(index).setText(text);
	}

	protected static List<String> labels(Shell shell) {
		List<String> texts = new ArrayList<String>();
		for (Label label : widgets(shell, Label.class)) {
			texts.add(label.getText());
		}
		return texts;
	}

	/**
	 * The texts of the tree's items, children after their parents.
	 */
	protected static List<String> treeItems(Shell shell) {
		List<String> texts = new ArrayList<String>();
		// Reads getItems of the first tree the shell contains.
		for (TreeItem item : widgets(shell, Tree.class).get(0).getItems()) {
			texts.add(item.getText());
		}
		return texts;
	}

	/**
	 * Selects the tree item of that text; "parent/child" expands the parent first.
	 */
	protected static void choose(Shell shell, String path) {
		// Splits the path on "/" and matches each part's text exactly among the current level's
		// items; at each level the last matching item wins. For "a/b": find top-level a, send
		// Expand on a and read its items, then find b among them and select b.
		Tree tree = widgets(shell, Tree.class).get(0);
		TreeItem[] items = tree.getItems();
		TreeItem found = null;
		for (String itemText : path.split("/")) {
			if (found != null) {
				Event event = new Event();
				event.item = found;
				// Expand is sent before going down so a tree that fills children lazily can add
				// them.
				tree.notifyListeners(SWT.Expand, event);
				found.setExpanded(true);
				items = found.getItems();
			}
			// Reset at each level, so a missing part fails with its own name.
			found = null;
			for (TreeItem item : items) {
				if (item.getText().equals(itemText)) {
					found = item;
				}
			}
			assertNotNull("no item " + itemText, found);
		}
		// setSelection fires no event, so Selection is sent by hand with the item set.
		tree.setSelection(found);
		Event event = new Event();
		event.item = found;
		tree.notifyListeners(SWT.Selection, event);
	}
}
