/*
 * Fills a grid with emoji pictures, looking each drawable up by name each time a cell is bound.
 * Every bound cell gets its own EmojiListener carrying that name and resource id. A tap builds a
 * span whose text is the bracketed name and whose look is the picture, then puts it in the shared
 * EditText at the cursor, or at the end when there is none.
 */
package com.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.smartwuhan.R;

import java.util.ArrayList;

/**
 * Emoji cells. A tap inserts "[emoji_0xx]" (the form TextViewImg reads back) into editText at the
 * cursor, shown there as the picture.
 */
public class EmojiAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> emojiList;
	private EditText editText;

	public EmojiAdapter(Context context, ArrayList<String> emojiList, EditText editText) {
		this.context = context;
		this.emojiList = emojiList;
		this.editText = editText;
	}

	@Override
	public int getCount() {
		return emojiList.size();
	}

	@Override
	public Object getItem(int position) {
		return emojiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.emoji_item, parent, false);
		}
		// Some screens pass bare numbers: "7" stands for emoji_007.
		String name = emojiList.get(position);
		// Names shorter than two characters get two zeros, others one: "7" becomes "emoji_007" and
		// "12" becomes "emoji_012". The padded name is also what the tap inserts.
		if (!name.startsWith("emoji_"))
			name = (name.length() < 2 ? "emoji_00" : "emoji_0") + name;
		// getIdentifier returns 0 when no drawable has this name.
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		((ImageView) convertView).setImageResource(id);
		convertView.setOnClickListener(new EmojiListener(name, id));
		return convertView;
	}

	private class EmojiListener implements View.OnClickListener {
		private String name;
		private int id;

		public EmojiListener(String name, int id) {
			this.name = name;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			SpannableString span = new SpannableString("[" + name + "]");
			Drawable d = context.getResources().getDrawable(id);
			// A drawable needs bounds before an ImageSpan can draw it; 29 by 29 sets its size in
			// pixels.
			d.setBounds(0, 0, 29, 29);
			span.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE), 0, span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int start = editText.getSelectionStart();
			// getSelectionStart is -1 when the field has no selection, so the span goes at the end
			// instead.
			if (start < 0)
				editText.append(span);
			else
				editText.getText().insert(start, span);
		}
	}
}
