/*
 * Handles moving and resizing children in an XY layout by turning each new constraint into a
 * command that writes the rectangle into the child's EditableModel; no command is given for
 * creating children.
 */
package jp.obvodex.ide.editpart;

import jp.obvodex.ide.model.EditableModel;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Edit policy for change constraint.
 * 
 */
public class EditableLayoutEditPolicy extends XYLayoutEditPolicy {

	@Override
	protected Command getCreateCommand(CreateRequest request) {
		// Returning null means create requests get no command from this policy.
		return null;
	}

	@Override
	protected Command createChangeConstraintCommand(EditPart child, Object constraint){
		// The constraint is cast to a draw2d Rectangle, the constraint type this XY layout policy
		// works with.
		return new ChangeConstraintCommand((EditableModel)child.getModel(), (Rectangle)constraint);
	}
	
	/**
	 * Change constraint command
	 */
	private class ChangeConstraintCommand extends Command{
		
		private EditableModel editableModel;
		
		private Rectangle bounds;
		
		public ChangeConstraintCommand(EditableModel editableModel, Rectangle bounds){
			this.editableModel = editableModel;
			this.bounds = bounds;
		}
		
		public void execute(){
			editableModel.setBounds(bounds);
		}
	}
	
}
