/*
 * Anything SurfaceRenderer draws over its background, in the order it was added.
 */
package talking.toy.corpse.bride.renderable;

import android.graphics.Canvas;

public interface Renderable {
	void draw(Canvas canvas);
}
