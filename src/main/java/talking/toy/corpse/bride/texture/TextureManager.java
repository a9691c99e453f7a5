/*
 * Decodes asset images into bitmaps: either every texture of an atlas into its bitmap field, or
 * one path on demand.
 */
package talking.toy.corpse.bride.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class TextureManager {
	/** Decodes every texture of the atlas from the assets. */
	public static void load(Context context, TextureAtlas atlas) {
		for(int i=0;i<atlas.textures.size();i++) {
			Texture texture = (Texture)atlas.textures.get(i);
			texture.bitmap = decode(context, texture.path);
		}
	}
	
	public static Bitmap decode(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			// decodeStream also returns null for data it cannot decode.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.e("TextureManager", "cannot load " + path, e);
			// Callers then get a null bitmap, the same as for an undecodable file.
			return null;
		}
	}
}
