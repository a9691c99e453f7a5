package talking.toy.corpse.bride.main;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Robolectric records only sounds loaded by path: an asset is named by its place in the apk. */
@Implements(SoundPool.class)
public class AssetSoundPoolShadow extends ShadowSoundPool {
	static AssetSoundPoolShadow last;
	
	static String name(AssetFileDescriptor fd) {
		return "asset@" + fd.getStartOffset();
	}
	
	@Implementation
	protected int load(AssetFileDescriptor fd, int priority) {
		last = this;
		return load(name(fd), priority);
	}
}
