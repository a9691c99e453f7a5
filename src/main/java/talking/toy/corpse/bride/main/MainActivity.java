/*
 * Sets the scale factors from 320 x 480 to the screen, shows the pet view and asks for the
 * microphone. startRecord runs listen on its own thread, which reads 8 kHz mono 16-bit PCM. Listen
 * drops silence until a loud buffer arrives, then gathers audio until half a second of quiet and
 * plays it back at 12 kHz. The listen and speak animations are switched on the UI thread through
 * changeAnimation. stopRecord clears recordThread; listen compares that field with its own thread,
 * so it stops at the next check and then releases the recorder and the track.
 */
package talking.toy.corpse.bride.main;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;

import talking.toy.corpse.bride.renderable.FileAnimation;

/** Shows the pet, and lets it listen and repeat what it hears in a higher voice. */
public class MainActivity extends Activity {
	static final int RECORD_RATE = 8000;
	/**
	 * Playing 8 kHz samples at 12 kHz runs them 1.5 times faster, which raises the pitch and
	 * shortens the clip.
	 */
	static final int PLAY_RATE = 12000;
	/** a 16-bit sample louder than this is someone speaking */
	static final int LOUD = 2000;
	
	MySurfaceView view;
	
	private volatile Thread recordThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A 720 x 1280 screen, for example, gives 2.25 and about 2.67.
		GameUtil.bitmpScaleX = dm.widthPixels / 320f;
		GameUtil.bitmpScaleY = dm.heightPixels / 480f;
		view = new MySurfaceView(this, dm);
		setContentView(view);
		// While this is denied, startRecord returns without starting a thread.
		if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 0);
	}
	
	/** Starts listening on a thread of its own, unless it listens already or may not. */
	public void startRecord() {
		// A non-null recordThread means a listener is already running.
		if(recordThread != null || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			return;
		recordThread = new Thread() {
			public void run() {
				listen(this);
			}
		};
		recordThread.start();
	}
	
	/** Ends the listening and any playback. */
	public void stopRecord() {
		recordThread = null;
	}
	
	private void listen(Thread me) {
		// size is a byte count; it serves as the read buffer and as the chunk size for playback
		// writes.
		int size = AudioRecord.getMinBufferSize(RECORD_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, PLAY_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				AudioTrack.getMinBufferSize(PLAY_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
		ByteArrayOutputStream voice = new ByteArrayOutputStream();
		byte[] buffer = new byte[size];
		int quiet = 0;
		record.startRecording();
		while(recordThread == me) {
			int n = record.read(buffer, 0, buffer.length);
			// A failed or empty read leaves the loop, so the cleanup below still runs.
			if(n <= 0)
				break;
			// A loud buffer resets the quiet count, and the first one also starts the listen
			// animation after changeAnimation stops every animation. Quiet before any voice is
			// dropped; quiet after voice is counted and kept.
			if(isLoud(buffer, n)) {
				if(voice.size() == 0)
					changeAnimation(null, view.petAni_listen);
				quiet = 0;
			} else if(voice.size() == 0) {
				continue;
			} else {
				quiet += n;
			}
			voice.write(buffer, 0, n);
			// half a second of quiet: 16-bit samples take two bytes each
			if(quiet >= RECORD_RATE) {
				// Recording pauses while the clip plays and resumes once playback is done.
				record.stop();
				changeAnimation(view.petAni_listen, view.petAni_speak);
				track.play();
				byte[] data = voice.toByteArray();
				// Writing in size chunks and checking recordThread between them lets stopRecord
				// cut off a long playback.
				for(int i=0;i<data.length && recordThread == me;i+=size)
					track.write(data, i, Math.min(size, data.length - i));
				track.stop();
				changeAnimation(view.petAni_speak, null);
				// With voice empty again, the next loud buffer starts a new clip and a new listen
				// animation.
				voice.reset();
				quiet = 0;
				record.startRecording();
			}
		}
		// Every way out of the loop ends here, so the recorder and track are always released and
		// both pet animations stopped.
		record.stop();
		record.release();
		track.release();
		changeAnimation(view.petAni_listen, null);
		changeAnimation(view.petAni_speak, null);
	}
	
	private boolean isLoud(byte[] buffer, int n) {
		// i + 1 < n skips a trailing odd byte.
		for(int i=0;i+1<n;i+=2) {
			// Samples are little-endian: the low byte is masked and the signed high byte is
			// shifted. Bytes 0x40 0x40 give 16448, which is loud; bytes 0x00 0xff give -256, which
			// is quiet.
			int sample = (short)((buffer[i] & 0xff) | (buffer[i + 1] << 8));
			if(Math.abs(sample) > LOUD)
				return true;
		}
		return false;
	}
	
	/** On the UI thread: stops from (every animation when null), then starts to; speak is mStatus 13. */
	private void changeAnimation(final FileAnimation from, final FileAnimation to) {
		// Called from the record thread, so the animation calls are handed to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if(from == null)
					view.stopAnimation();
				else
					from.stop();
				if(to != null)
					to.start();
				if(to == view.petAni_speak)
					view.mStatus = 13;
			}
		});
	}
}
