package com.norvivel.core.widget.dialog.item;

/**
 * Dialog list item: a label with two icon resource ids.
 */
public class DialogItem {

	public String label;
	public int iconResId;
	public int unselectedIconResId;

	/**
	 * Stores the arguments as given; nothing is checked or copied.
	 */
	public DialogItem(String label, int iconResId, int unselectedIconResId) {
		super();
		this.label = label;
		this.iconResId = iconResId;
		this.unselectedIconResId = unselectedIconResId;
	}
	

}
