/*
 * Boots the app under Robolectric the way the launcher would and dumps what appears, for
 * inspection rather than assertion. start() drives the launch and the screenshot, and print()
 * walks the view tree recursively, indenting two spaces per level.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host, Robolectric: starts the backend stand-in, resolves the launcher activity from
 * the manifest, builds and shows it, prints its view tree and writes a PNG of the screen to start.png in the build
 * dir (target, or Maven's -Dbuild.dir, which surefire hands on).
 * Not part of the test run: `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendStub.start();
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity comes from the manifest's launch intent, and that same intent is
		// handed to buildActivity so the activity starts as it would from the home screen.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the create-to-resume lifecycle and visible() attaches the window, so the
		// decor view is laid out. Without a layout, the width and height read below would be zero
		// and createBitmap would throw.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		// Runs what the activity posted to the main looper during start-up, so the printed tree
		// and the picture include its effects.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + launcher.getName());
		print(root, "");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("build.dir", "target"), "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png);
	}

	private static void print(View view, String indent) {
		// An invisible or gone view is skipped together with its whole subtree, so the dump lists
		// only what is drawn.
		if (view.getVisibility() != View.VISIBLE) return;
		// Views without an id print none, because getResourceEntryName would throw for NO_ID.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
