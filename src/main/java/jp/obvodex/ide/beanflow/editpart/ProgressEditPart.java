/*
 * Edit part for a connection inside an activity container; dropping a Step, Junction, Loop or
 * FlowInvocation onto the line splits it. The layout policy picks one of four create commands by
 * the requested model class. All four share the execute and undo sequence of
 * CreateConnectableCommand: the existing connection is pointed at the new node, and a second
 * connection runs from the node to the old target. A subclass then adds the node to the container.
 * Undo reconnects the original ends and has the subclass remove the node.
 */
package jp.obvodex.ide.beanflow.editpart;

import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.ActivityContainer;
import jp.obvodex.ide.beanflow.model.FlowInvocation;
import jp.obvodex.ide.beanflow.model.Junction;
import jp.obvodex.ide.beanflow.model.Loop;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.editpart.ConnectionEditPart;
import jp.obvodex.ide.model.ConnectableModel;
import jp.obvodex.ide.model.Connection;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * 制御内の流れ
 */
public class ProgressEditPart extends ConnectionEditPart {
	
	// コンストラクタ
	public ProgressEditPart() {

	}
	
	// ポリシーを追加
	protected void createEditPolicies() {
		
		// レイアウトポリシーを追加
		installEditPolicy(
			EditPolicy.LAYOUT_ROLE,
			new ProgressLayoutEditPolicy()
		);
		
		// エンドポイントポリシーを追加
		installEditPolicy(
			EditPolicy.CONNECTION_ENDPOINTS_ROLE,
			new ConnectionEndpointEditPolicy()
		);
	}
	
	/**
	 * ProgressLayoutEditPolicyクラス
	 */
	private class ProgressLayoutEditPolicy extends XYLayoutEditPolicy {
		
		protected ProgressLayoutEditPolicy() {
			
		}

		// モデルの作成コマンドを取得
		protected Command getCreateCommand(CreateRequest request) {
			
			Command createCommand = null;
			// The request's new-object type is compared against model classes, and any other type
			// leaves the command null, which GEF reads as unsupported. The container is the model
			// of the parent of the edit part at the connection's target end, so the new node joins
			// the container that holds the node being pointed to.
			Object type = request.getNewObjectType();
			
			// 接続情報
			Connection connection = (Connection)ProgressEditPart.this.getModel();

			// アクティビティコンテナを取得
			ActivityContainer activityContainer = (ActivityContainer)ProgressEditPart.this.getTarget().getParent().getModel();
			
			// コマンドを作成
			if(type.equals(Step.class)) {
				
				createCommand = new CreateStepCommand(activityContainer, connection);
				
			} else if(type.equals(Junction.class)) {
				
				createCommand = new CreateJunctionCommand(activityContainer, connection);
				
			} else if(type.equals(Loop.class)) {
				
				createCommand = new CreateLoopCommand(activityContainer, connection);
				
			} else if(type.equals(FlowInvocation.class)) {
				
				createCommand = new CreateFlowInvocationCommand(activityContainer, connection);
			}
			
			return createCommand;
		}

		// サイズ変更コマンドを取得
		protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
			
			// Returning null refuses every move or resize of children through this connection.
			return null;
		}
	}
	
	/**
	 * 接続物の作成コマンド
	 */
	private abstract class CreateConnectableCommand extends Command {
		
		/**
		 * The connection being split; it keeps its source and receives the new node as its target.
		 */
		private Connection connection;
		protected ActivityContainer activityContainer;
		/**
		 * Built fresh on every execute; it runs from the new node to the old target.
		 */
		private Connection newConnection;
		private ConnectableModel connectable;
		/**
		 * The target before the split, which undo reattaches to the original connection.
		 */
		private ConnectableModel oldConnectable;
		
		/**
		 * コンストラクタ
		 * @param activityContainer
		 * @param connection
		 */
		public CreateConnectableCommand(ActivityContainer activityContainer, Connection connection) {
			
			this.activityContainer = activityContainer;
			this.connection = connection;
		}
		
		/** 実行 */
		public void execute() {
			
			// 接続物を作成
			connectable = createConnectable();
			
			// ターゲットから切り離す
			oldConnectable = connection.getTarget();
			// The old target is captured before detachTarget releases it, because it is needed
			// both for the new connection and for undo.
			connection.detachTarget();
			
			// 新しい接続先を設定
			connection.setTarget(connectable);
			
			// 新しい接続情報を作成
			newConnection = new Connection();
			// For a line A→B with new node N, the result is A→N plus a new N→B.
			newConnection.setSource(connectable);
			// After the rewiring, executeCreation adds N to the container, with B passed as the
			// activity it is placed against.
			newConnection.setTarget(oldConnectable);
			
			// 接続物を追加
			executeCreation(connectable, oldConnectable);
		}
		
		/** 取消 */
		public void undo() {
			
			// 切断
			newConnection.detachSource();
			// Order matters: both ends of the added connection are released, then the original
			// connection leaves the inserted node for its old target, and only then is the node
			// removed.
			newConnection.detachTarget();
			// In the A→B example, A→N and N→B go back to A→B. The detached newConnection is not
			// reused, since the next execute builds another one.
			connection.detachTarget();
			connection.setTarget(oldConnectable);
			
			// 接続物を削除
			executeRemove(connectable);
		}
		
		/**
		 * 接続物を作成する
		 * @return
		 */
		abstract protected ConnectableModel createConnectable();
		
		/**
		 * 追加を実行する
		 */
		abstract protected void executeCreation(ConnectableModel connectable, ConnectableModel oldConnectable);
		
		/**
		 * 削除を実行する
		 */
		abstract protected void executeRemove(ConnectableModel connectable);
	}
	
	/**
	 * ステップ追加コマンド
	 */
	private class CreateStepCommand extends CreateConnectableCommand {

		/**
		 * コンストラクタ
		 * @param activityContainer
		 * @param connection
		 */
		public CreateStepCommand(ActivityContainer activityContainer, Connection connection) {
			
			super(activityContainer, connection);
		}
		
		/**
		 * 接続物を作成する
		 */
		protected ConnectableModel createConnectable() {
			
			// createConnectable runs inside execute, and GEF's default redo calls execute, so
			// every redo makes a new Step instead of reusing the earlier one.
			return activityContainer.createStep();
		}
		
		/**
		 * 追加を実行する
		 */
		protected void executeCreation(
				ConnectableModel connectable,
				ConnectableModel oldConnectable) {
			
			// The old target is cast to Activity, so the split connection must end at an Activity.
			// The same holds for the other three commands.
			activityContainer.addStep((Step)connectable, (Activity)oldConnectable);
		}
		
		/**
		 * 削除を実行する
		 */
		protected void executeRemove(ConnectableModel connectable) {
			
			// Removal needs only the node; the connections have already been restored by the base
			// undo.
			activityContainer.removeStep((Step)connectable);
		}
	}
	
	/**
	 * 合流コマンド
	 */
	private class CreateJunctionCommand extends CreateConnectableCommand {

		/**
		 * コンストラクタ
		 * @param activityContainer
		 * @param connection
		 */
		public CreateJunctionCommand(ActivityContainer activityContainer, Connection connection) {
			
			super(activityContainer, connection);
		}
		
		/**
		 * 接続物を作成する
		 */
		protected ConnectableModel createConnectable() {
			
			// Like the step command, a new Junction is created on each execute.
			return activityContainer.createJunction();
		}
		
		/**
		 * 追加を実行する
		 */
		protected void executeCreation(
				ConnectableModel connectable,
				ConnectableModel oldConnectable) {
			
			activityContainer.addJunction((Junction)connectable, (Activity)oldConnectable);
		}
		
		/**
		 * 削除を実行する
		 */
		protected void executeRemove(ConnectableModel connectable) {
			
			activityContainer.removeJunction((Junction)connectable);
		}
	}
	
	/**
	 * ループコマンド
	 */
	private class CreateLoopCommand extends CreateConnectableCommand {

		/**
		 * コンストラクタ
		 * @param activityContainer
		 * @param connection
		 */
		public CreateLoopCommand(ActivityContainer activityContainer, Connection connection) {
			
			super(activityContainer, connection);
		}
		
		/**
		 * 接続物を作成する
		 */
		protected ConnectableModel createConnectable() {
			
			// Like the step command, a new Loop is created on each execute.
			return activityContainer.createLoop();
		}
		
		/**
		 * 追加を実行する
		 */
		protected void executeCreation(
				ConnectableModel connectable,
				ConnectableModel oldConnectable) {
			
			activityContainer.addLoop((Loop)connectable, (Activity)oldConnectable);
		}
		
		/**
		 * 削除を実行する
		 */
		protected void executeRemove(ConnectableModel connectable) {
			
			activityContainer.removeLoop((Loop)connectable);
		}
	}
	
	/**
	 * フロー実行コマンド
	 */
	private class CreateFlowInvocationCommand extends CreateConnectableCommand {

		/**
		 * コンストラクタ
		 * @param activityContainer
		 * @param connection
		 */
		public CreateFlowInvocationCommand(ActivityContainer activityContainer, Connection connection) {
			
			super(activityContainer, connection);
		}
		
		/**
		 * 接続物を作成する
		 */
		protected ConnectableModel createConnectable() {
			
			// Like the step command, a new FlowInvocation is created on each execute.
			return activityContainer.createFlowInvocation();
		}
		
		/**
		 * 追加を実行する
		 */
		protected void executeCreation(
				ConnectableModel connectable,
				ConnectableModel oldConnectable) {
			
			activityContainer.addFlowInvocation((FlowInvocation)connectable, (Activity)oldConnectable);
		}
		
		/**
		 * 削除を実行する
		 */
		protected void executeRemove(ConnectableModel connectable) {
			
			activityContainer.removeFlowInvocation((FlowInvocation)connectable);
		}
	}
}
