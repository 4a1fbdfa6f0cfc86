/*
 * Binds each GridItem to a cell with an image and a name. Cells are reused through a ViewHolder
 * kept in each cell's tag, so the two child views are looked up once per inflated cell.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.GridItem;
import com.example.smartwuhan.R;

import java.util.ArrayList;

/**
 * Icon and label cells. Cells take no clicks: the grid's OnItemClickListener handles them.
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GridItem> gridItems;

	public GridAdapter(Context context, ArrayList<GridItem> gridItems) {
		this.context = context;
		this.gridItems = gridItems;
	}

	@Override
	public int getCount() {
		return gridItems.size();
	}

	@Override
	public Object getItem(int position) {
		return gridItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the layout's own size parameters apply,
			// while the grid does the attaching.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item1, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.grid_item_img1);
			holder.name = (TextView) convertView.findViewById(R.id.grid_item_name1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GridItem item = gridItems.get(position);
		// getGridImgDrawable must be a drawable resource id, since it goes straight to
		// setImageResource.
		holder.img.setImageResource(item.getGridImgDrawable());
		holder.name.setText(item.getGridName());
		return convertView;
	}

	/**
	 * Tied to the grid_item1 layout ids; a different layout needs new lookups in getView.
	 */
	private class ViewHolder {
		public ImageView img;
		public TextView name;
	}
}
