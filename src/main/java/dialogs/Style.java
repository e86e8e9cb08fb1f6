/*
 * How the app's dialog enters: POP pops the window in.
 */
package dialogs;

import com.selvarix.R;

public enum Style {
	POP(R.style.PopAnimation);

	final int animation;

	Style(int animation) {
		this.animation = animation;
	}
}
