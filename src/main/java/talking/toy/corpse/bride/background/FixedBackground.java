/*
 * Stretches one loaded texture over the whole screen; the screen size is read from the display
 * metrics once, at construction.
 */
package talking.toy.corpse.bride.background;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import talking.toy.corpse.bride.texture.Texture;

/** Draws its texture stretched over the screen. */
public class FixedBackground implements Background {
	private Texture texture;
	
	private Rect screen;
	
	public FixedBackground(Texture texture, DisplayMetrics dm) {
		this.texture = texture;
		screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}
	
	public void draw(Canvas canvas) {
		// A null source rect takes the whole bitmap, which TextureManager must have loaded before
		// the first frame.
		canvas.drawBitmap(texture.bitmap, null, screen, null);
	}
}
