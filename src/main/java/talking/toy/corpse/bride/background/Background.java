/*
 * Painted first in each SurfaceRenderer frame, beneath every renderable.
 */
package talking.toy.corpse.bride.background;

import android.graphics.Canvas;

public interface Background {
	void draw(Canvas canvas);
}
