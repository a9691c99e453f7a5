/*
 * Draws the main pet screen on a custom surface view: a fixed background, seventeen frame
 * animations of the pet and nine tappable button sprites, and routes touches to them. The
 * constructor runs loadSound before loadAnimation so every animation receives the shared
 * SFXManager, then registers renderables, places buttons, fills framePatterns and starts the
 * renderer with the prologue playing. Touch handling and runIdleAction keep mStatus equal to the
 * framePatterns key of the animation they start, and the camera button combines that key with
 * FileAnimation.mCurrent to name the frame file handed to PopActivity. stopAnimation is the shared
 * reset that halts every animation and every registered sound before a new one starts.
 */
package talking.toy.corpse.bride.main;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Random;

import talking.toy.corpse.bride.CandroidSurfaceView;
import talking.toy.corpse.bride.background.Background;
import talking.toy.corpse.bride.background.FixedBackground;
import talking.toy.corpse.bride.background.MultibleBackground;
import talking.toy.corpse.bride.game.GameActivity;
import talking.toy.corpse.bride.renderable.FileAnimation;
import talking.toy.corpse.bride.renderable.Sprite;
import talking.toy.corpse.bride.renderer.SurfaceRenderer;
import talking.toy.corpse.bride.sound.SFXManager;
import talking.toy.corpse.bride.texture.Texture;
import talking.toy.corpse.bride.texture.TextureAtlas;
import talking.toy.corpse.bride.texture.TextureManager;

public class MySurfaceView extends CandroidSurfaceView{
	/**
	 * Maps an Integer mStatus value to a String.format pattern for that animation's frame files;
	 * the raw type means readers cast the value to String, and lookups with an int autobox to the
	 * Integer keys that initMap puts.
	 */
	public HashMap framePatterns = new HashMap();
	
	/**
	 * Public flag; the constructor clears it right after starting the prologue, so onTouchDown
	 * takes its first branch only if other code sets it back to true.
	 */
	public boolean isFirstComing= true;
	
	/**
	 * The constructor casts its Context to MainActivity, so creating this view from any other kind
	 * of Context throws ClassCastException.
	 */
	MainActivity mcontext;
	
	private SurfaceRenderer spriteRenderer;
	
	public DisplayMetrics dismetric;
	
	private Texture blueBackground;
	
	private Texture	btnAction1,btnAction2,btnAction3,btnAction4,btnAction5,btnActiontip,btnGame,btnPhoto,btnMore;
	
	private Sprite btnAction1_spt,btnAction2_spt,btnAction3_spt,btnAction4_spt,btnAction5_spt,btnActionTip_spt,btnGame_spt,btnPhoto_spt,btnMore_spt;
	
	/**
	 * Turns a touch point into a zone number; onTouchDown reacts to zones 1 to 4 and ignores any
	 * other result.
	 */
	private PointingStick ps;
	
	FileAnimation petAni_action1;
	FileAnimation petAni_action2;
	FileAnimation petAni_action3;
	FileAnimation petAni_action4;
	FileAnimation petAni_action5;
	
	FileAnimation petAni_prologue;
	FileAnimation petAni_laugh;
	FileAnimation petAni_left;
	FileAnimation petAni_head;
	FileAnimation petAni_right;
	
	FileAnimation petAni_turnr;
	FileAnimation petAni_turnl;
	
    public FileAnimation petAni_listen;
    public FileAnimation petAni_speak;
	
	/**
	 * Each IMG_ count sizes its texture array and bounds its loading loop in loadAnimation, so it
	 * must equal the number of frames named with indices 0 to count-1 in that folder.
	 */
	int IMG_ACTION1 = 54;
	Texture []petTexture_action1 = new Texture[IMG_ACTION1];
	int IMG_ACTION2= 130;
	Texture []petTexture_action2 = new Texture[IMG_ACTION2];
    int IMG_ACTION3 = 148;
    Texture []petTexture_action3 = new Texture[IMG_ACTION3];
    int IMG_ACTION4 = 90;
    Texture []petTexture_action4 = new Texture[IMG_ACTION4];
    int IMG_ACTION5 = 113;
    Texture []petTexture_action5 = new Texture[IMG_ACTION5];
    /**
     * The shadow frames share IMG_ACTION5 with the main action5 frames, and both arrays go to the
     * two-array FileAnimation constructor together.
     */
    Texture []petTexture_action5_shadow = new Texture[IMG_ACTION5];
    
    public FileAnimation petAni_idle1;
    FileAnimation petAni_idle2;
    FileAnimation petAni_idle3;
    
    int IMG_IDLE1= 25;
    Texture []petTexture_idle1= new Texture[IMG_IDLE1];
    int IMG_IDLE2 = 17;
    Texture []petTexture_idle2 = new Texture[IMG_IDLE2];
    /**
     * idle3 has a single texture loaded from an unnumbered file, which is why its framePatterns
     * entry has no %03d.
     */
    int IMG_IDLE3 = 1;
    Texture []petTexture_idle3= new Texture[IMG_IDLE3];
    
	int IMG_PROLOGUE= 50;
	Texture []petTexture_prologue= new Texture[IMG_PROLOGUE];
    
	int IMG_LEFT = 50;
	Texture []petTexture_left = new Texture[IMG_LEFT];
    
	int IMG_RIGHT= 34;
	Texture []petTexture_right = new Texture[IMG_RIGHT];
    	
	int IMG_LAUGH= 40;
	Texture []petTexture_laugh = new Texture[IMG_LAUGH];
    
	int IMG_HEAD= 31;
	Texture []petTexture_head = new Texture[IMG_HEAD];
    	
	int IMG_TURNL= 42;
	Texture []petTexture_turnl = new Texture[IMG_TURNL];
    
	int IMG_TURNR= 75;
	Texture []petTexture_turnr = new Texture[IMG_TURNR];
	
	int IMG_LISTEN = 26;
	Texture []petTexture_listen= new Texture[IMG_LISTEN];
	int IMG_SPEAK = 37;
	Texture []petTexture_speak= new Texture[IMG_SPEAK];
	
    /**
     * Wraps the single blue background so the renderer is given a MultibleBackground.
     */
    MultibleBackground allinone;
    
	private SFXManager sfx;
	
	/**
	 * Holds the last frame path built for the camera button; it keeps its value between touches.
	 */
	private String fileName;
	
    FixedBackground bluescreen;
    
    private RateDialog rDialog;
    
    /**
     * Current animation key, from 0 to 15 as assigned in this class; the camera button reads it to
     * pick the framePatterns entry.
     */
    public int mStatus;
    /**
     * Null until surfaceCreated runs and replaced by a new thread on each surface creation;
     * onTouchDown dereferences it, so a touch handled before the surface exists would throw
     * NullPointerException.
     */
    public GameBackGroundThread gThread;
    
    public MySurfaceView(Context contxt, DisplayMetrics dm) {
    super(contxt, dm);
    
    mcontext = (MainActivity)contxt;
    dismetric=dm;
    
	spriteRenderer = new SurfaceRenderer();
	// Background and button textures go into one atlas that TextureManager.load loads with the
	// context; the animation frame textures are built separately in loadAnimation and are not
	// added to this atlas.
	TextureAtlas atlas = new TextureAtlas();
	blueBackground = new Texture("drawable/bg.jpg");
	atlas.addTexture( blueBackground );
			
	btnAction1 = new Texture("drawable/btn_act1_normal.png");
	atlas.addTexture( btnAction1 );
	
	btnAction2 = new Texture("drawable/btn_act2_normal.png");
	atlas.addTexture( btnAction2 );
	
	btnAction3 = new Texture("drawable/btn_act3_normal.png");
	atlas.addTexture( btnAction3 );

	btnAction4 = new Texture("drawable/btn_act4_normal.png");
	atlas.addTexture( btnAction4 );
	
	btnAction5 = new Texture("drawable/btn_act5_normal.png");
	atlas.addTexture( btnAction5 );
	
	btnActiontip = new Texture("drawable/btn_tip_normal.png");
	atlas.addTexture( btnActiontip );
	
	btnGame = new Texture("drawable/game.png");
	atlas.addTexture( btnGame );
	
	btnPhoto = new Texture("drawable/camera.png");
	atlas.addTexture( btnPhoto );
	
	btnMore = new Texture("drawable/more.png");
	atlas.addTexture( btnMore );
	
	// loadSound comes next and must stay before loadAnimation, because each animation copies the
	// sfx reference when it is built; in the reverse order they would all hold null.
	TextureManager.load( contxt, atlas );
	
	//SOUND stuff
	loadSound();
	//animation stuff
	loadAnimation();
	
    // The background is built from the display metrics, the same metrics later used to size every
    // animation.
    bluescreen = new FixedBackground( blueBackground,this.dismetric);
    
    ps = new PointingStick(this.dismetric);
    
    Background[] backgrounds =
		{   
			bluescreen,
		};
		
	allinone = new MultibleBackground( backgrounds );
	
	rDialog = new RateDialog(mcontext);
	
	// All seventeen animations are registered once here; later code switches between them with
	// start and stop rather than adding or removing renderables.
	spriteRenderer.addRenderable( petAni_action1 );
	spriteRenderer.addRenderable( petAni_action2 );
	spriteRenderer.addRenderable( petAni_action3 );
	spriteRenderer.addRenderable( petAni_action4 );
	spriteRenderer.addRenderable( petAni_action5 );
	
	spriteRenderer.addRenderable( petAni_prologue );
	spriteRenderer.addRenderable( petAni_laugh  );
	spriteRenderer.addRenderable( petAni_left  );
	spriteRenderer.addRenderable( petAni_head );
	spriteRenderer.addRenderable( petAni_right );
	spriteRenderer.addRenderable( petAni_turnr  );
	spriteRenderer.addRenderable( petAni_turnl  );
	spriteRenderer.addRenderable( petAni_listen  );
	spriteRenderer.addRenderable( petAni_speak  );
	spriteRenderer.addRenderable( petAni_idle1  );
	spriteRenderer.addRenderable( petAni_idle2  );
	spriteRenderer.addRenderable( petAni_idle3  );
	
	// addButton must run before any touch arrives, since onTouchDown calls pointOnSprite on every
	// button sprite it creates.
	addButton();

	// initMap fills the table the camera button reads; its keys must agree with the mStatus values
	// set in this class.
	initMap();
	spriteRenderer.setBackground( allinone );
	// The background is attached before setRendererAndStart hands the renderer over.
	setRendererAndStart( spriteRenderer );
	
	// Always true at this point because of the field initializer, so the prologue starts and
	// mStatus becomes 12, the prologue key in initMap.
	if(isFirstComing)
	{
		isFirstComing = false;
		petAni_prologue.start();
		mStatus = 12;
	}
	
    }
    // places the buttons according to the vertical bitmap scale of the screen
    private void addButton(){
    	// Branches by bitmpScaleY: below 1 takes this one, exactly 1 the second (once this test
    	// fails, <= 0 only means equality), above 1 and below 2 the third, and 2 or more the last.
    	// Example: heightPixels 800 and scale 0.8 give left-column y values 800-240=560,
    	// 800-172=628 and 800-104=696.
    	if(GameUtil.bitmpScaleY-1 < 0){
    		btnAction1_spt = new Sprite( btnAction1, (int)(GameUtil.bitmpScaleX*5),(int)(dismetric.heightPixels-300*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction1_spt );
    		
    		btnAction2_spt = new Sprite( btnAction2, (int)(GameUtil.bitmpScaleX*5),(int)(dismetric.heightPixels-215*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction2_spt );
    		
    		btnAction3_spt = new Sprite( btnAction3, (int)(GameUtil.bitmpScaleX*5),(int)(dismetric.heightPixels-130*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction3_spt );
    		
    		// The right column is placed from the right edge: with widthPixels 480 and bitmpScaleX
    		// 0.8, x = (int)(480 - 90*0.8) = 408.
    		btnAction4_spt = new Sprite( btnAction4,(int)(dismetric.widthPixels-90*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-300*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction4_spt );
    		
    		btnAction5_spt = new Sprite( btnAction5,(int)(dismetric.widthPixels-90*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-215*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction5_spt );
    		
    		btnActionTip_spt = new Sprite( btnActiontip, (int)(dismetric.widthPixels-90*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-130*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnActionTip_spt );
    		
    		// The more and game buttons sit at the top of the right column, 85 scaled units apart,
    		// and the photo button sits at the top left.
    		btnMore_spt = new Sprite( btnMore, (int)(dismetric.widthPixels-90*GameUtil.bitmpScaleX),(int)(90*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnMore_spt );
    		
    		btnGame_spt = new Sprite( btnGame, (int)(dismetric.widthPixels-90*GameUtil.bitmpScaleX),(int)(5*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnGame_spt );
    		
    		btnPhoto_spt = new Sprite( btnPhoto, (int)(5*GameUtil.bitmpScaleX),(int)(5*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnPhoto_spt );
    		
    	}else if(GameUtil.bitmpScaleY-1 <= 0){
    		// At a scale of exactly 1 and heightPixels 800, the left column lands at y 560, 630
    		// and 700 with x = 10, so the buttons are 70 units apart instead of 85.
    		btnAction1_spt = new Sprite( btnAction1, (int)(GameUtil.bitmpScaleX*10),(int)(dismetric.heightPixels-240*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction1_spt );
    		
    		btnAction2_spt = new Sprite( btnAction2, (int)(GameUtil.bitmpScaleX*10),(int)(dismetric.heightPixels-170*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction2_spt );
    		
    		btnAction3_spt = new Sprite( btnAction3, (int)(GameUtil.bitmpScaleX*10),(int)(dismetric.heightPixels-100*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction3_spt );
    		
    		// The right column here is 70 scaled units in from the right edge.
    		btnAction4_spt = new Sprite( btnAction4,(int)(dismetric.widthPixels-70*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-240*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction4_spt );
    		
    		btnAction5_spt = new Sprite( btnAction5,(int)(dismetric.widthPixels-70*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-170*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction5_spt );
    		
    		btnActionTip_spt = new Sprite( btnActiontip, (int)(dismetric.widthPixels-70*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-100*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnActionTip_spt );
    		
    		btnMore_spt = new Sprite( btnMore, (int)(dismetric.widthPixels-70*GameUtil.bitmpScaleX),(int)(80*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnMore_spt );
    		
    		btnGame_spt = new Sprite( btnGame, (int)(dismetric.widthPixels-70*GameUtil.bitmpScaleX),(int)(10*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnGame_spt );
    		
    		btnPhoto_spt = new Sprite( btnPhoto, (int)(10*GameUtil.bitmpScaleX),(int)(15*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnPhoto_spt );
    		
    	}else if((GameUtil.bitmpScaleY-1 > 0) &&(GameUtil.bitmpScaleY-1 <1)){
    		// This branch keeps the second branch's left column; only the right offset (55) and
    		// the y of the more and game buttons (65 and 15) differ.
    		Log.i("TT", "GameUtil.bitmpScaleY-1>0&&GameUtil.bitmpScaleY-1<1");
    		btnAction1_spt = new Sprite( btnAction1, (int)(GameUtil.bitmpScaleX*10),(int)(dismetric.heightPixels-240*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction1_spt );
    		
    		btnAction2_spt = new Sprite( btnAction2, (int)(GameUtil.bitmpScaleX*10),(int)(dismetric.heightPixels-170*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction2_spt );
    		
    		btnAction3_spt = new Sprite( btnAction3, (int)(GameUtil.bitmpScaleX*10),(int)(dismetric.heightPixels-100*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction3_spt );
    		
    		btnAction4_spt = new Sprite( btnAction4,(int)(dismetric.widthPixels-55*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-240*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction4_spt );
    		
    		btnAction5_spt = new Sprite( btnAction5,(int)(dismetric.widthPixels-55*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-170*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction5_spt );
    		
    		btnActionTip_spt = new Sprite( btnActiontip, (int)(dismetric.widthPixels-55*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-100*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnActionTip_spt );
    		
    		btnMore_spt = new Sprite( btnMore, (int)(dismetric.widthPixels-55*GameUtil.bitmpScaleX),(int)(65*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnMore_spt );
    		
    		btnGame_spt = new Sprite( btnGame, (int)(dismetric.widthPixels-55*GameUtil.bitmpScaleX),(int)(15*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnGame_spt );
    		
    		btnPhoto_spt = new Sprite( btnPhoto, (int)(10*GameUtil.bitmpScaleX),(int)(15*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnPhoto_spt );
    	}else{
    		// Also reached when bitmpScaleY is NaN, since every comparison above is then false.
    		// The right offset shrinks to 35, so with widthPixels 1440 and bitmpScaleX 2, x = 1440
    		// - 70 = 1370.
    		Log.i("TT", "High Screen");
    		btnAction1_spt = new Sprite( btnAction1, (int)(GameUtil.bitmpScaleX*10),(int)(dismetric.heightPixels-240*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction1_spt );
    		
    		btnAction2_spt = new Sprite( btnAction2, (int)(GameUtil.bitmpScaleX*10),(int)(dismetric.heightPixels-170*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction2_spt );
    		
    		btnAction3_spt = new Sprite( btnAction3, (int)(GameUtil.bitmpScaleX*10),(int)(dismetric.heightPixels-100*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction3_spt );
    		
    		btnAction4_spt = new Sprite( btnAction4,(int)(dismetric.widthPixels-35*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-240*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction4_spt );
    		
    		btnAction5_spt = new Sprite( btnAction5,(int)(dismetric.widthPixels-35*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-170*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnAction5_spt );
    		
    		btnActionTip_spt = new Sprite( btnActiontip, (int)(dismetric.widthPixels-35*GameUtil.bitmpScaleX),(int)(dismetric.heightPixels-100*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnActionTip_spt );
    		
    		btnMore_spt = new Sprite( btnMore, (int)(dismetric.widthPixels-35*GameUtil.bitmpScaleX),(int)(65*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnMore_spt );
    		
    		btnGame_spt = new Sprite( btnGame, (int)(dismetric.widthPixels-35*GameUtil.bitmpScaleX),(int)(15*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnGame_spt );
    		
    		btnPhoto_spt = new Sprite( btnPhoto, (int)(10*GameUtil.bitmpScaleX),(int)(15*GameUtil.bitmpScaleY));
    		spriteRenderer.addRenderable( btnPhoto_spt );
    	}
    	
    		
    }
    // maps each mStatus value to the frame path pattern of its animation
    private void initMap()
    {
    		// Every key from 0 to 15 gets a pattern, and each path matches the one loadAnimation
    		// used for the animation started under that key; for example key 4 is the touchbelly
    		// series that petAni_laugh plays.
    		framePatterns.put(13,  "animation/speak/speak_%03d.png");
	    	framePatterns.put(12,  "animation/prologue/prologue_%03d.png");
	    	// turn left/right
	    	framePatterns.put(1,  "animation/turnl/turnleft_%03d.png");
	    	framePatterns.put(2,  "animation/turnr/turnright_%03d.png");
	    	//touchs
	    	framePatterns.put(3,  "animation/head/touchhead_%03d.png");
	    	framePatterns.put(4,  "animation/belly/touchbelly_%03d.png");
	    	framePatterns.put(5, "animation/feet/touchfeet1_%03d.png");
	    	framePatterns.put(6,  "animation/feet2/touchfeet2_%03d.png");
	    	//acttions
	    	framePatterns.put(7,  "animation/action1/action1_%03d.png");
	    	framePatterns.put(8, "animation/action2/action2_%03d.png");
	    	framePatterns.put(9,  "animation/action3/action3_%03d.png");
	    	framePatterns.put(10,  "animation/action4/action4_%03d.png");
	    	framePatterns.put(11,  "animation/action5/action5_%03d.png");
	    	//idle
	    	framePatterns.put(0,  "animation/idle1/idle1_%03d.png");
	    	framePatterns.put(14,  "animation/idle2/idle2_%03d.png");
	    	// This pattern has no format specifier, so String.format returns the path unchanged
	    	// and ignores the frame number passed with it.
	    	framePatterns.put(15,  "animation/idle3/idle3.png");
    }
    private void loadAnimation()
    {
    	
    	//action1
    	for(int i=0;i<IMG_ACTION1;i++){
    		// Frame indices are zero-padded to three digits, so i = 7 gives action1_007.png; the
    		// loop covers 0 to IMG_ACTION1-1.
    		petTexture_action1[i] = new Texture(String.format("animation/action1/action1_%03d.png",i));
    	}
    	// Each FileAnimation here gets the context, the full screen width and height, the value 80
    	// and this view; stop() follows at once so nothing plays until the constructor,
    	// onTouchDown or runIdleAction starts it.
    	petAni_action1 = new FileAnimation( mcontext, petTexture_action1,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_action1.stop();
    	// soundlist maps a string key to a sound name, and each name must be one that loadSound
    	// registered with sfx.
    	petAni_action1.sfx = sfx;
    	petAni_action1.soundlist.put("1","ACTION1");
    	
    	//action2 
    	for(int i=0;i<IMG_ACTION2;i++){
    		petTexture_action2[i] = new Texture(String.format("animation/action2/action2_%03d.png",i));
    	}
    	petAni_action2 = new FileAnimation( mcontext, petTexture_action2,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_action2.stop();
    	petAni_action2.sfx = sfx;
    	petAni_action2.soundlist.put("2","ACTION2");
    	// action2 gets two entries under different keys, each naming its own registered sound.
    	petAni_action2.soundlist.put("61","ACTION2_61");
    	
    	//action3
       	for(int i=0;i<IMG_ACTION3;i++){
    		petTexture_action3[i] = new Texture(String.format("animation/action3/action3_%03d.png",i));
    	}
    	petAni_action3 = new FileAnimation( mcontext, petTexture_action3,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_action3.stop();
    	petAni_action3.sfx = sfx;
    	petAni_action3.soundlist.put("1","ACTION3");
    	petAni_action3.soundlist.put("45","ACTION3_45");
    	petAni_action3.soundlist.put("90","ACTION3_90");
    	
    	//action4
       	for(int i=0;i<IMG_ACTION4;i++){
    		petTexture_action4[i] = new Texture(String.format("animation/action4/action4_%03d.png",i));
    	}
    	petAni_action4 = new FileAnimation( mcontext, petTexture_action4,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_action4.stop();
    	petAni_action4.sfx = sfx;
    	petAni_action4.soundlist.put("6","ACTION4");
    	petAni_action4.soundlist.put("50","ACTION4_50");

    	//action5
       	for(int i=0;i<IMG_ACTION5;i++){
    		// The shadow frames load from their own Action5_sha_ series before the main frames,
    		// and both arrays end up with IMG_ACTION5 entries.
    		petTexture_action5_shadow[i] = new Texture(String.format("animation/action5/Action5_sha_%03d.png",i));
    	}
       	for(int i=0;i<IMG_ACTION5;i++){
    		petTexture_action5[i] = new Texture(String.format("animation/action5/action5_%03d.png",i));
    	}
    	// The two-array constructor takes the shadow frames first and the main frames second.
    	petAni_action5 = new FileAnimation( mcontext, petTexture_action5_shadow,petTexture_action5,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_action5.stop();
    	petAni_action5.sfx = sfx;
    	petAni_action5.soundlist.put("1","ACTION5");
    	petAni_action5.soundlist.put("55","ACTION5_55");
    	
    	//idle 1
    	for(int i=0;i<IMG_IDLE1;i++){
    		petTexture_idle1[i] = new Texture(String.format("animation/idle1/idle1_%03d.png",i));
    	}
    	// Idle animations get no sfx and no soundlist entries, and stopAnimation stops no sound
    	// for them.
    	petAni_idle1 = new FileAnimation( mcontext, petTexture_idle1,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_idle1.stop();
    	
    	//idle 2
    	for(int i=0;i<IMG_IDLE2;i++){
    		petTexture_idle2[i] = new Texture(String.format("animation/idle2/idle2_%03d.png",i));
    	}
    	petAni_idle2 = new FileAnimation( mcontext, petTexture_idle2,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_idle2.stop();
    	//idle3
    	petTexture_idle3[0] = new Texture("animation/idle3/idle3.png");
    	petAni_idle3 = new FileAnimation( mcontext, petTexture_idle3,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_idle3.stop();
    	//prologue
       	for(int i=0;i<IMG_PROLOGUE;i++){
    		petTexture_prologue[i] = new Texture(String.format("animation/prologue/prologue_%03d.png",i));
    	}
    	petAni_prologue = new FileAnimation( mcontext, petTexture_prologue,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_prologue.stop();
    	petAni_prologue.sfx = sfx;
    	petAni_prologue.soundlist.put("2","PROLOGUE");
    	//left
       	for(int i=0;i<IMG_LEFT;i++){
    		// petAni_left plays the touchfeet1 series, the pattern initMap stores under key 5,
    		// which onTouchDown sets when it starts this animation.
    		petTexture_left[i] = new Texture(String.format("animation/feet/touchfeet1_%03d.png",i));
    	}
    	petAni_left = new FileAnimation( mcontext, petTexture_left,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_left.stop();
    	petAni_left.sfx = sfx;
    	petAni_left.soundlist.put("1","LEFT");
    	//right
    	for(int i=0;i<IMG_RIGHT;i++){
    		petTexture_right[i] = new Texture(String.format("animation/feet2/touchfeet2_%03d.png",i));
    	}
    	petAni_right = new FileAnimation( mcontext, petTexture_right,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_right.stop();
    	petAni_right.sfx = sfx;
    	petAni_right.soundlist.put("2","RIGHT");
    	// head
       	for(int i=0;i<IMG_HEAD;i++){
    		petTexture_head[i] = new Texture(String.format("animation/head/touchhead_%03d.png",i));
    	}
    	petAni_head = new FileAnimation( mcontext, petTexture_head,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_head.stop();
    	petAni_head.sfx = sfx;
    	petAni_head.soundlist.put("2","HEAD");
    	//laugh
    	for(int i=0;i<IMG_LAUGH;i++){
    		petTexture_laugh[i] = new Texture(String.format("animation/belly/touchbelly_%03d.png",i));
    	}
    	petAni_laugh = new FileAnimation( mcontext, petTexture_laugh,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_laugh.stop();
    	petAni_laugh.sfx = sfx;
    	petAni_laugh.soundlist.put("1","LAUGH");

    	//turnl
       	for(int i=0;i<IMG_TURNL;i++){
    		petTexture_turnl[i] = new Texture(String.format("animation/turnr/turnright_%03d.png",i));
    	}
    	petAni_turnl = new FileAnimation( mcontext, petTexture_turnl,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_turnl.stop();
    	petAni_turnl.sfx = sfx;
    	petAni_turnl.soundlist.put("0","TURNL");
    	
    	//turnr
       	for(int i=0;i<IMG_TURNR;i++){
    		petTexture_turnr[i] = new Texture(String.format("animation/turnl/turnleft_%03d.png",i));
    	}
    	petAni_turnr = new FileAnimation( mcontext, petTexture_turnr,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_turnr.stop();
    	petAni_turnr.sfx = sfx;
    	petAni_turnr.soundlist.put("0","TURNR");
    	
    	for(int i=0;i<IMG_LISTEN;i++) {
    		// Unlike the other animations, listen and speak are set to repeat and get no sfx.
    		petTexture_listen[i] = new Texture(String.format("animation/listen/listen_%03d.png", i));
    	}
    	petAni_listen = new FileAnimation( mcontext, petTexture_listen,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_listen.stop();
    	petAni_listen.setRepeat();
    	
    	for(int i=0;i<IMG_SPEAK;i++) {
    		petTexture_speak[i] = new Texture(String.format("animation/speak/speak_%03d.png", i));
    	}
    	petAni_speak = new FileAnimation( mcontext, petTexture_speak,dismetric.widthPixels,dismetric.heightPixels,80,this);
    	petAni_speak.stop();
    	petAni_speak.setRepeat();
    }
    
    private void loadSound()
    {
    	// Registers each sound name with an ogg asset path; these names are the ones soundlist
    	// values and stopAnimation refer to, so renaming one means changing all three places.
    	sfx = new SFXManager( mcontext);
    	sfx.addSound("PROLOGUE","sounds/prologue.ogg");
    	sfx.addSound("ACTION1","sounds/action1.ogg");
    	sfx.addSound("ACTION2","sounds/action2.ogg");
    	sfx.addSound("ACTION2_61","sounds/action2_61.ogg");
    	
    	sfx.addSound("ACTION3","sounds/action3.ogg");
    	sfx.addSound("ACTION3_45","sounds/action3_45.ogg");
    	sfx.addSound("ACTION3_90","sounds/action3_90.ogg");
    	
    	sfx.addSound("ACTION4","sounds/action4.ogg");
    	sfx.addSound("ACTION4_50","sounds/action4_50.ogg");
    	
    	sfx.addSound("ACTION5","sounds/action5.ogg");
    	sfx.addSound("ACTION5_55","sounds/action5_55.ogg");
    	
    	sfx.addSound("LEFT","sounds/leftfoot.ogg");
    	sfx.addSound("RIGHT","sounds/rightfoot.ogg");
    	
    	sfx.addSound("HEAD","sounds/head.ogg");
    	sfx.addSound("LAUGH","sounds/laugh.ogg");
    	sfx.addSound("TURNL","sounds/turnl.ogg");
    	sfx.addSound("TURNR","sounds/turnr.ogg");
    	
    }
    @Override
    public void onTouchDown(int x, int y, int id) {
    	// While isFirstComing is true, only the camera button reacts. Once the prologue has started,
    	// the else branch handles the body zones and the other buttons too.
    	if(isFirstComing)
    	{
	    	if(btnPhoto_spt.pointOnSprite(x, y)/*camera button*/){
	    		// Recording is stopped and the thread flagged before PopActivity opens, and the
	    		// frame path reaches it as the extra "bmpValue".
	    		mcontext.stopRecord();
	    		gThread.setStopFlag();
	    		 // The loop is a lookup of framePatterns by mStatus. If mStatus is outside 0..15, fileName
	    		 // keeps its earlier value, which is null before the first match.
	    		 for(int i=0;i<=15;i++)
	    		 {
	    			 if(i==mStatus){
	    			 // Example: mStatus 7 and FileAnimation.mCurrent 12 give
	    			 // "animation/action1/action1_012.png"; for key 15 the frame number is
	    			 // ignored.
	    			 fileName = String.format((String) framePatterns.get(i), FileAnimation.mCurrent);
	    			 }
	    		 }
	    		Intent intent = new Intent(mcontext, PopActivity.class);
	    		intent.putExtra("bmpValue", fileName);
	    		mcontext.startActivity(intent);
	    	}
	    	
    	}
    	else
    	{
    		 	// Same camera handling as the first branch, with setStopFlag called before
    		 	// stopRecord.
    		 	if(btnPhoto_spt.pointOnSprite(x, y)/*camera button*/){
    		 		gThread.setStopFlag();
		    		 mcontext.stopRecord();
		    		 for(int i=0;i<=15;i++)
		    		 {
		    			 if(i==mStatus){
		    			 fileName = String.format((String) framePatterns.get(i), FileAnimation.mCurrent);
		    			 }
		    		 }
			    		Intent intent = new Intent(mcontext, PopActivity.class);
			    		intent.putExtra("bmpValue", fileName);
			    		mcontext.startActivity(intent);
	    		}
    		 	else 
    		 	{

	    		 	// Body zones are tested before any button, so a point that is both in a zone
	    		 	// and on a button triggers the zone; touchLocale is called anew for each test,
	    		 	// up to four times per touch.
	    		 	if(ps.touchLocale(x, y) == 1){//touch head

			       		// Each zone and action handler keeps the same order: stopAnimation clears
			       		// every animation and sound, one animation starts, mStatus takes that
			       		// animation's initMap key, then the thread is flagged and recording stops.
			       		stopAnimation();
			    		petAni_head.start();
			    		mStatus=3;
			    		gThread.setStopFlag();
			    		mcontext.stopRecord();
		    	
			    	}else if(ps.touchLocale(x, y) == 2){
			    		stopAnimation();
			    		petAni_laugh.start();
			    		mStatus=4;
			    		gThread.setStopFlag();
			    		
			    		mcontext.stopRecord();
			    	}else if(ps.touchLocale(x, y) == 3){//touch feet
			    		stopAnimation();
			    		petAni_left.start();
			    		mStatus=5;
			    		gThread.setStopFlag();
			    		mcontext.stopRecord();
			    	}else if(ps.touchLocale(x, y) == 4){
			    		stopAnimation();
			    		petAni_right.start();
			    		mStatus=6;
			    		gThread.setStopFlag();
			    		mcontext.stopRecord();
			    	}else if(btnAction1_spt.pointOnSprite(x, y)/*act1 button*/){
			    		stopAnimation();
			    		petAni_action1.start();
			    		mStatus=7;
			    		gThread.setStopFlag();
			    		mcontext.stopRecord();
			    	}else if(btnAction2_spt.pointOnSprite(x, y)/*act2 button*/){
			    		stopAnimation();
			    		petAni_action2.start();
			    		mStatus=8;
			    		gThread.setStopFlag();
			    		mcontext.stopRecord();
			    	}else if(btnAction3_spt.pointOnSprite(x, y)/*act3 button*/){
			    		stopAnimation();
			    		petAni_action3.start();
			    		mStatus=9;
			    		gThread.setStopFlag();
			    		mcontext.stopRecord();
			    	}else if(btnAction4_spt.pointOnSprite(x, y)/*act4 button*/){
			    		stopAnimation();
			    		petAni_action4.start();
			    		
			    		mStatus=10;
			    		gThread.setStopFlag();
			    		mcontext.stopRecord();
			    	}else if(btnAction5_spt.pointOnSprite(x, y)/*act5 button*/){
			    		stopAnimation();
			    		petAni_action5.start();
			    		mStatus=11;
			    		gThread.setStopFlag();
			    		mcontext.stopRecord();
			    	}else if(btnGame_spt.pointOnSprite(x, y)/*run game button*/){
			    		// Opens GameActivity without touching the animations; mStatus is set to
			    		// the prologue key 12 even though no animation starts here.
			    		isFirstComing = false;
			    		gThread.setStopFlag();
			    		mcontext.stopRecord();
			    		Intent intent = new Intent(mcontext, GameActivity.class);
			    		mcontext.startActivity(intent);
			    		mStatus=12;
			    		
			    	}else if(btnActionTip_spt.pointOnSprite(x, y)/*rate button*/){
			    		//show the rate dialog
			    		mcontext.stopRecord();
			    		// The rate button only stops recording and shows the dialog; it neither
			    		// flags gThread nor stops the current animation.
			    		rDialog.show();
			    		
			    	}else if(btnMore_spt.pointOnSprite(x, y)/*more button*/){
			    		// The more button flags the thread, stops recording and opens
			    		// DialogActivity.
			    		gThread.setStopFlag();
			    		mcontext.stopRecord();
			    		Intent intent = new Intent(mcontext, DialogActivity.class);
			    		mcontext.startActivity(intent);
			    		
			    	}
		    	}
        }
    	// The base handler runs for every touch, after whichever branch above matched, including
    	// touches that hit nothing.
    	super.onTouchDown(x, y, id);
    }
    
   /**
    * One Random instance is shared by every oneIn call.
    */
   private Random generator = new Random(); 
   
   public boolean oneIn(int rand) {
	   // Java's % keeps the sign of nextInt(), so the remainder lies between -(rand-1) and rand-1
	   // and equals zero with a chance of about 1 in rand. oneIn(1) is always true, and a rand of 0
	   // throws ArithmeticException.
	   return (generator.nextInt()%rand == 0);
   }
    
   public void runIdleAction() {
	   
		// The checks run in order, so the shares are about 1/4 for idle3, 3/4 × 1/3 = 1/4 for
		// idle2, and the remaining 1/2 for idle1. The final oneIn(1) always passes, so some idle
		// animation always starts. The mStatus values must match the idle keys in initMap.
		if(oneIn(4)) {
			petAni_idle3.start();
			mStatus=15;
		} else if(oneIn(3)) {
			petAni_idle2.start();
			mStatus=14;
		} else if(oneIn(1)) {
			petAni_idle1.start();
			mStatus=0;
		}
	}
   
   public void setReRender() {
	   // Only delegates to the renderer.
	   spriteRenderer.setReRender();
   }
   
   /**
    * Stops all seventeen animations and all seventeen sound names registered in loadSound;
    * onTouchDown relies on this to leave nothing playing before it starts a new animation, so any
    * animation or sound added later must be stopped here too.
    */
   public void stopAnimation(){
	   Log.e("aaa", "stopAnimation ++++++++++++++++++++++++++++++++++ ");
	   petAni_action1.stop();
	   sfx.stop("ACTION1");
	   
	   petAni_action2.stop();
	   sfx.stop("ACTION2");
	   sfx.stop("ACTION2_61");
	   
	   petAni_action3.stop();
	   sfx.stop("ACTION3");
	   sfx.stop("ACTION3_45");
	   sfx.stop("ACTION3_90");
	   
	   petAni_action4.stop();
	   sfx.stop("ACTION4");
	   sfx.stop("ACTION4_50");
	   
	   petAni_action5.stop();
	   sfx.stop("ACTION5");
	   sfx.stop("ACTION5_55");
	   
	   petAni_idle1.stop();
	   petAni_idle2.stop();
	   petAni_idle3.stop();
	   
	   petAni_prologue.stop();
	   sfx.stop("PROLOGUE");
	   
	   petAni_left.stop();
	   sfx.stop("LEFT");
	   
	   petAni_right.stop();
	   sfx.stop("RIGHT");
	   
	   petAni_head.stop();
	   sfx.stop("HEAD");
	   
	   petAni_laugh.stop();
	   sfx.stop("LAUGH");
	   
	   petAni_turnl.stop();
	   sfx.stop("TURNL");
	   petAni_turnr.stop();
	   sfx.stop("TURNR");
	   
	   petAni_listen.stop();
	   petAni_speak.stop();
   }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		// Only delegates to the base class.
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		// A new GameBackGroundThread is created and started on each surface creation and
		// setStopFlag is called on it at once; this is the only place gThread is assigned.
		gThread = new GameBackGroundThread(this);
		gThread.start();
		gThread.setStopFlag();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		// Animations and sounds are halted before onDestroy, then the thread is flagged and
		// recording stopped; gThread keeps its reference until the next surfaceCreated replaces
		// it.
		stopAnimation();
		onDestroy();
		gThread.setStopFlag();
		mcontext.stopRecord();
	}
	
	}
