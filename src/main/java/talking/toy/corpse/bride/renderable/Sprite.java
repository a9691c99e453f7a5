/*
 * Draws a loaded texture unscaled, with its top-left corner at the public x, y, and hit-tests
 * points against that box.
 */
package talking.toy.corpse.bride.renderable;

import android.graphics.Canvas;

import talking.toy.corpse.bride.texture.Texture;

/** A texture drawn at x, y. */
public class Sprite implements Renderable {
	public int x, y;
	
	private Texture texture;
	
	public Sprite(Texture texture, int x, int y) {
		this.texture = texture;
		this.x = x;
		this.y = y;
	}
	
	public void draw(Canvas canvas) {
		canvas.drawBitmap(texture.bitmap, x, y, null);
	}
	
	public boolean pointOnSprite(int px, int py) {
		// The right and bottom edges are exclusive: a 64-wide sprite at x 10 covers 10 to 73.
		return px >= x && py >= y && px < x + texture.bitmap.getWidth() && py < y + texture.bitmap.getHeight();
	}
}
