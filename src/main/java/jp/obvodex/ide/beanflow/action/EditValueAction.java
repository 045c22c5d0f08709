/*
 * Opens an edit dialog prefilled with the current text of one selected element and sends the
 * entered text through the base request as a Text-typed expression. Steps, resources, junctions,
 * loops and flow invocations use a one-line input dialog. Attributes and arguments use the larger
 * editor dialog. The result is stored in expression before super.run(), because createRequest
 * reads that field while the command is built. Any other selection, or a cancelled dialog, changes
 * nothing.
 */
package jp.obvodex.ide.beanflow.action;

import java.util.List;
import java.util.Map;

import jp.obvodex.ide.action.EditAction;
import jp.obvodex.ide.beanflow.editpart.ArgumentEditPart;
import jp.obvodex.ide.beanflow.editpart.AttributeEditPart;
import jp.obvodex.ide.beanflow.editpart.FlowInvocationEditPart;
import jp.obvodex.ide.beanflow.editpart.JunctionEditPart;
import jp.obvodex.ide.beanflow.editpart.LoopEditPart;
import jp.obvodex.ide.beanflow.editpart.ResourceEditPart;
import jp.obvodex.ide.beanflow.editpart.StepEditPart;
import jp.obvodex.ide.beanflow.model.Argument;
import jp.obvodex.ide.beanflow.model.Attribute;
import jp.obvodex.ide.beanflow.model.FlowInvocation;
import jp.obvodex.ide.beanflow.model.Junction;
import jp.obvodex.ide.beanflow.model.Loop;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.Resource;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.dialog.EditorDialog;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * テキスト編集アクション。
 */
public class EditValueAction extends EditAction {

	private static final String DIALOG_TITLE = "編集";
	private static final String DIALOG_DESCRIPTION = "新しい設定値を入力してください。";

	private String expression;
	/**
	 * Never reassigned, so every request from this action declares a Text value.
	 */
	private ReferenceType valueType = ReferenceType.Text;

	public EditValueAction(IWorkbenchPart part, String actionId) {
		super(part, actionId);
	}

	@Override
	public void run() {
		// Reset so that a cancelled dialog leaves no stale text for the next createRequest call.
		expression = null;

		List<EditPart> editPartList = getSelectedObjects();
		// Empty or multiple selections do nothing.
		if (editPartList != null && editPartList.size() == 1) {
			EditPart editPart = editPartList.get(0);

			if (editPart instanceof StepEditPart) {
				Step step = (Step)editPart.getModel();
				String input = step.getName();
				openSimpleEditDialog(input);
			} else if (editPart instanceof AttributeEditPart) {
				Attribute attribute = (Attribute)editPart.getModel();
				ReferenceType parameterType = attribute.getReferenceType();
				// Only unknown or plain-text values are cast to String and edited here. An
				// attribute holding any other reference type is ignored.
				if (parameterType == ReferenceType.Unknown || parameterType == ReferenceType.Text) {
					String input = (String)attribute.getValue();
					openDetailEditDialog(input);
				}
			} else if (editPart instanceof ArgumentEditPart) {
				Argument argument = (Argument)editPart.getModel();
				ReferenceType parameterType = argument.getReferenceType();
				if (parameterType == ReferenceType.Unknown || parameterType == ReferenceType.Text) {
					String input = (String)argument.getValue();
					openDetailEditDialog(input);
				}

			} else if (editPart instanceof ResourceEditPart) {
				Resource resource = (Resource)editPart.getModel();
				String input = resource.getName();
				openSimpleEditDialog(input);
			} else if (editPart instanceof JunctionEditPart) {
				Junction junction = (Junction)editPart.getModel();
				// For a junction, the text being edited is its condition.
				String input = junction.getCondition();
				openSimpleEditDialog(input);
			} else if (editPart instanceof LoopEditPart) {
				Loop loop = (Loop)editPart.getModel();
				// For a loop, the text being edited is its cursor name.
				String input = loop.getCursor();
				openSimpleEditDialog(input);
			} else if (editPart instanceof FlowInvocationEditPart) {
				FlowInvocation flowInvocation = (FlowInvocation)editPart.getModel();
				// For a flow invocation, the step name is edited here. The flow name is edited by
				// SelectFlowAction.
				String input = flowInvocation.getStepName();
				openSimpleEditDialog(input);
			}
		}
	}

	@Override
	protected Request createRequest() {
		Request request = super.createRequest();
		Map<Object, Object> data = request.getExtendedData();
		data.put(Actions.DATA_EXPRESSION, expression);
		data.put(Actions.DATA_TYPE, valueType);
		return request;
	}


	private void openSimpleEditDialog(String input) {
		// With a null validator, any text is accepted, including an empty string.
		InputDialog dialog = new InputDialog(getWorkbenchPart().getSite().getShell(), DIALOG_TITLE, DIALOG_DESCRIPTION, input, null);
		if (dialog.open() == Window.OK) {
			expression = dialog.getValue();
			super.run();
		}
	}

	private void openDetailEditDialog(String input) {
		SelectionDialog dialog = new EditorDialog(getWorkbenchPart().getSite().getShell(), input);
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			// Only a result with exactly one element is applied; any other result is treated like
			// a cancel.
			if (result != null && result.length == 1) {
				expression = (String)result[0];
				super.run();
			}
		}
	}

}
