/*
 * Base edit part for EditableModel objects that keeps the figure's layout constraint in step with
 * the model bounds and can push figure sizes back into the models. refreshVisuals registers
 * visuals, then applies the bounds; updateParentBounds climbs the edit part tree, copying each
 * EditableModel ancestor's preferred figure size into its model.
 */
package jp.obvodex.ide.editpart;

import jp.obvodex.ide.model.EditableModel;

import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;

/**
 * EditPart for model
 * 
 */
public abstract class EditableModelEditPart extends AbstractEditPart{

	@Override
	protected void refreshVisuals() {
		super.registerVisuals();
		this.refreshBounds();
	}
	
	/**
	 * Refresh bounds
	 */
	protected void refreshBounds(){
		Rectangle bounds = ((EditableModel)this.getModel()).getBounds();
		// Null bounds leave the current constraint as it is.
		if (bounds != null){
			GraphicalEditPart parentEditPart = (GraphicalEditPart) this.getParent();
			LayoutManager layoutManager = parentEditPart.getFigure().getLayoutManager();
			// In a GridLayout parent only width and height become size hints and the model's x and
			// y are not used; any other layout gets the full rectangle.
			if (layoutManager instanceof GridLayout){
				GridData gridData = (GridData) layoutManager.getConstraint(this.getFigure());
				// An existing GridData is reused so its other settings survive.
				if (gridData == null){
					gridData = new GridData();
				}
				gridData.widthHint = bounds.width;
				gridData.heightHint = bounds.height;
				parentEditPart.setLayoutConstraint(this, this.getFigure(), gridData);
			} else {
				// A copy is passed so the layout and the model never share one rectangle instance.
				parentEditPart.setLayoutConstraint(this, this.getFigure(), bounds.getCopy());
			}
		}
	}
	
	/**
	 * Update model bounds
	 */
	protected void updateModelBounds(){
		EditableModel model = (EditableModel)this.getModel();
		IFigure figure = this.getFigure();
		Dimension currentSize = figure.getPreferredSize();
		model.setSize(currentSize.width, currentSize.height);
	}
	
	/**
	 * Update parents' bounds
	 */
	protected void updateParentBounds(){
		EditPart parentEditPart = this.getParent();
		// The climb stops at the first ancestor that is not an EditableModelEditPart.
		if (parentEditPart instanceof EditableModelEditPart){
			EditableModelEditPart editableModelEditPart = (EditableModelEditPart)parentEditPart;
			editableModelEditPart.updateModelBounds();
			editableModelEditPart.updateParentBounds();
		}
	}
	
}
