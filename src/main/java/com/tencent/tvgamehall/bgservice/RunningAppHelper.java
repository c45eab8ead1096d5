/*
 * Lists the running processes that belong to installed applications, giving each one's label and
 * package name. A snapshot of the installed applications is taken once per call. Each running
 * process name is then looked up in that snapshot by processName, and processes with no match are
 * left out of the result.
 */
package com.tencent.tvgamehall.bgservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class RunningAppHelper {
	public static final String TAG = RunningAppHelper.class.getSimpleName();

	public static class Program {

		private String mProgramName;
		private String mPkgName;

		public String getProgramName() {
			return this.mProgramName;
		}

		public void setProgramName(String name) {
			this.mProgramName = name;
		}

		public String getPkgName() {
			return this.mPkgName;
		}

		public void setPkgName(String name) {
			this.mPkgName = name;
		}
	}

	public static class PackagesInfo {

		private List<ApplicationInfo> mAppList;

		public PackagesInfo(Context context) {
			// The GET_UNINSTALLED_PACKAGES flag also includes packages that were uninstalled but
			// kept their data.
			this.mAppList = context.getApplicationContext().getPackageManager()
					.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		}

		/**
		 * Linear search that returns the first application whose processName equals appPkg. It
		 * returns null when appPkg is null or nothing matches.
		 */
		public ApplicationInfo getInfo(String appPkg) {
			if (appPkg != null) {
				for (ApplicationInfo info : this.mAppList) {
					if (appPkg.equals(info.processName)) {
						return info;
					}
				}

			}

			return null;
		}

	}

	public static List<Program> getRunningAppInfo(Context context) {
		PackagesInfo pi = new PackagesInfo(context);
		// "activity" is the ActivityManager system service name.
		ActivityManager am = (ActivityManager) context.getSystemService("activity");
		List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
		PackageManager pm = context.getPackageManager();
		List<Program> list = new ArrayList<Program>();
		for (ActivityManager.RunningAppProcessInfo ra : run) {
			Program pr = new Program();
			ApplicationInfo applicationInfo = pi.getInfo(ra.processName);
			if (applicationInfo != null) {
				// The label comes from the application's resources and is loaded with the caller's
				// PackageManager.
				pr.setProgramName(applicationInfo.loadLabel(pm).toString());
				pr.setPkgName(applicationInfo.packageName);
				list.add(pr);
			}
		}

		return list;
	}
}
