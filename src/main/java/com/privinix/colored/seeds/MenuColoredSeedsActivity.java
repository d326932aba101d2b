/*
 * Runs the game's main menu on the engine: it loads one texture atlas and a click sound, builds a
 * two-layer scene with a drifting particle background behind a layer of touchable sprite buttons,
 * and starts the game, challenge or tutorial activities from them. Preferences in a private
 * SharedPreferences file are read at scene creation and on resume, and written whenever a setting
 * is toggled or a level is picked. Button presses share one pressed-sprite state, so a press
 * counts only when the finger lifts on the same button it went down on. Scene-graph changes are
 * queued with runOnUpdateThread, and reBuildScene recreates the main layer from the current
 * fields. A shared modCount counts finished animations before the menu rebuilds.
 */
package com.privinix.colored.seeds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.appbrain.AppBrain;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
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
import org.andengine.entity.util.FPSLogger;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

/**
 * Full-screen game activity that also acts as the scene touch listener, so touches no button
 * claims can clear a pending press.
 */
public class MenuColoredSeedsActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener {

	/**
	 * Child indices of csScene: index 0 is attached first and so is drawn beneath index 1, the
	 * button layer.
	 */
	protected static final int MAIN_SCENE = 1;
	private static final int BG_SCENE = 0;
	private static final int LAYER_COUNT = 2;
	/**
	 * Solid black clear colour behind both layers.
	 */
	protected static final Background BG_COLOR = new Background(0, 0, 0);
	
	/**
	 * Name of the private preferences file shared by every read and write in this activity.
	 */
	protected static final String PREF_NAME = "COLOREDSEEDS";
	
	/**
	 * Logical resolution the camera and ratio policy scale to the screen; x positions beyond 480
	 * lie past the visible width.
	 */
	private static final int CAMERA_WIDTH = 480;
	private static final int CAMERA_HEIGHT = 800;
	
	/**
	 * IDs stored in each IDSprite and switched on in the touch handlers to pick the action for a
	 * button.
	 */
	protected static final int MENU_NEWGAME = 0;
	protected static final int MENU_RESUME = 1;
	protected static final int MENU_TUTORIAL = 2;
	protected static final int MENU_HIGHSCORE = 3;
	protected static final int MENU_SETTINGS = 4;
	protected static final int MENU_ABOUT = 5;
	protected static final int MENU_EXIT = 6;
	protected static final int MENU_LEVEL = 7;
	protected static final int MENU_MODE = 8;
	protected static final int MENU_SOUND = 9;
	protected static final int MENU_VIBRATION = 10;
	protected static final int MENU_BACKGROUND = 11;
	protected static final int MENU_BACK = 12;
	protected static final int MENU_LEVEL1 = 13;
	protected static final int MENU_LEVEL2 = 14;
	protected static final int MENU_LEVEL3 = 15;
	protected static final int MENU_LEVEL_CH = 16;
	
	/**
	 * Publisher id passed to the banner AdView built in onSetContentView.
	 */
	protected static final String ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID";
	
	/**
	 * Root scene; its two Entity children are the layers kept in bgScene and mScene.
	 */
	protected Scene csScene;
	
	/**
	 * bgCamera only bounds particle expiry for the background; mCamera is the camera the engine
	 * renders with.
	 */
	protected Camera bgCamera;
	protected Camera mCamera;
	
	protected IEntity bgScene;
	protected IEntity mScene;
		
	/**
	 * Single 1024x1024 atlas holding every menu image; regions are packed on a 128-pixel grid.
	 */
	private BitmapTextureAtlas mBitmapTextureAtlas;
	private ITextureRegion mPlayTextureRegion;
	private ITextureRegion mHelpTextureRegion;
	private ITextureRegion mSettingsTextureRegion;
	private ITextureRegion mResumeTextureRegion;		
	private ITextureRegion mExitTextureRegion;
	private ITextureRegion mTitleTextureRegion;
	private ITextureRegion mLevel1TextureRegion;
	private ITextureRegion mLevel2TextureRegion;
	private ITextureRegion mLevel3TextureRegion;
	private ITextureRegion mChTextureRegion;
	private ITextureRegion mVoteTextureRegion;
	
	private ITextureRegion mSoundOnSettingTextureRegion;
	private ITextureRegion mSoundOffSettingTextureRegion;
	private ITextureRegion mVibrationOnSettingTextureRegion;
	private ITextureRegion mVibrationOffSettingTextureRegion;
	private ITextureRegion mBGOnSettingTextureRegion;
	private ITextureRegion mBGOffSettingTextureRegion;
	private ITextureRegion mMode1to1SettingTextureRegion;
	private ITextureRegion mModeRndSettingTextureRegion;
	
	private ITextureRegion mOFTextureRegion;
	/**
	 * White texture used as the sprite for each background particle.
	 */
	private ITextureRegion mBGTextureRegion;
	
	/**
	 * Short click played on each button press when sound is enabled.
	 */
	private Sound mMenuClickSound;
	
	/**
	 * Built once in onCreateScene; reBuildBGScene only re-attaches or leaves out this same
	 * instance.
	 */
	private SpriteParticleSystem particleSystem;
	
	/**
	 * True while a button is held down; cPSprite is then the button scaled to 0.95 that will be
	 * restored on release or cancel.
	 */
	private boolean mPSpriteP = false;
	
	/**
	 * Duration in seconds for the next settings scale animation, read when a ScaleModifier is
	 * built: 0.25 when opening or closing the settings row, 0.1 for a single toggled button.
	 */
	private float mRTime;
	private IDSprite cPSprite;
	/**
	 * True after New Game has slid the level buttons into view; the back key then returns to the
	 * main menu instead of exiting.
	 */
	private boolean mLevelShow = false;
	
	private AdView adView;
	
	/**
	 * In-memory copies of the stored preferences; handlers read these instead of the file.
	 */
	private boolean prefSound;
	private boolean prefVibration;
	private boolean prefBackground;
	private boolean prefMode;
	/**
	 * Set once the exit dialog has been answered, after which exiting skips the dialog.
	 */
	private boolean prefNewVoted;
	private boolean prefVoted;
	/**
	 * Difficulty index 0, 1 or 2 stored under "level" when a level button is pressed.
	 */
	private int prefLevel;
	/**
	 * Launch counter stored under "gl", raised by one in each onCreateScene.
	 */
	private int prefGL;
	
	/**
	 * Count of finished button animations; settings animations rebuild the scene when it reaches
	 * 4, slide animations reset it at maxModCount.
	 */
	private int modCount;
	private int maxModCount;
	
	/**
	 * Whether the settings row cs1..cs4 is open; updated from addSettings' return value.
	 */
	private boolean mSettingsVisible = false;
	
	/**
	 * Main menu buttons, recreated on every rebuild; cm3 is not assigned in this class.
	 */
	private IDSprite cm1;
	private IDSprite cm2;
	private IDSprite cm3;
	private IDSprite cm4;
	private IDSprite cm5;
	private IDSprite cm6;
	/**
	 * Vote button, assigned only when the launch count and network checks pass.
	 */
	private IDSprite cv1 = null;
	
	/**
	 * Settings buttons; non-null only while the row is open, and reBuildScene re-attaches
	 * whichever are set.
	 */
	private IDSprite cs1 = null;
	private IDSprite cs2 = null;
	private IDSprite cs3 = null;
	private IDSprite cs4 = null;
	
	/**
	 * Level and challenge buttons, created off to the right and slid into view by New Game.
	 */
	private IDSprite cl1 = null;
	private IDSprite cl2 = null;
	private IDSprite cl3 = null;
	private IDSprite ch = null;
	
	/**
	 * Portrait engine with sound enabled, letterboxed to 480x800 by the ratio policy.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// A 512-wide camera so particles, which spawn near x 496, count as on-camera until they
		// drift left past its bounds.
		bgCamera = new Camera(0, 0, 512, CAMERA_HEIGHT);
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		engineOptions.getAudioOptions().setNeedsSound(true);

		return engineOptions;
	}

	/**
	 * Packs every menu image into the one atlas at fixed offsets, uploads it, then loads the click
	 * sound.
	 */
	@Override
	public void onCreateResources() {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// Premultiplied-alpha bilinear filtering; settings buttons later override the blend
		// function.
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		this.mBGTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "white_0_32.png", 896, 0);
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/menu/");
		this.mTitleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "title_cs.png", 256, 256);		
		this.mPlayTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "play_cs_small.png", 256, 0);
		this.mHelpTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "help_cs_small.png", 0, 0);
		this.mResumeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "return_cs_small.png", 0, 128);
		this.mExitTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "exit_cs_small.png", 0, 384);
		this.mSettingsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "settings_cs_small.png", 0, 512);	
		this.mSoundOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "settings_cs_small_sound_on.png", 0, 640);
		this.mSoundOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "settings_cs_small_sound_off.png", 0, 768);
		this.mVibrationOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "settings_cs_small_vibration_on.png", 0, 896);
		this.mVibrationOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "settings_cs_small_vibration_off.png", 128, 0);
		this.mBGOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "settings_cs_small_bg_on.png", 128, 128);
		this.mBGOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "settings_cs_small_bg_off.png", 128, 256);
		this.mMode1to1SettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "settings_cs_small_mode_1to1.png", 128, 384);
		this.mModeRndSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "settings_cs_small_mode_rnd.png", 128, 512);
		this.mLevel1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "level1_cs_small.png", 128, 640);
		this.mLevel2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "level2_cs_small.png", 128, 768);
		this.mLevel3TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "level3_cs_small.png", 128, 896);
		this.mChTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "ch_small.png", 256, 512);
		this.mVoteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "mcpromo_small.png", 256, 384);
			
		// Uploads the atlas to the GPU; every region above must be defined before this call.
		this.mBitmapTextureAtlas.load();

		SoundFactory.setAssetBasePath("mfx/");
		try {
			// On an IOException the error is only logged and mMenuClickSound keeps its previous
			// value.
			this.mMenuClickSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "click.ogg");
		} catch (final IOException e) {
			Debug.e(e);
		}
	}

	/**
	 * Loads preferences, records this launch, builds the layers, background particles and buttons,
	 * and registers this activity for touches not claimed by a button.
	 */
	@Override
	protected Scene onCreateScene() {
			
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		prefSound = settings.getBoolean("sound", true);
		prefBackground = settings.getBoolean("background", true);
		prefVibration = settings.getBoolean("vibration", true);
		prefMode = settings.getBoolean("mode", true);
		prefVoted = settings.getBoolean("voted", false);
		prefNewVoted = settings.getBoolean("new_voted", false);
		prefLevel = settings.getInt("level", 0);		
		// Launch counter: a stored 0 becomes 1 on first launch and is committed at once, so the
		// vote button appears from the second launch and the exit dialog from the third.
		prefGL = settings.getInt("gl", 0);
		prefGL++;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("gl", prefGL);
		editor.commit();
		
		// Logs the frame rate periodically while the engine runs.
		this.mEngine.registerUpdateHandler(new FPSLogger());
		
		this.csScene = new Scene();
		
		// Two empty entities act as layers; attach order sets draw order, background first.
		for(int i = 0; i < LAYER_COUNT; i++){
			csScene.attachChild(new Entity());
		}
		bgScene = csScene.getChildByIndex(BG_SCENE);
		mScene = csScene.getChildByIndex(MAIN_SCENE);
		
		// Emitter is a 32-wide strip centred at x 496 spanning the full 800 height, just past the
		// right edge of the 480-wide view.
		final RectangleParticleEmitter particleEmitter = new RectangleParticleEmitter(496, 400, 32, CAMERA_HEIGHT);
		// Spawns between 1 and 5 particles per second, with at most 40 alive at once.
		particleSystem = new SpriteParticleSystem(particleEmitter, 1, 5, 40, this.mBGTextureRegion, this.getVertexBufferObjectManager());

		// Horizontal speed between -10 and -50 with no vertical speed, so particles drift
		// leftwards across the screen at differing rates.
		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-10, -50, 0, 0));
		particleSystem.addParticleInitializer(new ScaleParticleInitializer<Sprite>(0.2f, 1.0f));
		// Each colour channel is random between 0 and 1, tinting the white texture.
		particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 1, 0, 1, 0, 1));
		// Particles live 50 seconds unless the off-camera modifier removes them first.
		particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(50));
		particleSystem.addParticleModifier(new OffCameraExpireParticleModifier<Sprite>(this.bgCamera));
		
		this.csScene.setBackground(BG_COLOR);
		// The particle system is only attached when the background preference is on;
		// reBuildBGScene applies later changes.
		if (prefBackground) {
			bgScene.attachChild(particleSystem);
		}
		
		final Sprite mSprite = new Sprite(240, 691, mTitleTextureRegion, getVertexBufferObjectManager());
		this.mScene.attachChild(mSprite);
		
		// Each add*Button call both attaches the sprite to mScene and registers it as a touch
		// area.
		cm1 = addButton(MENU_RESUME, mResumeTextureRegion, 370, 194);
		cm2 = addButton(MENU_EXIT, mExitTextureRegion, 370, 578);
		cm4 = addButton(MENU_TUTORIAL, mHelpTextureRegion, 242, 66);
		cm5 = addButton(MENU_SETTINGS, mSettingsTextureRegion, 114, 66);
		cm6 = addButton(MENU_NEWGAME, mPlayTextureRegion, 178, 386);
		// Level buttons start at x 594, 722 and 850, beyond the 480 width, until moveLevelButton
		// shifts them left by 480.
		cl1 = addLevelButton(MENU_LEVEL1, mLevel1TextureRegion, 594, 450);
		cl2 = addLevelButton(MENU_LEVEL2, mLevel2TextureRegion, 722, 322);
		cl3 = addLevelButton(MENU_LEVEL3, mLevel3TextureRegion, 850, 194);
		ch = addLevelButton(MENU_LEVEL_CH, mChTextureRegion, 850, 450);
		
		// Vote button needs at least two recorded launches and a connected wifi or mobile network.
		if (prefGL >= 2) {
			if (checkInternetConnection()) {
				cv1 = addVoteButton();
			}
		}
		
		this.csScene.setOnSceneTouchListener(this);
		
		return csScene;
	}
	
	/**
	 * Replaces the default content view with a frame layout holding the render surface and a
	 * banner ad pinned top centre over it.
	 */
	@Override
	protected void onSetContentView() {
		
		final FrameLayout frameLayout = new FrameLayout(this);
		final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		
		mRenderSurfaceView = new RenderSurfaceView(this);
		// The activity is passed as renderer listener so engine surface callbacks still reach it.
		mRenderSurfaceView.setRenderer(mEngine, this);
		
		final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		surfaceViewLayoutParams.gravity = Gravity.CENTER;
		
		final FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	
		adView = new AdView(this, AdSize.BANNER, ADMOB_ID);
		// Requests an ad for the banner before it is added to the layout.
		adView.loadAd(new AdRequest());
	
		frameLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);
		frameLayout.addView(adView, adViewLayoutParams);
		
		this.setContentView(frameLayout, frameLayoutLayoutParams);
		// Visibility changes on views must run on the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Reloads the user settings when the menu returns to the front, which may differ after other
	 * activities run.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		prefSound = settings.getBoolean("sound", true);
		prefBackground = settings.getBoolean("background", true);
		prefVibration = settings.getBoolean("vibration", true);
		prefMode = settings.getBoolean("mode", true);
		prefLevel = settings.getInt("level", 0);	
		// mScene is null until onCreateScene has run; otherwise the layer hidden when a game was
		// launched is shown again and the background rebuilt to match prefBackground.
		if (mScene != null) {
			mScene.setVisible(true);
			reBuildBGScene();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Buttons return true from onAreaTouched, so this sees touches outside them; a down or up
	 * there releases any button still shown as pressed.
	 */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionUp()) {
			if (mPSpriteP) {
				cPSprite.setScale(1f);
				cPSprite = null;
				mPSpriteP = false;
			}
		}
		return false;
	}

	/**
	 * Back key either leaves the level selection for the main menu or starts the exit flow; other
	 * keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN ) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Settings sprites were slid off by removeAllButtons, so they are put back
					// before the rebuild re-attaches them.
					if (mLevelShow) {
						returnSettingsPosition();
						reBuildScene();
					}
					else {
						showExitDialog();
					}
					handled = true;
					break;
			}
		}

		if (handled) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * True when wifi or else mobile data reports CONNECTED; a null NetworkInfo, as on a device
	 * without that network type, counts as not connected.
	 */
	private boolean checkInternetConnection()
	{
	   ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	   boolean boolConnected = false;
    	   if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED) {
	           boolConnected = true;
	   }else if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==NetworkInfo.State.CONNECTED) {
	           boolConnected = true;
	   }
	 
	   return boolConnected;
	}

	/**
	 * Rebuilds the button layer on the update thread so the scene graph is not changed while it is
	 * being drawn or updated.
	 */
	protected void reBuildScene() {
		this.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				// All touch areas are dropped, including the level buttons', and only the sprites
				// recreated or re-attached below are registered again.
				csScene.clearTouchAreas();
				// Detaching every child also discards old settings sprites whose fields were
				// replaced by a toggle; only the current cs1..cs4 come back.
				mScene.detachChildren();
				System.gc();
				
				final Sprite mSprite = new Sprite(240, 691, mTitleTextureRegion, getVertexBufferObjectManager());
				mScene.attachChild(mSprite);
				
				cm1 = addButton(MENU_RESUME, mResumeTextureRegion, 370, 194);
				cm2 = addButton(MENU_EXIT, mExitTextureRegion, 370, 578);
				cm4 = addButton(MENU_TUTORIAL, mHelpTextureRegion, 242, 66);
				cm5 = addButton(MENU_SETTINGS, mSettingsTextureRegion, 114, 66);
				cm6 = addButton(MENU_NEWGAME, mPlayTextureRegion, 178, 386);
				cl1 = addLevelButton(MENU_LEVEL1, mLevel1TextureRegion, 594, 450);
				cl2 = addLevelButton(MENU_LEVEL2, mLevel2TextureRegion, 722, 322);
				cl3 = addLevelButton(MENU_LEVEL3, mLevel3TextureRegion, 850, 194);
				ch = addLevelButton(MENU_LEVEL_CH, mChTextureRegion, 850, 450);
				
				if (prefGL >= 2) {
					if (checkInternetConnection()) {
						cv1 = addVoteButton();
					}
				}
				
				// Settings sprites are reused instances, not recreated, so they keep their current
				// scale and animation.
				if (cs1 != null) {
					mScene.attachChild(cs1);
					csScene.registerTouchArea(cs1);
				}
				if (cs2 != null) {
					mScene.attachChild(cs2);
					csScene.registerTouchArea(cs2);
				}
				if (cs3 != null) {
					mScene.attachChild(cs3);
					csScene.registerTouchArea(cs3);
				}
				if (cs4 != null) {
					mScene.attachChild(cs4);
					csScene.registerTouchArea(cs4);
				}
				// The level buttons are back off-screen after the rebuild, so back now leads to
				// the exit flow.
				mLevelShow = false;
			}
		});
	}
	
	/**
	 * Clears the background layer and re-attaches the particle system only when prefBackground is
	 * on, on the update thread.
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
	
	/**
	 * Creates the vote button with ID 999 at 242, 578; a completed press opens a store listing.
	 */
	private IDSprite addVoteButton() {
		final IDSprite sprite = new IDSprite(999, 242, 578, this.mVoteTextureRegion, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				// A new press first restores any other button left scaled down, then marks this
				// one as pressed with vibration and sound per preference.
				case TouchEvent.ACTION_DOWN:
					if (mPSpriteP) {
						cPSprite.setScale(1f);
						cPSprite = null;
						mPSpriteP = false;
					}
					this.setScale(0.95f);
					mPSpriteP = true;
					cPSprite = this;
					if (prefVibration) {
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(50);
					}
					if (prefSound) {
						mMenuClickSound.play();
					}
					break;
				// The action fires only if this sprite is still the pressed one, so a press
				// cancelled by moving off does nothing.
				case TouchEvent.ACTION_UP:
					if (mPSpriteP) {
						mPSpriteP = false;
						cPSprite = null;
						this.setScale(1f);
						try {
							// If no activity can handle the store URI, the exception is caught and
							// the menu stays as it was.
							final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.memory.cards"));
							startActivity(marketIntent);
						} catch (Exception e) {}
						break;
					}
					break;
				// Dragging outside the sprite's bounds cancels the press and restores its scale.
				case TouchEvent.ACTION_MOVE:
					if (mPSpriteP) {
						if (!this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
							mPSpriteP = false;
							cPSprite = null;
							this.setScale(1f);
							break;
						}
					}
					break;
				}
				return true;
			}
		};
		
		mScene.attachChild(sprite);
		csScene.registerTouchArea(sprite);
		
		return sprite;
	}
	
	/**
	 * Creates a level or challenge button; on release it starts a new game and resets the menu
	 * behind it.
	 */
	private IDSprite addLevelButton(final int mID, final ITextureRegion mTReg, final int pX, final int pY) {
		final IDSprite sprite = new IDSprite(mID, pX, pY, mTReg, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (mPSpriteP) {
						cPSprite.setScale(1f);
						cPSprite = null;
						mPSpriteP = false;
					}
					this.setScale(0.95f);
					mPSpriteP = true;
					cPSprite = this;
					if (prefVibration) {
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(50);
					}
					if (prefSound) {
						mMenuClickSound.play();
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mPSpriteP) {
						mPSpriteP = false;
						cPSprite = null;
						this.setScale(1f);
						SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Levels 1 to 3 store difficulty 0, 1 and 2 before launching; the
						// challenge button leaves the stored level unchanged.
						switch (this.getID()) {
						case MENU_LEVEL1:
							prefLevel = 0;
					    	editor.putInt("level", prefLevel);
					    	editor.commit();
							final Intent iGame = new Intent(MenuColoredSeedsActivity.this, GameColoredSeedsActivity.class);
							iGame.putExtra("loadgame", false);
							startActivity(iGame);
							// The button layer is hidden while the game runs and shown again by
							// onResume; the rebuild returns the menu to its initial layout for
							// that return.
							mScene.setVisible(false);
							returnSettingsPosition();
							reBuildScene();
							break;
						case MENU_LEVEL2:
							prefLevel = 1;
					    	editor.putInt("level", prefLevel);
					    	editor.commit();
							final Intent iGame2 = new Intent(MenuColoredSeedsActivity.this, GameColoredSeedsActivity.class);
							iGame2.putExtra("loadgame", false);
							startActivity(iGame2);
							mScene.setVisible(false);
							returnSettingsPosition();
							reBuildScene();
							break;
						case MENU_LEVEL3:
							prefLevel = 2;
					    	editor.putInt("level", prefLevel);
					    	editor.commit();
							final Intent iGame3 = new Intent(MenuColoredSeedsActivity.this, GameColoredSeedsActivity.class);
							iGame3.putExtra("loadgame", false);
							startActivity(iGame3);
							mScene.setVisible(false);
							returnSettingsPosition();
							reBuildScene();
							break;
						case MENU_LEVEL_CH:
							final Intent iChGame = new Intent(MenuColoredSeedsActivity.this, GameChallengeColoredSeedsActivity.class);
							iChGame.putExtra("loadgame", false);
							startActivity(iChGame);
							mScene.setVisible(false);
							returnSettingsPosition();
							reBuildScene();
							break;
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (mPSpriteP) {
						if (!this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
							mPSpriteP = false;
							cPSprite = null;
							this.setScale(1f);
							break;
						}
					}
					break;
				}
				return true;
			}
		};
		
		mScene.attachChild(sprite);
		csScene.registerTouchArea(sprite);
		
		return sprite;
	}
	
	/**
	 * Creates a main menu button; the same press, release and cancel flow as the other buttons
	 * selects an action by ID on release.
	 */
	private IDSprite addButton(final int mID, final ITextureRegion mTReg, final int pX, final int pY) {
		final IDSprite sprite = new IDSprite(mID, pX, pY, mTReg, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (mPSpriteP) {
						cPSprite.setScale(1f);
						cPSprite = null;
						mPSpriteP = false;
					}
					this.setScale(0.95f);
					mPSpriteP = true;
					cPSprite = this;
					if (prefVibration) {
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(50);
					}
					if (prefSound) {
						mMenuClickSound.play();
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mPSpriteP) {
						mPSpriteP = false;
						cPSprite = null;
						this.setScale(1f);
						switch (this.getID()) {
						// New Game does not start a game; it slides the menu away and brings in
						// the level buttons.
						case MENU_NEWGAME:
							removeAllButtons();
							break;
						case MENU_TUTORIAL:
							final Intent iTGame = new Intent(MenuColoredSeedsActivity.this, TutorialColoredSeedsActivity.class);
							startActivity(iTGame);
							break;
						// Resume starts the game activity with loadgame true, unlike the level
						// buttons.
						case MENU_RESUME:
							final Intent iRGame = new Intent(MenuColoredSeedsActivity.this, GameColoredSeedsActivity.class);
							iRGame.putExtra("loadgame", true);
							startActivity(iRGame);
							break;
						case MENU_SETTINGS:
							// addSettings returns the new open state, so each press toggles the
							// settings row.
							mSettingsVisible = addSettings(mSettingsVisible);
							break;
						case MENU_EXIT:
							showExitDialog();
							break;
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (mPSpriteP) {
						if (!this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
							mPSpriteP = false;
							cPSprite = null;
							this.setScale(1f);
							break;
						}
					}
					break;
				}
				return true;
			}
		};
		
		mScene.attachChild(sprite);
		csScene.registerTouchArea(sprite);
		
		return sprite;
	}
	
	/**
	 * Restores the settings buttons to their grid positions after removeButton has moved them up
	 * off the screen.
	 */
	private void returnSettingsPosition() {
		if (cs1 != null) {
			cs1.setPosition(114, 194);
		}
		if (cs2 != null) {
			cs2.setPosition(242, 194);
		}
		if (cs3 != null) {
			cs3.setPosition(370, 66);
		}
		if (cs4 != null) {
			cs4.setPosition(370, 322);
		}
	}
	
	/**
	 * Opens the settings row when closed, or shrinks it away when open, and returns true only when
	 * it opened it.
	 */
	private boolean addSettings(final boolean cSettingsVisible) {
		// Both branches reset modCount, since four settings animations will now count up to the
		// rebuild.
		boolean result = false;
		if (!cSettingsVisible) {
			modCount = 0;
			mRTime = 0.25f;
			// Each button picks its on or off image from the current preference, for example
			// prefSound false uses the sound-off texture.
			if (prefSound) {
				cs1 = addSettingsButton(MENU_SOUND, mSoundOnSettingTextureRegion, 114, 194);
			}
			else {
				cs1 = addSettingsButton(MENU_SOUND, mSoundOffSettingTextureRegion, 114, 194);
			}
			if (prefVibration) {
				cs2 = addSettingsButton(MENU_VIBRATION, mVibrationOnSettingTextureRegion, 242, 194);
			}
			else {
				cs2 = addSettingsButton(MENU_VIBRATION, mVibrationOffSettingTextureRegion, 242, 194);
			}
			if (prefBackground) {
				cs3 = addSettingsButton(MENU_BACKGROUND, mBGOnSettingTextureRegion, 370, 66);
			}
			else {
				cs3 = addSettingsButton(MENU_BACKGROUND, mBGOffSettingTextureRegion, 370, 66);
			}
			if (prefMode) {
				cs4 = addSettingsButton(MENU_MODE, mModeRndSettingTextureRegion, 370, 322);
			}
			else {
				cs4 = addSettingsButton(MENU_MODE, mMode1to1SettingTextureRegion, 370, 322);
			}
			// The new sprites are not attached by addSettingsButton, so this rebuild is what puts
			// them on screen.
			reBuildScene();
			result = true;
		}
		else {
			modCount = 0;
			mRTime = 0.25f;
			// Fields are cleared right away so the rebuild triggered when the fourth shrink
			// finishes leaves these sprites out.
			removeSettingButton(cs1);
			cs1 = null;
			removeSettingButton(cs2);
			cs2 = null;
			removeSettingButton(cs3);
			cs3 = null;
			removeSettingButton(cs4);
			cs4 = null;
		}
		return result;
	}
	
	/**
	 * Builds a settings toggle that grows from scale 0; it is neither attached nor registered
	 * here, which reBuildScene does for the sprites held in cs1..cs4.
	 */
	private IDSprite addSettingsButton(final int mID, final ITextureRegion mTReg, final int pX, final int pY) {
		final IDSprite sprite = new IDSprite(mID, pX, pY, mTReg, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (mPSpriteP) {
						cPSprite.setScale(1f);
						cPSprite = null;
						mPSpriteP = false;
					}
					this.setScale(0.95f);
					mPSpriteP = true;
					cPSprite = this;
					if (prefVibration) {
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(50);
					}
					if (prefSound) {
						mMenuClickSound.play();
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mPSpriteP) {
						mPSpriteP = false;
						cPSprite = null;
						this.setScale(1f);
						SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Each case flips one preference, commits it, and replaces its button
						// field with a new sprite showing the new image at the same spot.
						switch (this.getID()) {
						case MENU_SOUND:
							prefSound = !prefSound;
					    	editor.putBoolean("sound", prefSound);
					    	editor.commit();
					    	// Set before the new sprite is built, so its grow animation lasts 0.1
					    	// seconds instead of 0.25.
					    	mRTime = 0.1f;
							if (prefSound) {
								cs1 = addSettingsButton(MENU_SOUND, mSoundOnSettingTextureRegion, 114, 194);
							}
							else {
								cs1 = addSettingsButton(MENU_SOUND, mSoundOffSettingTextureRegion, 114, 194);
							}
							// Rebuilding detaches the old sprite and attaches the replacement from
							// the updated field.
							reBuildScene();
							break;
						case MENU_MODE:
							prefMode = !prefMode;
							editor.putBoolean("mode", prefMode);
			    	    	editor.commit();
			    	    	mRTime = 0.1f;
							if (prefMode) {
								cs4 = addSettingsButton(MENU_MODE, mModeRndSettingTextureRegion, 370, 322);
							}
							else {
								cs4 = addSettingsButton(MENU_MODE, mMode1to1SettingTextureRegion, 370, 322);
							}
							reBuildScene();
							break;
						case MENU_BACKGROUND:
							prefBackground = !prefBackground;
			    	    	editor.putBoolean("background", prefBackground);
			    	    	editor.commit();
			    	    	// The background layer is rebuilt at once so the particles appear or
			    	    	// disappear with the toggle.
			    	    	reBuildBGScene();
			    	    	mRTime = 0.1f;
							if (prefBackground) {
								cs3 = addSettingsButton(MENU_BACKGROUND, mBGOnSettingTextureRegion, 370, 66);
							}
							else {
								cs3 = addSettingsButton(MENU_BACKGROUND, mBGOffSettingTextureRegion, 370, 66);
							}
							reBuildScene();
							break;
						case MENU_VIBRATION:
							prefVibration = !prefVibration;
			    	    	editor.putBoolean("vibration", prefVibration);
			    	    	editor.commit();
			    	    	mRTime = 0.1f;
							if (prefVibration) {
								cs2 = addSettingsButton(MENU_VIBRATION, mVibrationOnSettingTextureRegion, 242, 194);
							}
							else {
								cs2 = addSettingsButton(MENU_VIBRATION, mVibrationOffSettingTextureRegion, 242, 194);
							}
							reBuildScene();
							break;
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (mPSpriteP) {
						if (!this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
							mPSpriteP = false;
							cPSprite = null;
							this.setScale(1f);
							break;
						}
					}
					break;
				}
				return true;
			}
		};
		
		// Starts invisible at scale 0 and grows to full size over mRTime seconds.
		sprite.setScale(0.0f);
		final ScaleModifier tMod = new ScaleModifier(mRTime, 0.0f, 1.0f);
		tMod.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				modCount++;
				if (modCount == 4) {
					reBuildScene();
					modCount = 0;
				}
			}

		});
		sprite.registerEntityModifier(tMod);		
		// Standard alpha blending, replacing the atlas's premultiplied-alpha default for these
		// sprites.
		sprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		return sprite;
	}
	
	/**
	 * Shrinks a settings sprite to scale 0 over mRTime and counts toward the shared four-animation
	 * rebuild.
	 */
	private void removeSettingButton(final IDSprite sprite) {
		final ScaleModifier tMod = new ScaleModifier(mRTime, 1.0f, 0.0f);
		tMod.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				modCount++;
				if (modCount == 4) {
					reBuildScene();
					modCount = 0;
				}
			}
			
		});
		sprite.registerEntityModifier(tMod);
	}
	
	/**
	 * Slides a level button 480 units left over 0.7 seconds, so x 594 ends at 114 and 850 ends at
	 * 370.
	 */
	private void moveLevelButton(final IDSprite sprite) {
		final MoveXModifier tMod = new MoveXModifier(0.7f, sprite.getX(), sprite.getX() - CAMERA_WIDTH);
		tMod.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				modCount++;
				if (modCount == maxModCount) {
					modCount = 0;
				}
			}
			
		});
		sprite.registerEntityModifier(tMod);
	}
	
	/**
	 * Runs the New Game transition: every menu button slides up off the screen while the level
	 * buttons slide in, all sharing one completion count.
	 */
	private void removeAllButtons() {
		modCount = 0;
		if (mSettingsVisible) {
			// maxModCount is 10 when the settings row also slides away and 6 otherwise; reaching
			// it only resets modCount.
			maxModCount = 10;
			removeButton(cs1);
			removeButton(cs2);
			removeButton(cs3);
			removeButton(cs4);
		}
		else {
			maxModCount = 6;
		}
		removeButton(cm1);
		removeButton(cm2);
		removeButton(cm4);
		removeButton(cm5);
		removeButton(cm6);
		if (cv1 != null)
		{
			removeButton(cv1);			
		}
		// The four level buttons slide in by 480 units each.
		moveLevelButton(cl1);	
		moveLevelButton(cl2);	
		moveLevelButton(cl3);
		moveLevelButton(ch);
		// Set before the animations end, so back works during the slide.
		mLevelShow = true;
	}
	
	/**
	 * Moves a sprite vertically over 0.5 seconds to the negative of its y; for y 194 the target is
	 * -194.
	 */
	private void removeButton(final IDSprite sprite) {
		final MoveYModifier tMod = new MoveYModifier(0.5f, sprite.getY(), CAMERA_HEIGHT - (sprite.getY() + CAMERA_HEIGHT));
		tMod.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				modCount++;
				if(modCount == maxModCount) {
					modCount = 0;
				}
			}
			
		});
		sprite.registerEntityModifier(tMod);
	}
	
	/**
	 * Finishes the activity directly, showing an interstitial when online, unless the dialog is
	 * still unanswered, at least three launches are recorded and a network is connected; then it
	 * asks via a dialog.
	 */
	private void showExitDialog() {
		if (prefNewVoted || (prefGL < 3) || (!checkInternetConnection())) {
			if (checkInternetConnection()) {
				AppBrain.getAds().showInterstitial(getApplicationContext());
			}
			finish();
		}
		else {
			// Dialogs must be built and shown on the UI thread, and this may be called from an
			// engine touch handler.
			this.runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					new AlertDialog.Builder(MenuColoredSeedsActivity.this)
					.setTitle(R.string.exit_dialog_title)
			        .setMessage(R.string.exit_dialog_text)
			        .setPositiveButton(R.string.exit_dialog_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
			            	SharedPreferences.Editor editor = settings.edit();
			            	// Either answer records new_voted, so later exits skip this dialog;
			            	// the positive answer also tries to open the store listing before
			            	// finishing.
			            	prefNewVoted = true;
			            	editor.putBoolean("new_voted", prefNewVoted);
			            	editor.commit();
							try {
								final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.colored.seeds"));
								startActivity(marketIntent);
							} catch (Exception e) {}
							finish();
			            }
			        })
			        .setNegativeButton(R.string.exit_dialog_cancel, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
			            	SharedPreferences.Editor editor = settings.edit();
			            	prefNewVoted = true;
			            	editor.putBoolean("new_voted", prefNewVoted);
			            	editor.commit();
							finish();
			            }
			        })
			        .create().show();
			    }
			});
		}
	}

}
