package talking.toy.corpse.bride.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import talking.toy.corpse.bride.renderable.FileAnimation;

/** The pet screen as MainActivity starts it, on a 320 x 480 screen (scale 1.0). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi", shadows = AssetSoundPoolShadow.class)
public class MainActivityTest {
	MainActivity activity;
	
	MySurfaceView view;
	
	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = activity.view;
		createSurface();
	}
	
	void createSurface() {
		for(SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
	}
	
	@After
	public void destroySurface() {
		for(SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceDestroyed(view.getHolder());
	}
	
	void tap(int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}
	
	static void advance(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	
	boolean played(String asset) throws IOException {
		return AssetSoundPoolShadow.last.wasPathPlayed(AssetSoundPoolShadow.name(activity.getAssets().openFd(asset)));
	}
	
	@Test
	public void startPlaysThePrologueWithItsSoundAtFrameTwo() throws IOException {
		assertEquals(1f, GameUtil.bitmpScaleY, 0f);
		assertTrue(view.petAni_prologue.running);
		assertEquals(12, view.mStatus);
		advance(80);
		assertFalse(played("sounds/prologue.ogg"));
		advance(80);
		assertTrue(played("sounds/prologue.ogg"));
	}
	
	@Test
	public void eachBodyZoneStartsItsAnimationAndATouchBesideThePetNone() {
		FileAnimation[] animations = {view.petAni_head, view.petAni_laugh, view.petAni_left, view.petAni_right};
		int[][] points = {{160, 140}, {160, 250}, {130, 360}, {190, 360}};
		for(int i=0;i<4;i++) {
			tap(points[i][0], points[i][1]);
			assertTrue(animations[i].running);
			assertEquals(1, FileAnimation.mPlaying);
			assertEquals(3 + i, view.mStatus);
		}
		tap(160, 60);
		tap(80, 250);
		assertTrue(view.petAni_right.running);
		assertEquals(1, FileAnimation.mPlaying);
		assertEquals(6, view.mStatus);
	}
	
	@Test
	public void actionButtonsStartTheirAnimationsWithSoundsAtTheirFrames() throws IOException {
		FileAnimation[] animations = {view.petAni_action1, view.petAni_action2, view.petAni_action3, view.petAni_action4, view.petAni_action5};
		int[][] points = {{35, 265}, {35, 335}, {35, 405}, {275, 265}, {275, 335}};
		for(int i=0;i<5;i++) {
			tap(points[i][0], points[i][1]);
			assertTrue(animations[i].running);
			assertEquals(1, FileAnimation.mPlaying);
			assertEquals(7 + i, view.mStatus);
		}
		tap(35, 335);
		advance(80);
		assertFalse(played("sounds/action2.ogg"));
		advance(80);
		assertTrue(played("sounds/action2.ogg"));
		assertFalse(played("sounds/action2_61.ogg"));
		advance(59 * 80);
		assertTrue(played("sounds/action2_61.ogg"));
	}
	
	/** Lets GameBackGroundThread, a thread of its own, post its check until an animation plays. */
	static void waitForAnimation() throws InterruptedException {
		for(int i=0;i<200 && FileAnimation.mPlaying == 0;i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	boolean idles() {
		return (view.petAni_idle1.running && view.mStatus == 0) || (view.petAni_idle2.running && view.mStatus == 14)
				|| (view.petAni_idle3.running && view.mStatus == 15);
	}
	
	@Test
	public void anIdleAnimationPlaysWhenAnActionEndsAndWhenTheSurfaceComesBack() throws InterruptedException {
		tap(35, 265);
		advance(54 * 80);
		assertFalse(view.petAni_action1.running);
		waitForAnimation();
		assertTrue(idles());
		destroySurface();
		assertEquals(0, FileAnimation.mPlaying);
		createSurface();
		waitForAnimation();
		assertTrue(idles());
	}
}
