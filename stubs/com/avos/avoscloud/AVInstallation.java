// Local stand-in for the AVOS Cloud SDK, which no registry here serves. The installation is not
// registered anywhere.
package com.avos.avoscloud;

public class AVInstallation {
	private static final AVInstallation CURRENT = new AVInstallation();

	public static AVInstallation getCurrentInstallation() {
		return CURRENT;
	}

	public void saveInBackground() {
	}
}
