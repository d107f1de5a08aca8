// Stand-in for the ad SDK's AdSize: no registry here serves the ad SDK. Only the banner size.
package com.google.ads;

public final class AdSize {
	/** A 320 x 50 dip banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
