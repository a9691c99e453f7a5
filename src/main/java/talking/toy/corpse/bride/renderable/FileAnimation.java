package talking.toy.corpse.bride.renderable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import talking.toy.corpse.bride.main.MySurfaceView;
import talking.toy.corpse.bride.sound.SFXManager;
import talking.toy.corpse.bride.texture.Texture;
import talking.toy.corpse.bride.texture.TextureManager;

/**
 * Plays its frames from the assets, decoding only the one on screen, and plays the sound that
 * soundlist names for a frame when that frame is reached.
 */
public class FileAnimation implements Renderable {
	/** the frame on screen of the animation that last advanced */
	public static int mCurrent;
	/** how many animations are playing */
	public static int mPlaying;
	
	public HashMap soundlist = new HashMap();
	
	public SFXManager sfx;
	
	private Context context;
	
	private Texture[] frames, over;
	
	private Rect screen;
	
	private int delay;
	
	private MySurfaceView view;
	
	private int frame;
	
	public boolean running;
	
	private boolean repeat;
	
	private Bitmap bitmap, overBitmap;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private Runnable next = new Runnable() {
		public void run() {
			if(frame + 1 < frames.length)
				show(frame + 1);
			else if(repeat)
				show(0);
			else
				stop();
		}
	};
	
	public FileAnimation(Context context, Texture[] frames, int width, int height, int delay, MySurfaceView view) {
		this(context, frames, null, width, height, delay, view);
	}
	
	/** The frames of over are drawn over those of frames. */
	public FileAnimation(Context context, Texture[] frames, Texture[] over, int width, int height, int delay, MySurfaceView view) {
		this.context = context;
		this.frames = frames;
		this.over = over;
		this.delay = delay;
		this.view = view;
		screen = new Rect(0, 0, width, height);
	}
	
	public void setRepeat() {
		repeat = true;
	}
	
	public void start() {
		if(!running)
			mPlaying++;
		running = true;
		handler.removeCallbacks(next);
		show(0);
	}
	
	public void stop() {
		if(running)
			mPlaying--;
		running = false;
		handler.removeCallbacks(next);
		bitmap = null;
		overBitmap = null;
		view.setReRender();
	}
	
	private void show(int i) {
		frame = i;
		mCurrent = i;
		bitmap = TextureManager.decode(context, frames[i].path);
		if(over != null)
			overBitmap = TextureManager.decode(context, over[i].path);
		String key = String.valueOf(i);
		if(sfx != null && soundlist.containsKey(key))
			sfx.play((String)soundlist.get(key));
		view.setReRender();
		handler.postDelayed(next, delay);
	}
	
	public void draw(Canvas canvas) {
		Bitmap b = bitmap, o = overBitmap;
		if(b != null)
			canvas.drawBitmap(b, null, screen, null);
		if(o != null)
			canvas.drawBitmap(o, null, screen, null);
	}
}
