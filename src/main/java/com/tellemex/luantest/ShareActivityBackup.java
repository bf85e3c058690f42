/*
 * Holds two share methods, one taking a scene number, both declared to throw IOException.
 */
package com.tellemex.luantest;

import java.io.IOException;

public class ShareActivityBackup {

	public void shareToWeiXin (int scene) throws IOException {
	}

	public void shareToWeibo () throws IOException {
	}
}
