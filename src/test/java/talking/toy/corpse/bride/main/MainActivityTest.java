/*
 * Runs MainActivity under Robolectric on a 320 x 480 mdpi screen and drives it with taps,
 * main-looper time and fake audio. ScreenShadow swaps the view's holder, so every frame the render
 * thread draws lands in a static pixel array that tests sample. AssetSoundPoolShadow names loaded
 * sounds, so played can check an asset. The Robolectric AudioRecord and AudioTrack shadows feed
 * and capture audio. Each test starts with a created surface and ends by destroying it. Animation
 * frames move only when the main looper is advanced, while the render, idle and record threads
 * need real sleeps.
 */
package talking.toy.corpse.bride.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import talking.toy.corpse.bride.game.GameActivity;
import talking.toy.corpse.bride.renderable.FileAnimation;

/** The pet screen as MainActivity starts it, on a 320 x 480 screen (scale 1.0). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi", shadows = {AssetSoundPoolShadow.class, MainActivityTest.ScreenShadow.class})
public class MainActivityTest {
	/** A surface whose canvas lays each bitmap's opaque pixels, stretched, on the 320 x 480 screen. */
	@Implements(SurfaceView.class)
	public static class ScreenShadow extends ShadowSurfaceView {
		/**
		 * Row-major, so pixel (x, y) is at y * 320 + x. It is static, so tests can read it while
		 * the render thread writes it.
		 */
		static int[] screen = new int[320 * 480];
		
		/**
		 * lockCanvas returns a fresh recording canvas for each frame.
		 */
		FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			public Canvas lockCanvas() {
				return new Canvas() {
					// Handles the stretched draws of FixedBackground and FileAnimation.
					public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
						lay(bitmap, dst.left, dst.top, dst.width(), dst.height());
					}
					
					// Handles Sprite's unscaled draws.
					public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
						lay(bitmap, (int)x, (int)y, bitmap.getWidth(), bitmap.getHeight());
					}
				};
			}
		};
		
		static void lay(Bitmap bitmap, int x, int y, int width, int height) {
			for(int i=0;i<width;i++)
				for(int j=0;j<height;j++) {
					// Nearest-pixel stretch: a 160 x 240 bitmap laid over 320 x 480 fills screen
					// pixel (319, 479) from bitmap pixel (159, 239). Only fully opaque pixels are
					// written, and only the right and bottom edges are clipped.
					int color = bitmap.getPixel(i * bitmap.getWidth() / width, j * bitmap.getHeight() / height);
					if(Color.alpha(color) == 255 && x + i < 320 && y + j < 480)
						screen[(y + j) * 320 + x + i] = color;
				}
		}
		
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
		
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}
	
	MainActivity activity;
	
	MySurfaceView view;
	
	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = activity.view;
		createSurface();
	}
	
	void createSurface() {
		// Calls surfaceCreated on every registered callback, which restarts surface-bound work.
		for(SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
	}
	
	@After
	public void destroySurface() {
		for(SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceDestroyed(view.getHolder());
	}
	
	void tap(int x, int y) {
		// A single-finger down at the given screen pixel, which at scale 1.0 is also the pet's 320
		// x 480 frame.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}
	
	static void advance(int ms) {
		// Moves the paused main looper's clock ahead, running every postDelayed frame step that
		// falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	
	boolean played(String asset) throws IOException {
		// Reopens the asset to get its start offset, the same name the shadow gave it on load.
		return AssetSoundPoolShadow.last.wasPathPlayed(AssetSoundPoolShadow.name(activity.getAssets().openFd(asset)));
	}
	
	@Test
	public void startShowsTheBackgroundButtonsAndPrologueWithItsSoundAtFrameTwo() throws Exception {
		// 480 / 480 gives 1.0.
		assertEquals(1f, GameUtil.bitmpScaleY, 0f);
		assertTrue(view.petAni_prologue.running);
		assertEquals(12, view.mStatus);
		// Clearing the array and forcing a redraw means the samples below come from a new frame;
		// 200 ms spans many 16 ms polls.
		Arrays.fill(ScreenShadow.screen, 0);
		view.setReRender();
		Thread.sleep(200);
		// Three pixels, at (5, 470), (35, 243) and (160, 250), must hold the colours the start
		// screen paints there.
		assertEquals(0xff1e63c8, ScreenShadow.screen[470 * 320 + 5]);
		assertEquals(0xffd32f2f, ScreenShadow.screen[243 * 320 + 35]);
		assertEquals(0xff90caf9, ScreenShadow.screen[250 * 320 + 160]);
		// With 80 ms steps, frame 1 shows after the first advance and frame 2, which has the
		// sound, after the second.
		advance(80);
		assertFalse(played("sounds/prologue.ogg"));
		advance(80);
		assertTrue(played("sounds/prologue.ogg"));
	}
	
	/** Taps each point in turn: its animation alone plays, with mStatus firstStatus, firstStatus + 1, ... */
	void assertEachTapStarts(FileAnimation[] animations, int[][] points, int firstStatus) {
		for(int i=0;i<animations.length;i++) {
			tap(points[i][0], points[i][1]);
			assertTrue(animations[i].running);
			// A count of one shows that each tap stopped the animation before it.
			assertEquals(1, FileAnimation.mPlaying);
			assertEquals(firstStatus + i, view.mStatus);
		}
	}
	
	@Test
	public void eachBodyZoneStartsItsAnimationAndATouchBesideThePetNone() {
		// By touchLocale these points are zones 1 to 4: (160, 140) has fy < 180, (160, 250) has fy
		// < 320, and at fy 360 the x values fall either side of 160.
		assertEachTapStarts(new FileAnimation[] {view.petAni_head, view.petAni_laugh, view.petAni_left, view.petAni_right},
				new int[][] {{160, 140}, {160, 250}, {130, 360}, {190, 360}}, 3);
		// (160, 60) has fy < 100 and (80, 250) has fx < 100, so both give zone 0 and leave the
		// right-foot animation playing.
		tap(160, 60);
		tap(80, 250);
		assertTrue(view.petAni_right.running);
		assertEquals(1, FileAnimation.mPlaying);
		assertEquals(6, view.mStatus);
	}
	
	@Test
	public void actionButtonsStartTheirAnimationsWithSoundsAtTheirFrames() throws IOException {
		assertEachTapStarts(new FileAnimation[] {view.petAni_action1, view.petAni_action2, view.petAni_action3, view.petAni_action4, view.petAni_action5},
				new int[][] {{35, 265}, {35, 335}, {35, 405}, {275, 265}, {275, 335}}, 7);
		// A new tap restarts action2 at frame 0, so its sounds can be timed from here.
		tap(35, 335);
		advance(80);
		assertFalse(played("sounds/action2.ogg"));
		advance(80);
		assertTrue(played("sounds/action2.ogg"));
		assertFalse(played("sounds/action2_61.ogg"));
		// Frames 2 + 59 reach frame 61, which has the second sound.
		advance(59 * 80);
		assertTrue(played("sounds/action2_61.ogg"));
	}
	
	/** Lets GameBackGroundThread, a thread of its own, post its check until an animation plays. */
	static void waitForAnimation() throws InterruptedException {
		// Polls for up to about 2 s, letting the main looper run each idle check that the thread
		// posts.
		for(int i=0;i<200 && FileAnimation.mPlaying == 0;i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	boolean idles() {
		// Each idle animation comes with its own mStatus: 0, 14 or 15.
		return (view.petAni_idle1.running && view.mStatus == 0) || (view.petAni_idle2.running && view.mStatus == 14)
				|| (view.petAni_idle3.running && view.mStatus == 15);
	}
	
	@Test
	public void anIdleAnimationPlaysWhenAnActionEndsAndWhenTheSurfaceComesBack() throws InterruptedException {
		tap(35, 265);
		// The test relies on action1 passing its last frame within 54 steps of 80 ms, where next
		// stops it because it does not repeat.
		advance(54 * 80);
		assertFalse(view.petAni_action1.running);
		waitForAnimation();
		assertTrue(idles());
		destroySurface();
		// Destroying the surface must leave no animation playing, and creating it again must bring
		// an idle one back.
		assertEquals(0, FileAnimation.mPlaying);
		createSurface();
		waitForAnimation();
		assertTrue(idles());
	}
	
	/** Feeds the microphone loudReads loud reads, then quiet ones, awaiting listened before the first quiet one. */
	static void feedMicrophone(final int loudReads, final CountDownLatch listened) {
		final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
			int reads;
			
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// The first three reads are loud. The fourth waits until the test has seen the
					// listen animation, so the listen state cannot be missed.
					if(reads++ == loudReads)
						listened.await(5, TimeUnit.SECONDS);
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return 0;
				}
				// Bytes of 0x40 give samples of 16448, which are loud; zeros are quiet, and listen
				// counts them until 8000 bytes.
				Arrays.fill(data, offset, offset + size, reads <= loudReads ? (byte)0x40 : 0);
				return size;
			}
		};
		// Every AudioRecord gets the same source, so its read count carries across records.
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				return source;
			}
		});
	}
	
	@Test
	public void idlePetListensThenRepeatsInAHigherVoice() throws Exception {
		// Without this grant startRecord would return at once.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		final CountDownLatch listened = new CountDownLatch(1), spoke = new CountDownLatch(1);
		final ByteArrayOutputStream heard = new ByteArrayOutputStream();
		final int[] rate = new int[1];
		feedMicrophone(3, listened);
		// Holds playback inside the first write until the test has seen the speak animation.
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				heard.write(data, 0, data.length);
				rate[0] = format.getSampleRate();
				try {
					spoke.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		// Moves 4000 ms of animation time ahead, which the test relies on for the pet to go idle
		// and start listening.
		advance(50 * 80);
		// Polls for up to about 5 s, releasing listened once listening shows and spoke once
		// speaking shows after it.
		for(int i=0;i<500 && spoke.getCount() > 0;i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			if(view.petAni_listen.running)
				listened.countDown();
			if(view.petAni_speak.running && view.mStatus == 13 && listened.getCount() == 0)
				spoke.countDown();
		}
		assertEquals(0, spoke.getCount());
		// Speaking ends after the last chunk is written, when changeAnimation stops speak.
		for(int i=0;i<500 && view.petAni_speak.running;i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(view.petAni_speak.running);
		// The clip begins with the first loud buffer and is played at a rate above 8000.
		assertEquals((byte)0x40, heard.toByteArray()[0]);
		assertTrue(rate[0] > MainActivity.RECORD_RATE);
	}
	
	@Test
	public void quietMicrophoneAndDeniedPermissionPlayNothingBack() throws Exception {
		final ByteArrayOutputStream heard = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				heard.write(data, 0, data.length);
			}
		});
		feedMicrophone(3, new CountDownLatch(0));
		// The permission is not granted yet, so no listener starts.
		activity.startRecord();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.petAni_listen.running);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// With loudReads 0, the first read waits on a latch already at zero and every buffer is
		// quiet, so voice stays empty and nothing reaches the track.
		feedMicrophone(0, new CountDownLatch(0));
		activity.startRecord();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.petAni_listen.running);
		assertEquals(0, heard.size());
	}
	
	@Test
	public void cameraShowsTheFrameOnScreenAndSavesItAsPng() throws Exception {
		tap(35, 265);
		// Seven steps put action1 on frame 7, whose path the camera tap passes on.
		advance(7 * 80);
		tap(35, 40);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("animation/action1/action1_007.png", intent.getStringExtra("bmpValue"));
		PopActivity pop = Robolectric.buildActivity(PopActivity.class, intent).setup().get();
		// PopActivity must have decoded that very frame, as the colour at (160, 250) shows.
		assertEquals(0xffe57373, pop.bitmap.getPixel(160, 250));
		pop.save.performClick();
		File[] files = pop.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, files.length);
		// The saved PNG must decode to the same pixels as the shown bitmap.
		assertTrue(BitmapFactory.decodeFile(files[0].getPath()).sameAs(pop.bitmap));
		// Loops until mStatus is 15, which idles pairs with idle3.
		do {
			view.stopAnimation();
			view.runIdleAction();
		} while(view.mStatus != 15);
		tap(35, 40);
		// open throws if the passed path is not an asset, which fails the test.
		activity.getAssets().open(shadowOf(activity).getNextStartedActivity().getStringExtra("bmpValue")).close();
	}
	
	@Test
	public void gameButtonOpensTheGameWhereOnlyATapOnTheTargetScores() {
		tap(275, 35);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// The game's CandroidSurfaceView is the first child of the content frame.
		View board = ((ViewGroup)game.findViewById(android.R.id.content)).getChildAt(0);
		int x = game.target.x, y = game.target.y;
		// This misses as long as the target is at most 50 px wide or high; the tap at +10 hits it.
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 50, y + 50, 0));
		assertNull(ShadowToast.getLatestToast());
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 10, y + 10, 0));
		assertEquals("Score: 1", ShadowToast.getTextOfLatestToast());
		// moveTarget must have picked a new spot after the hit.
		assertTrue(game.target.x != x || game.target.y != y);
	}
	
	@Test
	public void rateAndMoreButtonsStartTheStoreIntents() {
		// This tap opens RateDialog, and its positive button then starts the store details intent
		// for this package.
		tap(275, 405);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=talking.toy.corpse.bride", shadowOf(activity).getNextStartedActivity().getDataString());
		// This tap starts DialogActivity; yes must send the store search intent and finish the
		// dialog.
		tap(275, 105);
		DialogActivity more = Robolectric.buildActivity(DialogActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		more.yes.performClick();
		assertEquals("market://search?q=talking toy", shadowOf(more).getNextStartedActivity().getDataString());
		assertTrue(more.isFinishing());
	}
}
