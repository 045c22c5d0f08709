/*
 * Base GEF selection action that turns the current selection into one compound command. It sends a
 * single GroupRequest, typed by the action id, to every selected edit part. Both the enablement
 * check and run rebuild the command from the live selection. Subclasses add their data by
 * overriding createRequest.
 */
package jp.obvodex.ide.action;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class EditAction extends SelectionAction{

	public EditAction(IWorkbenchPart part, String actionId) {
		super(part);
		setId(actionId);
	}

	public EditAction(IWorkbenchPart part, int style, String actionId) {
		super(part, style);
		setId(actionId);
	}

	@Override
	protected boolean calculateEnabled() {
		boolean result = false;
		Command command = createCommand(getSelectedObjects());
		if (command != null) {
			result = command.canExecute();
		}
		return result;
	}

	public void run() {
		Command command = createCommand(getSelectedObjects());
		execute(command);
	}


	public Command createCommand(List selectionList) {
		// An empty selection, or one whose first element is not an edit part, yields no command,
		// and calculateEnabled then reports false.
		if (selectionList.isEmpty() || !(selectionList.get(0) instanceof EditPart)) {
			return null;
		}

		Request request = createRequest();
		((GroupRequest)request).setEditParts(selectionList);

		// Parts that answer null are skipped, so the result can be an empty compound command,
		// which GEF reports as not executable.
		CompoundCommand compoundCommand = new CompoundCommand();
		final int selectionSize = selectionList.size();
		for (int i = 0; i < selectionSize; i++) {
			EditPart editPart = (EditPart)selectionList.get(i);
			Command command = editPart.getCommand(request);
			if (command != null) {
				compoundCommand.add(command);
			}
		}
		return compoundCommand;
	}

	protected Request createRequest() {
		// The action id doubles as the request type that edit policies match on.
		return new GroupRequest(getId());
	}


}
