/*
 * Edit part for a loop node whose label shows the cursor expression. Below that label, the figure
 * draws the loop's target as a reference-type icon followed by the target expression.
 * getLabelHeight adds a spacing and one font line to the base label height, which leaves room for
 * that target row. Its edit policy turns four reference requests into an EditTargetCommand that
 * swaps the loop's target. A TARGET property event then hands the new target to the figure and
 * repaints it.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.action.Actions;
import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.ActivityContainer;
import jp.obvodex.ide.beanflow.model.Loop;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.Target;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class LoopEditPart extends ActivityContainerEditPart<Loop> {
	
	// 余白
	private static final int SPACING = 16;
	
	// ラベルの高さ
	private static final int LABEL_HEIGHT = WorkbenchUtil.getShell().getFont().getFontData()[0].getHeight();
	
	public LoopEditPart() {
		
	}
	
	// 図を作成
	protected ActivityContainerFigure createActivityContainerFigure(Activity activity) {
		
		// The figure is seeded with the loop's current target, so a target is drawn even before
		// any TARGET event arrives.
		Loop loop = (Loop)getModel();
		LoopFigure loopFigure = new LoopFigure(activity);
		loopFigure.setTarget(loop.getTarget());
		
		return loopFigure;
	}
	
	// ポリシーを追加
	protected ActivityContainerEditPolicy createActivityContainerEditPolicy() {
		
		return new LoopEditPolicy();
	}
	
	// プロパティの変更
	public void propertyChange(PropertyChangeEvent event) {
		
		String propertyName = event.getPropertyName();
		if(propertyName.equals(Loop.CURSOR)) {
			
			IFigure figure = getFigure();
			figure.repaint();
			
		} else if(propertyName.equals(Loop.TARGET)) {
			
			// The new value is the Target to draw. It can be null, for example when undo restores
			// a loop that had no target, and drawContents skips drawing in that case.
			LoopFigure figure = (LoopFigure)getFigure();
			figure.setTarget((Target)event.getNewValue());
			figure.repaint();
			
		} else {
			
			super.propertyChange(event);
		}
	}
	
	// ラベル用のイメージ
	protected Image getLabelImage() {
		
		return Resources.getImage(Resources.ICON_LOOP);
	}
	
	// ラベル用のテキスト
	protected String getLabelText(Loop activityContainer) {
		
		return activityContainer.getCursor();
	}
	
	// ActivityContainerを追加
	protected void addActivityContainer(
			ActivityContainer parentActivityContainer,
			Loop activityContainer, Activity target) {
		
		parentActivityContainer.addLoop(activityContainer, target);
	}

	// ActivityContainerを削除
	protected void removeActivityContainer(
			ActivityContainer parentActivityContainer,
			Loop activityContainer) {
		
		parentActivityContainer.removeLoop(activityContainer);
	}

	// ActivityContainerの値を取得
	protected String getValueFromContainer(
			Loop activityContainer) {

		return activityContainer.getCursor();
	}
	
	// ActivityContainerに値を設定
	protected void setValueToContainer(
			Loop activityContainer, String expression) {
		
		activityContainer.setCursor(expression);
	}
	
	// 基本ラベルの高さを取得
	private int getBaseLabelHeight() {
		
		// Keeps access to the superclass height, because getLabelHeight below is overridden.
		// LoopFigure uses this base value to place the target row directly under the normal label.
		return super.getLabelHeight();
	}
	
	// ラベルの高さを取得
	protected int getLabelHeight() {
		
		// With a base height of 20 and a font height of 9, this gives 20 + 16 + 9 = 45.
		return getBaseLabelHeight() + SPACING + LABEL_HEIGHT;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// LoopFigureクラス
	//////////////////////////////////////////////////////////////////////////////////
	protected class LoopFigure extends ActivityContainerFigure {
		
		// パディング
		private static final int H_PADDING = 16;
		private static final int V_PADDING = 8;
		
		// ターゲット
		private Target target;
		
		public LoopFigure(Activity activity) {
			
			super(activity);
		}
		
		protected void drawContents(Graphics graphics) {
			
			super.drawContents(graphics);
			
			if(target != null) {
				
				// 位置
				Point location = getLocation().getCopy();
				location.x += H_PADDING;
				// The row sits 16 pixels in from the left edge. Its top is 4 + base label height +
				// V_PADDING below the figure's top, so a base of 20 gives a y offset of 4 + 20 + 8
				// = 32.
				location.y += 4 + LoopEditPart.this.getBaseLabelHeight() + V_PADDING;
				
				// イメージを描画
				Image image = target.getReferenceType().getImage();
				graphics.drawImage(image, location.x, location.y);
				
				// テキストを描画
				String labelText = target.getExpression();
				// The expression text starts 4 pixels to the right of the image and shares its top
				// y.
				Rectangle imageBounds = image.getBounds();
				// A target without an expression draws only its icon.
				if(labelText != null) {
					
					graphics.drawText(
							labelText,
							location.x + imageBounds.width + 4,
							location.y
					);
				}
			}
		}
		
		/**
		 * ターゲットを設定する
		 * @param target
		 */
		public void setTarget(Target target) {
			
			this.target = target;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// LoopEditPolicyクラス
	//////////////////////////////////////////////////////////////////////////////////
	protected class LoopEditPolicy extends ActivityContainerEditPolicy {

		protected LoopEditPolicy() {
			
		}

		// コマンドを取得
		public Command getCommand(Request request) {
			
			Command command = null;
			Object type = request.getType();
			// All four reference action IDs produce the same target-change command. The kind of
			// reference travels in the request's extended data, not in the request type.
			if(type.equals(Actions.ID_REFERENCE_OBJECT) ||
					type.equals(Actions.ID_REFERENCE_SERVICE) ||
					type.equals(Actions.ID_REFERENCE_RESOURCE) ||
					type.equals(Actions.ID_REFERENCE_STEP)) {
				
				command = createEditTargetCommand(request);
				
			} else {
				
				command = super.getCommand(request);
			}
			
			return command;
		}
		
		// ターゲットの変更コマンドを作成
		private Command createEditTargetCommand(Request request) {
			
			// Both values are read from the request's extended data, under DATA_TYPE and
			// DATA_EXPRESSION.
			ReferenceType type = (ReferenceType)request.getExtendedData().get(Actions.DATA_TYPE);
			String expression = (String)request.getExtendedData().get(Actions.DATA_EXPRESSION);
			
			Loop loop = (Loop)LoopEditPart.this.getModel();
			
			return new EditTargetCommand(loop, type, expression);
		}
	}
	
	/**
	 * ターゲットの変更コマンド
	 */
	private class EditTargetCommand extends Command {
		
		private Loop loop;
		private ReferenceType type;
		private String expression;
		/**
		 * Filled in by execute, not by the constructor, so a redo records the target as it is at
		 * that moment.
		 */
		private Target oldTarget;
		
		/**
		 * コンストラクタ
		 * @param loop
		 * @param type
		 * @param expression
		 */
		public EditTargetCommand(Loop loop, ReferenceType type, String expression) {
			
			this.loop = loop;
			this.type = type;
			this.expression = expression;
		}
		
		/** 実行 */
		public void execute() {
			
			// Saving the current target, which may be null, lets undo put back exactly what was
			// there.
			oldTarget = loop.getTarget();
			
			// Each execute builds a fresh Target instead of editing the existing one, so this code
			// never changes the saved oldTarget object.
			Target target = loop.createTarget();
			target.setExpression(type, expression);
			loop.setTarget(target);
		}
		
		/** 取消 */
		public void undo() {
			
			// The very object saved by execute is restored, and the Target created by execute is
			// dropped.
			loop.setTarget(oldTarget);
		}
	}
}
