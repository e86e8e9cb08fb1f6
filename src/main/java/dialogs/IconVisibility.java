/*
 * Whether the app's dialog shows its icon.
 */
package dialogs;

import android.view.View;

public enum IconVisibility {
	Visible(View.VISIBLE), Gone(View.GONE);

	final int visibility;

	IconVisibility(int visibility) {
		this.visibility = visibility;
	}
}
