/*
 * Fills list_cell_eq_more rows from Eqs items: depth and distance are formatted in the unit given
 * at construction, coordinates, source type and magnitude are shown as text, and tapping a row
 * opens that quake's detail page through PageNavigator.openEqDetail. Rows are recycled through
 * convertView, so every bind rewrites all fields and the click listener.
 */
package com.norvivel.eq.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.norvivel.core.utils.ArrayUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.bean.eq.Eqs;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.utils.LocationUtils;
import com.norvivel.eqpro.R;

import java.util.List;

/**
 * items is the list handed to the superclass, and getItem and getCount read it directly, so
 * changes to that list change what the adapter shows.
 */
public class EqMoreListAdapter extends ArrayAdapter<Eqs> {
	LayoutInflater inflater;

	Context context;
	List<Eqs> items;
	/**
	 * Passed to getDepthX and getDistanceX unchanged; the adapter does not interpret it.
	 */
	String unit;

	public EqMoreListAdapter(Context context, String unit, List<Eqs> items) {
		super(context, R.layout.list_cell_eq_more, items);
		inflater = LayoutInflater.from(context);

		this.context = context;
		this.items = items;
		this.unit = unit;
	}

	/**
	 * Adds to the same list the superclass and getCount read, without calling
	 * notifyDataSetChanged; callers must notify for the list to redraw.
	 */
	public void appendItems(List<Eqs> newItems) {
		items.addAll(newItems);
	}

	@Override
	public Eqs getItem(int position) {
		return items.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it follows the row's place in the list rather than the
		// quake.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout parameters on the row's root in XML are
			// not applied.
			convertView = inflater.inflate(R.layout.list_cell_eq_more, null);
		}
		final Eqs eq = items.get(position);
		// A new listener is set on every bind, so a recycled row opens the quake now at its
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception while opening the detail page is reported to crash reporting
				// instead of propagating out of the click.
				try {
					int index = ArrayUtils.indexOf(context.getResources()
							.getStringArray(R.array.type_list_value_preference),
							StringUtils.toUpperCase(eq.getType()));
					String type = index < 0 ? eq.getType() : context.getResources().getStringArray(
							R.array.type_list_preference)[index];

					// The detail page gets the raw type and the eid turned into a string, e.g. eid
					// 12345 becomes "12345".
					PageNavigator.openEqDetail(context, eq.getType(), eq.getEid()
							+ "", 0);
				} catch (Exception e) {
					FirebaseCrash.report(e);
				}

			}
		});
		TextView depth = convertView.findViewById(R.id.eq_depth);
		depth.setText(context.getString(R.string.gm_depth, eq.getDepthX(unit)));

		TextView distance = convertView.findViewById(R.id.eq_distance);
		// Distance is shown only when the quake has a latitude and a last known device location
		// exists; otherwise the view is hidden.
		if (eq.getLat() != null) {
			// The last location is checked on every bind, so distances appear once a location is
			// known and rows are bound again.
			if (LocationUtils.getLastLocation(context) != null) {
				distance.setVisibility(View.VISIBLE);
				distance.setText(context.getString(R.string.gm_dis,
						eq.getDistanceX(context, unit)));
			} else
				distance.setVisibility(View.GONE);
		} else {
			distance.setVisibility(View.GONE);
		}

		TextView latitude = convertView.findViewById(R.id.eq_lat);
		latitude.setText(context.getString(R.string.more_lat) + eq.getLatx());

		TextView longitude = convertView.findViewById(R.id.eq_lon);
		longitude.setText(context.getString(R.string.more_lon) + eq.getLonx());

		TextView from = convertView.findViewById(R.id.eq_from);
		from.setText(StringUtils.toUpperCase(eq.getType()));

		TextView mg = convertView.findViewById(R.id.eq_mg);
		// Appending "" makes a String, so setText shows the value as text and never reads it as a
		// resource id.
		mg.setText(eq.getMg() + "");
		return convertView;
	}
}
