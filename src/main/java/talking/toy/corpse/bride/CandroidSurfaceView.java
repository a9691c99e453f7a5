/*
 * Draws a SurfaceRenderer onto this SurfaceView from a thread of its own, and reports each finger
 * that goes down through onTouchDown, which subclasses override. The thread wakes every 16 ms and
 * draws only while the renderer's reRender flag is set. surfaceCreated and surfaceChanged set that
 * flag, so a new or resized surface gets a frame. setRendererAndStart must run before those
 * callbacks, because they use the stored renderer. onDestroy clears renderThread and then
 * interrupts and joins the thread, which quits when it no longer finds itself stored there or is
 * interrupted while sleeping.
 */
package talking.toy.corpse.bride;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import talking.toy.corpse.bride.renderer.SurfaceRenderer;

/**
 * A SurfaceView whose render thread draws the renderer's frame whenever it was asked to re-render,
 * and that hands every finger that goes down to onTouchDown.
 */
public class CandroidSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	public volatile boolean surfaceAlive;
	
	private SurfaceRenderer renderer;
	
	private volatile Thread renderThread;
	
	public CandroidSurfaceView(Context context, DisplayMetrics dm) {
		super(context);
		getHolder().addCallback(this);
	}
	
	public void setRendererAndStart(SurfaceRenderer renderer) {
		this.renderer = renderer;
		renderThread = new Thread() {
			public void run() {
				while(renderThread == this) {
					if(CandroidSurfaceView.this.renderer.reRender) {
						Canvas canvas = getHolder().lockCanvas();
						if(canvas != null) {
							// The flag is cleared before drawing, so a request made during the
							// draw still yields one more frame; a null canvas leaves the flag set
							// for a later try.
							CandroidSurfaceView.this.renderer.reRender = false;
							CandroidSurfaceView.this.renderer.draw(canvas);
							getHolder().unlockCanvasAndPost(canvas);
						}
					}
					try {
						sleep(16);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		renderThread.start();
	}
	
	public void onTouchDown(int x, int y, int id) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			int i = event.getActionIndex();
			onTouchDown((int)event.getX(i), (int)event.getY(i), event.getPointerId(i));
		}
		return true;
	}
	
	public void onDestroy() {
		Thread thread = renderThread;
		renderThread = null;
		if(thread == null)
			return;
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Log.e("CandroidSurfaceView", "render thread join", e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		renderer.setReRender();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceAlive = true;
		if(renderThread == null)
			setRendererAndStart(renderer);
		renderer.setReRender();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceAlive = false;
	}
}
