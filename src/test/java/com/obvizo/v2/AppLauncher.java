package com.obvizo.v2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, run by name (see README): the stand-in backend, then the app from its
 * launcher intent up to its root screen, whose screenshot goes to target/root-screen.png and
 * whose texts are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity root = launch(null);
		View screen = root.getWindow().getDecorView();
		// launch has laid the screen out, so the decor view's size is the screen's. NATIVE
		// graphics mode makes draw render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Relative to the working directory. If target does not exist, the stream throws.
		File file = new File("target/root-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Root screen " + root.getClass().getSimpleName() + ", screenshot " + file.getAbsolutePath());
		System.out.println("Texts on the screen: " + texts(screen));
	}
}
