/*
 * Radio-style action that sets the transaction kind of the selected flows. The kind comes from the
 * suffix of the action id and travels in the request's extended data. While enablement is
 * computed, the action also checks itself when a selected flow already uses its kind.
 */
package jp.obvodex.ide.beanflow.action;

import java.util.List;

import jp.obvodex.ide.action.EditAction;
import jp.obvodex.ide.beanflow.editpart.FlowEditPart;
import jp.obvodex.ide.beanflow.model.Flow;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPart;

public class ChangeTransactionAction extends EditAction {

	private Flow.Transaction transaction;

	public ChangeTransactionAction(IWorkbenchPart part, String actionId) {
		super(part, IAction.AS_RADIO_BUTTON, actionId);
		// For example, ID_CHANGE_TRANSACTION + "Never" leaves Never. An id with no matching suffix
		// makes valueOf throw IllegalArgumentException, so construction fails.
		String transactionExp = actionId.substring(Actions.ID_CHANGE_TRANSACTION.length());
		transaction = Flow.Transaction.valueOf(transactionExp);
	}

	@Override
	protected boolean calculateEnabled() {
		List<EditPart> list = getSelectedObjects();
		// When several flows are selected, the last one decides the check mark. When none is
		// selected, the mark is left as it was.
		for (EditPart editPart : list) {
			if (editPart instanceof FlowEditPart) {
				Flow flow = (Flow)editPart.getModel();
				if (transaction == flow.getTransaction()) {
					setChecked(true);
				} else {
					setChecked(false);
				}
			}
		}
		return super.calculateEnabled();
	}

	@Override
	public void run() {
		// The command covers the whole selection, so it runs once when any flow is selected.
		List<EditPart> list = getSelectedObjects();
		for (EditPart editPart : list) {
			if (editPart instanceof FlowEditPart) {
				super.run();
				return;
			}
		}
	}

	@Override
	protected Request createRequest() {
		Request request = super.createRequest();
		// The enum itself, not its name, is stored as the expression.
		request.getExtendedData().put(Actions.DATA_EXPRESSION, transaction);
		return request;
	}

}
