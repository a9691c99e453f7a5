/*
 * Collects textures so that TextureManager.load can decode them all together.
 */
package talking.toy.corpse.bride.texture;

import java.util.ArrayList;

public class TextureAtlas {
	ArrayList textures = new ArrayList();
	
	public void addTexture(Texture texture) {
		textures.add(texture);
	}
}
