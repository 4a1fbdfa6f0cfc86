/*
 * Opens the home screen, StartActivity, with a MAIN intent against the backend, waits until the
 * news adapter is set and the first top image holds a decoded bitmap, prints the top-news and news
 * titles, then draws the decor view into an ARGB_8888 bitmap and writes it as PNG to
 * target/home.png. NATIVE graphics mode lets the view tree and the downloaded pictures actually
 * render into the saved image.
 */
package com.example.smartwuhan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.adapter.NewsListAdapter;
import com.bean.News;
import com.bean.TopNews;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The README's start: the home screen against the stand-in server, printed and saved as target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowHome {
	@Test
	public void show() throws Exception {
		System.out.println("server: " + Stand.BASE);
		final StartActivity a = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(a, "adapter") != null;
			}
		});
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				// A BitmapDrawable here means the top picture has been downloaded and decoded, so
				// the saved screenshot includes it.
				return ReflectionHelpers.<ArrayList<ImageView>>getField(a, "imageViews").get(0).getDrawable() instanceof BitmapDrawable;
			}
		});
		for (TopNews t : ReflectionHelpers.<ArrayList<TopNews>>getField(a, "topnewsList"))
			System.out.println("top news: " + t.getTitle());
		NewsListAdapter adapter = ReflectionHelpers.getField(a, "adapter");
		for (int i = 0; i < adapter.getCount(); i++)
			System.out.println("news: " + ((News) adapter.getItem(i)).getNewsTitle());
		View v = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which setup has already produced.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/home.png"));
		System.out.println("saved target/home.png");
	}
}
