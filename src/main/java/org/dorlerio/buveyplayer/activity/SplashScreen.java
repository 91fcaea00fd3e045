/*
 * Shows a splash layout with the app's version name, then after two seconds opens the home screen
 * and closes itself.
 */
package org.dorlerio.buveyplayer.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import org.dorlerio.buveyplayer.R;

public class SplashScreen extends Activity {

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.splashscreen);

		PackageManager packageManager = getPackageManager();
		PackageInfo pi;
		try {
			// If the lookup fails the label keeps its layout text; a null version name shows
			// "error".
			pi = packageManager.getPackageInfo("org.dorlerio.buveyplayer", 0);
			TextView version = (TextView) findViewById(R.id.versionNumber);
			String ver = pi.versionName;
			version.setText("Version "
					+ (ver == null ? "error" : ver));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				HomeActivity.launch(SplashScreen.this);
				// Finishing takes the splash off the back stack, so Back from the home screen does
				// not come here.
				SplashScreen.this.finish();
			}
		}, 2000);

	}
}
