/*
 * Layers several backgrounds, drawing them in array order so each later one paints over the
 * earlier ones.
 */
package talking.toy.corpse.bride.background;

import android.graphics.Canvas;

/** Draws each of its backgrounds in turn. */
public class MultibleBackground implements Background {
	private Background[] backgrounds;
	
	public MultibleBackground(Background[] backgrounds) {
		this.backgrounds = backgrounds;
	}
	
	public void draw(Canvas canvas) {
		for(int i=0;i<backgrounds.length;i++) {
			backgrounds[i].draw(canvas);
		}
	}
}
