/*
 * Shows the last-login rows, each with its device name and time. filter keeps the rows whose
 * text contains the (lower-cased) query, whatever the row's case; an empty query shows all.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvarix.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both lists hold the same row objects: all keeps every row in its original order, and shown keeps
 * the subset the last filter left, which is what positions and getItemCount refer to.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {
	private final Activity activity;
	private final List<JSONObject> all;
	private final List<JSONObject> shown;

	public DeviceAdapter(Activity activity, List<JSONObject> list) {
		this.activity = activity;
		// The two copies are separate lists, so clearing or refilling the caller's list later (as
		// ApiManager does with DataStore.DEVICE_LIST) leaves the adapter's rows unchanged.
		this.all = new ArrayList<>(list);
		this.shown = new ArrayList<>(list);
	}

	public void filter(String query) {
		shown.clear();
		for (JSONObject row : all) {
			// A missing key reads as "", so a row lacking a time is still matched on its device
			// name.
			String text = row.optString("device") + " " + row.optString("time");
			// Only the row side is lower-cased, so the query should already be lower-case:
			// "galaxy" keeps "Galaxy S23", while "GALAXY" would keep nothing. An empty query
			// matches every row.
			if (text.toLowerCase(Locale.getDefault()).contains(query)) {
				shown.add(row);
			}
		}
		// Redraws the whole list, since any number of rows may have come or gone.
		notifyDataSetChanged();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_device, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		holder.name.setText(shown.get(position).optString("device"));
		holder.time.setText(shown.get(position).optString("time"));
	}

	@Override
	public int getItemCount() {
		return shown.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView time;

		Holder(View view) {
			super(view);
			name = view.findViewById(R.id.device_name);
			time = view.findViewById(R.id.device_time);
		}
	}
}
