package jp.obvodex.ide.beanflow.action;

import java.util.List;
import java.util.Map;

import jp.obvodex.ide.action.EditAction;
import jp.obvodex.ide.beanflow.dialog.ExtensionInputDialog;
import jp.obvodex.ide.beanflow.editpart.ArgumentEditPart;
import jp.obvodex.ide.beanflow.editpart.AttributeEditPart;
import jp.obvodex.ide.beanflow.model.Parameter;
import jp.obvodex.ide.beanflow.model.ReferenceType;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EditExtensionAction extends EditAction {

	private ReferenceType valueType;
	private String expression;

	public EditExtensionAction(IWorkbenchPart part, String actionId, ReferenceType valueType) {
		super(part, actionId);
		this.valueType = valueType;
	}

	@Override
	public void run() {
		// Cleared so that a dialog cancelled after an earlier run cannot resend the old value.
		expression = null;

		List<EditPart> editPartList = getSelectedObjects();
		if (editPartList != null && editPartList.size() == 1) {
			EditPart editPart = editPartList.get(0);

			Parameter parameter = null;

			if (editPart instanceof AttributeEditPart) {
				parameter = (Parameter)editPart.getModel();
			} else if (editPart instanceof ArgumentEditPart) {
				parameter = (Parameter)editPart.getModel();
			}

			// 入力値の場合のみ既存値を取得。
			String input = null;
			if (parameter != null) {
				ReferenceType parameterType = parameter.getReferenceType();
				// The old value is prefilled only when an input is edited again. A cursor starts
				// empty, since its loop cursor would be prefixed to the old value once more.
				if (parameterType == valueType && valueType == ReferenceType.Input) {
					input = (String)parameter.getValue();
				}
			}

			boolean separatedValue = false;
			// Var values are entered in the separated form of the dialog.
			if (valueType == ReferenceType.Var) {
				separatedValue = true;
			}


			ExtensionInputDialog dialog = new ExtensionInputDialog(getWorkbenchPart().getSite().getShell(), input, separatedValue);
			if (dialog.open() == Window.OK) {
				String result = dialog.getResult();
				if (result != null) {
					if (valueType == ReferenceType.Var) {
						// Prefixes the enclosing loop cursor with no separator. With no enclosing
						// for element there is no cursor, and nothing is prefixed.
						String cursor = searchCursor(parameter.getNode());
						expression = (cursor != null ? cursor : "") + result;
					} else {
						expression = result;
					}
				}
				// Runs even when the result is null, so a null expression is sent.
				super.run();
			}
		}

	}

	@Override
	protected Request createRequest() {
		Request request = super.createRequest();
		Map<Object, Object> data = request.getExtendedData();
		data.put(Actions.DATA_TYPE, valueType);
		data.put(Actions.DATA_EXPRESSION, expression);
		return request;
	}

	// Returns the "var" attribute of the nearest enclosing "for" element.
	private String searchCursor(Node node) {
		// Null when no ancestor is named "for". The name match is exact and case sensitive.
		String cursor = null;
		Node parentNode = node.getParentNode();
		if (parentNode != null) {
			if (parentNode.getNodeName().equals("for")) {
				cursor = ((Element)parentNode).getAttribute("var");
			} else {
				cursor = searchCursor(parentNode);
			}
		}
		return cursor;
	}

}
