/*
 * Loads asset sounds into a SoundPool of up to four streams under names, keeps the stream id of
 * each name's latest play, and stops a name through that id.
 */
package talking.toy.corpse.bride.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/** Sounds from the assets, played and stopped by name. */
public class SFXManager {
	private Context context;
	
	private SoundPool pool = new SoundPool.Builder().setMaxStreams(4).build();
	
	private HashMap sounds = new HashMap();
	
	private HashMap streams = new HashMap();
	
	public SFXManager(Context context) {
		this.context = context;
	}
	
	public void addSound(String name, String path) {
		try {
			AssetFileDescriptor fd = context.getAssets().openFd(path);
			// SoundPool loads asynchronously, so a sound played right after loading may stay
			// silent; a load error is only logged, and the name stays unknown.
			sounds.put(name, Integer.valueOf(pool.load(fd, 1)));
			fd.close();
		} catch (IOException e) {
			Log.e("SFXManager", "cannot load " + path, e);
		}
	}
	
	public void play(String name) {
		Integer sound = (Integer)sounds.get(name);
		if(sound != null)
			streams.put(name, Integer.valueOf(pool.play(sound.intValue(), 1, 1, 1, 0, 1)));
	}
	
	public void stop(String name) {
		// Removing the id makes a second stop do nothing.
		Integer stream = (Integer)streams.remove(name);
		if(stream != null)
			pool.stop(stream.intValue());
	}
}
