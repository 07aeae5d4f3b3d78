package com.cyralio.transcription;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric, its host here, and saves a screenshot of the first screen as
 * target/screenshots/first-screen.png. Run it with the README's start command, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		TranscriptionMainActivity app = Robolectric.buildActivity(TranscriptionMainActivity.class).setup().get();
		// Runs the posted work so the first screen is laid out and filled in before the shot is
		// taken.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = app.getWindow().getDecorView();
		// The size comes from the laid-out decor view. NATIVE graphics mode is what makes draw
		// produce real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/screenshots/first-screen.png");
		// Creates target/screenshots when it is missing, relative to the working directory.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Transcription started; first screen saved to " + file.getAbsolutePath());
	}
}
