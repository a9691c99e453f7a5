package talking.toy.corpse.bride.main;

import talking.toy.corpse.bride.renderable.FileAnimation;

/**
 * While its surface lives, starts an idle animation whenever none plays, and starts listening again
 * when the pet idles after setStopFlag.
 */
public class GameBackGroundThread extends Thread {
	private MySurfaceView view;
	
	private volatile boolean stopFlag;
	
	private Runnable idle = new Runnable() {
		public void run() {
			if(view.surfaceAlive && FileAnimation.mPlaying == 0) {
				view.runIdleAction();
				if(stopFlag) {
					stopFlag = false;
					view.mcontext.startRecord();
				}
			}
		}
	};
	
	public GameBackGroundThread(MySurfaceView view) {
		this.view = view;
	}
	
	public void setStopFlag() {
		stopFlag = true;
	}
	
	public void run() {
		while(view.surfaceAlive && view.gThread == this) {
			view.mcontext.runOnUiThread(idle);
			try {
				sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
