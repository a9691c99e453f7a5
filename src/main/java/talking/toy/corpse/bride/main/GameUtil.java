package talking.toy.corpse.bride.main;

/** The screen size over 320 x 480, set by MainActivity before MySurfaceView is built. */
public class GameUtil {
	public static float bitmpScaleX;
	public static float bitmpScaleY;
}
