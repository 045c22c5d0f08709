/*
 * Shows one Flow as an editable diagram inside an enclosing BeanFlowEditor, using GEF with a
 * flyout palette. The palette offers creation tools for Step, FlowInvocation, Resource, Junction
 * and Loop. createActions fills the action registry, and the context menu, key handler and
 * double-click handler later look those actions up by id. Actions registered as stack actions are
 * refreshed when the command stack changes, and selection actions when the selection changes.
 * Dirty state comes only from the command stack, and the enclosing editor is used to add and
 * remove flows.
 */
package jp.obvodex.ide.beanflow.editor;

import java.util.EventObject;
import java.util.List;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.action.EditAction;
import jp.obvodex.ide.beanflow.action.Actions;
import jp.obvodex.ide.beanflow.action.ChangeTransactionAction;
import jp.obvodex.ide.beanflow.action.EditExtensionAction;
import jp.obvodex.ide.beanflow.action.EditTypeAction;
import jp.obvodex.ide.beanflow.action.EditValueAction;
import jp.obvodex.ide.beanflow.action.SelectFlowAction;
import jp.obvodex.ide.beanflow.action.SelectInvocationAction;
import jp.obvodex.ide.beanflow.action.SelectResourceAction;
import jp.obvodex.ide.beanflow.action.SelectServiceAction;
import jp.obvodex.ide.beanflow.action.SelectStaticInvocationAction;
import jp.obvodex.ide.beanflow.action.SelectStepAction;
import jp.obvodex.ide.beanflow.editpart.ArgumentEditPart;
import jp.obvodex.ide.beanflow.editpart.AttributeEditPart;
import jp.obvodex.ide.beanflow.editpart.BeanFlowEditPartFactory;
import jp.obvodex.ide.beanflow.editpart.FlowEditPart;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.FlowInvocation;
import jp.obvodex.ide.beanflow.model.Junction;
import jp.obvodex.ide.beanflow.model.Loop;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.Resource;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.dialog.InvocationSelectionDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerPreferences;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * BeanFlowエディタ(ビジュアル編集)
 * 
 */
public class BeanFlowGraphicalEditor extends GraphicalEditorWithFlyoutPalette {

  /** フローオブジェクト */
  private Flow flow;

  /** このエディタが所属するBeanFlowエディタ */
  private BeanFlowEditor beanFlowEditor;

  /**
   * コンストラクタ
   * 
   * @param beanFlowEditor
   * @param flow
   */
  public BeanFlowGraphicalEditor(final BeanFlowEditor beanFlowEditor, final Flow flow) {
    // Both fields are set before setEditDomain, because the anonymous domain and the later actions
    // read beanFlowEditor and flow.
    this.beanFlowEditor = beanFlowEditor;
    this.flow = flow;
    // The edit domain is subclassed only to hook double-clicks; every other mouse and key event
    // keeps the default domain behaviour.
    setEditDomain(new DefaultEditDomain(this) {
      @Override
      public void mouseDoubleClick(MouseEvent mouseEvent, EditPartViewer viewer) {
        super.mouseDoubleClick(mouseEvent, viewer);
        // Runs after super, so the active tool has already handled the click, and
        // handleDoubleClick reads the selection as it stands after that.
        handleDoubleClick();
      }
    });
  }

  /**
   * Only delegates to super, but declares the method public so code outside the GEF hierarchy can
   * replace the edit domain.
   */
  @Override
  public void setEditDomain(DefaultEditDomain editDomain) {
    super.setEditDomain(editDomain);
  }

  /* 
   * @see org.eclipse.gef.ui.parts.GraphicalEditor#initializeGraphicalViewer()
   */
  @Override
  protected void initializeGraphicalViewer() {
    GraphicalViewer graphicalViewer = getGraphicalViewer();
    // The factory must map the Flow set just below to a FlowEditPart, since adjustContents casts
    // the root contents to that type.
    graphicalViewer.setEditPartFactory(new BeanFlowEditPartFactory());
    graphicalViewer.setContents(flow);

    // Must follow setContents; before that the viewer has no contents edit part to lay out.
    adjustContents();

    // The context menu and key handler take actions from the registry, so they are built here,
    // after createActions has registered them.
    createContextMenu();
    createKeyHandler();

    // Pins the palette open, so the creation tools stay visible without the user expanding the
    // flyout.
    getPalettePreferences().setPaletteState(FlyoutPaletteComposite.STATE_PINNED_OPEN);
  }

  /**
   * 配置を整える
   */
  private void adjustContents() {
    // A ClassCastException here means the factory produced some other part for the Flow root.
    FlowEditPart flowEditPart = (FlowEditPart) getGraphicalViewer().getContents();
    flowEditPart.adjustContents();
  }

  /* 
   * @see org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette#createPaletteViewerProvider()
   */
  @Override
  protected PaletteViewerProvider createPaletteViewerProvider() {
    PaletteViewerProvider paletteViewerProvider = new PaletteViewerProvider(getEditDomain()) {
      @Override
      protected void configurePaletteViewer(PaletteViewer viewer) {
        super.configurePaletteViewer(viewer);
        // List layout shows each tool with its label next to the icon rather than icons only.
        viewer.getPaletteViewerPreferences().setLayoutSetting(PaletteViewerPreferences.LAYOUT_LIST);
      }
    };
    return paletteViewerProvider;
  }

  /* 
   * @see org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette#getPaletteRoot()
   */
  @Override
  protected PaletteRoot getPaletteRoot() {
    // The root holds two containers: a General group with the selection tools and a collapsible
    // BeanFlow drawer with the model creation tools.
    PaletteRoot paletteRoot = new PaletteRoot();

    PaletteGroup generalPaletteGroup = new PaletteGroup("General");
    // Kept in a variable because the same entry becomes the palette's default tool below.
    ToolEntry pointer = new SelectionToolEntry();
    generalPaletteGroup.add(pointer);
    generalPaletteGroup.add(new MarqueeToolEntry());
    paletteRoot.add(generalPaletteGroup);

    PaletteDrawer beanFlowPaletteGroup = new PaletteDrawer("BeanFlow");

    // Each CreationToolEntry uses a SimpleFactory, which creates a new instance of the given model
    // class for every drop; the same icon serves as small and large image.
    CreationToolEntry stepToolEntry =
      new CreationToolEntry("ステップ", "フローの実行単位\n開始点と終了点の間に作成します", new SimpleFactory(Step.class),
        Resources.getImageDescriptor(Resources.ICON_STEP), Resources.getImageDescriptor(Resources.ICON_STEP));
    beanFlowPaletteGroup.add(stepToolEntry);

    CreationToolEntry flowInvocationToolEntry =
      new CreationToolEntry("フロー呼び出し", "外部フローの呼び出し\n開始点と終了点の間に作成します", new SimpleFactory(
        FlowInvocation.class), Resources.getImageDescriptor(Resources.ICON_FLOW_INVOCATION), Resources
        .getImageDescriptor(Resources.ICON_FLOW_INVOCATION));
    beanFlowPaletteGroup.add(flowInvocationToolEntry);

    CreationToolEntry resourceToolEntry =
      new CreationToolEntry("リソース", "フロー内で使用するリソース\nデータベースリソース、メッセージリソースなど", new SimpleFactory(
        Resource.class), Resources.getImageDescriptor(Resources.ICON_RESOURCE), Resources
        .getImageDescriptor(Resources.ICON_RESOURCE));
    beanFlowPaletteGroup.add(resourceToolEntry);

    CreationToolEntry junctionToolEntry =
      new CreationToolEntry("条件分岐", "ある条件を満たすとき実行されるステップの集合\n開始点と終了点の間に作成します",
        new SimpleFactory(Junction.class), Resources.getImageDescriptor(Resources.ICON_JUNCTION),
        Resources.getImageDescriptor(Resources.ICON_JUNCTION));
    beanFlowPaletteGroup.add(junctionToolEntry);

    CreationToolEntry loopToolEntry =
      new CreationToolEntry("繰り返し", "ある条件を満たすとき繰り返されるステップの集合\n開始点と終了点の間に作成します",
        new SimpleFactory(Loop.class), Resources.getImageDescriptor(Resources.ICON_LOOP), Resources
          .getImageDescriptor(Resources.ICON_LOOP));
    beanFlowPaletteGroup.add(loopToolEntry);

    paletteRoot.add(beanFlowPaletteGroup);

    // Makes the selection tool the default, so the palette falls back to it when no other tool is
    // active.
    paletteRoot.setDefaultEntry(pointer);

    return paletteRoot;
  }

  /* 
   * @see org.eclipse.gef.ui.parts.GraphicalEditor#createActions()
   */
  @Override
  protected void createActions() {
    // super registers the standard GEF actions such as delete, undo and redo; the context menu and
    // key handler look these up by their ActionFactory ids, so this call must stay.
    super.createActions();

    IAction action;

    // Anonymous action that asks for a name and lets the enclosing editor create the new flow; it
    // does not change this page's model directly.
    action = new Action() {
      @Override
      public void run() {
        InputDialog dialog =
          new InputDialog(getSite().getShell(), "新規フロー", "新規フローの名前を入力してください。", null, new IInputValidator() {
            @Override
            public String isValid(String newText) {
              // A non-null return is shown as the error message and keeps OK disabled, so null or
              // empty names never reach addFlow; a name made only of spaces passes.
              return (newText == null || newText.length() == 0) ? "入力値が不正です。" : null;
            }
          });
        // Cancel or closing the dialog adds nothing.
        if (dialog.open() == InputDialog.OK) {
          beanFlowEditor.addFlow(dialog.getValue());
        }
      }
    };
    // The id must be set before setupStackAction, because the registry and the stack-action list
    // both key on it.
    action.setId(Actions.ID_ADD_FLOW);
    setupStackAction(action, Resources.getImageDescriptor(Resources.ICON_ADD), "追加", "フローを追加します");

    action = new Action() {
      @Override
      public void run() {
        // Removes the flow this page displays, chosen by its name, so the enclosing editor must be
        // able to resolve the flow by that name.
        beanFlowEditor.removeFlow(flow.getName());
      }
    };
    action.setId(Actions.ID_REMOVE_FLOW);
    setupStackAction(action, Resources.getImageDescriptor(Resources.ICON_REMOVE), "削除", "フローを削除します");

    // From here on every action is a selection action, so its state is refreshed from the current
    // diagram selection.
    action = new EditValueAction(this, Actions.ID_EDIT_VALUES);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_EDIT), "編集", null);

    action = new EditTypeAction(this, Actions.ID_REFERENCE_OBJECT);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_OBJECT), "オブジェクト", "Javaオブジェクトを参照します");

    // The input and cursor entries share EditExtensionAction and differ only in the ReferenceType
    // they pass.
    action = new EditExtensionAction(this, Actions.ID_REFERENCE_INPUT, ReferenceType.Input);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_INPUT), "入力", "フローの入力を参照します");

    action = new SelectServiceAction(this, Actions.ID_REFERENCE_SERVICE);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_SERVICE_INVOCATION), "サービス",
      "定義済みのNimbusサービスを参照します");

    // Resource, step, property and method selection also receive the flow, since their choices
    // come from this flow's contents.
    action = new SelectResourceAction(this, Actions.ID_REFERENCE_RESOURCE, flow);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_RESOURCE), "リソース", null);

    action = new EditExtensionAction(this, Actions.ID_REFERENCE_CURSOR, ReferenceType.Var);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_CURSOR), "カーソル", "繰り返しターゲットの現在値を参照します");

    action = new SelectStepAction(this, Actions.ID_REFERENCE_STEP, flow);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_STEP_INVOCATION), "ステップ", null);

    action = new SelectFlowAction(this, Actions.ID_REFERENCE_FLOW);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_FLOW_INVOCATION), "フロー", null);

    action = new SelectInvocationAction(this, Actions.ID_ADD_PROPERTY, flow, InvocationSelectionDialog.InvocationType.Property);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_PROPERTY), "プロパティ", "ターゲットのプロパティを設定します");

    action = new SelectInvocationAction(this, Actions.ID_ADD_METHOD, flow, InvocationSelectionDialog.InvocationType.Method);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_INVOCATION), "メソッド", "ターゲットのメソッドを設定します");

    action = new SelectStaticInvocationAction(this, Actions.ID_ADD_STATIC_METHOD);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_INVOCATION), "静的メソッド", "静的メソッドを設定します");

    action = new EditAction(this, Actions.ID_ADD_ARGUMENT);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_INJECTION), "パラメータ", "参照先フローの引数を設定します");

    action = new EditAction(this, Actions.ID_ADD_RESULT);
    setupSelectionAction(action, Resources.getImageDescriptor(Resources.ICON_OUTPUT), "出力", "ステップの出力を設定します");

    // All six transaction entries are one class; the id passed in selects the transaction mode,
    // and the icon is null because the parent submenu carries the transaction icon.
    action = new ChangeTransactionAction(this, Actions.ID_CHANGE_TRANSACTION_REQUIRED);
    setupSelectionAction(action, null, "開始", "既存トランザクションが無ければ新しく開始します\nあれば何もしません");

    action = new ChangeTransactionAction(this, Actions.ID_CHANGE_TRANSACTION_REQUIRESNEW);
    setupSelectionAction(action, null, "強制開始", "既存トランザクションが無ければ新しく開始します\nあれば中断して新しく開始します");

    action = new ChangeTransactionAction(this, Actions.ID_CHANGE_TRANSACTION_SUPPORTS);
    setupSelectionAction(action, null, "許可", "既存トランザクションがあっても無くても何もしません");

    action = new ChangeTransactionAction(this, Actions.ID_CHANGE_TRANSACTION_MANDATORY);
    setupSelectionAction(action, null, "必須", "既存トランザクションが無ければエラーが発生します\nあれば何もしません");

    action = new ChangeTransactionAction(this, Actions.ID_CHANGE_TRANSACTION_NEVER);
    setupSelectionAction(action, null, "不要", "既存トランザクションが無ければ何もしません\nあればエラーが発生します");

    action = new ChangeTransactionAction(this, Actions.ID_CHANGE_TRANSACTION_NOT_SUPPORTED);
    setupSelectionAction(action, null, "中断", "既存トランザクションが無ければ何もしません\nあれば停止します");
  }

  /**
   * コマンドスタックの変更に連動するアクションを登録します。
   * 
   * @param action
   * @param icon
   * @param label
   * @param description
   */
  private void setupStackAction(final IAction action, final ImageDescriptor icon, final String label,
      final String description) {
    // A null description leaves the tooltip unset.
    action.setImageDescriptor(icon);
    action.setText(label);
    action.setToolTipText(description);
    // Registration makes the action findable by id for menus and key bindings; adding the id to
    // the stack list makes the editor update it on command stack changes.
    getActionRegistry().registerAction(action);
    getStackActions().add(action.getId());
  }

  /**
   * 選択の変更に連動するアクションを登録します。
   * 
   * @param action
   * @param icon
   * @param label
   * @param description
   */
  private void setupSelectionAction(final IAction action, final ImageDescriptor icon, final String label,
      final String description) {
    action.setImageDescriptor(icon);
    action.setText(label);
    action.setToolTipText(description);
    getActionRegistry().registerAction(action);
    // Same as setupStackAction except for the list, so these actions are updated on selection
    // changes instead.
    getSelectionActions().add(action.getId());
  }

  /* 
   * @see org.eclipse.gef.ui.parts.GraphicalEditor#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
   */
  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    // Inside the enclosing editor, the workbench's active editor is BeanFlowEditor rather than
    // this page, so this branch updates the selection actions only when this page is the enclosing
    // editor's active page.
    if (part instanceof BeanFlowEditor) {
      IEditorPart editor = ((BeanFlowEditor) part).getActiveEditorPart();
      if (equals(editor)) {
        updateActions(getSelectionActions());
      }
    } else {
      // Events from any other part go to the default GEF handling.
      super.selectionChanged(part, selection);
    }
  }

  /**
   * コンテキストメニューを登録します。
   */
  private void createContextMenu() {
    MenuManager menuManager = new MenuManager();
    // The first entry reuses the DELETE action registered by super.createActions.
    menuManager.add(getActionRegistry().getAction(ActionFactory.DELETE.getId()));
    menuManager.add(getActionRegistry().getAction(Actions.ID_EDIT_VALUES));
    // 参照
    {
      // Submenu holding the seven reference actions registered earlier with the ID_REFERENCE ids.
      MenuManager targetMenuManager = new MenuManager("参照");
      menuManager.add(targetMenuManager);
      targetMenuManager.add(getActionRegistry().getAction(Actions.ID_REFERENCE_OBJECT));
      targetMenuManager.add(getActionRegistry().getAction(Actions.ID_REFERENCE_INPUT));
      targetMenuManager.add(getActionRegistry().getAction(Actions.ID_REFERENCE_SERVICE));
      targetMenuManager.add(getActionRegistry().getAction(Actions.ID_REFERENCE_RESOURCE));
      targetMenuManager.add(getActionRegistry().getAction(Actions.ID_REFERENCE_CURSOR));
      targetMenuManager.add(getActionRegistry().getAction(Actions.ID_REFERENCE_STEP));
      targetMenuManager.add(getActionRegistry().getAction(Actions.ID_REFERENCE_FLOW));
    }
    menuManager.add(new Separator());
    menuManager.add(getActionRegistry().getAction(Actions.ID_ADD_PROPERTY));
    menuManager.add(getActionRegistry().getAction(Actions.ID_ADD_METHOD));
    menuManager.add(getActionRegistry().getAction(Actions.ID_ADD_STATIC_METHOD));
    menuManager.add(getActionRegistry().getAction(Actions.ID_ADD_ARGUMENT));
    menuManager.add(getActionRegistry().getAction(Actions.ID_ADD_RESULT));
    menuManager.add(new Separator());
    // フロー
    {
      // Flow-level actions are nested here, with the transaction submenu inside them, so they stay
      // apart from the selection-based items above.
      MenuManager flowMenuManager = new MenuManager("フロー");
      menuManager.add(flowMenuManager);
      flowMenuManager.add(getActionRegistry().getAction(Actions.ID_ADD_FLOW));
      flowMenuManager.add(getActionRegistry().getAction(Actions.ID_REMOVE_FLOW));
      // トランザクション
      {
        MenuManager transactionMenuManager =
          new MenuManager("トランザクション", Resources.getImageDescriptor(Resources.ICON_TRANSACTION), null);
        flowMenuManager.add(transactionMenuManager);
        transactionMenuManager.add(getActionRegistry().getAction(Actions.ID_CHANGE_TRANSACTION_REQUIRED));
        transactionMenuManager.add(getActionRegistry().getAction(Actions.ID_CHANGE_TRANSACTION_REQUIRESNEW));
        transactionMenuManager.add(getActionRegistry().getAction(Actions.ID_CHANGE_TRANSACTION_SUPPORTS));
        transactionMenuManager.add(getActionRegistry().getAction(Actions.ID_CHANGE_TRANSACTION_MANDATORY));
        transactionMenuManager.add(getActionRegistry().getAction(Actions.ID_CHANGE_TRANSACTION_NEVER));
        transactionMenuManager.add(getActionRegistry().getAction(Actions.ID_CHANGE_TRANSACTION_NOT_SUPPORTED));
      }
    }
    // The menu is attached to the graphical viewer, so it opens on right-click in the diagram
    // area.
    getGraphicalViewer().setContextMenu(menuManager);
  }

  /**
   * キーハンドラを登録します。<br>
   * Deleteキーを挟み込み、Deleteボタンでノードを削除できるようにします。<br>
   * Undo/Redo機能を追加します。<br>
   */
  private void createKeyHandler() {
    // This handler holds only the bindings below and sits at the end of the key handler chain.
    KeyHandler keyHandler = new KeyHandler();
    // Deleteキーの入力に反応するようにします(Deleteキーを"エディタが扱うべき"として登録)
    keyHandler.put(KeyStroke.getPressed(SWT.DEL, 127, 0), getActionRegistry().getAction(ActionFactory.DELETE.getId()));
    // Ctrl-Zで、一つ前の状態に戻ります
    keyHandler.put(KeyStroke.getReleased('\u001a', 'z', SWT.CTRL),
      getActionRegistry().getAction(ActionFactory.UNDO.getId()));
    // Ctrl-Yで、一つ先の状態に進みます
    keyHandler.put(KeyStroke.getReleased('\u0019', 'y', SWT.CTRL),
      getActionRegistry().getAction(ActionFactory.REDO.getId()));
    // GEFが提供する標準のキーイベントもサポート
    GraphicalViewerKeyHandler graphicalViewerKeyHandler = new GraphicalViewerKeyHandler(getGraphicalViewer());
    // GraphicalViewerKeyHandler handles GEF's standard keys such as arrow navigation first and
    // passes keys it does not handle to this parent, so the delete, undo and redo bindings still
    // fire.
    graphicalViewerKeyHandler.setParent(keyHandler);
    // Only the chained handler is installed; installing keyHandler alone would lose the standard
    // GEF keys.
    getGraphicalViewer().setKeyHandler(graphicalViewerKeyHandler);
  }

  /**
   * ダブルクリック時のアクションを実行します。
   */
  private void handleDoubleClick() {
    List<EditPart> editPartList = getGraphicalViewer().getSelectedEditParts();
    // Zero or several selected parts do nothing, so a double-click always edits exactly one
    // element.
    if (editPartList.size() != 1) {
      return;
    }
    EditPart editPart = editPartList.get(0);
    // Only attribute and argument parts react; double-clicking a step, loop or any other part is
    // ignored.
    if (!(editPart instanceof AttributeEditPart) && !(editPart instanceof ArgumentEditPart)) {
      return;
    }

    // Uses the same registered action as the context menu's edit entry, so double-click and the
    // menu behave the same way.
    IAction action = getActionRegistry().getAction(Actions.ID_EDIT_VALUES);
    action.run();
  }

  /* 
   * @see org.eclipse.gef.ui.parts.GraphicalEditor#commandStackChanged(java.util.EventObject)
   */
  @Override
  public void commandStackChanged(EventObject event) {
    // Firing PROP_DIRTY lets the workbench recheck isDirty after each execute, undo or redo; super
    // then updates the stack actions.
    firePropertyChange(IEditorPart.PROP_DIRTY);
    super.commandStackChanged(event);
  }

  /* 
   * @see org.eclipse.ui.part.EditorPart#isDirty()
   */
  @Override
  public boolean isDirty() {
    // The editor counts as dirty exactly when the command stack has moved away from its last save
    // location.
    return getCommandStack().isDirty();
  }

  /* 
   * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  public void doSave(IProgressMonitor monitor) {
    // Writes nothing itself; it only marks the current stack point as saved, so isDirty returns
    // false until the next command, undo or redo moves away from it.
    getCommandStack().markSaveLocation();
  }

}
