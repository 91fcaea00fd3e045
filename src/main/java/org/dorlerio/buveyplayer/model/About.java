/*
 * Shows an about dialog whose message holds the version name read from the package manager plus
 * fixed contact lines, with a single OK button that only dismisses it.
 */
package org.dorlerio.buveyplayer.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.dorlerio.buveyplayer.R;

/**
 * 关于信息对话框
 * */
public class About
{
	private Context mContext;

	public About(Context context)
	{
		mContext = context;
	}

	public void show()
	{
		String version = null;
		PackageInfo pi;
		PackageManager packageManager = mContext.getPackageManager();
		try
		{
			// If the package is not found, the version shows as "error" instead of failing.
			pi = packageManager.getPackageInfo(
					"org.dorlerio.buveyplayer", 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			version = "error";
		}
		new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.about)
				.setMessage(
						"\tVersion: " + version + "\n\tAuthor: Sample Author"
								+ "\n\tQQ:\t00000000"
								+ "\n\tGmail:\tauthor@mail.example")
				.setPositiveButton(R.string.ok, null).show();
	}
}
