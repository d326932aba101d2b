/*
 * Runs one timed challenge round of a seed-pairing board on AndEngine. onCreateEngineOptions sizes
 * the camera from the display, onCreateResources loads textures, fonts and sounds, and
 * onCreateScene reads the stored toggles, starts a ColoredSeedsGame and builds a two-layer scene
 * with a HUD on top. Each tap on a seed sprite is passed to the game (checkSeeds, checkWin,
 * checkRows, AddChRandomSeeds), and this class then updates the score, the growing block and line
 * bonuses and the seconds left, and redraws the board with rebuildScene or by detaching sprites.
 * All scene-graph edits are posted through runOnUpdateThread. A one-second timer counts down; at
 * zero, or on Exit, the stored save keys are reset and the board is replaced by a score screen,
 * while sound, vibration and background toggles are written to the COLOREDSEEDS preferences and
 * reread in onResume.
 */
package com.privinix.colored.seeds;

import android.content.Context;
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
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.ExpireParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.OffCameraExpireParticleModifier;
import org.andengine.entity.primitive.Rectangle;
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

/**
 * Challenge game screen. Seeds sit on a grid of 72-unit cells that grows downward and can be scrolled
 * vertically. A countdown timer ends the game, and the menu is shown as a child scene over the
 * board.
 */
public class GameChallengeColoredSeedsActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener {

    /**
     * Scene units. The width stays 720; onCreateEngineOptions overwrites the static height from
     * the display aspect ratio, so 1200 holds only until that call.
     */
    private static int CAMERA_WIDTH = 720;
    private static int CAMERA_HEIGHT = 1200;

    /**
     * True while the menu child scene was opened by the menu or back key; the back key checks it
     * first to decide between closing the menu and acting on the board.
     */
    private boolean cMainMenu = false;

    /**
     * Each cleared pair adds 1 to currentBlockCount; when the count exceeds 20, on the 21st pair,
     * it resets to 0 and mGame.AddNewValue runs, so this repeats every 21 pairs.
     */
    private static final int ADD_COLOR_COUNT = 20;
    /**
     * Seconds granted per cleared pair and per completed line; addTime caps the remainder at
     * MAX_TIME, and the round starts with START_TIME.
     */
    private static final int BLOCK_TIME = 1;
    private static final int LINE_TIME = 10;
    private static final int MAX_TIME = 90;
    private static final int START_TIME = 30;
    private static final int SCORE_ADD = 0;
    private static final int SCORE_ADD_K = 0;
    private static final int SCORE_BLOCK = 2;
    private static final int SCORE_BLOCK_K = 2;
    private static final int SCORE_LINE = 10;
    private static final int SCORE_LINE_K = 10;

    private BitmapTextureAtlas mBitmapTextureAtlas;

    /**
     * SharedPreferences file holding the sound, vibration and background toggles and the save keys
     * written when a round ends.
     */
    protected static final String PREF_NAME = "COLOREDSEEDS";
    private boolean prefSound;
    private boolean prefBackground;
    private boolean prefVibration;
    private int prefLevel;
    private boolean prefMode;

    /**
     * Number of empty entities attached to csScene; BG_SCENE and MAIN_SCENE are their indices, and
     * because index 0 is attached first the particle layer draws beneath the seeds.
     */
    private static final int LAYER_COUNT = 2;

    protected static final int MENU_RESUME = 2;
    protected static final int MENU_NEWGAME = 1;
    protected static final int MENU_SETTINGS = 3;
    protected static final int MENU_EXIT = 4;
    protected static final int MENU_HINT = 0;
    protected static final int MENU_SOUND = 9;
    protected static final int MENU_VIBRATION = 10;
    protected static final int MENU_BACKGROUND = 11;

    /**
     * Plain seed textures for the values 1 to 9 returned by getSeed; the matching regions ending
     * in s are the highlighted forms shown while a seed is the first pick of a pair.
     */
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

    public static ITextureRegion mScoreTextureRegion;
    public static ITextureRegion mTimeTextureRegion;
    public static ITextureRegion mTimerTextureRegion;

    /**
     * The plus region marks the cell at the game's current row and column while the board is not
     * full; tapping it adds random seeds.
     */
    public static ITextureRegion mFaceTextureRegionPlus;
    public static ITextureRegion mFaceTextureRegionFree;

    public static ITextureRegion mBackTextureRegion;

    private ITextureRegion mBGTextureRegion;
    private ITextureRegion mResumeTextureRegion;
    private ITextureRegion mExitTextureRegion;
    private ITextureRegion mSettingsTextureRegion;
    private ITextureRegion mSoundOnSettingTextureRegion;
    private ITextureRegion mSoundOffSettingTextureRegion;
    private ITextureRegion mVibrationOnSettingTextureRegion;
    private ITextureRegion mVibrationOffSettingTextureRegion;
    private ITextureRegion mBGOnSettingTextureRegion;
    private ITextureRegion mBGOffSettingTextureRegion;

    private Sound mClickSound;
    private Sound mMenuClickSound;
    private ITextureRegion mUndoTextureRegion;
    private Sound mBlockSound;
    private Sound mLineSound;

    private BitmapTextureAtlas mMenuBitmapTextureAtlas;

    private ColoredSeedsGame mGame;

    /**
     * One black background shared by the board scene and the menu scene.
     */
    protected static final Background BG_COLOR = new Background(0f, 0.0f, 0.0f);

    private Camera mCamera;
    /**
     * Used only for the particle expiry check; it is 32 units wider than mCamera so particles born
     * in the strip just right of the screen are inside it and not expired at birth.
     */
    private Camera bgCamera;

    /**
     * Root scene handed to the engine: it holds the two layers, all seed touch areas and, while
     * open, the menu as a child scene.
     */
    protected Scene csScene;

    private static final int MAIN_SCENE = 1;
    private static final int BG_SCENE = 0;

    protected Scene mMenuScene;

    /**
     * mScene is the board layer that scrolling shifts and the countdown timer runs on; bgScene
     * holds the particle system when the background toggle is on.
     */
    protected IEntity mScene;
    protected IEntity bgScene;
    private SpriteParticleSystem particleSystem;
    private RectangleParticleEmitter particleEmitter;

    /**
     * Attached to the camera, so score, time bar and undo icon stay fixed while mScene scrolls.
     */
    private HUD pHUD;
    private Text infoText;
    /**
     * Cell pitch and half pitch; with width 720 these are 72 and 36, and lBegin also sizes the HUD
     * font and the time bar height.
     */
    private int sStep = CAMERA_WIDTH/10;
    private int lBegin = sStep/2;
    private int r1 = -1; //ряд первого выбранного
    private int c1 = -1; //колонка первого выбранного
    private float lastMenuY = CAMERA_HEIGHT/2;  //последняя позиция главного меню
    private int cScore = 0; //текущий счет
    private int cScoreLine = SCORE_LINE; //текущий счет за линию
    private int cScoreBlock = SCORE_BLOCK; //текущий счет за блок
    private int cScoreAddSeeds = SCORE_ADD; //текущий счет за цикл добавления фишек
    private int initTime = 0; //начальное время
    private int currentTime = START_TIME; //остаток времени
    private int currentBlockCount = 0; //счетчик получения фишек по прогрессу
    /**
     * Time bar whose width is dTime times the seconds left.
     */
    private Rectangle cBSLine;
    private Text timeText;
    private Text addTimeText;
    /**
     * Set once the round ends; it stops the timer callback and makes the menu and back keys call
     * finish.
     */
    private boolean exitGame = false;
    /**
     * Device pixels per camera unit, set in onCreateEngineOptions; onScroll divides drag distances
     * by it to move the board in scene units.
     */
    private float rate = 1.0f;
    /**
     * Bar units per second: 720/2/90 in integer math is 4, so 30 s draws 120 units and the 90 s
     * cap draws 360, half the screen width.
     */
    private float dTime = CAMERA_WIDTH/2/MAX_TIME;

    /**
     * The menu button currently held down, paired with mPSpriteP so at most one button shows the
     * pressed 0.95 scale; a new press, a move off the button or a release clears it.
     */
    private IDSprite cPSprite;

    /**
     * Static state for a pair pick shared by every seed sprite: selSprite is the highlighted copy
     * of the first pick, deselSprite the plain sprite it replaced, kept detached so it can be
     * restored, and newSprite the sprite touched last.
     */
    public static SeedSprite selSprite = null;
    public static SeedSprite newSprite = null;
    public static SeedSprite deselSprite = null;

    private StrokeFont mFont;
    private StrokeFont mMenuFont;

    private BitmapTextureAtlas mFontTexture;
    private BitmapTextureAtlas mFontMenuTexture;
    
    private SurfaceScrollDetector mScrollDetector;

    /**
     * cm1, cm2 and cm3 are resume, exit and settings; cs1 to cs3 are the sound, vibration and
     * background toggles, each replaced by a new sprite whenever it flips.
     */
    private IDSprite cm1;
    private IDSprite cm2;
    private IDSprite cm3;
    private IDSprite cs1 = null;
    private IDSprite cs2 = null;
    private IDSprite cs3 = null;

    /**
     * HUD icon shown while mGame.isCanUndoSeed is true; it has no touch handler, since undo runs
     * from the back key.
     */
    private Sprite undoSprite;

    private boolean mPSpriteP = false;

    /**
     * Whether the three toggles are shown; addSettingsButton copies it into new toggle sprites so
     * a flip keeps them visible.
     */
    private boolean mSettingsVisible = false;
    
    @Override
    public EngineOptions onCreateEngineOptions() {
        
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        wm.getDefaultDisplay().getRotation();
        int dCAMERA_WIDTH = displaymetrics.widthPixels;
        int dCAMERA_HEIGHT = displaymetrics.heightPixels;
        // Width stays 720 and height follows the display aspect: a 1080×1920 display gives
        // 720*1920/1080 = 1280 units, and rate becomes 1920/1280 = 1.5 pixels per unit.
        CAMERA_HEIGHT = CAMERA_WIDTH * dCAMERA_HEIGHT / dCAMERA_WIDTH;
        
        rate = (float)dCAMERA_HEIGHT/CAMERA_HEIGHT;

        this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        this.bgCamera = new Camera(0, 0, CAMERA_WIDTH + 32, CAMERA_HEIGHT);
        // Recomputed here after the height change, though both depend only on the fixed width and
        // come out as 72 and 36.
        sStep = CAMERA_WIDTH/10;
        lBegin = sStep/2;
        // Because the height was derived from the display ratio, the ratio policy fills the screen
        // without letterboxing on that display.
        final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera);
        engineOptions.getAudioOptions().setNeedsSound(true);
        
        return engineOptions;
    }

    @Override
    public void onCreateResources() {

        // Menu images share a 256×1024 atlas at offsets 128 apart; a new image needs a free slot,
        // since overlapping offsets would draw over an existing region.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/menu/");
        this.mMenuBitmapTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 256, 1024,
            TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        this.mResumeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuBitmapTextureAtlas, this, "return_cs_small.png", 0, 128);
        this.mExitTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuBitmapTextureAtlas, this, "exit_cs_small.png", 0, 384);
        this.mSettingsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuBitmapTextureAtlas, this, "settings_cs_small.png", 0, 512);
        this.mSoundOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuBitmapTextureAtlas, this, "settings_cs_small_sound_on.png", 0, 640);
        this.mSoundOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuBitmapTextureAtlas, this, "settings_cs_small_sound_off.png", 0, 768);
        this.mVibrationOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuBitmapTextureAtlas, this, "settings_cs_small_vibration_on.png", 0, 896);
        this.mVibrationOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuBitmapTextureAtlas, this, "settings_cs_small_vibration_off.png", 128, 0);
        this.mBGOnSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuBitmapTextureAtlas, this, "settings_cs_small_bg_on.png", 128, 128);
        this.mBGOffSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuBitmapTextureAtlas, this, "settings_cs_small_bg_off.png", 128, 256);

        this.mBitmapTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        // Seed atlas layout: plain seed n at (0, 72*(n-1)) and its highlighted form at (72, same
        // y), so values 1 to 9 fill y 0 to 576; the plus, score and time icons use the column at x
        // 144.
        mFaceTextureRegion1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "red_0_72.png", 0, 0);
        mFaceTextureRegion1s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "red_1_72.png", 72, 0);
        mFaceTextureRegion2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "green_0_72.png", 0, 72);
        mFaceTextureRegion2s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "green_1_72.png", 72, 72);
        mFaceTextureRegion3 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "blue_0_72.png", 0, 144);
        mFaceTextureRegion3s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "blue_1_72.png", 72, 144);
        mFaceTextureRegion4 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "yellow_0_72.png", 0, 216);
        mFaceTextureRegion4s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "yellow_1_72.png", 72, 216);
        mFaceTextureRegion5 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "white_0_72.png", 0, 288);
        mFaceTextureRegion5s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "white_1_72.png", 72, 288);
        mFaceTextureRegion6 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "darkblue_0_72.png", 0, 360);
        mFaceTextureRegion6s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "darkblue_1_72.png", 72, 360);
        mFaceTextureRegion7 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "darkgreen_0_72.png", 0, 432);
        mFaceTextureRegion7s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "darkgreen_1_72.png", 72, 432);
        mFaceTextureRegion8 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "margin_0_72.png", 0, 504);
        mFaceTextureRegion8s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "margin_1_72.png", 72, 504);
        mFaceTextureRegion9 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "brown_0_72.png", 0, 576);
        mFaceTextureRegion9s = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "brown_1_72.png", 72, 576);

        mFaceTextureRegionPlus = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "plus_72.png", 144, 0);
        mFaceTextureRegionFree = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "freeseed_72.png", 144, 72);
        mScoreTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "score.png", 144, 144);
        mTimeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "time.png", 144, 176);
        mTimerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "timer.png", 0, 648);

        mBackTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "back_cs_small.png", 0, 776);
        mUndoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "undo.png", 128, 776);
        mBGTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "white_0_32.png", 256, 776);

        this.mFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // HUD font size is lBegin-2 = 34, just under the 36-unit height of the time bar it shares
        // a row with.
        this.mFont = new StrokeFont(this.getFontManager(), this.mFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), lBegin-2, true, Color.WHITE, 1, Color.BLACK);
        
        this.mFontMenuTexture = new BitmapTextureAtlas(this.getTextureManager(), 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        FontFactory.setAssetBasePath("font/");
        this.mMenuFont = FontFactory.createStrokeFromAsset(this.getFontManager(), this.mFontMenuTexture,  this.getAssets(), "SFTransRobotics.ttf", 72, true, Color.WHITE, 1, Color.BLACK);
        
        // Fonts and atlases are loaded only after every region has been placed in them.
        this.getFontManager().loadFonts(mFont, mMenuFont);

        this.mBitmapTextureAtlas.load();
        this.mMenuBitmapTextureAtlas.load();
        this.mFontTexture.load();
        this.mFontMenuTexture.load();

        SoundFactory.setAssetBasePath("mfx/");
        // A load failure is logged and resource creation still returns.
        try {
            this.mClickSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "click.ogg");
            this.mBlockSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "clearseeds.ogg");
            this.mLineSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "clearline.ogg");
            this.mMenuClickSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "menuclick.ogg");
        } catch (final IOException e) {
            Debug.e(e);
        }
    }

    @Override
    protected Scene onCreateScene() {

        // Missing keys default to true, so a first run has sound, background and vibration on.
        SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefSound = settings.getBoolean("sound", true);
        prefBackground = settings.getBoolean("background", true);
        prefVibration = settings.getBoolean("vibration", true);

        prefLevel = ColoredSeedsGame.CHALLENGE;
        mGame = new ColoredSeedsGame(1500, 9, prefLevel);
        mGame.NewGameInit();

        this.mEngine.registerUpdateHandler(new FPSCounter());

        // The menu is built before the board so its toggles start with the textures for the
        // preferences just read.
        this.mMenuScene = this.createMenuScene();

        this.csScene = new Scene();

        // Two empty entities are the layers; their attach order gives the draw order, background
        // first.
        for(int i = 0; i < LAYER_COUNT; i++) {
            this.csScene.attachChild(new Entity());
        }

        this.bgScene = this.csScene.getChildByIndex(BG_SCENE);
        this.mScene = this.csScene.getChildByIndex(MAIN_SCENE);
        
        // The emitter is a 32-unit strip from x 720 to 752 covering the full height, so particles
        // start just off the right edge.
        particleEmitter = new RectangleParticleEmitter(CAMERA_WIDTH + 16, CAMERA_HEIGHT/2, 32, CAMERA_HEIGHT);
        particleSystem = new SpriteParticleSystem(particleEmitter, 1, 5, 40, this.mBGTextureRegion, this.getVertexBufferObjectManager());
        // Horizontal speed is 10 to 50 units per second leftward; with the 50 s lifetime a
        // particle at 10 units/s travels 500 units and expires mid-screen, while one at 50 units/s
        // crosses 720 units in about 14 s and leaves the wider camera.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-10, -50, 0, 0));
        particleSystem.addParticleInitializer(new ScaleParticleInitializer<Sprite>(0.2f, 1.0f));
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 1, 0, 1, 0, 1));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(50f));
        particleSystem.addParticleModifier(new OffCameraExpireParticleModifier<Sprite>(this.bgCamera));

        this.csScene.setBackground(BG_COLOR);
        if(prefBackground) this.bgScene.attachChild(particleSystem);

        mScrollDetector = new SurfaceScrollDetector(this);
        
        // Rows are laid out from the top of the camera down, one sStep per row and per column.
        int cX = lBegin;
        int cY = CAMERA_HEIGHT - lBegin;

        for (int i = 0; i <= mGame.getCurrentRow(); i++) {
            cX = lBegin;
            for (int j = 0; j < mGame.getColCount(); j++) {
                ITextureRegion lTReg = null;
                switch(mGame.getSeed(i, j)){
                    case 1:lTReg = mFaceTextureRegion1;break;
                    case 2:lTReg = mFaceTextureRegion2;break;
                    case 3:lTReg = mFaceTextureRegion3;break;
                    case 4:lTReg = mFaceTextureRegion4;break;
                    case 5:lTReg = mFaceTextureRegion5;break;
                    // Values outside 1 to 9, including 0 for an empty cell, leave lTReg null so no
                    // sprite is placed.
                    case 6:lTReg = mFaceTextureRegion6;break;
                    case 7:lTReg = mFaceTextureRegion7;break;
                    case 8:lTReg = mFaceTextureRegion8;break;
                    case 9:lTReg = mFaceTextureRegion9;break;
                    default: break;
                }
                if(lTReg != null) {
                    // The extra lBegin puts row i, column j at (72 + 72j, CAMERA_HEIGHT − 72 −
                    // 72i); on a 1280-high camera row 0, column 0 sits at (72, 1208) and row 1 at
                    // (72, 1136).
                    SeedSprite mSprite = addSeedSprite(i, j, lTReg, cX + lBegin, cY - lBegin);
                    this.csScene.registerTouchArea(mSprite);
                    this.mScene.attachChild(mSprite);
                }
                cX += sStep;
            }
            cY -= sStep;
        }

        // The plus sprite uses the same formula as the seeds, so it lands exactly in the current
        // empty cell; it is skipped once the game reports the board full.
        if(!mGame.isFull()){
            SeedSprite mSprite = addSeedSprite(mGame.getCurrentRow(), mGame.getCurrentCol(), mFaceTextureRegionPlus, (sStep) + mGame.getCurrentCol() * sStep, CAMERA_HEIGHT - (sStep) - mGame.getCurrentRow() * sStep);
            this.csScene.registerTouchArea(mSprite);
            this.mScene.attachChild(mSprite);
        }

        // Touches that no seed takes fall through to this listener, which feeds the scroll
        // detector.
        this.csScene.setOnSceneTouchListener(this);
        
        pHUD = new HUD();
        
        Sprite scoreScr = new Sprite(30, CAMERA_HEIGHT - (lBegin / 2), GameChallengeColoredSeedsActivity.mScoreTextureRegion, this.getVertexBufferObjectManager());
        pHUD.attachChild(scoreScr);

        // The template strings fix each Text's character capacity: 17 for the score, 8 for the
        // time and 4 for the "+N" label, which setText must not exceed.
        String lStr = " : XXXXXXXXXXXXX ";
        infoText = new Text(CAMERA_WIDTH/2, CAMERA_HEIGHT - (lBegin / 2), mFont, "", lStr.length(), new TextOptions(AutoWrap.WORDS, CAMERA_WIDTH-100, HorizontalAlign.LEFT), this.getVertexBufferObjectManager());
        
        lStr = " : XXXX ";
        timeText = new Text(CAMERA_WIDTH/2, CAMERA_HEIGHT - (lBegin / 2), mFont, "", lStr.length(), this.getVertexBufferObjectManager());
        lStr = "+100";
        // The added-time label starts 50 units past the right edge, out of view until addTime
        // slides it in.
        addTimeText = new Text(CAMERA_WIDTH+50, CAMERA_HEIGHT - (lBegin / 2), mFont, "", lStr.length(), this.getVertexBufferObjectManager());
        // Initial width is 4 * 30 = 120 units.
        cBSLine = new Rectangle(CAMERA_WIDTH/2, CAMERA_HEIGHT - (lBegin / 2), dTime*currentTime, lBegin, this.getVertexBufferObjectManager());
        cBSLine.setColor(0.2f, 0.7098f, 0.898f, 0.5f);
            
        // Registered on mScene, and since the menu is opened with modal update the board layer,
        // and with it this countdown, stops updating while the menu is shown.
        mScene.registerUpdateHandler(new TimerHandler(1, true, new ITimerCallback(){
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                if(!exitGame) {
                    infoText.setText(" "+cScore);
                    // The count drops before formatting, so the first tick after a 30 s start
                    // shows 0:29.
                    currentTime--;
                    String cStrTime;
                    int ciTime = currentTime;
                    // 7 s formats as 0:07, 75 s as 1:15.
                    if(ciTime < 60){
                        cStrTime = "0:"+ (ciTime < 10? "0"+ciTime: ciTime);
                    }else{
                        int ciMin = ciTime / 60;
                        int ciSec = ciTime % 60;
                        cStrTime = ciMin+":"+ (ciSec < 10? "0"+ciSec: ciSec);
                    }
                    timeText.setText(" "+cStrTime);
                    cBSLine.setWidth(dTime*currentTime);
                    // At zero the save keys are reset to their starting values, the empty seed
                    // string included, before exitGame stops further ticks and the score screen
                    // replaces the board.
                    if(currentTime <= 0) {
                        postLeaderboard();
                        SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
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
                    }
                }
            }
        }));

        pHUD.attachChild(infoText);
        pHUD.attachChild(cBSLine);
        pHUD.attachChild(timeText);
        pHUD.attachChild(addTimeText);

        // Placed at the bottom right corner of the HUD and hidden until an undo becomes possible.
        undoSprite = new Sprite(CAMERA_WIDTH - 36, 36, mUndoTextureRegion, this.getVertexBufferObjectManager());
        undoSprite.setVisible(false);
        pHUD.attachChild(undoSprite);

        this.mEngine.getCamera().setHUD(this.pHUD);

        return this.csScene;
    }

    /**
     * Runs on the update thread because it edits the scene graph; the particle system is detached
     * in all cases and reattached only when the background toggle is on.
     */
    protected void reBuildBGScene() {
        runOnUpdateThread(new Runnable() {
            public void run() {
                bgScene.detachChildren();
                System.gc();
                if (prefBackground) bgScene.attachChild(particleSystem);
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

        // Rereads the toggles in case they were changed elsewhere; on first start mScene is still
        // null because onCreateScene hasn't run, so the background rebuild is skipped.
        SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefSound = settings.getBoolean("sound", true);
        prefBackground = settings.getBoolean("background", true);
        prefVibration = settings.getBoolean("vibration", true);

        if (mScene != null) reBuildBGScene();
    }

    protected void reBuildMenuScene() {
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {

                // Detaches everything and reattaches the current six button objects, which drops a
                // toggle sprite that addSettingsButton has just replaced; touch areas are cleared
                // too so the old sprite no longer receives touches.
                mMenuScene.clearTouchAreas();
                mMenuScene.detachChildren();
                System.gc();

                mMenuScene.attachChild(cm1);
                mMenuScene.registerTouchArea(cm1);

                mMenuScene.attachChild(cm2);
                mMenuScene.registerTouchArea(cm2);

                mMenuScene.attachChild(cm3);
                mMenuScene.registerTouchArea(cm3);

                if(cs1 != null) {
                    mMenuScene.attachChild(cs1);
                    mMenuScene.registerTouchArea(cs1);
                }

                if(cs2 != null) {
                    mMenuScene.attachChild(cs2);
                    mMenuScene.registerTouchArea(cs2);
                }

                if(cs3 != null) {
                    mMenuScene.attachChild(cs3);
                    mMenuScene.registerTouchArea(cs3);
                }
            }
        });
    }

    private Scene createMenuScene() {

        final Scene menuScene = new Scene();
        menuScene.setBackground(BG_COLOR);

        // Buttons form a grid 128 units apart: resume, settings and exit at x 178 or 306, the
        // toggles in a column at x 434 aligned with rows 414, 542 and 670.
        cm1 = addButton(MENU_RESUME, this.mResumeTextureRegion, 178, 414);
        menuScene.attachChild(cm1);
        menuScene.registerTouchArea(cm1);

        cm3 = addButton(MENU_SETTINGS, this.mSettingsTextureRegion, 306, 542);
        menuScene.attachChild(cm3);
        menuScene.registerTouchArea(cm3);

        cm2 = addButton(MENU_EXIT, this.mExitTextureRegion, 178, 670);
        menuScene.attachChild(cm2);
        menuScene.registerTouchArea(cm2);

        if(prefSound) cs1 = addSettingsButton(MENU_SOUND, this.mSoundOnSettingTextureRegion, 434, 414);
        else cs1 = addSettingsButton(MENU_SOUND, this.mSoundOffSettingTextureRegion, 434, 414);
        menuScene.attachChild(cs1);
        menuScene.registerTouchArea(cs1);

        if(prefVibration) cs2 = addSettingsButton(MENU_VIBRATION, this.mVibrationOnSettingTextureRegion, 434, 542);
        else cs2 = addSettingsButton(MENU_VIBRATION, this.mVibrationOffSettingTextureRegion, 434, 542);
        menuScene.attachChild(cs2);
        menuScene.registerTouchArea(cs2);

        if(prefBackground) cs3 = addSettingsButton(MENU_BACKGROUND, this.mBGOnSettingTextureRegion, 434, 670);
        else cs3 = addSettingsButton(MENU_BACKGROUND, this.mBGOffSettingTextureRegion, 434, 670);
        menuScene.attachChild(cs3);
        menuScene.registerTouchArea(cs3);

        // The menu scene shares this activity's scene listener, which clears a stuck button press
        // on touches outside the buttons.
        menuScene.setOnSceneTouchListener(this);

        return menuScene;
    }

    /**
     * Builds a menu button whose action fires on release, and only if the finger stayed on it
     * since the press, the press itself giving the scale, vibration and click feedback.
     */
    private IDSprite addButton(int mID, ITextureRegion mTReg, int pX,  int pY) {
        return new IDSprite(mID, pX, pY, mTReg, this.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        // A press on a second button first restores the one still marked pressed,
                        // so only one shows the smaller scale.
                        if(mPSpriteP) {
                            cPSprite.setScale(1.0f);
                            cPSprite = null;
                            mPSpriteP = false;
                        }
                        setScale(0.95f);
                        mPSpriteP = true;
                        cPSprite = this;
                        if(prefVibration) {
                            final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            long milliseconds = 50;
                            v.vibrate(milliseconds);
                        }
                        if(prefSound) mMenuClickSound.play();
                        break;
                    case TouchEvent.ACTION_MOVE:
                        if(mPSpriteP) {
                            // Moving off the button cancels the press, so the later release runs
                            // no action.
                            if(!contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                mPSpriteP = false;
                                cPSprite = null;
                                setScale(1.0f);
                            }
                        }
                        break;
                    case TouchEvent.ACTION_UP:
                        if(mPSpriteP) {
                            mPSpriteP = false;
                            cPSprite = null;
                            setScale(1.0f);
                            switch(getID()) {
                                case MENU_RESUME:
                                    cMainMenu = false;
                                    mSettingsVisible = false;
                                    cs1.setVisible(mSettingsVisible);
                                    cs2.setVisible(mSettingsVisible);
                                    cs3.setVisible(mSettingsVisible);
                                    // Restores the camera centre saved when the menu opened, then
                                    // back() removes the menu child scene from csScene.
                                    mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
                                    GameChallengeColoredSeedsActivity.this.mMenuScene.back();
                                break;
                                case MENU_SETTINGS:
                                    // Settings only flips whether the three toggles are visible.
                                    mSettingsVisible = addSettings(mSettingsVisible);
                                break;
                                case MENU_EXIT:
                                    cMainMenu = false;
                                    mSettingsVisible = false;
                                    cs1.setVisible(mSettingsVisible);
                                    cs2.setVisible(mSettingsVisible);
                                    cs3.setVisible(mSettingsVisible);
                                    mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
                                    GameChallengeColoredSeedsActivity.this.mMenuScene.back();
                                            
                                    // Exit ends the round the same way the timer does at zero:
                                    // save keys reset, exitGame set, score screen shown.
                                    SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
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
                }
                return true;
            }
        };
    }

    /**
     * Shows or hides all three toggles together and returns the new visibility, so the caller
     * keeps mSettingsVisible in sync.
     */
    private boolean addSettings(boolean cSettingsVisible) {
        cs1.setVisible(!cSettingsVisible);
        cs2.setVisible(!cSettingsVisible);
        cs3.setVisible(!cSettingsVisible);
        return (!cSettingsVisible);
    }

    /**
     * Builds a toggle with the same press, move and release handling as addButton; a release flips
     * the preference, commits it and swaps in a new sprite with the matching on or off image.
     */
    private IDSprite addSettingsButton(int mID, ITextureRegion mTReg, int pX,  int pY) {
        final IDSprite pSSprite = new IDSprite(mID, pX, pY, mTReg, this.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        if(mPSpriteP) {
                            cPSprite.setScale(1.0f);
                            cPSprite = null;
                            mPSpriteP = false;
                        }
                        setScale(0.95f);
                        mPSpriteP = true;
                        cPSprite = this;
                        if(prefVibration) {
                            final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            long milliseconds = 50;
                            v.vibrate(milliseconds);
                        }
                        if(prefSound) mClickSound.play();
                        break;
                    case TouchEvent.ACTION_MOVE:
                        if(mPSpriteP) {
                            if(!contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                mPSpriteP = false;
                                cPSprite = null;
                                setScale(1.0f);
                            }
                        }
                        break;
                    case TouchEvent.ACTION_UP:
                        if(mPSpriteP) {
                            mPSpriteP = false;
                            cPSprite = null;
                            setScale(1.0f);
                            SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            switch(getID()) {
                                case MENU_SOUND:
                                    prefSound = !prefSound;
                                    editor.putBoolean("sound", prefSound);
                                    editor.commit();
                                    // A new sprite replaces the old one rather than changing its
                                    // texture; reBuildMenuScene then removes the old sprite and
                                    // attaches this one.
                                    if(prefSound) cs1 = addSettingsButton(MENU_SOUND, mSoundOnSettingTextureRegion, 434, 414);
                                    else cs1 = addSettingsButton(MENU_SOUND, mSoundOffSettingTextureRegion, 434, 414);
                                    reBuildMenuScene();
                                    break;
                                case MENU_VIBRATION:
                                    prefVibration = !prefVibration;
                                    editor.putBoolean("vibration", prefVibration);
                                    editor.commit();
                                    if(prefVibration) cs2 = addSettingsButton(MENU_VIBRATION, mVibrationOnSettingTextureRegion, 434, 542);
                                    else cs2 = addSettingsButton(MENU_VIBRATION, mVibrationOffSettingTextureRegion, 434, 542);
                                    reBuildMenuScene();
                                    break;
                                case MENU_BACKGROUND:
                                    prefBackground = !prefBackground;
                                    editor.putBoolean("background", prefBackground);
                                    editor.commit();
                                    // The background toggle also rebuilds the particle layer so
                                    // the change shows at once.
                                    reBuildBGScene();
                                    if(prefBackground) cs3 = addSettingsButton(MENU_BACKGROUND, mBGOnSettingTextureRegion, 434, 670);
                                    else cs3 = addSettingsButton(MENU_BACKGROUND, mBGOffSettingTextureRegion, 434, 670);
                                    reBuildMenuScene();
                                    break;
                            }
                        }
                        break;
                }
                return true;
            }
        };
        // New toggles take the current visibility, so one made while settings are open appears at
        // once.
        pSSprite.setVisible(mSettingsVisible);
        return pSSprite;
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
        // Only key-down events are handled, and only once the scene exists; everything else goes
        // to the default handling.
        if(this.mScene == null || pEvent.getAction() != KeyEvent.ACTION_DOWN) return super.onKeyDown(pKeyCode, pEvent);
        switch (pKeyCode) {
            case KeyEvent.KEYCODE_MENU:
                if(exitGame) {
                    finish();
                }
                // Saves the camera centre and recentres on the middle of the height, where the
                // menu buttons are laid out, before showing the menu over the board.
                lastMenuY = mCamera.getCenterY();
                mCamera.setCenter(mCamera.getCenterX(), CAMERA_HEIGHT/2);
                this.csScene.setChildScene(this.mMenuScene, false, true, true);
                cMainMenu = true;
            return true;

            case KeyEvent.KEYCODE_BACK:
                if(exitGame) {
                    finish();
                }
                // Back walks down a ladder: close the menu if open, else close any other child
                // scene, else undo the last pair if the game allows, else open the menu.
                if(cMainMenu) {
                    cMainMenu = false;
                    mSettingsVisible = false;
                    cs1.setVisible(mSettingsVisible);
                    cs2.setVisible(mSettingsVisible);
                    cs3.setVisible(mSettingsVisible);
                    mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
                    GameChallengeColoredSeedsActivity.this.mMenuScene.back();
                } else {
                    if(csScene.hasChildScene()) {
                        mSettingsVisible = false;
                        cs1.setVisible(mSettingsVisible);
                        cs2.setVisible(mSettingsVisible);
                        cs3.setVisible(mSettingsVisible);
                        mCamera.setCenter(mCamera.getCenterX(), lastMenuY);
                        GameChallengeColoredSeedsActivity.this.mMenuScene.back();
                    } else {
                        if(mGame.isCanUndoSeed()) {
                            undoSeeds();
                        } else {
                            lastMenuY = mCamera.getCenterY();
                            mCamera.setCenter(mCamera.getCenterX(), CAMERA_HEIGHT/2);
                            this.csScene.setChildScene(this.mMenuScene, false, true, true);
                            cMainMenu = true;
                        }
                    }
                }
            return true;
            
            default:
                return super.onKeyDown(pKeyCode, pEvent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void rebuildScene(){

        // Undo visibility is set at once on the calling thread; the board rebuild itself is
        // deferred to the update thread.
        undoSprite.setVisible(mGame.isCanUndoSeed());

        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Clearing every touch area and child and laying the board out again from mGame
                // also drops any highlighted first pick.
                csScene.clearTouchAreas();

                mScene.detachChildren();
                System.gc();
                
                int cX = lBegin;
                int cY = CAMERA_HEIGHT - lBegin;

                for (int i = 0; i <= mGame.getCurrentRow(); i++) {
                    cX = lBegin;
                    for (int j = 0; j < mGame.getColCount(); j++) {
                        ITextureRegion lTReg = null;
                        switch(mGame.getSeed(i, j)){
                            case 1:lTReg = mFaceTextureRegion1;break;
                            case 2:lTReg = mFaceTextureRegion2;break;
                            case 3:lTReg = mFaceTextureRegion3;break;
                            case 4:lTReg = mFaceTextureRegion4;break;
                            case 5:lTReg = mFaceTextureRegion5;break;
                            case 6:lTReg = mFaceTextureRegion6;break;
                            case 7:lTReg = mFaceTextureRegion7;break;
                            case 8:lTReg = mFaceTextureRegion8;break;
                            case 9:lTReg = mFaceTextureRegion9;break;
                            default: break;
                        }
                        if(lTReg != null) {
                            SeedSprite mSprite = addSeedSprite(i, j, lTReg, lBegin + cX, cY - lBegin);
                            csScene.registerTouchArea(mSprite);
                            mScene.attachChild(mSprite);
                        }
                        cX += sStep;
                    }
                    cY -= sStep;
                }

                if(!mGame.isFull()){
                    SeedSprite mSprite = addSeedSprite(mGame.getCurrentRow(), mGame.getCurrentCol(), mFaceTextureRegionPlus, (sStep) + mGame.getCurrentCol() * sStep, CAMERA_HEIGHT - (sStep) - mGame.getCurrentRow() * sStep);
                    csScene.registerTouchArea(mSprite);
                    mScene.attachChild(mSprite);
                }
            }
        });
    }

    public void showScore() {
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {

                // The board's sprites and touch areas are removed so only the score screen's back
                // button takes touches.
                csScene.clearTouchAreas();
                mScene.detachChildren();
                System.gc();

                Text mScoreText = new Text(CAMERA_WIDTH/2, 400, mMenuFont, ""+cScore, getVertexBufferObjectManager());
                // Shows the engine's total seconds elapsed plus initTime, not the countdown,
                // formatted as in the timer: 130 s reads 2:10.
                int ciTime = initTime + (int)mEngine.getSecondsElapsedTotal();
                String cStrTime;
                if(ciTime < 60){
                    cStrTime = "0:"+ (ciTime < 10 ? "0"+ciTime : ciTime);
                }else{
                    int ciMin = ciTime / 60;
                    int ciSec = ciTime % 60;
                    cStrTime = ciMin+":"+ (ciSec < 10 ? "0"+ciSec : ciSec);
                }

                Text mTimeText = new Text(CAMERA_WIDTH/2, 555, mMenuFont, cStrTime, getVertexBufferObjectManager());

                Sprite timerSprite = new Sprite(CAMERA_WIDTH/2, 480, mTimerTextureRegion, getVertexBufferObjectManager());
                timerSprite.setScale(0.6f);
                mScene.attachChild(timerSprite);

                mScene.attachChild(mScoreText);
                mScene.attachChild(mTimeText);

                // Any press on the back sprite gives the feedback and finishes the activity.
                Sprite backSprite = new Sprite(CAMERA_WIDTH/2, 700, mBackTextureRegion, getVertexBufferObjectManager()){
                    @Override
                    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                        if(pSceneTouchEvent.isActionDown()) {
                            if(prefVibration) {
                                final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                long milliseconds = 50;
                                v.vibrate(milliseconds);
                            }
                            if(prefSound) mMenuClickSound.play();
                            finish();
                        }
                        return true;
                    }
                };

                mScene.attachChild(backSprite);
                csScene.registerTouchArea(backSprite);

            }
        });

    }

    public void postLeaderboard() {
    }

    @Override
    public void onScrollStarted(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
    }

    @Override
    public void onScroll(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        // Only vertical movement counts; the board scrolls only when its height exceeds the
        // camera, otherwise it is pinned at 0.
        if(pDistanceY != 0) {
            // Board height is lBegin plus one pitch per row: with current row 20, maxY = 36 +
            // 72*21 = 1548, so on a 1280-high camera the layer's y is clamped to 0..268.
            float maxY = lBegin + sStep * (mGame.getCurrentRow() + 1);
            if(maxY > CAMERA_HEIGHT) {
                // Pixels become scene units by dividing by rate: a drag of -150 px at rate 1.5
                // raises the layer by 100 units, and the matching bound is then checked for that
                // direction.
                mScene.setY(mScene.getY() - pDistanceY/rate);
                if(-pDistanceY > 0) {
                    if (mScene.getY() >= maxY - CAMERA_HEIGHT) {
                        mScene.setY(maxY - CAMERA_HEIGHT);
                    }
                } else {
                    if (mScene.getY() <= 0) {
                        mScene.setY(0);
                    }
                }
            } else {
                mScene.setY(0);
            }
        }
    }

    @Override
    public void onScrollFinished(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // A down or up that reaches the menu scene's listener clears any button still marked
        // pressed, so a finger lifted outside the buttons doesn't leave one shrunk.
        if(pScene == mMenuScene) {
            if((pSceneTouchEvent.isActionDown()) || (pSceneTouchEvent.isActionUp())) {
                if(mPSpriteP) {
                    cPSprite.setScale(1.0f);
                    cPSprite = null;
                    mPSpriteP = false;
                }
            }
        }
        // Every touch reaching this listener feeds the scroll detector, which calls onScroll while
        // the finger drags.
        mScrollDetector.onTouchEvent(pSceneTouchEvent);
        return true;
    }

    /**
     * Undoes the last pair when the game allows it. It lowers the block bonus by 2 back to the one
     * the pair was paid, subtracts that from the score and clears the selection.
     */
    public void undoSeeds() {
        if(mGame.undoSeed()) {
            cScoreBlock = cScoreBlock - SCORE_BLOCK_K;
            cScore -= cScoreBlock;
            r1 = -1;
            c1 = -1;
            rebuildScene();
        }
    }    

    /**
     * Builds a seed sprite whose press runs one step of play: tapping the plus cell adds seeds;
     * otherwise the first tap highlights a seed and the second asks the game whether the two form
     * a pair.
     */
    private SeedSprite addSeedSprite(int row, int col, ITextureRegion mTReg, int pX,  int pY) {
        return new SeedSprite(row, col, pX, pY, mTReg, this.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionDown()) {
                    // Recorded before any check, so a cleared pair can animate the first pick
                    // toward this sprite.
                    newSprite = this;
                    final float originX = getX();
                    final float originY = getY();

                    final int i = getRow();
                    final int j = getCol();

                    // The plus cell: it clears the pending pick, adds seeds, pays the add bonus
                    // and resets the line and block bonuses to their base values.
                    if(!mGame.isFull() && i == mGame.getCurrentRow() && j == mGame.getCurrentCol()) {
                        r1 = -1;
                        c1 = -1;
                        selSprite = null;
                        newSprite = null;
                        deselSprite = null;
                        // The add bonus resets to its base when 8 or fewer seeds are active; with
                        // both add constants 0 the payment is 0 either way.
                        if(mGame.getActiveSeeds() <= 8) cScoreAddSeeds = SCORE_ADD;
                        mGame.AddChRandomSeeds(36);
                        cScore += cScoreAddSeeds;
                        cScoreAddSeeds = cScoreAddSeeds * SCORE_ADD_K;
                        cScoreLine = SCORE_LINE;
                        cScoreBlock = SCORE_BLOCK;
                        rebuildScene();
                        return true;
                    } else {
                        // Empty cells ignore taps, as does the seed already picked, so tapping the
                        // first pick again doesn't cancel it.
                        if(mGame.getSeed(i, j) == 0) return false;
                        if((r1 == i) && (c1 == j)) return false;

                        if(prefVibration) {
                            final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            long milliseconds = 50;
                            v.vibrate(milliseconds);
                        }
                        if(prefSound) mClickSound.play();

                        // First pick: remember its cell, then on the update thread replace the
                        // sprite with its highlighted twin at the same spot, keeping the plain one
                        // in deselSprite.
                        if(r1 == -1) {
                            r1 = i;
                            c1 = j;
                            final SeedSprite touchedSprite = this;
                            runOnUpdateThread(new Runnable() {
                                public void run() {
                                    deselSprite = touchedSprite;

                                    csScene.unregisterTouchArea(touchedSprite);
                                    mScene.detachChild(touchedSprite);
                                    ITextureRegion lTReg = null;
                                    switch(mGame.getSeed(i, j)){
                                        case 1:lTReg = mFaceTextureRegion1s;break;
                                        case 2:lTReg = mFaceTextureRegion2s;break;
                                        case 3:lTReg = mFaceTextureRegion3s;break;
                                        case 4:lTReg = mFaceTextureRegion4s;break;
                                        case 5:lTReg = mFaceTextureRegion5s;break;
                                        case 6:lTReg = mFaceTextureRegion6s;break;
                                        case 7:lTReg = mFaceTextureRegion7s;break;
                                        case 8:lTReg = mFaceTextureRegion8s;break;
                                        case 9:lTReg = mFaceTextureRegion9s;break;
                                        default: lTReg = null; break;
                                    }
                                    if(lTReg != null) {
                                        SeedSprite mSprite = addSeedSprite(i, j, lTReg, (int)originX, (int)originY);
                                        selSprite = mSprite;
                                        csScene.registerTouchArea(mSprite);
                                        mScene.attachChild(mSprite);
                                    }
                                    System.gc();
                                }
                            });
                            return true;
                        } else {
                            // A pair the game accepts pays the current block bonus, raises it by
                            // 2, resets the add bonus, adds BLOCK_TIME and counts toward the next
                            // AddNewValue.
                            if(mGame.checkSeeds(r1, c1, i, j)) {
                                cScore += cScoreBlock;
                                cScoreAddSeeds = SCORE_ADD;
                                cScoreBlock = cScoreBlock + SCORE_BLOCK_K;

                                currentBlockCount += 1;
                                addTime(BLOCK_TIME);
                                if(currentBlockCount > ADD_COLOR_COUNT) {
                                    currentBlockCount = 0;
                                    mGame.AddNewValue();
                                }
                                
                                // A win adds a fresh batch of seeds and pays the line bonus before
                                // the full redraw; otherwise a completed row pays the same bonus
                                // and time.
                                if(mGame.checkWin()) {
                                    r1 = -1;
                                    c1 = -1;
                                    mGame.AddChRandomSeeds(90);
                                    cScore += cScoreLine;
                                    cScoreLine = cScoreLine + SCORE_LINE_K;
                                    addTime(LINE_TIME);
                                    rebuildScene();
                                    if(prefSound) mLineSound.play();
                                    return true;
                                } else {
                                    r1 = -1;
                                    c1 = -1;
                                    if(mGame.checkRows()) {
                                        cScore += cScoreLine;
                                        cScoreLine = cScoreLine + SCORE_LINE_K;
                                        addTime(LINE_TIME);
                                        rebuildScene();
                                        if(prefSound) mLineSound.play();
                                        return true;
                                    }
                                }
                            } else {
                                // A pair the game rejects moves the pick: the old highlight is
                                // removed, its plain sprite restored or the board redrawn if none
                                // was kept, and the newly tapped seed becomes the highlighted
                                // first pick.
                                final SeedSprite touchedSprite = this;
                                runOnUpdateThread(new Runnable() {
                                    public void run() {
                                        csScene.unregisterTouchArea(selSprite);
                                        mScene.detachChild(selSprite);

                                        if(deselSprite == null) {
                                            rebuildScene();
                                        } else {
                                            csScene.registerTouchArea(deselSprite);
                                            mScene.attachChild(deselSprite);
                                        }

                                        deselSprite = touchedSprite;
                                        r1 = i;
                                        c1 = j;

                                        csScene.unregisterTouchArea(touchedSprite);
                                        mScene.detachChild(touchedSprite);

                                        ITextureRegion lTReg = null;
                                        switch(mGame.getSeed(i, j)){
                                            case 1:lTReg = mFaceTextureRegion1s;break;
                                            case 2:lTReg = mFaceTextureRegion2s;break;
                                            case 3:lTReg = mFaceTextureRegion3s;break;
                                            case 4:lTReg = mFaceTextureRegion4s;break;
                                            case 5:lTReg = mFaceTextureRegion5s;break;
                                            case 6:lTReg = mFaceTextureRegion6s;break;
                                            case 7:lTReg = mFaceTextureRegion7s;break;
                                            case 8:lTReg = mFaceTextureRegion8s;break;
                                            case 9:lTReg = mFaceTextureRegion9s;break;
                                            default: lTReg = null; break;
                                        }
                                        if(lTReg != null) {
                                            SeedSprite mSprite = addSeedSprite(i, j, lTReg, (int)originX, (int)originY);
                                            selSprite = mSprite;
                                            csScene.registerTouchArea(mSprite);
                                            mScene.attachChild(mSprite);
                                        }
                                        System.gc();
                                    }
                                });
                                return true;
                            }
                            // Reached only for an accepted pair that completed no line: instead of
                            // redrawing, the three involved sprites are unregistered and the
                            // shared pick state cleared.
                            undoSprite.setVisible(mGame.isCanUndoSeed());

                            // Local copies keep the sprites reachable after the static fields are
                            // nulled, for the animation and the delayed detach.
                            SeedSprite s_sel = selSprite;
                            SeedSprite s_desel = deselSprite;
                            SeedSprite s_new = newSprite;

                            csScene.unregisterTouchArea(selSprite);
                            csScene.unregisterTouchArea(newSprite);
                            csScene.unregisterTouchArea(deselSprite);
                            selSprite = null;
                            newSprite = null;
                            deselSprite = null;

                            // With both sprites known, the highlight glides to the second seed
                            // over 0.2 s and all three are detached when it finishes; otherwise
                            // they are detached at once.
                            if((s_sel != null) && (s_new != null)) {
                                MoveModifier tMod = new MoveModifier(0.2f, s_sel.getX(), s_sel.getY(), s_new.getX(), s_new.getY());

                                tMod.addModifierListener(new IModifier.IModifierListener<IEntity>(){
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                        // Posted to the update thread so the detach happens
                                        // outside the update pass that is still running the
                                        // modifier.
                                        runOnUpdateThread(new Runnable() {
                                            public void run() {
                                                mScene.detachChild(s_sel);
                                                mScene.detachChild(s_new);
                                                mScene.detachChild(s_desel);
                                                System.gc();
                                            }
                                        });
                                    }
                                });
                                s_sel.registerEntityModifier(tMod);
                                if(prefSound) {
                                    try{mBlockSound.play();}catch(Exception e){}
                                }
                                return true;
                            } else {
                                runOnUpdateThread(new Runnable() {
                                    public void run() {
                                        mScene.detachChild(s_sel);
                                        mScene.detachChild(s_new);
                                        mScene.detachChild(s_desel);
                                        System.gc();
                                    }
                                });
                                if(prefSound) {
                                    try{mBlockSound.play();}catch(Exception e){}
                                }
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        };
    }
    
    /**
     * Adds seconds capped at MAX_TIME: 88 s plus a 10 s line bonus gives 98, stored as 90. The
     * shown "+N" is the requested amount, not what was kept after the cap.
     */
    public void addTime(int cTime) {
        currentTime += cTime;
        if(currentTime > MAX_TIME) currentTime = MAX_TIME;
        addTimeText.setAlpha(0.5f);
        addTimeText.setPosition(CAMERA_WIDTH+50, CAMERA_HEIGHT - (lBegin / 2));
        addTimeText.setText("+"+cTime);
        // The label slides from off-screen to the right edge of the time text in 0.7 s, then jumps
        // back off-screen until the next call.
        MoveXModifier tMod = new MoveXModifier(0.7f, addTimeText.getX(), timeText.getX()+timeText.getWidth());

        tMod.addModifierListener(new IModifier.IModifierListener<IEntity>(){
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                addTimeText.setPosition(CAMERA_WIDTH+50, CAMERA_HEIGHT - (lBegin / 2));
            }
        });
        addTimeText.registerEntityModifier(tMod);
    }
}
