/*
 * Links two ConnectableModel ends: setting an end stores it and then adds this connection to that
 * end's list, which fires that end's change event; the detach methods remove it from the currently
 * stored end.
 */
package jp.obvodex.ide.model;

public class Connection {

	private ConnectableModel source; 
	private ConnectableModel target; 
	
	public Connection() {
	}

	public ConnectableModel getSource() {
		return source;
	}

	public void setSource(ConnectableModel source) {
		this.source = source;
		attachSource();
	}

	public ConnectableModel getTarget() {
		return target;
	}

	public void setTarget(ConnectableModel target) {
		this.target = target;
		attachTarget();
	}

	public void attachSource() {
		source.addSourceConnection(this);
	}

	public void attachTarget() {
		target.addTargetConnection(this);
	}

	public void detachSource() {
		source.removeSourceConnection(this);
	}

	public void detachTarget() {
		target.removeTargetConnection(this);
	}
}
