/*
 * The app's alert dialog: a coloured header with an icon and a title, a message, and a negative
 * and a positive button. Each button runs its callback and then closes the dialog.
 */
package dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvarix.R;

public class Dialog {
	public static class Builder {
		private final Context context;
		/**
		 * A colour that is never set stays 0, which draws as transparent.
		 */
		private int headerColor, negativeColor, positiveColor;
		private String title, message, negativeText, positiveText;
		private Style style;
		private boolean cancelable = true;
		private Drawable icon;
		/**
		 * Until setIcon is called, the icon view is hidden.
		 */
		private IconVisibility iconVisibility = IconVisibility.Gone;
		private DialogCallback positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setHeaderColor(int color) {
			headerColor = color;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeText(String text) {
			negativeText = text;
			return this;
		}

		public Builder setNegativeColor(int color) {
			negativeColor = color;
			return this;
		}

		public Builder setPositiveText(String text) {
			positiveText = text;
			return this;
		}

		public Builder setPositiveColor(int color) {
			positiveColor = color;
			return this;
		}

		public Builder setStyle(Style style) {
			this.style = style;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setIcon(Drawable icon, IconVisibility visibility) {
			this.icon = icon;
			iconVisibility = visibility;
			return this;
		}

		public Builder setPositiveListener(DialogCallback listener) {
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeListener(DialogCallback listener) {
			negativeListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog from the builder's current fields, so one builder can show
		 * several alike dialogs. A title or message that is never set leaves its view empty.
		 */
		public android.app.Dialog show() {
			android.app.Dialog dialog = new android.app.Dialog(context);
			dialog.setContentView(R.layout.dialog_alert);
			// While cancelable is true, the back key closes the dialog without running either
			// callback.
			dialog.setCancelable(cancelable);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			// With no style set, the window keeps its default animation.
			if (style != null) {
				dialog.getWindow().setWindowAnimations(style.animation);
			}
			// The views are looked up only after setContentView, which is what puts them into the
			// dialog.
			dialog.findViewById(R.id.dialog_header).setBackgroundColor(headerColor);
			ImageView iconView = dialog.findViewById(R.id.dialog_icon);
			iconView.setImageDrawable(icon);
			iconView.setVisibility(iconVisibility.visibility);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
			button(dialog, R.id.dialog_negative, negativeText, negativeColor, negativeListener);
			button(dialog, R.id.dialog_positive, positiveText, positiveColor, positiveListener);
			dialog.show();
			return dialog;
		}

		/**
		 * Each of the two buttons gets the same wiring: text, colour, then a click handler.
		 */
		private void button(android.app.Dialog dialog, int id, String text, int color, DialogCallback listener) {
			Button button = dialog.findViewById(id);
			button.setText(text);
			button.setBackgroundColor(color);
			// The callback runs before dismiss, so it still sees the dialog open. With a null
			// callback, a press only closes the dialog.
			button.setOnClickListener(v -> {
				if (listener != null) {
					listener.onClick();
				}
				dialog.dismiss();
			});
		}
	}
}
