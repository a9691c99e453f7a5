/*
 * Holds the scene and a reRender flag. Callers set the flag after a change, and the render thread
 * clears it before calling draw.
 */
package talking.toy.corpse.bride.renderer;

import android.graphics.Canvas;

import java.util.ArrayList;

import talking.toy.corpse.bride.background.Background;
import talking.toy.corpse.bride.renderable.Renderable;

/** Draws the background, then the renderables in the order they were added. */
public class SurfaceRenderer {
	/**
	 * Starts true, so the first frame is drawn without any request.
	 */
	public volatile boolean reRender = true;
	
	private ArrayList renderables = new ArrayList();
	
	private Background background;
	
	public void addRenderable(Renderable renderable) {
		renderables.add(renderable);
	}
	
	public void setBackground(Background background) {
		this.background = background;
	}
	
	public void setReRender() {
		reRender = true;
	}
	
	public void draw(Canvas canvas) {
		// setBackground must be called before the first draw.
		background.draw(canvas);
		for(int i=0;i<renderables.size();i++) {
			((Renderable)renderables.get(i)).draw(canvas);
		}
	}
}
