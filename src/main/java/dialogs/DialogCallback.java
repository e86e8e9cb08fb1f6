/*
 * Runs when a button of the app's dialog is pressed.
 */
package dialogs;

public interface DialogCallback {
	void onClick();
}
