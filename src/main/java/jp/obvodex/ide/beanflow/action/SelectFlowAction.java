/*
 * Changes the flow that a single selected flow invocation points to. A flow selection dialog opens
 * on the current name, and the chosen name is sent as the expression in the base request. Any
 * other selection, a cancel, or a result without exactly one element runs no command.
 */
package jp.obvodex.ide.beanflow.action;

import java.util.List;
import java.util.Map;

import jp.obvodex.ide.action.EditAction;
import jp.obvodex.ide.beanflow.dialog.FlowSelectionDialog;
import jp.obvodex.ide.beanflow.editpart.FlowInvocationEditPart;
import jp.obvodex.ide.beanflow.model.FlowInvocation;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionDialog;

public class SelectFlowAction extends EditAction {

	private String expression;

	public SelectFlowAction(IWorkbenchPart part, String actionId) {
		super(part, actionId);
	}

	@Override
	public void run() {
		// Reset so a cancelled dialog cannot leave an earlier name for createRequest.
		expression = null;

		List<EditPart> editPartList = getSelectedObjects();
		if (editPartList != null && editPartList.size() == 1) {
			EditPart editPart = editPartList.get(0);

			if (editPart instanceof FlowInvocationEditPart) {
				FlowInvocation flowInvocation = (FlowInvocation)editPart.getModel();
				// The current flow name is passed to the dialog as its initial selection.
				String input = flowInvocation.getFlowName();

				SelectionDialog dialog = new FlowSelectionDialog(getWorkbenchPart().getSite().getShell(), input);
				if (dialog.open() == Window.OK) {
					Object[] result = dialog.getResult();
					if (result != null && result.length == 1) {
						// The element is cast to String, so the dialog has to return flow names
						// rather than flow objects.
						expression = (String)result[0];
						super.run();
					}
				}

			}
		}
	}

	@Override
	protected Request createRequest() {
		Request request = super.createRequest();
		Map<Object, Object> data = request.getExtendedData();
		// Unlike the other edit actions, this one sets no DATA_TYPE, so the receiving policy gets
		// only the name.
		data.put(Actions.DATA_EXPRESSION, expression);
		return request;
	}


}
