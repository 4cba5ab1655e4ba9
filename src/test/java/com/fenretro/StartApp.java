/*
 * Renders MainActivity's window into a bitmap using native graphics. If a dialog is showing, it
 * draws a dark veil over the screen and the dialog's window centred on top. The result is written
 * as a PNG under target. The host is stopped in finally, even when launching, drawing or writing
 * fails.
 */
package com.fenretro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with Robolectric as the host: the stand-in server on a loopback
 * port, MainActivity launched, and what the screen shows saved as target/start-main.png
 * (mvn -B test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		try {
			MainActivity activity = host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			screen.draw(canvas);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				View dialogView = dialog.getWindow().getDecorView();
				// Black at alpha 0x80, about half opacity, dims the screen behind the dialog.
				canvas.drawARGB(0x80, 0, 0, 0);
				canvas.save();
				// Centres the dialog: a 1080 px wide screen and a 900 px wide dialog give an x
				// offset of 90.
				canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
				dialogView.draw(canvas);
				// Undoes the translate.
				canvas.restore();
			}
			File file = new File("target/start-main.png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen saved as " + file.getAbsolutePath());
		} finally {
			host.stop();
		}
	}
}
