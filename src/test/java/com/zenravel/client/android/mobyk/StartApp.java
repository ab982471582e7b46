/*
 * Starts the main activity against a local ApiServer and drains the main looper thirty times with
 * 100 ms pauses, so loads and media can finish. It then dumps the visible view tree with its text,
 * lists the map marker positions and renders the decor view into a PNG. It asserts nothing; its
 * output is meant to be read.
 */
package com.zenravel.client.android.mobyk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zenravel.client.android.mobyk.activity.MobyKMainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/**
 * The app's start on this machine: Robolectric hosts MobyKMainActivity against the API server
 * stand-in, lets its loop run, then prints what the screen shows and writes target/screen.png.
 * Run by the README's start command only (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = AppTestSupport.startServer(true);
		MobyKMainActivity activity = AppTestSupport.startApp();
		// About three seconds in all: each idle runs posted work, and each sleep gives background
		// threads time to post more.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View screen = activity.getWindow().getDecorView();
		System.out.println("== Screen of MobyKMainActivity ==");
		print(screen, "");
		SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("Map");
		if (map != null) {
			for (Marker marker : map.getMap().getMarkers()) {
				System.out.println("map marker at " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
			}
		}
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must exist relative to the working directory, or opening the stream
		// throws.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to target/screen.png");
		server.stop();
	}

	private void print(View view, String indent) {
		// An invisible or gone view is skipped along with its whole subtree; each child level is
		// indented two more spaces.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
