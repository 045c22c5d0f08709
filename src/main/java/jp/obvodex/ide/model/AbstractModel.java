/*
 * Holds the listeners of a model object and notifies them of property changes, with the model
 * itself as the event source.
 */
package jp.obvodex.ide.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of every model: edit parts listen here for property changes.
 */
public class AbstractModel {

	/**
	 * PropertyChangeSupport sends no event when old and new values are equal and non-null, so
	 * setters may fire without checking for a change.
	 */
	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}

}
