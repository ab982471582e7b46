/*
 * Chooses which set of packaged medias fits a screen, by aspect ratio alone.
 */
package com.zenravel.client.android.mobyk.enums;

/**
 * Screen formats for which the application package ships its medias
 * (app/medias/media&lt;id&gt;_&lt;format id&gt;_&lt;w&gt;_&lt;h&gt;.png).
 */
public enum ScreenFormat {
	/** Long side below 1.6 times the short side, e.g. 320x480 */
	FORMAT_3_2(1),
	/** Longer screens, e.g. 480x800 or 1080x1920 */
	FORMAT_16_9(2);

	private final int id;

	ScreenFormat(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Chooses the format by the ratio of the long side to the short side of the screen.
	 * @param	screenW	width of the screen in pixels
	 * @param	screenH	height of the screen in pixels
	 * @return	the format of this screen
	 */
	public static ScreenFormat getScreenFormat(int screenW, int screenH) {
		int small = Math.min(screenW, screenH);
		int large = Math.max(screenW, screenH);
		// The ratio is computed only for a positive short side, so a zero side gives FORMAT_3_2.
		// For example 480x800 gives 800/480 ≈ 1.67, which is FORMAT_16_9, while 320x480 gives 1.5,
		// which is FORMAT_3_2.
		if (small > 0 && (float) large / small >= 1.6f) {
			return FORMAT_16_9;
		}
		return FORMAT_3_2;
	}
}
