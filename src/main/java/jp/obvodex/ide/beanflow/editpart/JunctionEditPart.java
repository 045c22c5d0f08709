/*
 * Edit part for a junction node: its label pairs the junction icon with the junction's condition
 * text. The add, remove, get-value and set-value hooks of the generic container edit part are
 * mapped onto the parent's junction calls and the condition property. A condition change only
 * repaints the figure, and every other property event goes to the superclass.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.ActivityContainer;
import jp.obvodex.ide.beanflow.model.Junction;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Image;

public class JunctionEditPart extends ActivityContainerEditPart<Junction> {

	public JunctionEditPart() {
		
	}
	
	// プロパティの変更
	public void propertyChange(PropertyChangeEvent event) {
		
		String propertyName = event.getPropertyName();
		// A condition change needs no bounds or child refresh here, only a repaint; any other
		// property, bounds included, falls through to the superclass handler.
		if(propertyName.equals(Junction.CONDITION)) {
			
			IFigure figure = getFigure();
			figure.repaint();
			
		} else {
			
			super.propertyChange(event);
		}
	}
	
	// ラベル用のイメージ
	protected Image getLabelImage() {
		
		return Resources.getImage(Resources.ICON_JUNCTION);
	}
	
	// ラベル用のテキスト
	protected String getLabelText(Junction activityContainer) {
		
		// The label text and the edited value are the same property, so an edit of the value shows
		// up as the label.
		return activityContainer.getCondition();
	}
	
	// ActivityContainerを追加
	protected void addActivityContainer(
			ActivityContainer parentActivityContainer,
			Junction activityContainer, Activity target) {
		
		// The new junction is handed to the parent together with target, the activity it is placed
		// against.
		parentActivityContainer.addJunction(activityContainer, target);
	}

	// ActivityContainerを削除
	protected void removeActivityContainer(
			ActivityContainer parentActivityContainer,
			Junction activityContainer) {
		
		parentActivityContainer.removeJunction(activityContainer);
	}

	// ActivityContainerの値を取得
	protected String getValueFromContainer(
			Junction activityContainer) {

		return activityContainer.getCondition();
	}
	
	// ActivityContainerに値を設定
	protected void setValueToContainer(
			Junction activityContainer, String expression) {
		
		activityContainer.setCondition(expression);
	}
}
