/*
 * Builds a tap game. It loads the background and target textures through one atlas, places a
 * Sprite over a FixedBackground in a SurfaceRenderer, and shows that in a CandroidSurfaceView
 * whose onTouchDown override checks for hits. A hit adds a point, shows the total in a toast and
 * moves the target to a new random spot. onDestroy stops the render thread.
 */
package talking.toy.corpse.bride.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.Random;

import talking.toy.corpse.bride.CandroidSurfaceView;
import talking.toy.corpse.bride.background.FixedBackground;
import talking.toy.corpse.bride.renderable.Sprite;
import talking.toy.corpse.bride.renderer.SurfaceRenderer;
import talking.toy.corpse.bride.texture.Texture;
import talking.toy.corpse.bride.texture.TextureAtlas;
import talking.toy.corpse.bride.texture.TextureManager;

/** The mini-game: a tap on the target scores a point and moves it to a random place. */
public class GameActivity extends Activity {
	int score;
	
	public Sprite target;
	
	private Texture targetTexture;
	
	private DisplayMetrics dm = new DisplayMetrics();
	
	private SurfaceRenderer renderer = new SurfaceRenderer();
	
	private CandroidSurfaceView view;
	
	private Random generator = new Random();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TextureAtlas atlas = new TextureAtlas();
		Texture background = new Texture("drawable/bg.jpg");
		atlas.addTexture(background);
		targetTexture = new Texture("drawable/game.png");
		atlas.addTexture(targetTexture);
		// Loading must come before moveTarget, which reads the target bitmap's size.
		TextureManager.load(this, atlas);
		renderer.setBackground(new FixedBackground(background, dm));
		target = new Sprite(targetTexture, 0, 0);
		moveTarget();
		renderer.addRenderable(target);
		view = new CandroidSurfaceView(this, dm) {
			@Override
			public void onTouchDown(int x, int y, int id) {
				if(target.pointOnSprite(x, y)) {
					score++;
					Toast.makeText(GameActivity.this, "Score: " + score, Toast.LENGTH_SHORT).show();
					moveTarget();
				}
			}
		};
		view.setRendererAndStart(renderer);
		setContentView(view);
	}
	
	private void moveTarget() {
		// The bound keeps the whole sprite on screen: on a 320-wide screen a 64-wide target gets x
		// from 0 to 255. nextInt throws if the target is as wide or as high as the screen.
		target.x = generator.nextInt(dm.widthPixels - targetTexture.bitmap.getWidth());
		target.y = generator.nextInt(dm.heightPixels - targetTexture.bitmap.getHeight());
		// Asks the render thread to draw the target at its new place.
		renderer.setReRender();
	}
	
	@Override
	protected void onDestroy() {
		view.onDestroy();
		super.onDestroy();
	}
}
