package jp.obvodex.ide.beanflow.editpart;

/**
 * An edit part that lays out its model's contents.
 */
public interface Adjustable {

	public void adjustContents();

}
