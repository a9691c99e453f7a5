package talking.toy.corpse.bride.main;

import android.util.DisplayMetrics;

/** Tells which part of the pet a touch lies on, on the 320 x 480 frames stretched over the screen. */
public class PointingStick {
	private DisplayMetrics dm;
	
	public PointingStick(DisplayMetrics dm) {
		this.dm = dm;
	}
	
	/** 1 head, 2 belly, 3 left foot, 4 right foot, 0 elsewhere */
	public int touchLocale(int x, int y) {
		int fx = x * 320 / dm.widthPixels;
		int fy = y * 480 / dm.heightPixels;
		if(fx < 100 || fx >= 220 || fy < 100 || fy >= 400)
			return 0;
		if(fy < 180)
			return 1;
		if(fy < 320)
			return 2;
		return fx < 160 ? 3 : 4;
	}
}
