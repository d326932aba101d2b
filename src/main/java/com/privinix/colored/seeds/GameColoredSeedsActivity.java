/*
 * Runs a seed-matching board game on AndEngine. It sizes a 720-unit-wide portrait camera to the
 * display's aspect ratio, loads the seed textures, fonts and sounds, and builds a game scene with
 * a particle background layer and a board layer drawn from ColoredSeedsGame. A touch on a seed
 * sprite selects it, and a second touch tests the pair through the model; an accepted pair, a
 * cleared row or a tap on the plus cell changes the score counters, and the board is redrawn with
 * scene-graph changes queued onto the engine's update thread. A child menu scene, opened with the
 * Back or Menu key, offers resume, exit with the game saved to SharedPreferences, and on/off
 * toggles for sound, vibration and the background. Vertical scrolls move the board layer within
 * bounds, and a win replaces the board with a score and time screen.
 */
package com.privinix.colored.seeds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;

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
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.ExpireParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.OffCameraExpireParticleModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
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
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

public class GameColoredSeedsActivity extends SimpleBaseGameActivity implements
		IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener {

	/**
	 * Number of plain entities attached to csScene as layers; index BG_SCENE is attached first and
	 * so is drawn beneath MAIN_SCENE.
	 */
	private static final int LAYER_COUNT = 2;
	// Scene constants
	private static final int BG_SCENE = 0;
	private static final int MAIN_SCENE = 1;

	// Menu constants
	protected static final int MENU_HINT = 0;
	protected static final int MENU_NEWGAME = MENU_HINT + 1;
	protected static final int MENU_RESUME = MENU_NEWGAME + 1;
	protected static final int MENU_SETTINGS = MENU_RESUME + 1;
	protected static final int MENU_EXIT = MENU_SETTINGS + 1;

	/**
	 * Ids of the three settings toggles, handled only by the switch in addSettingsButton and kept
	 * apart from the main menu ids above.
	 */
	protected static final int MENU_SOUND = 9;
	protected static final int MENU_VIBRATION = 10;
	protected static final int MENU_BACKGROUND = 11;

	protected static final String PREF_NAME = "COLOREDSEEDS";

	/**
	 * Static and partly overwritten in onCreateEngineOptions: the width stays 720 logical units,
	 * while the height is recomputed from the display ratio, so every layout value depends on that
	 * method having run.
	 */
	private static int CAMERA_WIDTH = 480 + 240;
	private static int CAMERA_HEIGHT = 800 + 400;

	private SurfaceScrollDetector mScrollDetector;

	protected Scene csScene;

	private boolean cMainMenu = false;

	/**
	 * Grid cell size and half cell; with a width of 720 this gives 72 and 36, the same size as the
	 * 72-pixel seed textures.
	 */
	private int sStep = CAMERA_WIDTH / 10;
	private int lBegin = sStep / 2;

	/**
	 * Row and column of the selected seed; -1 in both means no seed is selected.
	 */
	private int r1 = -1;
	private int c1 = -1;

	/**
	 * Camera centre Y saved when the menu opens and restored when it closes.
	 */
	private float lastMenuY = CAMERA_HEIGHT / 2;

	private ColoredSeedsGame mGame;

	public static ITextureRegion mFaceTextureRegion1;

	public static ITextureRegion mFaceTextureRegion2;

	public static ITextureRegion mFaceTextureRegion3;

	public static ITextureRegion mFaceTextureRegion4;

	public static ITextureRegion mFaceTextureRegion5;

	public static ITextureRegion mFaceTextureRegion6;

	public static ITextureRegion mFaceTextureRegion7;

	public static ITextureRegion mFaceTextureRegion8;

	public static ITextureRegion mFaceTextureRegion9;

	public static ITextureRegion mFaceTextureRegion1s;

	public static ITextureRegion mFaceTextureRegion2s;

	public static ITextureRegion mFaceTextureRegion3s;

	public static ITextureRegion mFaceTextureRegion4s;

	public static ITextureRegion mFaceTextureRegion5s;

	public static ITextureRegion mFaceTextureRegion6s;

	public static ITextureRegion mFaceTextureRegion7s;

	public static ITextureRegion mFaceTextureRegion8s;

	public static ITextureRegion mFaceTextureRegion9s;

	public static ITextureRegion mFaceTextureRegionPlus;

	public static ITextureRegion mFaceTextureRegionFree;

	public static ITextureRegion mScoreTextureRegion;

	public static ITextureRegion mTimeTextureRegion;

	public static ITextureRegion mBackTextureRegion;

	public static ITextureRegion mTimerTextureRegion;

	private ITextureRegion mExitTextureRegion;
	private ITextureRegion mUndoTextureRegion;
	
	private ITextureRegion mResumeTextureRegion;
	private ITextureRegion mSettingsTextureRegion;

	private ITextureRegion mVibrationOnSettingTextureRegion;
	private ITextureRegion mVibrationOffSettingTextureRegion;
	private ITextureRegion mSoundOnSettingTextureRegion;
	private ITextureRegion mSoundOffSettingTextureRegion;
	private ITextureRegion mBGOnSettingTextureRegion;
	private ITextureRegion mBGOffSettingTextureRegion;

	protected static final Background BG_COLOR = new Background(0, 0, 0);
	private Text infoText;

	protected Scene mMenuScene;

	protected IEntity mScene;

	protected IEntity bgScene;

	private StrokeFont mFont;

	private StrokeFont mMenuFont;

	private ITextureRegion mBGTextureRegion;
	
	private boolean prefBackground;
	private boolean prefVibration;
	private boolean prefSound;

	private int prefLevel;
	private boolean prefMode;

	/**
	 * Highlighted sprite that stands in for the selected seed; deselSprite keeps the plain sprite
	 * it replaced so it can be restored, and newSprite is the last seed sprite that got a
	 * touch-down.
	 */
	public static SeedSprite selSprite;

	public static SeedSprite deselSprite;

	public static SeedSprite newSprite;

	/**
	 * Button currently shown pressed at scale 0.95, and whether there is one; all menu and
	 * settings buttons share this pair, so a new press first releases the old one.
	 */
	private IDSprite cPSprite;
	private boolean mPSpriteP = false;

	private Sound mClickSound;

	private Sound mBlockSound;
	private Sound mLineSound;
	private Sound mMenuClickSound;

	/**
	 * Running score and its per-event increments: each accepted pair adds cScoreBlock and then
	 * raises it by SCORE_BLOCK_K, each cleared row adds cScoreLine and then raises it by
	 * SCORE_LINE_K, and each seed addition adds the negative cScoreAddSeeds and then multiplies it
	 * by SCORE_ADD_K.
	 */
	private int cScore = 0;
	private int cScoreLine = SCORE_LINE;
	private static final int SCORE_LINE = 10;
	private static final int SCORE_LINE_K = 10;

	private int cScoreBlock = SCORE_BLOCK;
	private static final int SCORE_BLOCK = 2;
	private static final int SCORE_BLOCK_K = 2;

	private int cScoreAddSeeds = SCORE_ADD;
	private static final int SCORE_ADD = -10;
	private static final int SCORE_ADD_K = 10;
	
	/**
	 * Seconds played in earlier sessions, loaded with a saved game; it is added to the engine's
	 * elapsed time when saving, when scoring a win and on the score screen.
	 */
	private int initTime = 0;

	/**
	 * Set on a win; from then on the Back and Menu keys finish the activity.
	 */
	private boolean exitGame = false;

	private Sprite undoSprite;
	
	private IDSprite cm1;
	private IDSprite cm2;
	private IDSprite cm3;

	private HUD pHUD;

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Example: a 1080x1920 display gives CAMERA_HEIGHT = 720*1920/1080 = 1280 and rate =
		// 1920/1280 = 1.5 screen pixels per camera unit. The division is on ints, so the height is
		// truncated.
		DisplayMetrics dm = new DisplayMetrics();
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		wm.getDefaultDisplay().getRotation();
		int dCAMERA_WIDTH = dm.widthPixels;
		int dCAMERA_HEIGHT = dm.heightPixels;

		// camera height scaled to the display aspect ratio
		CAMERA_HEIGHT = CAMERA_WIDTH * dCAMERA_HEIGHT / dCAMERA_WIDTH;
		// get the relation to scroll by
		rate = (float) dCAMERA_HEIGHT / CAMERA_HEIGHT;

		// mCamera covers exactly the logical screen. bgCamera is 32 units wider, so particles born
		// just past the right edge are not expired by the off-camera modifier before they drift
		// into view.
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		bgCamera = new Camera(0, 0, CAMERA_WIDTH + 32, CAMERA_HEIGHT);

		// Derived from CAMERA_WIDTH, which does not change, so these are 72 and 36.
		sStep = CAMERA_WIDTH / 10;
		lBegin = sStep / 2;

		// RatioResolutionPolicy keeps the CAMERA_WIDTH:CAMERA_HEIGHT ratio when fitting the
		// surface; because the height was taken from the display ratio, the view fills the screen.
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		// Must be enabled here so SoundFactory can create the sounds in onCreateResources.
		engineOptions.getAudioOptions().setNeedsSound(true);

		return engineOptions;
	}

	@Override
	public void onCreateResources() {
		// Menu atlas of 256x1024: the menu images are stacked in the x=0 column at 128-unit steps
		// and continue in the x=128 column. Any new region needs a free rectangle in this atlas.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/menu/");

		this.mMenuBitmapTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 256, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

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
						"settings_cs_small_sound_off.png",0, 768);
		this.mVibrationOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small_vibration_on.png", 0, 896);
		this.mVibrationOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small_vibration_off.png", 128, 0);
		this.mBGOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small_bg_on.png", 128, 128);
		this.mBGOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuBitmapTextureAtlas, this,
						"settings_cs_small_bg_off.png",128, 256);

		// Main atlas: each seed colour has its plain 72-pixel image at x=0 and its selected
		// variant at x=72 on the same row, with rows 72 apart; icons sit at x=144, and the timer,
		// back, undo and particle images start at y=648.
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mFaceTextureRegion1 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"red_0_72.png", 0, 0);
		mFaceTextureRegion1s = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"red_1_72.png", 72, 0);

		mFaceTextureRegion2 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"green_0_72.png", 0,72);
		mFaceTextureRegion2s = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"green_1_72.png", 72,72);

		mFaceTextureRegion3 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "blue_0_72.png",
						0, 144);
		mFaceTextureRegion3s = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "blue_1_72.png",
						72, 144);

		mFaceTextureRegion4 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"yellow_0_72.png", 0, 216);
		mFaceTextureRegion4s = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"yellow_1_72.png", 72, 216);

		mFaceTextureRegion5 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"white_0_72.png", 0, 288);
		mFaceTextureRegion5s = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"white_1_72.png", 72, 288);

		mFaceTextureRegion6 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"darkblue_0_72.png", 0, 360);
		mFaceTextureRegion6s = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"darkblue_1_72.png", 72, 360);

		mFaceTextureRegion7 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"darkgreen_0_72.png", 0, 432);
		mFaceTextureRegion7s = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"darkgreen_1_72.png", 72, 432);

		mFaceTextureRegion8 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"margin_0_72.png", 0, 504);
		mFaceTextureRegion8s = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"margin_1_72.png", 72, 504);

		mFaceTextureRegion9 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"brown_0_72.png", 0, 576);
		mFaceTextureRegion9s = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"brown_1_72.png", 72, 576);

		mFaceTextureRegionPlus = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "plus_72.png",
						144, 0);
		mFaceTextureRegionFree = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"freeseed_72.png", 144, 72);
		
		mScoreTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"score.png", 144, 144);
		mTimeTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"time.png", 144, 176);
		
		mTimerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "timer.png", 0, 648);
		
		mBackTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "back_cs_small.png", 0, 776);
		mUndoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this,
				"undo.png", 128, 776);

		mBGTextureRegion =BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this,
				"white_0_32.png", 256, 776);

		mFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256,
				256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Font size is lBegin-2, 34 pixels at the default layout, so the HUD score fits in the
		// half-cell band at the top.
		this.mFont = new StrokeFont(this.getFontManager(), mFontTexture,
			Typeface.create(Typeface.DEFAULT, Typeface.BOLD), lBegin-2, true,
				Color.WHITE, 1, Color.BLACK);
		mFontMenuTexture = new BitmapTextureAtlas(this.getTextureManager(), 512,
				1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		FontFactory.setAssetBasePath("font/");
		this.mMenuFont = FontFactory.createStrokeFromAsset(
				this.getFontManager(), mFontMenuTexture, this.getAssets(),
				"SFTransRobotics.ttf", 72, true, Color.WHITE, 1, Color.BLACK);
		
		// The fonts and atlases must be loaded before any sprite or text that uses them is drawn.
		this.getFontManager().loadFonts(this.mFont, this.mMenuFont);

		this.mBitmapTextureAtlas.load();
		this.mMenuBitmapTextureAtlas.load();
		
		this.mFontTexture.load();
		this.mFontMenuTexture.load();

		SoundFactory.setAssetBasePath("mfx/");
		// A failed load is only logged; that sound and any created after it in this block stay
		// null.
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

		// Every flag defaults to on when it was never saved.
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		prefSound = settings.getBoolean("sound", true);
		prefBackground = settings.getBoolean("background", true);
		prefVibration = settings.getBoolean("vibration", true);
		
		prefLevel = settings.getInt("level", 0);
		prefMode = settings.getBoolean("mode", true);
		
		mGame = new ColoredSeedsGame(1500, 9,prefLevel);
		
		Intent iGame = getIntent();
		boolean loadgame = iGame.getBooleanExtra("loadgame", false);
		String tstr = settings.getString("saveseed", "");
		
		// A saved board is restored only when the launching intent asks for it and the stored
		// string is longer than one character. A win stores an empty string, so the next load
		// after a win starts a new game.
		if (loadgame && tstr.length() > 1){
			initTime = settings.getInt("savetime", 0);
			cScore = settings.getInt("savescore", 0);

			cScoreLine = settings.getInt("savecscoreline", SCORE_LINE);
			cScoreBlock = settings.getInt("savecscoreblock", SCORE_BLOCK);
			cScoreAddSeeds = settings.getInt("savecscoreaddseeds", SCORE_ADD);
			// The mode stored with the save overrides the preference read above.
			prefMode = settings.getBoolean("savemode", true);
			mGame.LoadGame(tstr);
		} else {
			mGame.NewGameInit();
		}
		
		
		
		this.mEngine.registerUpdateHandler(new FPSCounter());

		mMenuScene=createMenuScene();
		
		// Two empty entities act as layers, so the particle layer and the board layer can each be
		// cleared and refilled without touching the other.
		csScene = new Scene();
		for (int i = 0; i < LAYER_COUNT; i++) {
			csScene.attachChild(new Entity());
		}
		bgScene = csScene.getChildByIndex(BG_SCENE);
		mScene = csScene.getChildByIndex(MAIN_SCENE);
		
		// Centred 16 units past the right edge and 32 wide, the emitter spans x 720 to 752 over
		// the full camera height at the default width, which is just inside bgCamera.
		particleEmitter = new RectangleParticleEmitter(
				CAMERA_WIDTH + 16, CAMERA_HEIGHT / 2, 32, CAMERA_HEIGHT);
		// Emits 1 to 5 particles per second, with at most 40 alive at once.
		particleSystem = new SpriteParticleSystem(particleEmitter, 1, 5, 40,
				mBGTextureRegion, this.getVertexBufferObjectManager());

		// Particles drift left at 10 to 50 units per second with no vertical speed, start at a
		// random scale and colour, and expire after 50 seconds or on leaving bgCamera.
		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(
				-10,-50, 0, 0));
		particleSystem
				.addParticleInitializer(new ScaleParticleInitializer<Sprite>(0.2f,
						1f));
		particleSystem
				.addParticleInitializer(new ColorParticleInitializer<Sprite>(0f,
						1f,0f,1f,0f,1f));
		particleSystem
				.addParticleInitializer(new ExpireParticleInitializer<Sprite>(
						50f));

		particleSystem
				.addParticleModifier(new OffCameraExpireParticleModifier<Sprite>(
						bgCamera));
		csScene.setBackground(BG_COLOR);
		// Attached only when enabled; reBuildBGScene adds or removes it when the setting changes.
		if (prefBackground) {
			bgScene.attachChild(particleSystem);
		}

		// Fed by onSceneTouchEvent; it calls back onScroll.
		mScrollDetector = new SurfaceScrollDetector(this);
		// Rows grow downward from the top edge. With sStep 72, lBegin 36 and a height of 1280,
		// cell (i, j) is centred at x = 72 + 72*j and y = 1208 - 72*i.
		int cY = CAMERA_HEIGHT - lBegin;
		ITextureRegion iTextureRegion;
		// Rows 0 through the current row inclusive are drawn.
		for (int i = 0; i < (mGame.getCurrentRow()+1); i++) {
			int cX = lBegin;
			for (int j = 0; j < mGame.getColCount(); j++) {
				switch(mGame.getSeed(i, j)){
				case 1: iTextureRegion=mFaceTextureRegion1;
				break;
				case 2: iTextureRegion=mFaceTextureRegion2;
				break;
				case 3: iTextureRegion=mFaceTextureRegion3;
				break;
				case 4: iTextureRegion=mFaceTextureRegion4;
				break;
				case 5: iTextureRegion=mFaceTextureRegion5;
				break;
				case 6: iTextureRegion=mFaceTextureRegion6;
				break;
				case 7: iTextureRegion=mFaceTextureRegion7;
				break;
				case 8: iTextureRegion=mFaceTextureRegion8;
				break;
				case 9: iTextureRegion=mFaceTextureRegion9;
				break;
				// Any other value, such as 0 for an empty cell, draws nothing and leaves the cell
				// without a touch area.
				default: iTextureRegion=null;
				break;
				}
				if (iTextureRegion!=null){
					SeedSprite mSprite = addSeedSprite(i, j, iTextureRegion,
							cX + lBegin, cY - lBegin);
					csScene.registerTouchArea(mSprite);
					mScene.attachChild(mSprite);
				}
				// The x position advances even past empty cells, so the columns stay aligned.
				cX = cX + sStep;
			}
			cY = cY - sStep;
		}
		// The plus sprite uses the same formula as the grid (sStep + col*sStep equals lBegin +
		// lBegin + col*sStep), so it fills the cell of the next seed position. It is drawn only
		// while the model is not full.
		if (!mGame.isFull()){
			SeedSprite mSprite = addSeedSprite(mGame.getCurrentRow(), mGame.getCurrentCol(),
					mFaceTextureRegionPlus, sStep + mGame.getCurrentCol() * sStep,
					CAMERA_HEIGHT - sStep - (mGame.getCurrentRow()) * sStep);
		csScene.registerTouchArea(mSprite);
		mScene.attachChild(mSprite);
		}
		csScene.setOnSceneTouchListener(this);
		


        pHUD = new HUD();
        // score sprite
        Sprite hudSprite = new Sprite(30, CAMERA_HEIGHT - (lBegin/2), mScoreTextureRegion, this
                    .getVertexBufferObjectManager());
        pHUD.attachChild(hudSprite);

        String lStr = " : XXXXXXXXXXXXX ";
        final TextOptions textOptions = new TextOptions(AutoWrap.WORDS, CAMERA_WIDTH-100, HorizontalAlign.LEFT);
        // The buffer holds as many characters as lStr, 17, which sets how long the score text can
        // grow.
        infoText = new Text(CAMERA_WIDTH/2, CAMERA_HEIGHT - (lBegin/2), mFont, "", lStr.length(),
        		textOptions, this.getVertexBufferObjectManager());
        // Refreshes the HUD score once a second rather than on each change, so the shown value can
        // lag by up to a second.
        mScene.registerUpdateHandler(new TimerHandler(1f, true,
    			new ITimerCallback() {
    				@Override
    				        public void onTimePassed(final TimerHandler pTimerHandler) {
    						infoText.setText(" " + cScore);
    				}
    			}));
        pHUD.attachChild(infoText);
        
		// Undo icon 36 units in from the right edge and from the y=0 edge, across from the score
		// band; rebuildScene shows it only while the model allows an undo.
		undoSprite =new Sprite(CAMERA_WIDTH-36, 36, mUndoTextureRegion,
				this.getVertexBufferObjectManager());
		undoSprite.setVisible(false);
        pHUD.attachChild(undoSprite);

        // Being on the camera's HUD, the score and undo icon stay fixed while the board layer
        // scrolls.
        this.mEngine.getCamera().setHUD(pHUD);
		
		
		return csScene;
	}
	
	/**
	 * Swaps the particle system in or out of the background layer to match prefBackground. The
	 * change runs on the update thread so the entity tree is not changed while the engine walks
	 * it.
	 */
	protected void reBuildBGScene() {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				bgScene.detachChildren();
				System.gc();
				
				if (prefBackground) {
					bgScene.attachChild(particleSystem);
				}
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
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		prefSound = settings.getBoolean("sound", true);
		prefBackground = settings.getBoolean("background", true);
		prefVibration = settings.getBoolean("vibration", true);		
		// onResume also runs on first start before onCreateScene, when mScene is still null; the
		// layer is built there in that case.
		if (mScene != null) {
			reBuildBGScene();
		}

	}
	
	/**
	 * Detaches every menu child and attaches cm1 to cm3 and the current cs1 to cs3 again. A toggle
	 * replaces its csN field with a new sprite, so this swaps the new one in and drops the old.
	 */
	protected void reBuildMenuScene() {
		this.runOnUpdateThread(new Runnable() {
	
			@Override
				public void run() {
					mMenuScene.clearTouchAreas();
					mMenuScene.detachChildren();
					System.gc();
					mMenuScene.attachChild(cm1);
					mMenuScene.registerTouchArea(cm1);
					mMenuScene.attachChild(cm2);
					mMenuScene.registerTouchArea(cm2);
					mMenuScene.attachChild(cm3);
					mMenuScene.registerTouchArea(cm3);
					if(cs1!=null){
					mMenuScene.attachChild(cs1);
					mMenuScene.registerTouchArea(cs1);}
					if(cs2!=null){
					mMenuScene.attachChild(cs2);
					mMenuScene.registerTouchArea(cs2);}
					if(cs3!=null){
					mMenuScene.attachChild(cs3);
					mMenuScene.registerTouchArea(cs3);}
				}
			});
	}

	/**
	 * Settings toggles (sound, vibration, background), each rebuilt with the on or off image
	 * whenever its preference flips.
	 */
	private IDSprite cs1=null;
	private IDSprite cs2=null;
	private IDSprite cs3=null;
	
	/**
	 * Builds the menu with Resume, Settings and Exit on the left and the three toggles at x=434 on
	 * the same rows (y 414, 542, 670). The toggles pick their on or off image from the current
	 * preferences and start hidden.
	 */
	private Scene createMenuScene(){
		Scene sceneMenu = new Scene();
		sceneMenu.setBackground(BG_COLOR);
		
		cm1=addButton(MENU_RESUME, mResumeTextureRegion, 178, 414);
		sceneMenu.attachChild(cm1);
		sceneMenu.registerTouchArea(cm1);

		cm3=addButton(MENU_SETTINGS, mSettingsTextureRegion, 306, 542);
		sceneMenu.attachChild(cm3);
		sceneMenu.registerTouchArea(cm3);	

		cm2=addButton(MENU_EXIT, mExitTextureRegion, 178, 670);
		sceneMenu.attachChild(cm2);
		sceneMenu.registerTouchArea(cm2);

		if (prefSound){
			cs1=addSettingsButton(MENU_SOUND, mSoundOnSettingTextureRegion, 434, 414);
		} else {
			cs1=addSettingsButton(MENU_SOUND, mSoundOffSettingTextureRegion, 434, 414);
		}
		sceneMenu.attachChild(cs1);
		sceneMenu.registerTouchArea(cs1);
		if (prefVibration){
			cs2=addSettingsButton(MENU_VIBRATION, mVibrationOnSettingTextureRegion, 434, 542);
		} else {
			cs2=addSettingsButton(MENU_VIBRATION, mVibrationOffSettingTextureRegion, 434, 542);
		}
		sceneMenu.attachChild(cs2);
		sceneMenu.registerTouchArea(cs2);
		if (prefBackground){
			cs3=addSettingsButton(MENU_BACKGROUND, mBGOnSettingTextureRegion, 434, 670);
		} else {
			cs3=addSettingsButton(MENU_BACKGROUND, mBGOffSettingTextureRegion, 434, 670);
		}
		sceneMenu.attachChild(cs3);	
		sceneMenu.registerTouchArea(cs3);


		sceneMenu.setOnSceneTouchListener(this);		
		
		return sceneMenu;
	}

    /**
     * Menu button that acts on release: a touch-down shrinks it and marks it pressed, moving off
     * it cancels, and its action runs only on a touch-up while it is still marked pressed. Each
     * down also vibrates for 50 ms and plays the menu click when those settings are on.
     */
    private IDSprite addButton(final int mID, ITextureRegion mTReg,final int pX,final int pY){
        IDSprite sprite = new IDSprite(mID, pX, pY, mTReg, this.getVertexBufferObjectManager()) {
        	@Override
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
        			final float pTouchAreaLocalX,final float pTouchAreaLocalY) {
        		switch (pSceneTouchEvent.getAction()) {
        		case TouchEvent.ACTION_DOWN:
        			// Releases a button left pressed by an earlier touch, so only one ever shows
        			// shrunk.
        			if (mPSpriteP) {
        				cPSprite.setScale(1);
        				cPSprite = null;
        				mPSpriteP = false;
        			}
        			this.setScale(0.95f);
        			mPSpriteP = true;
        			cPSprite = this;
        			if (prefVibration) {
        				final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        				final long milliseconds = 50;
        				v.vibrate(milliseconds);
        			}
        			if (prefSound) {
        				mMenuClickSound.play();
        			}
        			break;
        		case TouchEvent.ACTION_MOVE:
        			// The touch left the button's bounds, so the press is cancelled and the later
        			// touch-up does nothing.
        			if (mPSpriteP) {
        				if (!this.contains(pSceneTouchEvent.getX(),
        						pSceneTouchEvent.getY())) {
        					mPSpriteP = false;
        					cPSprite = null;
        					this.setScale(1);
        				}
        			}
        			break;
        		case TouchEvent.ACTION_UP:
        			if (mPSpriteP) {
        				mPSpriteP = false;
        				cPSprite = null;
        				this.setScale(1);

        			switch (this.getID()) {
        			
        			// Hides the toggles, restores the camera position saved when the menu opened,
        			// and closes the menu child scene.
        			case MENU_RESUME:
        				cMainMenu = false;
        				mSettingsVisible = false;
        				cs1.setVisible(mSettingsVisible);
        				cs2.setVisible(mSettingsVisible);
        				cs3.setVisible(mSettingsVisible);
        				mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
        				mMenuScene.back();
        				break;
        			case MENU_SETTINGS:
        				// Each press flips the toggles between shown and hidden.
        				mSettingsVisible=addSettings(mSettingsVisible);
        				break;
        			case MENU_EXIT:
        				// save the current game before leaving
        				SharedPreferences settingsE = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        				SharedPreferences.Editor editorE = settingsE.edit();
        				      	
        				// Stored time is this session plus earlier ones; for example 95 seconds
        				// now after a load of 120 saves 215. The counters are saved too, so a
        				// loaded game resumes with the same score increments.
        				int sTime=(int) mEngine.getSecondsElapsedTotal()+initTime;
        				
        				editorE.putInt("savescore", cScore);        					
        				editorE.putInt("savetime", sTime);        					
        				editorE.putInt("savecscoreline", cScoreLine);        					
        				editorE.putInt("savecscoreblock", cScoreBlock);        					
        				editorE.putInt("savecscoreaddseeds", cScoreAddSeeds);        					
        				editorE.putBoolean("savemode", prefMode);        					
        				editorE.putString("saveseed",mGame.SaveGame());        					
        				editorE.commit();
        				
        				finish();
        				break;
        			default:

        				break;
        			}
        			}
        			break;
        		}
        		return true;
        	}
        };

    	return sprite;
    }
    
    private boolean mSettingsVisible= false;
    /**
     * Sets all three toggles to the opposite of the given state and returns that new state for the
     * caller to store.
     */
    private boolean addSettings(boolean cSettingsVisible){
    	cs1.setVisible(!cSettingsVisible);
    	cs2.setVisible(!cSettingsVisible);
    	cs3.setVisible(!cSettingsVisible);
		return !cSettingsVisible;
    }
    
    /**
     * Toggle button with the same press, move and release handling as addButton, using the game
     * click sound. A release flips and commits its preference and then builds a replacement sprite
     * with the matching image at the same place.
     */
    private IDSprite addSettingsButton(final int mID, ITextureRegion mTReg,final int pX,final int pY){
        IDSprite sprite = new IDSprite(mID, pX, pY, mTReg, this.getVertexBufferObjectManager()) {
        	@Override
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
        			final float pTouchAreaLocalX,final float pTouchAreaLocalY) {
        		switch (pSceneTouchEvent.getAction()) {
        		case TouchEvent.ACTION_DOWN:
        			if (mPSpriteP) {
        				cPSprite.setScale(1);
        				cPSprite = null;
        				mPSpriteP = false;
        			}
        			this.setScale(0.95f);
        			mPSpriteP = true;
        			cPSprite = this;
        			if (prefVibration) {
        				final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        				final long milliseconds = 50;
        				v.vibrate(milliseconds);
        			}
        			if (prefSound) {
        				mClickSound.play();
        			}
        			break;
        		case TouchEvent.ACTION_MOVE:
        			if (mPSpriteP) {
        				if (!this.contains(pSceneTouchEvent.getX(),
        						pSceneTouchEvent.getY())) {
        					mPSpriteP = false;
        					cPSprite = null;
        					this.setScale(1);
        				}
        			}
        			break;
        		case TouchEvent.ACTION_UP:
        			if (mPSpriteP) {
        				mPSpriteP = false;
        				cPSprite = null;
        				this.setScale(1);

        				// The editor is created on every accepted release, even when the id
        				// matches no case.
        				SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        				SharedPreferences.Editor editor = settings.edit();	
        				
        			switch (this.getID()) {
        			
        			case MENU_SOUND:
       					prefSound = !prefSound; 
    					editor.putBoolean("sound", prefSound);
    					editor.commit();
        				// The old sprite stays attached until reBuildMenuScene runs on the update
        				// thread and swaps in the new one.
        				if (prefSound){
            				cs1=addSettingsButton(MENU_SOUND, mSoundOnSettingTextureRegion, 434, 414);
        				} else {
            				cs1=addSettingsButton(MENU_SOUND, mSoundOffSettingTextureRegion, 434, 414);
        				}
        				reBuildMenuScene();
        				break;
        			case MENU_VIBRATION:
           					prefVibration = !prefVibration; 	
        					editor.putBoolean("vibration", prefVibration);
        					editor.commit();
        				if (prefVibration){
            				cs2=addSettingsButton(MENU_VIBRATION, mVibrationOnSettingTextureRegion, 434, 542);
        				} else {
            				cs2=addSettingsButton(MENU_VIBRATION, mVibrationOffSettingTextureRegion, 434, 542);
        				}
        				reBuildMenuScene();
        				break;
        			case MENU_BACKGROUND:
        				prefBackground = !prefBackground; 	
    					editor.putBoolean("background", prefBackground);
    					editor.commit();
        				// Adds or removes the particle layer at once to match the new setting.
        				reBuildBGScene();
        				if (prefBackground){
                			cs3=addSettingsButton(MENU_BACKGROUND, mBGOnSettingTextureRegion, 434, 670);
        				} else {
                			cs3=addSettingsButton(MENU_BACKGROUND, mBGOffSettingTextureRegion, 434, 670);
        				}
        				reBuildMenuScene();
        				break;
        			default:
        				break;
        			}
        			}
        			break;
        		}
        		return true;
        	}
        };
        
        // New toggles copy the current visibility, so a replacement made while the settings are
        // open is shown at once.
        sprite.setVisible(mSettingsVisible);
        return sprite;
    }

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		// Keys are handled only after the scene exists and only on the down action; other keys go
		// to the default handling.
		if ((mScene != null) && (pEvent.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (pKeyCode) {
			case KeyEvent.KEYCODE_BACK:
				// After a win, Back closes the activity.
				if (exitGame) finish();
				

				if ( !cMainMenu) {

					// A child scene still attached is closed the same way as Resume.
					if (csScene.hasChildScene()) {
        				mSettingsVisible = false;
        				cs1.setVisible(mSettingsVisible);
        				cs2.setVisible(mSettingsVisible);
        				cs3.setVisible(mSettingsVisible);
						mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
						mMenuScene.back();
					} else {
						// Back first undoes the last seed move while the model allows it; only
						// when nothing can be undone does it open the menu.
						if (mGame.isCanUndoSeed()) {
							undoSeeds();
						} else {
							lastMenuY = mCamera.getCenterY();
							mCamera.setCenter(mCamera.getCenterX(),
									CAMERA_HEIGHT / 2);
							// Attached without modal drawing but with modal update and touch, so
							// the board stops updating and taking touches while the menu is up.
							csScene.setChildScene(mMenuScene, false, true, true);
							cMainMenu = true;
						}
					}
				} else {
					cMainMenu = false;
    				mSettingsVisible = false;
    				cs1.setVisible(mSettingsVisible);
    				cs2.setVisible(mSettingsVisible);
    				cs3.setVisible(mSettingsVisible);
					mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
					mMenuScene.back();
				}
				return true;
			// Menu always opens the menu, even when it is already open.
			case KeyEvent.KEYCODE_MENU:
				if (exitGame) finish();
				lastMenuY = mCamera.getCenterY();
				mCamera.setCenter(mCamera.getCenterX(), CAMERA_HEIGHT / 2);
				csScene.setChildScene(mMenuScene, false, true, true);
				cMainMenu = true;
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(pKeyCode, pEvent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Redraws the board layer from the model. It uses the same cell layout as onCreateScene, with
	 * the plus sprite at the next position while the model is not full. The undo icon is updated
	 * at once on the caller's thread, and the rest is queued for the update thread.
	 */
	public void rebuildScene(){
		undoSprite.setVisible(mGame.isCanUndoSeed());

		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// All touch areas are cleared and each seed sprite registers its own again; empty
				// cells get none.
				csScene.clearTouchAreas();
				mScene.detachChildren();
				System.gc();
				
				
				int cY = CAMERA_HEIGHT - lBegin;
				for (int i = 0; i < (mGame.getCurrentRow()+1); i++) {
					int cX = lBegin;
					for (int j = 0; j < mGame.getColCount(); j++) {
						ITextureRegion iTextureRegion;
						switch(mGame.getSeed(i, j)){
						case 1: iTextureRegion=mFaceTextureRegion1;
						break;
						case 2: iTextureRegion=mFaceTextureRegion2;
						break;
						case 3: iTextureRegion=mFaceTextureRegion3;
						break;
						case 4: iTextureRegion=mFaceTextureRegion4;
						break;
						case 5: iTextureRegion=mFaceTextureRegion5;
						break;
						case 6: iTextureRegion=mFaceTextureRegion6;
						break;
						case 7: iTextureRegion=mFaceTextureRegion7;
						break;
						case 8: iTextureRegion=mFaceTextureRegion8;
						break;
						case 9: iTextureRegion=mFaceTextureRegion9;
						break;
						default: iTextureRegion=null;
						break;
						}
						if (iTextureRegion!=null){
							SeedSprite mSprite = addSeedSprite(i, j, iTextureRegion,
									lBegin + cX, cY - lBegin);
							csScene.registerTouchArea(mSprite);
							mScene.attachChild(mSprite);
						}
						cX = cX + sStep;
					}
					cY = cY - sStep;
				}
				if (!mGame.isFull()){
					SeedSprite mSprite = addSeedSprite(mGame.getCurrentRow(), mGame.getCurrentCol(),
							mFaceTextureRegionPlus, sStep + mGame.getCurrentCol() * sStep,
							CAMERA_HEIGHT - sStep - (mGame.getCurrentRow()) * sStep);
				csScene.registerTouchArea(mSprite);
				mScene.attachChild(mSprite);
				}				
				
			}
		});
	}
	
	/**
	 * Replaces the board with the final score, the total play time under a timer icon, and a back
	 * button that closes the activity on touch-down.
	 */
	public void showScore(){
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				csScene.clearTouchAreas();
				mScene.detachChildren();
				System.gc();
				Text mScoreText = new Text(CAMERA_WIDTH/2, 400, mMenuFont, ""+cScore, GameColoredSeedsActivity.this.getVertexBufferObjectManager());
				String cStrTime="";
				// Time is shown as minutes:seconds with two-digit seconds; 7 gives "0:07" and 75
				// gives "1:15".
				int ciTime=initTime+(int)mEngine.getSecondsElapsedTotal();
				if (ciTime < 60){ 
					cStrTime="0:"+((ciTime<10)?("0"+ciTime):ciTime);
				} else {
					int ciMin=ciTime/60; int ciSec = ciTime % 60;
					cStrTime=ciMin+":"+((ciSec<10)?("0"+ciSec):ciSec);
				}
				Text mTimeText = new Text(CAMERA_WIDTH/2, 555, mMenuFont, cStrTime, GameColoredSeedsActivity.this.getVertexBufferObjectManager());
				Sprite mSprite;
				mSprite = new Sprite(CAMERA_WIDTH / 2, 480, mTimerTextureRegion,
						GameColoredSeedsActivity.this.getVertexBufferObjectManager());
				mSprite.setScale(0.6f);
				mScene.attachChild(mSprite);
				mScene.attachChild(mScoreText);
				mScene.attachChild(mTimeText);
				mSprite = new Sprite(CAMERA_WIDTH / 2, 700, mBackTextureRegion,
						GameColoredSeedsActivity.this.getVertexBufferObjectManager()) {
					@Override
					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
							final float pTouchAreaLocalX,final float pTouchAreaLocalY) {
						if(pSceneTouchEvent.isActionDown()){
							if (prefVibration) {
								final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								final long milliseconds = 50;
								v.vibrate(milliseconds);
							}
							if (prefSound) {
								mMenuClickSound.play();
							}
							finish();
						}
						return true;
					}
				};
				mScene.attachChild(mSprite);
				csScene.registerTouchArea(mSprite);
			}
		});
	}

	public void postLeaderboard(){
	}

	@Override
	public void onScrollStarted(final ScrollDetector pScrollDetector,
			final int pPointerID, final float pDistanceX, final float pDistanceY) {
	}

	private float rate = 1f;

	private Camera bgCamera;

	private Camera mCamera;

	private BitmapTextureAtlas mBitmapTextureAtlas;

	private BitmapTextureAtlas mMenuBitmapTextureAtlas;

	private RectangleParticleEmitter particleEmitter;

	private SpriteParticleSystem particleSystem;

	private BitmapTextureAtlas mFontTexture;

	private BitmapTextureAtlas mFontMenuTexture;
	
	/**
	 * Scrolls the board layer vertically when its content is taller than the camera, converting
	 * screen pixels to camera units with rate. Only the bound in the direction of the move is
	 * enforced.
	 */
	@Override
	public void onScroll(final ScrollDetector pScrollDetector,
			final int pPointerID, final float pDistanceX, final float pDistanceY) {
		if (pDistanceY != 0) {
			// Height covered by the drawn rows. Example: current row 20 with sStep 72 and lBegin
			// 36 gives 36 + 72*21 = 1548; against a 1280 camera the layer Y is kept between 0 and
			// 268.
			float maxY = lBegin + sStep * (1+mGame.getCurrentRow());
			if (maxY > CAMERA_HEIGHT) {
				mScene.setY(mScene.getY() - pDistanceY / rate);
				if (-pDistanceY > 0) { // down
					if (mScene.getY() >= (maxY - CAMERA_HEIGHT))
						mScene.setY((maxY - CAMERA_HEIGHT));
				} else { // up
					if (mScene.getY() <= 0)
						mScene.setY(0);
				}
			} else {
				// When all rows fit, the layer is pinned at Y 0 and no scrolling happens.
				mScene.setY(0);
			}
		}
	}
	
	@Override
	public void onScrollFinished(final ScrollDetector pScrollDetector,
			final int pPointerID, final float pDistanceX, final float pDistanceY) {
	}
	
	@Override
	public boolean onSceneTouchEvent(final Scene pScene,
			final TouchEvent pSceneTouchEvent) {
		// A down or up that reaches this listener on the menu scene releases any button left shown
		// pressed.
		if (pScene==mMenuScene && (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionUp())){
			if (mPSpriteP) {
				cPSprite.setScale(1);
				cPSprite = null;
				mPSpriteP = false;
			}

		}
		// Every event is also passed to the scroll detector, which drives onScroll.
		mScrollDetector.onTouchEvent(pSceneTouchEvent);
		return true;
	}

	/**
	 * When the model accepts the undo, the pair increment is first stepped back and then
	 * subtracted. Example: a pair scored 2 and raised cScoreBlock to 4; undo sets it back to 2 and
	 * takes 2 off the score. The selection is cleared and the board redrawn.
	 */
	public void undoSeeds(){
		if (mGame.undoSeed()){
			cScoreBlock -= SCORE_BLOCK_K;
			cScore -= cScoreBlock;
			r1 =-1;
			c1 =-1;
			rebuildScene();
		}
	}
	
	/**
	 * Seed sprite whose touch-down drives play. A touch on the plus cell adds seeds. A touch on
	 * another non-empty cell either selects it or, when a seed is already selected, tests the pair
	 * with checkSeeds. A touch on an empty cell, or on the already selected cell, returns false
	 * and does nothing.
	 */
	private SeedSprite addSeedSprite(final int row,final int col,
			ITextureRegion mTReg, final int pX, final int pY) {
		SeedSprite sprite = new SeedSprite(row, col, pX, pY, mTReg,
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				boolean res = false;
				if (pSceneTouchEvent.isActionDown()) {
					// Recorded on every touch-down, including ignored ones; on the pair path it is
					// the second seed of the pair.
					newSprite = this;
					final float oX=this.getX();
					final float oY=this.getY();
					final int i=this.getRow();
					final int j=this.getCol();
					// The plus sprite is the one at the current row and column while the model is
					// not full; every other touch is a seed touch.
					if (mGame.isFull() || (i!=mGame.getCurrentRow()) || (j!=mGame.getCurrentCol())){
						if ((mGame.getSeed(i, j)==0) ){
						} else if ((r1==i) && (c1==j)){
						} else {
							res = true;
							
							if (prefVibration) {
								final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								final long milliseconds = 50;
								v.vibrate(milliseconds);
							}
							if (prefSound) {
								mClickSound.play();
							}
							// First selection: the plain sprite is swapped for the selected-colour
							// variant at the same position, with the plain one kept in
							// deselSprite.
							if (r1==-1){
								r1=i; c1=j;
								SeedSprite o = this;
								// Detaching and attaching are queued to the update thread.
								// Meanwhile r1 and c1 are already set, so a second touch before
								// this runs is treated as a pair test.
								runOnUpdateThread(new Runnable() { @Override
									public void run() {
									deselSprite = o;
									csScene.unregisterTouchArea(o);
									mScene.detachChild(o);
									ITextureRegion iTextureRegion;
									switch(mGame.getSeed(i,j)){
									case 1: iTextureRegion=mFaceTextureRegion1s;
									break;
									case 2: iTextureRegion=mFaceTextureRegion2s;
									break;
									case 3: iTextureRegion=mFaceTextureRegion3s;
									break;
									case 4: iTextureRegion=mFaceTextureRegion4s;
									break;
									case 5: iTextureRegion=mFaceTextureRegion5s;
									break;
									case 6: iTextureRegion=mFaceTextureRegion6s;
									break;
									case 7: iTextureRegion=mFaceTextureRegion7s;
									break;
									case 8: iTextureRegion=mFaceTextureRegion8s;
									break;
									case 9: iTextureRegion=mFaceTextureRegion9s;
									break;
									default: iTextureRegion=null;
									break;
									}
									if (iTextureRegion!=null){
										SeedSprite mSeedSprite = addSeedSprite(i, j, iTextureRegion,
												(int)oX, (int)oY);
										
										selSprite = mSeedSprite;
										csScene.registerTouchArea(mSeedSprite);
										mScene.attachChild(mSeedSprite);
									}
									System.gc();
									}
								});
								
							} else {
								// Pair accepted: the score gains the pair increment, the add-seeds
								// penalty resets to SCORE_ADD, and the pair increment grows by 2,
								// so successive pairs score 2, 4, 6 and so on until seeds are
								// added.
								if (mGame.checkSeeds(r1, c1, i, j)){
										cScore += cScoreBlock;
										cScoreAddSeeds=SCORE_ADD;
										cScoreBlock+=SCORE_BLOCK_K;

									if (mGame.checkWin()){
										
										int ScoreWin=0;
										float cTime = mEngine.getSecondsElapsedTotal()+initTime;
										// Bonus only within 300 seconds, scaling the score down
										// with time. Example: a score of 200 at 120 seconds gives
										// 1 - 120/300 = 0.6, so 120 more points.
										if (cTime<=300){
											float kTime = 1-(cTime/300);
											float kScore = cScore*kTime;
											ScoreWin=(int)kScore;
											if (ScoreWin<0) ScoreWin=0;
										};
										cScore += ScoreWin;

										postLeaderboard();
										// Resets the save; the empty seed string keeps a later
										// load from restoring this finished board.
										SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
										SharedPreferences.Editor editor = settings.edit();
										editor.putInt("savescore", 0);
										editor.putInt("savetime", 0);
										editor.putInt("savecscoreline", SCORE_LINE);
										editor.putInt("savecscoreblock", SCORE_BLOCK);
										editor.putInt("savecscoreaddseeds", SCORE_ADD);
										editor.putString("saveseed","");
										editor.commit();
										exitGame = true;
										showScore();

										
									} else {
										r1 =-1;
										c1 =-1;

										// A cleared row adds the row increment, then raises it by
										// 10 (10, 20, 30 and so on), and redraws the whole board.
										if (mGame.checkRows()){
											cScore += cScoreLine;
											cScoreLine +=SCORE_LINE_K;
											rebuildScene();
											if (prefSound) {
												mLineSound.play();
											}
	
										} else {
											undoSprite.setVisible(mGame.isCanUndoSeed());
											// The three sprites are captured before the shared
											// fields are cleared, and their touch areas are
											// removed at once, so they cannot be touched while
											// they animate or wait to be removed.
											final SeedSprite ss=selSprite;
											final SeedSprite ds=deselSprite;
											final SeedSprite ns=newSprite;
											csScene.unregisterTouchArea(selSprite);
											csScene.unregisterTouchArea(newSprite);
											csScene.unregisterTouchArea(deselSprite);
											selSprite = null;
											newSprite = null;
											deselSprite = null;
											
											
											// With both sprites known, the selected sprite slides
											// onto the touched one over 0.2 seconds, and all three
											// are detached only when the move finishes.
											if ((ss != null)&&(ns != null)){
												final MoveModifier tMod = new MoveModifier(
														0.2f, ss.getX(),ss.getY(), ns.getX(),
														ns.getY());
												tMod.addModifierListener(new IModifier.IModifierListener<IEntity>() {
													@Override
													public void onModifierStarted(
															IModifier<IEntity> pModifier, IEntity pItem) {
													}
													@Override
													public void onModifierFinished(
															IModifier<IEntity> pModifier, IEntity pItem) {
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
												if (prefSound) {
													try{
													mBlockSound.play();
													}catch (Exception e){}
												}
											} else {
												// Without both sprites there is no animation; the
												// three are just detached.
												runOnUpdateThread(new Runnable() {
													@Override
														public void run() {
															mScene.detachChild(ss);
															mScene.detachChild(ns);
															mScene.detachChild(ds);
															System.gc();
													}
												});	
												if (prefSound) {
													try{
													mBlockSound.play();
													}catch (Exception e){}
												}
											}

										}
									}
									
								} else {
									// Pair rejected: the selection moves to the touched seed. The
									// highlighted sprite is removed, and the earlier plain sprite
									// is put back, or the board is redrawn when none is kept. The
									// touched seed is then highlighted the same way as a first
									// selection.
									SeedSprite o = this;
									runOnUpdateThread(new Runnable() { @Override
										public void run() {
										csScene.unregisterTouchArea(selSprite);
										mScene.detachChild(selSprite);
										if (deselSprite==null){
											rebuildScene();
										} else {
											csScene.registerTouchArea(deselSprite);
											mScene.attachChild(deselSprite);
										}
											deselSprite = o;
											r1=i; c1=j;
											csScene.unregisterTouchArea(o);
											mScene.detachChild(o);

											ITextureRegion iTextureRegion;
											switch(mGame.getSeed(i,j)){
											case 1: iTextureRegion=mFaceTextureRegion1s;
											break;
											case 2: iTextureRegion=mFaceTextureRegion2s;
											break;
											case 3: iTextureRegion=mFaceTextureRegion3s;
											break;
											case 4: iTextureRegion=mFaceTextureRegion4s;
											break;
											case 5: iTextureRegion=mFaceTextureRegion5s;
											break;
											case 6: iTextureRegion=mFaceTextureRegion6s;
											break;
											case 7: iTextureRegion=mFaceTextureRegion7s;
											break;
											case 8: iTextureRegion=mFaceTextureRegion8s;
											break;
											case 9: iTextureRegion=mFaceTextureRegion9s;
											break;
											default: iTextureRegion=null;
											break;
											}
											if (iTextureRegion!=null){
												SeedSprite mSeedSprite = addSeedSprite(i, j, iTextureRegion,
														(int)oX, (int)oY);
												
												selSprite = mSeedSprite;
												csScene.registerTouchArea(mSeedSprite);
												mScene.attachChild(mSeedSprite);
											}
											System.gc();
											}
										});
								}

							}

					}
					} else {
						// the "plus" cell was touched: add new seeds
						r1 =-1;
						c1 =-1;
						selSprite = null;
						newSprite = null;
						deselSprite = null;
						// The penalty goes back to SCORE_ADD when at most 8 seeds are active;
						// otherwise it keeps growing from earlier additions.
						if (mGame.getActiveSeeds() <= 8) {
							cScoreAddSeeds = SCORE_ADD;
						}
						// The mode flag picks between the model's two ways of adding seeds.
						if (prefMode) {
							mGame.AddRandomSeeds();
						} else {
							mGame.reAddSeeds();
						}
						// The penalty is applied and then grows tenfold: with no accepted pair in
						// between, additions cost 10, 100, 1000 and so on. Adding seeds also
						// resets the row and pair increments.
						cScore += cScoreAddSeeds;
						cScoreAddSeeds *= SCORE_ADD_K;
						cScoreLine = SCORE_LINE;
						cScoreBlock = SCORE_BLOCK;
						rebuildScene();
						res = true;
					}
				}
				return res;
			}
		};

		return sprite;
	}
}
