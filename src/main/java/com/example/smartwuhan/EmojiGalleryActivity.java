/*
 * Fills a grid with 52 emoji resource names, which are handed to EmojiAdapter together with the
 * shared GlobalVar.editText.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;

import com.adapter.EmojiAdapter;
import com.server.GlobalVar;
import com.server.SysApplication;

import java.util.ArrayList;

public class EmojiGalleryActivity extends Activity {

	private ArrayList<Integer> cursoList = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_emoj);
		SysApplication.getInstance().addActivity(this);
		GridView emojiGridView = (GridView) this.findViewById(R.id.emoji);
		ArrayList<String> emojiList = new ArrayList<String>();
		// Pads the index to three digits: 5 gives emoji_005 and 37 gives emoji_037, covering
		// emoji_000 to emoji_051.
		for(int i=0;i<52;i++){
			if(i<10)
				emojiList.add("emoji_00"+i);
			else
				emojiList.add("emoji_0"+i);
		}
		EmojiAdapter adapter = new EmojiAdapter(this.getApplicationContext(), emojiList, GlobalVar.editText);
		emojiGridView.setAdapter(adapter);
	}
}
