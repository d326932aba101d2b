/*
 * Runs a timed challenge round of a seed-matching board on AndEngine, with a ColoredSeedsGame
 * instance holding the board and rules. onCreateResources loads textures, fonts and sounds, and
 * onCreateScene builds a root scene with two layer entities (particle background behind, board
 * sprites in front) plus a HUD with score, clock and a shrinking time bar. Board taps go through
 * onAreaTouched: the first tap highlights a cell, and the second asks mGame.checkSeeds, then
 * updates score and time and redraws or animates the board. A one-second timer counts currentTime
 * down and ends the round at zero. A menu child scene offers resume, exit and three settings
 * toggles saved to SharedPreferences. The fields r1/c1, selSprite/deselSprite/newSprite and
 * mPSpriteP/cPSprite carry selection and button-press state between touch events.
 */
package com.privinix.colored.seeds;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.ExpireParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.OffCameraExpireParticleModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.util.FPSCounter;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.StrokeFont;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

/**
 * The activity is itself the area-touch listener for every board sprite, the scene-touch listener
 * for both the board scene and the menu scene, and the listener of the surface scroll detector
 * that drags the board vertically.
 */
public class GameChallengeColoredSeedsActivityOld extends
		SimpleBaseGameActivity implements IOnAreaTouchListener,
		IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final int CAMERA_WIDTH = 720;
	private static final int CAMERA_HEIGHT = 1200;
	
	/**
	 * Button IDs compared against getID() in the menu touch handlers; the chain gives RESUME 2,
	 * SETTINGS 3 and EXIT 4.
	 */
	protected static final int MENU_HINT = 0;
	protected static final int MENU_NEWGAME = MENU_HINT + 1;
	protected static final int MENU_RESUME = MENU_NEWGAME + 1;
	protected static final int MENU_SETTINGS = MENU_RESUME + 1;
	protected static final int MENU_EXIT = MENU_SETTINGS + 1;
	/**
	 * Settings-toggle IDs start at 9, so they are 9, 10 and 11 and cannot collide with the main
	 * button IDs 0 to 4.
	 */
	protected static final int MENU_SOUND = 9;
	protected static final int MENU_VIBRATION = MENU_SOUND + 1;
	protected static final int MENU_BACKGROUND = MENU_VIBRATION + 1;

	/**
	 * SharedPreferences file that holds both the sound, vibration and background flags and the
	 * save* keys cleared when a round ends.
	 */
	protected static final String PREF_NAME = "COLOREDSEEDS";
	
	/**
	 * Seconds on the clock when the round starts; currentTime is initialised from it.
	 */
	private static final int START_TIME = 30;
	/**
	 * Match counter threshold: because the test is "greater than", mGame.AddNewValue runs on the
	 * 21st match, after which the counter resets to 0.
	 */
	private static final int ADD_COLOR_COUNT = 20;
	/**
	 * Upper bound for currentTime in addTime and the value the time bar is scaled against.
	 */
	private static final int MAX_TIME = 90;
	/**
	 * Number of empty Entity layers attached to the root scene; index 0 is attached first and so
	 * draws behind index 1.
	 */
	private static final int LAYER_COUNT = 2;
	private static final int BG_SCENE = 0;
	private static final int MAIN_SCENE = 1;
	
	/**
	 * Base bonus for a line and per-match bonus, restored whenever the plus cell is tapped.
	 */
	private static final int SCORE_LINE = 10;
	private static final int SCORE_BLOCK = 2;
	private static final int SCORE_ADD = 0;
	/**
	 * Growth steps: each line bonus awarded adds 10 to the next one, each match adds 2 to the next
	 * match value.
	 */
	private static final int SCORE_LINE_K = 10;
	private static final int SCORE_BLOCK_K = 2;
	private static final int SCORE_ADD_K = 0;
	/**
	 * Seconds credited to the clock through addTime: 10 for a cleared line, 1 for each match.
	 */
	private static final int LINE_TIME = 10;
	private static final int BLOCK_TIME = 1;
	 
	

    /**
     * Solid black background shared by the board scene and the menu scene.
     */
    protected static final Background BG_COLOR = new Background(0, 0, 0);
    
	// ===========================================================
	// Fields
	// ===========================================================
	private boolean cMainMenu = false;
	private Camera mCamera;
	/**
	 * Cell pitch in pixels, equal to the 72-pixel seed textures, so cell (row, col) sits at lBegin
	 * + col*sStep, lBegin + row*sStep.
	 */
	private int sStep = 72;
	/**
	 * Board margin of 36 pixels; it also sets the font size (34) and the time bar thickness.
	 */
	private int lBegin = sStep/2;	
	/**
	 * Row and column of the currently selected cell, both -1 when nothing is selected.
	 */
	private int r1 = -1;
	private int c1 = -1;
	/**
	 * Camera centre Y saved just before the menu is shown and restored when it closes; starts at
	 * 600.
	 */
	private float lastMenuY = CAMERA_HEIGHT/2;
	
	private ColoredSeedsGame mGame;
	
	private Text infoText;
	private Text timeText;
	private Text addTimeText;
	
	private int cScore = 0;
	private int cScoreLine = SCORE_LINE;
	private int cScoreBlock = SCORE_BLOCK;
	private int cScoreAddSeeds = SCORE_ADD;
	/**
	 * Added to the engine's elapsed seconds in showScore to form the displayed total play time.
	 */
	private int initTime = 0;
	/**
	 * Seconds left on the clock; the timer lowers it by one per tick and addTime raises it up to
	 * MAX_TIME.
	 */
	private int currentTime = START_TIME;
	/**
	 * Matches since the last mGame.AddNewValue; undoSeeds steps it back.
	 */
	private int currentBlockCount = 0;
	/**
	 * Set once the round ends; it stops the clock updates, disables scrolling, and makes Menu and
	 * Back finish the activity.
	 */
	private boolean exitGame = false;
	
	/**
	 * Pixels of time bar per second left: (720 - 360) / 90 = 4, so at 30 seconds the bar spans x
	 * 360 to 480 and at 90 seconds it reaches the right edge at 720.
	 */
	private float dTime = (float) (CAMERA_WIDTH - 360) / MAX_TIME;
	
	protected Scene csScene;
	private SurfaceScrollDetector mScrollDetector;

	/**
	 * Horizontal HUD bar whose right end moves with currentTime.
	 */
	private Line cBSLine;

	/**
	 * HUD undo icon, shown only when mGame.isCanUndoSeed reports an undo is possible.
	 */
	private Sprite undoSprite;
	
	private BitmapTextureAtlas mBitmapTextureAtlas;
	/**
	 * Seed textures indexed by seed value 1 to 9; the plain region draws an idle cell and the
	 * matching "s" region draws the same cell while it is selected.
	 */
	public static ITextureRegion mFaceTextureRegion1;
	public static ITextureRegion mFaceTextureRegion1s;
	public static ITextureRegion mFaceTextureRegion2;
	public static ITextureRegion mFaceTextureRegion2s;
	public static ITextureRegion mFaceTextureRegion3;
	public static ITextureRegion mFaceTextureRegion3s;
	public static ITextureRegion mFaceTextureRegion4;
	public static ITextureRegion mFaceTextureRegion4s;
	public static ITextureRegion mFaceTextureRegion5;
	public static ITextureRegion mFaceTextureRegion5s;
	public static ITextureRegion mFaceTextureRegion6;
	public static ITextureRegion mFaceTextureRegion6s;
	public static ITextureRegion mFaceTextureRegion7;
	public static ITextureRegion mFaceTextureRegion7s;
	public static ITextureRegion mFaceTextureRegion8;
	public static ITextureRegion mFaceTextureRegion8s;
	public static ITextureRegion mFaceTextureRegion9;
	public static ITextureRegion mFaceTextureRegion9s;
	public static ITextureRegion mFaceTextureRegionPlus;
	public static ITextureRegion mFaceTextureRegionFree;
	public static ITextureRegion mScoreTextureRegion;
	public static ITextureRegion mTimeTextureRegion;
	public static ITextureRegion mTimerTextureRegion;
	public static ITextureRegion mBackTextureRegion;
	private ITextureRegion mUndoTextureRegion;
	private ITextureRegion mBGTextureRegion;
	/**
	 * Highlighted sprite now standing in for the selected cell; it is registered as a touch area
	 * in place of the plain sprite.
	 */
	public static Sprite selSprite;
	/**
	 * Sprite hit by the latest ACTION_DOWN on the board; in the match path it marks where the
	 * selected sprite slides to.
	 */
	public static Sprite newSprite;
	/**
	 * Plain sprite that was detached when its cell was selected, kept so it can be reattached if
	 * the selection moves elsewhere.
	 */
	public static Sprite deselSprite;
	private StrokeFont mFont;
	private BitmapTextureAtlas mFontTexture;
	
	private BitmapTextureAtlas 	mMenuBitmapTextureAtlas;
	private ITextureRegion 		mResumeTextureRegion;
	private ITextureRegion 		mExitTextureRegion;
	private ITextureRegion 		mSettingsTextureRegion;
	
	private boolean prefSound;
	private boolean prefBackground;
	private boolean prefVibration;
	private ITextureRegion mSoundOnSettingTextureRegion;
	private ITextureRegion mSoundOffSettingTextureRegion;
	private ITextureRegion mVibrationOnSettingTextureRegion;
	private ITextureRegion mVibrationOffSettingTextureRegion;
	private ITextureRegion mBGOnSettingTextureRegion;
	private ITextureRegion mBGOffSettingTextureRegion;
	private StrokeFont mMenuFont;
	private BitmapTextureAtlas mFontMenuTexture;

	protected Scene mMenuScene;

	/**
	 * Press tracking for menu buttons: mPSpriteP is true while cPSprite is shrunk to 0.95 and
	 * waiting for an ACTION_UP to trigger it.
	 */
	private boolean mPSpriteP = false;
	private IDSprite cPSprite;
	/**
	 * Main menu buttons: cm1 resume, cm2 exit, cm3 settings. reBuildMenuScene reattaches them
	 * after each settings change.
	 */
	private IDSprite cm1;
	private IDSprite cm2;
	private IDSprite cm3;
	/**
	 * Sound, vibration and background toggles; each is replaced by a new sprite when toggled,
	 * which is why reBuildMenuScene rebuilds the menu from these fields.
	 */
	private IDSprite cs1 = null;
	private IDSprite cs2 = null;
	private IDSprite cs3 = null;
	/**
	 * Whether the three toggles are shown; new toggle sprites copy this value so a replaced toggle
	 * stays visible while the panel is open.
	 */
	private boolean mSettingsVisible = false;

	/**
	 * Passed to the ColoredSeedsGame constructor; in this activity it is always
	 * ColoredSeedsGame.CHALLENGE.
	 */
	private int prefLevel;

	private Sound mClickSound;
	private Sound mMenuClickSound;
	private Sound mBlockSound;
	private Sound mLineSound;
	private HUD pHUD;
	/**
	 * Particle effect drawn in the background layer when the background preference is on.
	 */
	private RectangleParticleEmitter particleEmitter;
	private SpriteParticleSystem particleSystem;
	/**
	 * The two layer entities of csScene: bgScene holds the particles, mScene holds the board and
	 * is the entity moved by scrolling.
	 */
	protected IEntity bgScene;
	protected IEntity mScene;
	/**
	 * Camera 32 pixels wider than the screen, used only to decide when particles count as
	 * off-screen, so particles spawned in the strip just right of the visible area are not expired
	 * at birth.
	 */
	private Camera bgCamera;


	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public EngineOptions onCreateEngineOptions() {
		// This camera renders the scene and carries the HUD.
		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// The width of 752 covers the particle emitter strip at x 720 to 752.
		this.bgCamera = new Camera(0, 0, CAMERA_WIDTH+32, CAMERA_HEIGHT);
		
		// Portrait orientation is fixed, and the ratio policy letterboxes to keep the 720:1200
		// aspect.
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera);
		// Sound support must be requested here or SoundFactory cannot create the sounds loaded
		// later.
		engineOptions.getAudioOptions().setNeedsSound(true);
		return engineOptions;
	}

	@Override
	public void onCreateResources() {
		// Textures
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/menu/");

		// Menu atlas of 256 by 1024; each 128-pixel region gets its own offset so none overlap,
		// filling column 0 first and then column 128.
		this.mMenuBitmapTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 256, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		this.mResumeTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"return_cs_small.png", 0, 128);
		this.mExitTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"exit_cs_small.png", 0, 384);
		this.mSettingsTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small.png", 0, 512);
		this.mSoundOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small_sound_on.png", 0, 640);
		this.mSoundOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small_sound_off.png", 0, 768);
		this.mVibrationOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small_vibration_on.png", 0, 896);
		// Column 0 ends with the vibration-on image at 896, so the remaining toggle images go in
		// the second column starting at x 128.
		this.mVibrationOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small_vibration_off.png", 128, 0);
		
		this.mBGOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small_bg_on.png", 128, 128);
		this.mBGOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small_bg_off.png", 128, 256);
		
		
		// Game atlas of 512 by 1024: plain seeds in column 0 and highlighted seeds in column 72,
		// each colour 72 pixels below the previous one, then the other images at x 144 or from y
		// 648 down.
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 
				512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The asset base path is global to the factory, so it must be switched before the game
		// images are loaded from gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// Assignments through this to static fields; every instance of the activity overwrites the
		// same shared regions.
		this.mFaceTextureRegion1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "red_0_72.png", 0, 0);
		this.mFaceTextureRegion1s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "red_1_72.png", 72, 0);
		this.mFaceTextureRegion2 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"green_0_72.png", 0, 72);
		this.mFaceTextureRegion2s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "green_1_72.png", 72, 72);
		this.mFaceTextureRegion3 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "blue_0_72.png",
						0, 144);
		this.mFaceTextureRegion3s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "blue_1_72.png", 72, 144);
		this.mFaceTextureRegion4 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "yellow_0_72.png", 0, 216);
		this.mFaceTextureRegion4s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "yellow_1_72.png", 72, 216);
		this.mFaceTextureRegion5 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "white_0_72.png",
						0, 288);
		this.mFaceTextureRegion5s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "white_1_72.png", 72, 288);
		this.mFaceTextureRegion6 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "darkblue_0_72.png", 0, 360);
		this.mFaceTextureRegion6s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "darkblue_1_72.png", 72, 360);
		this.mFaceTextureRegion7 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "darkgreen_0_72.png", 0, 432);
		this.mFaceTextureRegion7s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "darkgreen_1_72.png", 72, 432);
		this.mFaceTextureRegion8 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "margin_0_72.png", 0, 504);
		this.mFaceTextureRegion8s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "margin_1_72.png", 72, 504);
		this.mFaceTextureRegion9 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "brown_0_72.png",
						0, 576);
		this.mFaceTextureRegion9s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBitmapTextureAtlas, this, "brown_1_72.png", 72, 576);
		// The plus image marks the next empty cell; tapping it adds seeds.
		this.mFaceTextureRegionPlus = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "plus_72.png",
						144, 0);
		this.mFaceTextureRegionFree = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "freeseed_72.png",
						144, 72);
		this.mScoreTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "score.png",
						144, 144);
		this.mTimeTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "time.png",
						144, 176);
		this.mTimerTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "timer.png",
						0, 648);
		this.mBackTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"back_cs_small.png", 0, 776);
		this.mUndoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"undo.png", 128, 776);		
		
		this.mBGTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"white_0_32.png", 256, 776);
		

		// The HUD font is drawn bold from the system typeface at 34 pixels with a black outline.
		this.mFontTexture = new BitmapTextureAtlas(this.getTextureManager(),
				256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);		
		// The menu font is drawn from the font asset folder at 72 pixels and used for the final
		// score and time.
		this.mFont = new StrokeFont(this.getFontManager(), this.mFontTexture,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), lBegin-2, true, Color.WHITE, 1f,
				Color.BLACK);

		this.mFontMenuTexture = new BitmapTextureAtlas(this.getTextureManager(), 
				512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		FontFactory.setAssetBasePath("font/");
		this.mMenuFont = FontFactory.createStrokeFromAsset(this.getFontManager(), 
				this.mFontMenuTexture, this.getAssets(), "SFTransRobotics.ttf", 72, true, 
				Color.WHITE, 1, Color.BLACK); 
		
		// Fonts and atlases must be loaded into video memory before any sprite or text using them
		// is drawn.
		this.getFontManager().loadFonts(this.mFont, this.mMenuFont);
		this.mBitmapTextureAtlas.load();
		this.mMenuBitmapTextureAtlas.load();
		this.mFontTexture.load();
		this.mFontMenuTexture.load();
		
		SoundFactory.setAssetBasePath("mfx/");
		// All four sounds share one try block, so a failure on one skips those after it; the error
		// is only logged and resource creation carries on.
		try {
			this.mClickSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "click.ogg");
			this.mBlockSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "clearseeds.ogg");
			this.mLineSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "clearline.ogg");
			this.mMenuClickSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "menuclick.ogg"); 
		} catch (final IOException e) {
			Debug.e(e);
		}
	}

	@Override
	protected Scene onCreateScene() {
		// Preferences default to true, so a first run starts with sound, vibration and background
		// on.
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		    prefSound = settings.getBoolean("sound", true);
		    prefBackground = settings.getBoolean("background", true);
		    prefVibration = settings.getBoolean("vibration", true);
		    // The level is fixed at CHALLENGE and is not read from preferences.
		    prefLevel = ColoredSeedsGame.CHALLENGE;

		    // The board must be initialised here, before the sprite loop below reads it.
		    mGame = new ColoredSeedsGame(1500, 9, prefLevel);
		    mGame.NewGameInit();
		    
		    
		// Registers a frame-rate counter update handler; nothing in this class reads its value.
		this.mEngine.registerUpdateHandler(new FPSCounter());
		
		// *** menu creation *** //
		this.mMenuScene = this.createMenuScene();

		// *** main scene creation *** //
		this.csScene = new Scene();
		
		// Creates the two layers in order so index 0 (background) draws beneath index 1 (board).
		for (int i = 0; i < LAYER_COUNT; i++) {
			this.csScene.attachChild(new Entity());
			}
		this.bgScene = this.csScene.getChildByIndex(BG_SCENE);
		this.mScene = this.csScene.getChildByIndex(MAIN_SCENE);
		
		//anim
		particleEmitter = new RectangleParticleEmitter(360  + CAMERA_WIDTH/2 + 32/2,
				CAMERA_HEIGHT/2, 32, CAMERA_HEIGHT);
		// The emitter is a 32 by 1200 strip centred at x 736, just off the right edge. The system
		// spawns between 1 and 5 particles per second and holds at most 40, each drawn with the
		// small white texture so the colour initializer can tint it.
		particleSystem = new SpriteParticleSystem(particleEmitter, 1, 5, 40,
				mBGTextureRegion, this.getVertexBufferObjectManager());
		// Horizontal speed is picked between 10 and 50 pixels per second leftwards, with no
		// vertical motion, so particles drift across the screen.
		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-10, -50, 0, 0)); 
		particleSystem.addParticleInitializer(new ScaleParticleInitializer<Sprite>(0.2f, 1.0f)); 
		particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 1, 0, 1, 0, 1));
		// Particles live at most 50 seconds: one at 10 px/s travels about 500 px and dies
		// mid-screen, while one at 50 px/s leaves the 752-pixel bgCamera in about 15 s and is
		// removed by the off-camera modifier.
		particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(50)); 
		particleSystem.addParticleModifier(new OffCameraExpireParticleModifier<Sprite>(bgCamera));
		
		this.csScene.setBackground(BG_COLOR);
		// With the preference off the system is never attached, so it neither updates nor draws.
		if(this.prefBackground)this.bgScene.attachChild(particleSystem);
		
		// Detector that turns raw scene touches, fed from onSceneTouchEvent, into onScroll
		// callbacks.
		this.mScrollDetector = new SurfaceScrollDetector(this);

		int cX = lBegin;
		int cY = lBegin;		
		// Rows 0 through getCurrentRow inclusive are drawn; a value outside 1 to 9 (such as 0 for
		// empty) draws nothing, but cX still advances so columns stay aligned.
		for (int i=0; i<=mGame.getCurrentRow(); i++){
			cX = lBegin;			
			for (int j=0; j<mGame.getColCount(); j++){
				// Sprites are attached to the board layer but registered as touch areas on the
				// root scene, so taps reach onAreaTouched even though the layer scrolls.
				switch (mGame.getSeed(i,j)){
				case 1:
					Sprite mSprite1;
					mSprite1 = new Sprite(cX,cY, mFaceTextureRegion1, this.getVertexBufferObjectManager());
					this.csScene.registerTouchArea(mSprite1);
					this.mScene.attachChild(mSprite1);
					break;
				case 2:
					Sprite mSprite2;
					mSprite2 = new Sprite(cX,	cY, mFaceTextureRegion2, this.getVertexBufferObjectManager());
					this.csScene.registerTouchArea(mSprite2);
					this.mScene.attachChild(mSprite2);
					break;
				case 3:
					Sprite mSprite3;
					mSprite3 = new Sprite(cX,	cY, mFaceTextureRegion3, this.getVertexBufferObjectManager());
					this.csScene.registerTouchArea(mSprite3);
					this.mScene.attachChild(mSprite3);
					break;
				case 4:
					Sprite mSprite4;
					mSprite4 = new Sprite(cX,	cY, mFaceTextureRegion4, this.getVertexBufferObjectManager());
					this.csScene.registerTouchArea(mSprite4);
					this.mScene.attachChild(mSprite4);
					break;
				case 5:
					Sprite mSprite5;
					mSprite5 = new Sprite(cX,	cY, mFaceTextureRegion5, this.getVertexBufferObjectManager());
					this.csScene.registerTouchArea(mSprite5);
					this.mScene.attachChild(mSprite5);
					break;
				case 6:
					Sprite mSprite6;
					mSprite6 = new Sprite(cX,cY, mFaceTextureRegion6, this.getVertexBufferObjectManager());
					this.csScene.registerTouchArea(mSprite6);
					this.mScene.attachChild(mSprite6);
					break;
				case 7:
					Sprite mSprite7;
					mSprite7 = new Sprite(cX,cY, mFaceTextureRegion7, this.getVertexBufferObjectManager());
					this.csScene.registerTouchArea(mSprite7);
					this.mScene.attachChild(mSprite7);
					break;
				case 8:
					Sprite mSprite8;
					mSprite8 = new Sprite(cX,cY, mFaceTextureRegion8, this.getVertexBufferObjectManager());
					this.csScene.registerTouchArea(mSprite8);
					this.mScene.attachChild(mSprite8);
					break;
				case 9:
					Sprite mSprite9;
					mSprite9 = new Sprite(cX,cY, mFaceTextureRegion9, this.getVertexBufferObjectManager());
					this.csScene.registerTouchArea(mSprite9);
					this.mScene.attachChild(mSprite9);
					break;
				}

				// Step one cell right; with lBegin 36 and sStep 72, column 3 lands at x 252.
				cX+=sStep;
				}
			cY+=sStep;
			}
		// The plus cell sits at the current row and column, the position where the next seeds will
		// go.
		if (!mGame.isFull()){
			Sprite mSpriteR;
			mSpriteR = new Sprite(lBegin +
					mGame.getCurrentCol()*sStep, lBegin +
					mGame.getCurrentRow()*sStep, 
					mFaceTextureRegionPlus, this.getVertexBufferObjectManager());
			this.csScene.registerTouchArea(mSpriteR);
			this.mScene.attachChild(mSpriteR);

		}

		// Both listeners are this activity: area touches select or match seeds, and scene touches
		// feed the scroll detector.
		this.csScene.setOnSceneTouchListener(this);
		this.csScene.setOnAreaTouchListener(this);
		
		
		// HUD entities are attached to the camera, so they stay in place while mScene scrolls.
		this.pHUD = new HUD();
		
		Sprite mSpriteP;
		mSpriteP = new Sprite(10, 1, mScoreTextureRegion, this.getVertexBufferObjectManager());
	    this.pHUD.attachChild(mSpriteP);	
	    
	    // placeholder strings only size the text buffers
	    String lStr = " : XXXXXXXXXXXXX ";
		// Text buffers are sized by the placeholder length: 17 characters for score, 8 for time, 4
		// for the bonus.
		this.infoText = new Text(45, 1, this.mFont, "", lStr.length(), this.getVertexBufferObjectManager());
		lStr = " : XXXX ";
		this.timeText = new Text(395, 1, this.mFont, "", lStr.length(), this.getVertexBufferObjectManager());
		lStr = "+100";
		// Starts at x 720, just past the right edge, so the bonus text is hidden until addTime
		// slides it in.
		this.addTimeText = new Text(CAMERA_WIDTH, 1, this.mFont, "", lStr.length(), this.getVertexBufferObjectManager());
		
		// The bar starts at x 360 with its right end at 360 + 4 * 30 = 480 and a thickness of 36
		// pixels.
		cBSLine = new Line(360, 0, 360 + dTime * currentTime, 0,lBegin, this.getVertexBufferObjectManager());
		cBSLine.setColor(0.2f, 0.7098f, 0.898f, 0.5f);
		
		// Repeating one-second timer on the board layer. With the menu shown modally for updates,
		// the board scene is not updated, so the clock pauses while the menu is open.
		this.mScene.registerUpdateHandler(new TimerHandler(1, true, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				// After the round ends the handler keeps firing but does nothing.
				if (!exitGame){
				infoText.setText(" "+cScore);
				// The decrement comes before the display and end check, so the tick that turns 1
				// into 0 both shows 0:00 and ends the round.
				currentTime--;
				int ciTime = currentTime;
				String cStrTime = "";
	            // Formats as m:ss, for example 7 gives 0:07 and 75 gives 1:15.
	            if (ciTime <60){
	            	cStrTime = "0:" + ((ciTime<10) ? ("0"+ciTime):ciTime);
	            	}
	            else {
	            	int ciMin = ciTime/60;
	            	int ciSec = ciTime%60;
	            	cStrTime = ciMin +":"+ ((ciSec<10) ? ("0"+ciSec):ciSec);
	            }
				timeText.setText(" "+cStrTime);
				// Moves the bar's right end to 360 + 4 * currentTime.
				cBSLine.setPosition(360, 0, dTime * currentTime + 360, 0);
				// The "less than or equal" test also ends the round if the time somehow drops
				// below zero.
				if (currentTime <= 0){
					postLeaderboard();
					// Clears the saved-game keys so no finished round is resumed: score and time
					// 0, bonuses at their base values, empty seed string.
					SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("savescore", 0);
					editor.putInt("savetime", 0);
					editor.putInt("savecscoreline", SCORE_LINE);
					editor.putInt("savecscoreblock", SCORE_BLOCK);
					editor.putInt("savecscoreaddseeds", SCORE_ADD);
					editor.putString("saveseed", "");	
					editor.commit();
					// Set before showScore so the timer, scrolling and keys treat the round as
					// over while the result screen is built.
					exitGame = true;
					showScore();
				}
				}

			}
			}));
		
		this.pHUD.attachChild(this.infoText);
		this.pHUD.attachChild(cBSLine);
		this.pHUD.attachChild(this.timeText);
		this.pHUD.attachChild(this.addTimeText);
		
		// Bottom-right corner of the HUD, hidden until an undo becomes possible.
		undoSprite = new Sprite(684, 1164, mUndoTextureRegion, this.getVertexBufferObjectManager());
		undoSprite.setVisible(false);
		this.pHUD.attachChild(undoSprite);

		// The HUD is attached to the engine camera, which is mCamera.
		this.mEngine.getCamera().setHUD(this.pHUD);
        return this.csScene;
	}

	protected void reBuildBGScene() {
		// Rebuilding the background layer is posted to the update thread so the scene graph is not
		// changed while the engine is updating it; particles are kept or dropped according to
		// prefBackground.
		this.runOnUpdateThread(new Runnable() {
		    @Override
		    public void run(){
				// Detaching everything then reattaching avoids attaching the particle system twice
				// when the preference is already on.
				bgScene.detachChildren();
				System.gc();
			    if(prefBackground)bgScene.attachChild(particleSystem);
		    }
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are reread on every resume, so changes saved elsewhere take effect.
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		    prefSound = settings.getBoolean("sound", true);
		    prefBackground = settings.getBoolean("background", true);
		    prefVibration = settings.getBoolean("vibration", true);
		    // onResume can run before onCreateScene has built the layers, so the rebuild is
		    // skipped while mScene is still null.
		    if (mScene!=null)this.reBuildBGScene();
	}

	// refresh settings buttons //
	protected void reBuildMenuScene() {
		// Posted to the update thread; it clears the menu and reattaches the current cm and cs
		// sprites, because a toggle replaces its sprite object and the old one would otherwise
		// stay on screen and keep receiving touches.
		this.runOnUpdateThread(new Runnable() {
		    @Override
		    public void run(){
				// Touch areas are cleared along with the children so a replaced toggle cannot
				// still be hit.
				GameChallengeColoredSeedsActivityOld.this.mMenuScene.clearTouchAreas();
				GameChallengeColoredSeedsActivityOld.this.mMenuScene.detachChildren();
				System.gc();
			    GameChallengeColoredSeedsActivityOld.this.mMenuScene.attachChild(cm1);
			    GameChallengeColoredSeedsActivityOld.this.mMenuScene.registerTouchArea(cm1);
			    GameChallengeColoredSeedsActivityOld.this.mMenuScene.attachChild(cm2);
			    GameChallengeColoredSeedsActivityOld.this.mMenuScene.registerTouchArea(cm2);
			    GameChallengeColoredSeedsActivityOld.this.mMenuScene.attachChild(cm3);
			    GameChallengeColoredSeedsActivityOld.this.mMenuScene.registerTouchArea(cm3);

			    // The cs fields are null checked before reuse; createMenuScene assigns all three,
			    // so after that they are set.
			    if(cs1!=null){
					GameChallengeColoredSeedsActivityOld.this.mMenuScene.attachChild(cs1);
					GameChallengeColoredSeedsActivityOld.this.mMenuScene.registerTouchArea(cs1);
			    }
			    if(cs2!=null){
					GameChallengeColoredSeedsActivityOld.this.mMenuScene.attachChild(cs2);
					GameChallengeColoredSeedsActivityOld.this.mMenuScene.registerTouchArea(cs2);
			    }
			    if(cs3!=null){
					GameChallengeColoredSeedsActivityOld.this.mMenuScene.attachChild(cs3);
					GameChallengeColoredSeedsActivityOld.this.mMenuScene.registerTouchArea(cs3);
			    }
		    }
		});
	}

	/**
	 * The menu is a separate Scene shown as a child of csScene by onKeyDown. Buttons sit at x 178
	 * or 306, toggles at x 434, in rows at y 414, 542 and 670.
	 */
	private Scene createMenuScene() {
        final Scene menuScene = new Scene();
        //*** setup menu created ***//
        menuScene.setBackground(BG_COLOR);
        // Resume and exit sit in the left column; settings is offset right to 306 in the middle
        // row.
        this.cm1 = this.addButton(MENU_RESUME, this.mResumeTextureRegion, 
        		178, 414);
        menuScene.attachChild(cm1);
        menuScene.registerTouchArea(cm1);
        this.cm3 = addButton(MENU_SETTINGS, this.mSettingsTextureRegion, 
        		306, 542);
        menuScene.attachChild(cm3);
        menuScene.registerTouchArea(cm3);
        this.cm2=addButton(MENU_EXIT, this.mExitTextureRegion, 
        		178, 670);
        menuScene.attachChild(cm2);
        menuScene.registerTouchArea(cm2);

        // Each toggle gets the on or off image matching the preference read just before this
        // method is called.
        if(prefSound){
        this.cs1=addSettingsButton(MENU_SOUND, this.mSoundOnSettingTextureRegion, 
        		434, 414);
        }else{
        this.cs1=addSettingsButton(MENU_SOUND, this.mSoundOffSettingTextureRegion, 
        		434, 414);    	
        }
        menuScene.attachChild(cs1);
        menuScene.registerTouchArea(cs1);
        if(prefVibration){
        this.cs2=addSettingsButton(MENU_VIBRATION, this.mVibrationOnSettingTextureRegion, 
        		434, 542);
        }else{
        this.cs2=addSettingsButton(MENU_VIBRATION, this.mVibrationOffSettingTextureRegion, 
        		434, 542);    	
        }
        menuScene.attachChild(cs2);
        menuScene.registerTouchArea(cs2);
        if(prefBackground){
        this.cs3=addSettingsButton(MENU_BACKGROUND, this.mBGOnSettingTextureRegion, 
        		434, 670);
        }else{
        this.cs3=addSettingsButton(MENU_BACKGROUND, this.mBGOffSettingTextureRegion, 
        		434, 670);    	
        }
        menuScene.attachChild(cs3);
        menuScene.registerTouchArea(cs3);
        // Touches that no button consumes reach onSceneTouchEvent, which releases a pressed
        // button.
        menuScene.setOnSceneTouchListener(this);
        return menuScene;
	    }

	/**
	 * Main menu button: ACTION_DOWN presses it, ACTION_UP runs its action only if it is still
	 * pressed, and ACTION_MOVE cancels the press once the finger leaves its bounds.
	 */
	private IDSprite addButton(final int mID, final ITextureRegion mTReg, int pX, int pY) {
		IDSprite lSprite = new IDSprite(mID, pX, pY, mTReg, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
			    // Always returns true, so the menu scene listener never sees touches that land on
			    // a button.
			    switch (pSceneTouchEvent.getAction()) {
			        case TouchEvent.ACTION_DOWN: 
			        	// A second finger or missed release can leave another button pressed; it
			        	// is restored to full size first so only one button is ever shrunk.
			        	if(mPSpriteP){
			        		cPSprite.setScale(1.f);
			        		cPSprite = null;
			        		mPSpriteP=false;
			        	}
		        		setScale(0.95f);
			        	mPSpriteP = true;
			        	cPSprite = this;
			    		if(prefVibration){
			    			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			    			v.vibrate(50);
			    		}
			    		if(prefSound){
			    			mMenuClickSound.play();
			    		}
			            break;
			        case TouchEvent.ACTION_UP: 
			        	// Acting on release, and only while pressed, lets the user cancel by
			        	// dragging off the button.
			        	if(mPSpriteP){
			        		mPSpriteP = false;
			        		cPSprite = null;
			        		setScale(1.f);

							// Resume and exit both hide the toggles, restore the camera and close
							// the menu; exit then ends the round exactly as the timer does at
							// zero.
							switch (getID()){
			    			case MENU_RESUME:
			    				cMainMenu = false;
			            		mSettingsVisible = false;
			            		cs1.setVisible(false);
			            		cs2.setVisible(false);
			            		cs3.setVisible(false);
						    	// The camera is recentred on the Y saved when the menu opened.
						    	mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
			    				// back() removes the menu from csScene, so the board gets updates
			    				// and touches again.
			    				mMenuScene.back();
			    				break;
			    			case MENU_SETTINGS:
			            		mSettingsVisible = addSettings(mSettingsVisible);	
			    				break;
			    			case MENU_EXIT:
			    				cMainMenu = false;
			    				mSettingsVisible = false;
			            		cs1.setVisible(false);
			            		cs2.setVisible(false);
			            		cs3.setVisible(false);
						    	mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
			    				mMenuScene.back();

							    // Same end-of-round sequence as the timer callback: clear saved
							    // keys, set exitGame, show the result screen.
							    postLeaderboard();
								SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putInt("savescore", 0);
								editor.putInt("savetime", 0);
								editor.putInt("savecscoreline", SCORE_LINE);
								editor.putInt("savecscoreblock", SCORE_BLOCK);
								editor.putInt("savecscoreaddseeds", SCORE_ADD);
					    		editor.putString("saveseed", "");	
								editor.commit();
								exitGame = true;
					            showScore();
			    				break;
			    			}
			        	}
			            break;
			        case TouchEvent.ACTION_MOVE:
			        	if(mPSpriteP){
			        		// The bounds tests are strict, so a touch exactly on an edge counts as
			        		// outside and releases the button.
			        		if (pSceneTouchEvent.getX()>=getX()+getWidth() ||
			        				pSceneTouchEvent.getX()<=getX() ||
			        				pSceneTouchEvent.getY()>=getY()+getHeight() ||
			        				pSceneTouchEvent.getY()<=getY()){
			        			mPSpriteP=false;
			        			cPSprite = null;
			        			setScale(1.f);
			        		}
			        	}
			            break;
			    }
			    return true;
			}
		};
	    return lSprite;
	}
    
    /**
     * Flips the visibility of all three toggles together and returns the new state for the caller
     * to store in mSettingsVisible.
     */
    private boolean addSettings(boolean cSettingsVisible) {
    	cs1.setVisible(!cSettingsVisible);
		cs2.setVisible(!cSettingsVisible);
		cs3.setVisible(!cSettingsVisible);
		return !cSettingsVisible;
	}
	/**
	 * Toggle button with the same press and release handling as addButton, but it plays the click
	 * sound and, on release, flips one preference, saves it and swaps in a new sprite showing the
	 * new state.
	 */
	private IDSprite addSettingsButton(final int mID, final ITextureRegion mTReg, int pX, int pY) {
		IDSprite lSprite = new IDSprite(mID, pX, pY, mTReg, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
			    switch (pSceneTouchEvent.getAction()) {
			        case TouchEvent.ACTION_DOWN: 
			        	if(mPSpriteP){
			        		cPSprite.setScale(1.f);
			        		cPSprite = null;
			        		mPSpriteP=false;
			        	}
		        		setScale(0.95f);
			        	mPSpriteP = true;
			        	cPSprite = this;
			    		if(prefVibration){
			    			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			    			v.vibrate(50);
			    		}
			    		if(prefSound){
			    			mClickSound.play();
			    		}
			            break;
			        case TouchEvent.ACTION_UP: 
			        	if(mPSpriteP){
			        		mPSpriteP = false;
			        		cPSprite = null;
			        		setScale(1.f);

							switch (getID()){
			    			case MENU_SOUND:
			            		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
							      SharedPreferences.Editor editor = settings.edit();
							      prefSound = !prefSound;
							      editor.putBoolean("sound", prefSound);
							      editor.commit(); 
							      if(prefSound){
								        // A new sprite is built instead of changing the texture of
								        // this one; reBuildMenuScene then puts it on screen in
								        // place of the old one.
								        cs1=addSettingsButton(MENU_SOUND, mSoundOnSettingTextureRegion, 
								        		434, 414);
								        }else{
								        cs1=addSettingsButton(MENU_SOUND, mSoundOffSettingTextureRegion, 
								        		434, 414);    	
								        }
					            // Until this posted rebuild runs, the old toggle sprite stays
					            // attached and touchable.
					            reBuildMenuScene();
			    				break;
			    			case MENU_VIBRATION:
			            		settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
							      editor = settings.edit();
							      prefVibration = !prefVibration;
							      editor.putBoolean("vibration", prefVibration);
							      editor.commit(); 
							      if(prefVibration){
							        cs2=addSettingsButton(MENU_VIBRATION, mVibrationOnSettingTextureRegion, 
							        		434, 542);
							        }else{
							        cs2=addSettingsButton(MENU_VIBRATION, mVibrationOffSettingTextureRegion, 
							        		434, 542);    	
							        }
							      reBuildMenuScene();
	    				break;
			    			case MENU_BACKGROUND:
			            		settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
							      editor = settings.edit();
							      prefBackground = !prefBackground;
							      editor.putBoolean("background", prefBackground);
							      editor.commit();
							      // The background layer is rebuilt from the new value before the
							      // toggle image is swapped.
							      reBuildBGScene();
							      if(prefBackground){
									        cs3=addSettingsButton(MENU_BACKGROUND, mBGOnSettingTextureRegion, 
									        		434, 670);
									        }else{
									        cs3=addSettingsButton(MENU_BACKGROUND, mBGOffSettingTextureRegion, 
									        		434, 670);    	
							      }
								      reBuildMenuScene();
	    						break;
	    			}
			        	}
			            break;
			        case TouchEvent.ACTION_MOVE:
			        	if(mPSpriteP){
			        		if (pSceneTouchEvent.getX()>=getX()+getWidth() ||
			        				pSceneTouchEvent.getX()<=getX() ||
			        				pSceneTouchEvent.getY()>=getY()+getHeight() ||
			        				pSceneTouchEvent.getY()<=getY()){
			        			mPSpriteP=false;
			        			cPSprite = null;
			        			setScale(1.f);
			        		}
			        	}
			            break;
			    }
			    return true;
			}

		};
		// New toggles inherit the current panel visibility, so a toggle replaced while the panel
		// is open stays visible.
		lSprite.setVisible(mSettingsVisible);
	    return lSprite;
	    
	}
	
	/**
	 * Handles Menu and Back only once the board exists and only on key down; all other keys fall
	 * through to the activity.
	 */
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		if(this.mScene != null) {
			if(pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				switch(pKeyCode) {
				case KeyEvent.KEYCODE_MENU:
					if(exitGame) finish(); 

					// Menu opens the menu scene: saves the camera Y, centres the camera at 600,
					// and shows the menu modally for update and touch.
					this.lastMenuY = mCamera.getCenterY();
			    	mCamera.setCenter(mCamera.getCenterX(), CAMERA_HEIGHT/2);
					this.csScene.setChildScene(this.mMenuScene, false, true, true);
					cMainMenu = true;
					return true;
				case KeyEvent.KEYCODE_BACK:
					// Back on the board first undoes a move if one is available, and opens the
					// menu only when nothing can be undone.
					if(exitGame) finish(); 
					if(!cMainMenu){
						// Covers a child scene that is present while cMainMenu is false; it closes
						// the menu the same way the resume button does.
						if (this.csScene.hasChildScene()) {
					    	cMainMenu = false;
				    		mSettingsVisible = false;
				    		cs1.setVisible(false);
				    		cs2.setVisible(false);
				    		cs3.setVisible(false);
					    	mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
				            this.mMenuScene.back();
				            return true;
				        } else {
							if(mGame.isCanUndoSeed()){
								undoSeeds();
								return true;
								
							}
				            	lastMenuY = mCamera.getCenterY();
							    mCamera.setCenter(mCamera.getCenterX(), CAMERA_HEIGHT/2);
							    this.csScene.setChildScene(this.mMenuScene, false, true, true);
				            	cMainMenu = true;
				            return true;
				        }
					}else{
				    	cMainMenu = false;
			    		mSettingsVisible = false;
			    		cs1.setVisible(false);
			    		cs2.setVisible(false);
			    		cs3.setVisible(false);
				    	mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
		    			mMenuScene.back();	
		    			return true;
					}
				}
			}
		}
		return super.onKeyDown(pKeyCode, pEvent);
	}

	/**
	 * Board touch handler; it reacts only to ACTION_DOWN and decides among plus-cell tap, first
	 * selection, successful match, and reselection.
	 */
	@Override
	public boolean onAreaTouched(final TouchEvent sceneTouchEvent,
			final ITouchArea pTouchArea, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {

		if (sceneTouchEvent.isActionDown()){
			Sprite mSprite;
			mSprite = (Sprite) pTouchArea;
			newSprite = (Sprite) pTouchArea;
			final float oX = mSprite.getX();
			final float oY = mSprite.getY();
			// The cell is recovered from the sprite's local position inside mScene, which
			// scrolling does not change: a sprite at (252, 180) gives row (180 - 36) / 72 = 2 and
			// column (252 - 36) / 72 = 3.
			final int i = (int)(oY - lBegin) / sStep;
			final int j = (int)(oX - lBegin) / sStep;
			// The plus cell exists only when the board is not full, so this test matches a tap on
			// it.
			if (!mGame.isFull() && i==mGame.getCurrentRow() && j==mGame.getCurrentCol()){
				r1 = -1;
				c1 = -1;
    			selSprite = null;
    			newSprite = null;
    			deselSprite = null;
				// The add-seeds bonus falls back to SCORE_ADD when 8 or fewer active seeds remain.
				if(mGame.getActiveSeeds()<=8)cScoreAddSeeds=SCORE_ADD;
				// Adds seeds to the board and resets both chain bonuses, so a plus tap ends any
				// scoring streak.
				mGame.AddChRandomSeeds(36);
				cScore +=cScoreAddSeeds;
				// Multiplying by SCORE_ADD_K (0) leaves the add-seeds bonus at zero until the next
				// match sets it again.
				cScoreAddSeeds *= SCORE_ADD_K;
				cScoreLine = SCORE_LINE;
				cScoreBlock = SCORE_BLOCK;

				rebuildScene();
			}else {
					// Empty cells and the already selected cell (whose highlighted sprite maps to
					// the same row and column) are ignored and left unconsumed.
					if (mGame.getSeed(i, j)==0) return false;
					if (r1==i && c1==j) return false;
					if(prefVibration){
				    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				    v.vibrate(50);
						}
					if(prefSound){
						mClickSound.play();
					}
			//объект выбран но не выбран 2
				if (r1==-1){
					
					r1 = i;
					c1 = j;
					// First selection: on the update thread, the plain sprite is detached and kept
					// in deselSprite, and a highlighted sprite of the same colour replaces it at
					// the same spot.
					this.runOnUpdateThread(new Runnable() {
					    @Override
					    public void run(){
							// Reads the touched sprite inside the runnable, which is why
							// pTouchArea, oX, oY, i and j are final.
							deselSprite = (Sprite) pTouchArea;
							csScene.unregisterTouchArea(deselSprite);
							mScene.detachChild(deselSprite);
					    	switch (mGame.getSeed(i, j)){
					    	case 1:
								Sprite mSprite1s;
								mSprite1s = new Sprite(oX,oY, mFaceTextureRegion1s, getVertexBufferObjectManager());
								selSprite = mSprite1s;
								csScene.registerTouchArea(mSprite1s);
								mScene.attachChild(mSprite1s);
				    			break;
					    	case 2:
								Sprite mSprite2s;
								mSprite2s = new Sprite(oX,	oY, mFaceTextureRegion2s, getVertexBufferObjectManager());
								selSprite = mSprite2s;
								csScene.registerTouchArea(mSprite2s);
								mScene.attachChild(mSprite2s);
				    			break;
					    	case 3:
								Sprite mSprite3s;
								mSprite3s = new Sprite(oX,	oY, mFaceTextureRegion3s, getVertexBufferObjectManager());
								selSprite = mSprite3s;
								csScene.registerTouchArea(mSprite3s);
								mScene.attachChild(mSprite3s);
					    		break;
					    	case 4:
								Sprite mSprite4s;
								mSprite4s = new Sprite(oX,oY, mFaceTextureRegion4s, getVertexBufferObjectManager());
								selSprite = mSprite4s;
								csScene.registerTouchArea(mSprite4s);
								mScene.attachChild(mSprite4s);
					    		break;
					    	case 5:
								Sprite mSprite5s;
								mSprite5s = new Sprite(oX,oY, mFaceTextureRegion5s, getVertexBufferObjectManager());
								selSprite = mSprite5s;
								csScene.registerTouchArea(mSprite5s);
								mScene.attachChild(mSprite5s);
					    		break;
					    	case 6:
								Sprite mSprite6s;
								mSprite6s = new Sprite(oX,oY, mFaceTextureRegion6s, getVertexBufferObjectManager());
								selSprite = mSprite6s;
								csScene.registerTouchArea(mSprite6s);
								mScene.attachChild(mSprite6s);
					    		break;
					    	case 7:
								Sprite mSprite7s;
								mSprite7s = new Sprite(oX,oY, mFaceTextureRegion7s, getVertexBufferObjectManager());
								selSprite = mSprite7s;
								csScene.registerTouchArea(mSprite7s);
								mScene.attachChild(mSprite7s);
					    		break;
					    	case 8:
								Sprite mSprite8s;
								mSprite8s = new Sprite(oX,oY, mFaceTextureRegion8s, getVertexBufferObjectManager());
								selSprite = mSprite8s;
								csScene.registerTouchArea(mSprite8s);
								mScene.attachChild(mSprite8s);
					    		break;
					    	case 9:
								Sprite mSprite9s;
								mSprite9s = new Sprite(oX,oY, mFaceTextureRegion9s, getVertexBufferObjectManager());
								selSprite = mSprite9s;
								csScene.registerTouchArea(mSprite9s);
								mScene.attachChild(mSprite9s);
					    		break;
					    		}
					    	System.gc();
					    }
					});

				}else if (mGame.checkSeeds(r1, c1, i, j)){
					//анимация //
					cScore += cScoreBlock;
					// Each match scores the current block value, which then grows by
					// SCORE_BLOCK_K: 2, then 4, then 6. Tapping the plus cell resets it to
					// SCORE_BLOCK.
					cScoreAddSeeds=SCORE_ADD;
					// Counting and time credit happen for every match, before the line checks
					// below.
					cScoreBlock += SCORE_BLOCK_K;
					currentBlockCount ++;
					addTime(BLOCK_TIME);
					// When the counter passes 20 it resets and the game adds a new value.
					if (currentBlockCount > ADD_COLOR_COUNT){
						currentBlockCount = 0;
						mGame.AddNewValue();
					}
					// Both a checkWin and a checkRows success award the current line bonus, raise
					// it by 10, add 10 seconds and redraw the whole board.
					if (mGame.checkWin()){
						r1=-1;
						c1=-1;
						// After checkWin the board receives 90 random seeds, and the selection is
						// cleared before the redraw.
						mGame.AddChRandomSeeds(90);
						cScore +=cScoreLine;
						cScoreLine+=SCORE_LINE_K;
						addTime(LINE_TIME);
						rebuildScene();
						if(prefSound){
							mLineSound.play();
						}						
					}else{
						r1=-1;
						c1=-1;
						// Selection is already cleared here, so the animation path below starts
						// with no selected cell.
						if(mGame.checkRows()){
							cScore +=cScoreLine;
							cScoreLine+=SCORE_LINE_K;
							addTime(LINE_TIME);
							rebuildScene();
							if(prefSound){
								mLineSound.play();
							}						
						}else{


							// A plain match does not redraw the board, so the undo icon is updated
							// here directly.
							undoSprite.setVisible(mGame.isCanUndoSeed());
							
							// The sprites are copied to finals before the fields are cleared so
							// the animation listener and runnables still hold them.
							final Sprite ss = selSprite;
							final Sprite ds = deselSprite;
							final Sprite ns = newSprite;
							// Unregistered right away so the matched sprites cannot be tapped
							// while they animate out.
							csScene.unregisterTouchArea(selSprite);
							csScene.unregisterTouchArea(newSprite);
							csScene.unregisterTouchArea(deselSprite);
					    	selSprite = null;
					    	newSprite = null;
					    	deselSprite = null;
							
					    	
							// With both sprites known, the highlighted sprite slides for 0.2 s
							// onto the second tapped cell, then all three sprites are detached on
							// the update thread; otherwise they are detached at once.
							if(ss!=null && ns!=null){
								MoveModifier tMod = new MoveModifier(0.2f, ss.getX(), ss.getY(), ns.getX(), ns.getY());
								tMod.addModifierListener(new IModifier.IModifierListener<IEntity>() {
								    @Override
								    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								        }

								    @Override
								    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								        // The modifier finishes during the engine update, but
								        // detaching is still posted to run after it to avoid
								        // changing the children while they are being iterated.
								        runOnUpdateThread(new Runnable() {
								            @Override
								            public void run() {
								                mScene.detachChild(ss);
								        		mScene.detachChild(ns);
								        		mScene.detachChild(ds);
								                System.gc();
											    }
								        });
								    }
								});
								ss.registerEntityModifier(tMod);
								if(prefSound){
									// Any exception from playing the sound is discarded so the
									// match still completes.
									try{
							            mBlockSound.play();
									} catch (Exception e){}
								}
							}else {
								
						        runOnUpdateThread(new Runnable() {
						            @Override
						            public void run() {
						                mScene.detachChild(ss);
						        		mScene.detachChild(ns);
						        		mScene.detachChild(ds);
						                System.gc();
									    }
						        });
								if(prefSound){
									try{
							            mBlockSound.play();
									} catch (Exception e){}
								}
							}
						}
						}
				}else{
					//deselect
					this.runOnUpdateThread(new Runnable() {
					    // Second tap that is not a match: the previous highlight is removed, its
					    // plain sprite is restored, and the newly tapped cell becomes the
					    // selection.
					    @Override
					    public void run(){
							Sprite mSprite;
							mSprite = (Sprite) pTouchArea;
							csScene.unregisterTouchArea(selSprite);
							mScene.detachChild(selSprite);
							// With no plain sprite to restore, the whole board is redrawn from
							// mGame instead.
							if (deselSprite==null){
								rebuildScene();
							}else{
								csScene.registerTouchArea(deselSprite);
								mScene.attachChild(deselSprite);
							}
							
							// The tapped plain sprite is kept so it can be restored if the
							// selection moves again.
							deselSprite = mSprite;
							
							r1 = i;
							c1 = j;

							
							// The tapped sprite is swapped for its highlighted version exactly as
							// in the first-selection path.
							csScene.unregisterTouchArea(mSprite);
							mScene.detachChild(mSprite);
					    	switch (mGame.getSeed(i, j)){
					    	case 1:
								Sprite mSprite1s;
								mSprite1s = new Sprite(oX,oY, mFaceTextureRegion1s, getVertexBufferObjectManager());
								selSprite = mSprite1s;
								csScene.registerTouchArea(mSprite1s);
								mScene.attachChild(mSprite1s);
				    			break;
					    	case 2:
								Sprite mSprite2s;
								mSprite2s = new Sprite(oX,	oY, mFaceTextureRegion2s, getVertexBufferObjectManager());
								selSprite = mSprite2s;
								csScene.registerTouchArea(mSprite2s);
								mScene.attachChild(mSprite2s);
				    			break;
					    	case 3:
								Sprite mSprite3s;
								mSprite3s = new Sprite(oX,	oY, mFaceTextureRegion3s, getVertexBufferObjectManager());
								selSprite = mSprite3s;
								csScene.registerTouchArea(mSprite3s);
								mScene.attachChild(mSprite3s);
					    		break;
					    	case 4:
								Sprite mSprite4s;
								mSprite4s = new Sprite(oX,oY, mFaceTextureRegion4s, getVertexBufferObjectManager());
								selSprite = mSprite4s;
								csScene.registerTouchArea(mSprite4s);
								mScene.attachChild(mSprite4s);
					    		break;
					    	case 5:
								Sprite mSprite5s;
								mSprite5s = new Sprite(oX,oY, mFaceTextureRegion5s, getVertexBufferObjectManager());
								selSprite = mSprite5s;
								csScene.registerTouchArea(mSprite5s);
								mScene.attachChild(mSprite5s);
					    		break;
					    	case 6:
								Sprite mSprite6s;
								mSprite6s = new Sprite(oX,oY, mFaceTextureRegion6s, getVertexBufferObjectManager());
								selSprite = mSprite6s;
								csScene.registerTouchArea(mSprite6s);
								mScene.attachChild(mSprite6s);
					    		break;
					    	case 7:
								Sprite mSprite7s;
								mSprite7s = new Sprite(oX,oY, mFaceTextureRegion7s, getVertexBufferObjectManager());
								selSprite = mSprite7s;
								csScene.registerTouchArea(mSprite7s);
								mScene.attachChild(mSprite7s);
					    		break;
					    	case 8:
								Sprite mSprite8s;
								mSprite8s = new Sprite(oX,oY, mFaceTextureRegion8s, getVertexBufferObjectManager());
								selSprite = mSprite8s;
								csScene.registerTouchArea(mSprite8s);
								mScene.attachChild(mSprite8s);
					    		break;
					    	case 9:
								Sprite mSprite9s;
								mSprite9s = new Sprite(oX,oY, mFaceTextureRegion9s, getVertexBufferObjectManager());
								selSprite = mSprite9s;
								csScene.registerTouchArea(mSprite9s);
								mScene.attachChild(mSprite9s);
					    		break;
					    		}
					    	System.gc();
					    }
					});
				}
			}
			// Every ACTION_DOWN that gets this far is consumed; other actions return false so the
			// scene listener can use them for scrolling.
			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	}

	
	// ===========================================================
	// Methods
	// ===========================================================
	
	public void rebuildScene () {
		
		// Redraws the board from mGame. The undo icon is set on the calling thread, while clearing
		// and rebuilding the sprites is posted to the update thread.
		undoSprite.setVisible(mGame.isCanUndoSeed());
		
		this.runOnUpdateThread(new Runnable() {
		    @Override
		    public void run(){
				// Clearing the root scene's touch areas also drops the touch areas of every sprite
				// animating out, and detaching all children removes them mid-animation.
				csScene.clearTouchAreas();
				mScene.detachChildren();
				System.gc();
				int cX = lBegin;
				int cY = lBegin;		
				// Same layout loop as in onCreateScene: rows 0 to getCurrentRow, blank for any
				// value outside 1 to 9.
				for (int i=0; i<=mGame.getCurrentRow(); i++){
					cX = lBegin;			
					for (int j=0; j<mGame.getColCount(); j++){
						switch (mGame.getSeed(i,j)){
						case 1:
							Sprite mSprite1;
							mSprite1 = new Sprite(cX,cY, mFaceTextureRegion1, getVertexBufferObjectManager());
							csScene.registerTouchArea(mSprite1);
							mScene.attachChild(mSprite1);
							break;
						case 2:
							Sprite mSprite2;
							mSprite2 = new Sprite(cX,	cY, mFaceTextureRegion2, getVertexBufferObjectManager());
							csScene.registerTouchArea(mSprite2);
							mScene.attachChild(mSprite2);
							break;
						case 3:
							Sprite mSprite3;
							mSprite3 = new Sprite(cX,	cY, mFaceTextureRegion3, getVertexBufferObjectManager());
							csScene.registerTouchArea(mSprite3);
							mScene.attachChild(mSprite3);
							break;
						case 4:
							Sprite mSprite4;
							mSprite4 = new Sprite(cX,	cY, mFaceTextureRegion4, getVertexBufferObjectManager());
							csScene.registerTouchArea(mSprite4);
							mScene.attachChild(mSprite4);
							break;
						case 5:
							Sprite mSprite5;
							mSprite5 = new Sprite(cX,	cY, mFaceTextureRegion5, getVertexBufferObjectManager());
							csScene.registerTouchArea(mSprite5);
							mScene.attachChild(mSprite5);
							break;
						case 6:
							Sprite mSprite6;
							mSprite6 = new Sprite(cX,cY, mFaceTextureRegion6, getVertexBufferObjectManager());
							csScene.registerTouchArea(mSprite6);
							mScene.attachChild(mSprite6);
							break;
						case 7:
							Sprite mSprite7;
							mSprite7 = new Sprite(cX,cY, mFaceTextureRegion7, getVertexBufferObjectManager());
							csScene.registerTouchArea(mSprite7);
							mScene.attachChild(mSprite7);
							break;
						case 8:
							Sprite mSprite8;
							mSprite8 = new Sprite(cX,cY, mFaceTextureRegion8, getVertexBufferObjectManager());
							csScene.registerTouchArea(mSprite8);
							mScene.attachChild(mSprite8);
							break;
						case 9:
							Sprite mSprite9;
							mSprite9 = new Sprite(cX,cY, mFaceTextureRegion9, getVertexBufferObjectManager());
							csScene.registerTouchArea(mSprite9);
							mScene.attachChild(mSprite9);
							break;
						}
		
						cX +=sStep;
						}
					cY +=sStep;
					}
				// The plus cell is drawn last, on top of its position.
				if (!mGame.isFull()){
					Sprite mSpriteR;
					mSpriteR = new Sprite(lBegin +
							mGame.getCurrentCol()*sStep, lBegin +
							mGame.getCurrentRow()*sStep, 
							mFaceTextureRegionPlus, getVertexBufferObjectManager());
					csScene.registerTouchArea(mSpriteR);
					mScene.attachChild(mSpriteR);
				}
		    }
			});
		}

	public void showScore(){
		// Resets any scroll offset so the result, placed at fixed coordinates, is on screen.
		mScene.setY(0);
		// Replaces the board with the final score, total time and a back button that finishes the
		// activity on touch down.
		this.runOnUpdateThread(new Runnable() {
		    @Override
		    public void run(){
		    	csScene.clearTouchAreas();
				mScene.detachChildren();
				System.gc();
				
				Text mScoreText = new Text(100, 400, mMenuFont, ""+cScore, getVertexBufferObjectManager());
				// Total time is initTime plus the engine's elapsed seconds, formatted m:ss; for
				// example 125 gives 2:05.
				int ciTime = initTime + (int)mEngine.getSecondsElapsedTotal();
	            String cStrTime = "";
	            if (ciTime <60){
	            	cStrTime = "0:" + ((ciTime<10) ? ("0"+ciTime):ciTime);
	            	}
	            else {
	            	int ciMin = ciTime/60;
	            	int ciSec = ciTime%60;
	            	cStrTime = ciMin +":"+ ((ciSec<10) ? ("0"+ciSec):ciSec);
	            }
				Text mTimeText = new Text(300, 555, mMenuFont, cStrTime, getVertexBufferObjectManager());
				Sprite mSprite;
				mSprite = new Sprite(210, 520, mTimerTextureRegion, getVertexBufferObjectManager());
				mSprite.setScale(0.6f);
				mScene.attachChild(mSprite);
				mScene.attachChild(mScoreText);
				mScene.attachChild(mTimeText);
				Sprite mSprite1;
				// The back button is registered on the root scene, which now has it as its only
				// touch area, so board touches are gone.
				mSprite1 = new Sprite(296, 700,                mBackTextureRegion, getVertexBufferObjectManager()) {
			        @Override
			        public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
		            			if (pSceneTouchEvent.isActionDown()){
		    			    		if(prefVibration){
		    			    			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		    			    			v.vibrate(50);
		    			    		}
		    		    			if(prefSound){
		    		    				mMenuClickSound.play();
		    		    			}
		    						// Ends the activity after the feedback vibration and click.
		    						finish();
		            			}
			        return true;
			        }
		        };
					mScene.attachChild(mSprite1);
				csScene.registerTouchArea(mSprite1);
		    }
		});
		
		
		
	}
	
	public void postLeaderboard(){
		if (cScore == 0)return;
	}
	


	@Override
	public void onScrollStarted(final ScrollDetector pScrollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY) {
	}

	@Override
	public void onScroll(final ScrollDetector pScrollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY) {
		// Positive pDistanceY drags the board down toward its top limit of Y 0; negative drags it
		// up toward CAMERA_HEIGHT minus the board height, which is lBegin + sStep * (rows + 1).
		if (pDistanceY != 0 && !exitGame) {
			if (pDistanceY >0){
				// At the top, Y is clamped to 0 so the first row never moves below the top edge.
				if (mScene.getY() != 0){
					if (mScene.getY() + pDistanceY < 0){
						mScene.setY(mScene.getY() + pDistanceY);
					}else{
						mScene.setY(0);
					}
				}
			}else{
				// Board height for currentRow 20 is 36 + 72 * 21 = 1548, giving a lowest Y of 1200
				// - 1548 = -348.
				if (mScene.getY() != - (lBegin + sStep*(mGame.getCurrentRow()+1)) + CAMERA_HEIGHT){
					// A board shorter than the screen that is at the top does not scroll up; for
					// currentRow 14 the height is 1116, under 1200.
					if (mScene.getY() == 0 && lBegin + sStep*(mGame.getCurrentRow()+1) < CAMERA_HEIGHT){

					}else{
						// Past the limit, Y is clamped so the last row stays at the bottom edge.
						if (mScene.getY() + pDistanceY > - (lBegin + sStep*(mGame.getCurrentRow()+1)) + CAMERA_HEIGHT){
							mScene.setY(mScene.getY() + pDistanceY);
						}else{
							mScene.setY( - (lBegin + sStep*(mGame.getCurrentRow()+1)) + CAMERA_HEIGHT);
						}
					}
				}

			}
		}
	}

	@Override
	public void onScrollFinished(final ScrollDetector pScrollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY) {
	}

	//set scroll detector
	@Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// On the menu scene, a down or up that no button consumed releases any pressed button;
		// every touch on either scene is then passed to the scroll detector.
		if (pScene ==  mMenuScene && (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionUp()) && mPSpriteP) {
    		cPSprite.setScale(1.f);
    		cPSprite = null;
    		mPSpriteP=false;
    	}
        this.mScrollDetector.onTouchEvent(pSceneTouchEvent);
        return true;
    }

	
	public void undoSeeds(){
	// Applies only if mGame undid a seed. The block chain steps back, and currentBlockCount never
	// goes below 0.
	if (mGame.undoSeed()){
		// The block value is lowered first so the amount taken back equals what the last match
		// scored: after matches worth 2 and 4 the value is 6, and undo drops it to 4 and subtracts
		// 4.
		cScoreBlock -= SCORE_BLOCK_K;
		// Selection is cleared and the board redrawn because the undone cells no longer match the
		// sprites on screen.
		cScore -= cScoreBlock;
		r1=-1;
		c1=-1;
		if (currentBlockCount > 0)currentBlockCount --;
		rebuildScene();
	}
	}

	public void addTime(int cTime){
		// The clock is capped, so 85 plus 10 gives 90, not 95; the text still shows the full
		// amount added.
		currentTime += cTime;
		if (currentTime > MAX_TIME)currentTime = MAX_TIME;
		addTimeText.setAlpha(0.5f);
		// Each call restarts the bonus text at the right edge at half opacity.
		addTimeText.setPosition(CAMERA_WIDTH, 1);
		addTimeText.setText("+" + cTime);
		// Slides the text over 0.7 s from x 720 to the right end of the time text.
		MoveXModifier tMod = new MoveXModifier(0.7f, addTimeText.getX(), timeText.getX() + timeText.getWidth());
		tMod.addModifierListener(new IModifier.IModifierListener<IEntity>() {
		    @Override
		    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		        }

		    @Override
		    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
	                // When the slide ends the text jumps back off-screen until the next bonus.
	                addTimeText.setPosition(CAMERA_WIDTH, 1);
			    }
		});
		addTimeText.registerEntityModifier(tMod);
	    }
	
	
	
}
