/*
 * Runs the app's entry activity under Robolectric and follows every activity and service it starts
 * until 50 consecutive rounds pass with nothing new. It then prints the visible texts of the last
 * activity reached and saves that screen as a PNG file. Started activities are built with setup()
 * and started services are created by hand and sent one start command, so the app proceeds as it
 * would on a device.
 */
package com.talvara.vingttroisheuresbdunofficial.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvara.vingttroisheuresbdunofficial.app.LauncherActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * Le lanceur : fait la part de l'hôte (Robolectric) et rien de plus. Démarre l'entrée du lanceur
 * (LauncherActivity, ou la classe de la propriété "activity"), suit les activités et services que
 * l'application démarre, laisse l'écran se poser, puis imprime l'activité atteinte avec ses textes
 * et écrit target/app-start.png. La propriété "clock" (heure de Paris) place l'application à ce
 * moment. Pas un test : la commande de test ne le lance pas.
 */
@RunWith(ClockTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// The "activity" system property can name another entry class. Class.forName fails at once
		// if that name does not resolve.
		String entry = System.getProperty("activity", LauncherActivity.class.getName());
		Intent intent = new Intent(application, Class.forName(entry));
		Activity shown = null;
		ShadowApplication host = shadowOf(application);
		// quietRounds is reset whenever an activity or service starts. At about 100 ms per round,
		// the loop ends only after roughly 5 seconds with no new start.
		for (int quietRounds = 0; quietRounds < 50; ) {
			if (intent != null) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				shown = controller.get();
				quietRounds = 0;
			}
			Intent service;
			// All services queued so far are drained in this round, each created and sent one
			// start command with flags 0 and start id 1.
			while ((service = host.getNextStartedService()) != null) {
				Service started = Robolectric.buildService(
						Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().get();
				started.onStartCommand(service, 0, 1);
				quietRounds = 0;
			}
			// The real sleep gives background threads time to post their results before the main
			// looper is idled.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			intent = host.getNextStartedActivity();
			quietRounds++;
		}

		View root = shown.getWindow().getDecorView();
		System.out.println("Activité : " + shown.getClass().getName() + (shown.isFinishing() ? " (terminée)" : ""));
		print(root);
		// The bitmap is at least 1x1, because createBitmap rejects a zero width or height, which
		// happens when the decor view was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target folder must exist there.
		try (OutputStream out = new FileOutputStream("target/app-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Capture : target/app-start.png");
	}

	private static void print(View view) {
		// A view that is not shown, and all its children, are skipped, so only texts visible on
		// screen are printed.
		if (!view.isShown()) {
			return;
		}
		// TextView subclasses, such as buttons, print their text too. Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
