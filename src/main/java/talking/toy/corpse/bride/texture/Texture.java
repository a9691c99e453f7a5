package talking.toy.corpse.bride.texture;

import android.graphics.Bitmap;

/** An asset path and, once loaded, its Bitmap. */
public class Texture {
	public String path;
	
	public Bitmap bitmap;
	
	public Texture(String path) {
		this.path = path;
	}
}
