/*
 * Lets the user pick a type in a dialog and sends the choice through the base request as an
 * Object-typed expression. A cancelled dialog runs no command.
 */
package jp.obvodex.ide.beanflow.action;

import java.util.Map;

import jp.obvodex.ide.action.EditAction;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.util.DialogUtil;

import org.eclipse.gef.Request;
import org.eclipse.ui.IWorkbenchPart;

public class EditTypeAction extends EditAction {

	private String expression;

	public EditTypeAction(IWorkbenchPart part, String actionId) {
		super(part, actionId);
	}

	@Override
	public void run() {
		// Cleared first so a choice from an earlier run cannot reach createRequest after a cancel.
		this.expression = null;

		String expression = DialogUtil.openTypeSelectionDialog(getWorkbenchPart().getSite().getShell());
		if (expression != null) {
			this.expression = expression;
			super.run();
		}
	}

	@Override
	protected Request createRequest() {
		Request request = super.createRequest();
		Map<Object, Object> data = request.getExtendedData();
		data.put(Actions.DATA_EXPRESSION, expression);
		data.put(Actions.DATA_TYPE, ReferenceType.Object);
		return request;
	}


}
