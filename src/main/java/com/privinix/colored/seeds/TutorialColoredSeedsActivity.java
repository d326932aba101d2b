/*
 * Shows a vertically scrollable help screen: text lines and illustration images stacked on a
 * foreground layer, over a background layer of drifting random-colored particles, with a banner ad
 * laid over the top edge. The engine calls onCreateEngineOptions first, which sizes the camera to
 * the display's aspect ratio. onCreateResources then packs the images, font and click sound, and
 * onCreateScene reads the stored flags, builds both layers, stacks the content downward and
 * records how far it reaches in maxY. Touches pass through the scroll detector to onScroll, which
 * moves only the foreground layer within 0 to maxY - CAMERA_HEIGHT. onResume re-reads the flags
 * and rebuilds the background, and Back or Menu closes the screen.
 */
package com.privinix.colored.seeds;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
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
import org.andengine.opengl.font.StrokeFont;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.debug.Debug;

/**
 * Is its own scene-touch listener and its own scroll-detector listener, so touches on the scene
 * reach onScroll through mScrollDetector without other glue.
 */
public class TutorialColoredSeedsActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener {
    // ===========================================================
    // Constants
    // ===========================================================
    protected static final Background BG_COLOR = new Background(0, 0, 0);
    /**
     * Child indexes within csScene. BG_SCENE is 0, so it is attached and drawn first, and the
     * MAIN_SCENE content is drawn over it.
     */
    private static final int MAIN_SCENE = 1;
    private static final int BG_SCENE = 0;
    /**
     * Number of empty layer entities onCreateScene attaches; it must cover both indexes above.
     */
    private static final int LAYER_COUNT = 2;
    /**
     * The width stays fixed at 720 units. onCreateEngineOptions overwrites the height to match the
     * display's aspect ratio, so 1280 only holds until then.
     */
    private static int CAMERA_WIDTH = 720;
    private static int CAMERA_HEIGHT = 1280;
    protected static final String ADMOB_ID = "YOUR_ADMOB_ID";
    /**
     * Name of the preferences file that holds the "sound", "background" and "vibration" flags.
     */
    protected static final String PREF_NAME = "COLOREDSEEDS";
    // ===========================================================
    // Fields
    // ===========================================================
    private float rate = 1f;
    /**
     * Camera the engine renders with.
     */
    private Camera mCamera;
    /**
     * Never rendered with; only the particle modifier uses it to decide when a particle has left
     * the view.
     */
    private Camera bgCamera;
    /**
     * Root scene. Its two children are reached through bgScene and mScene.
     */
    protected Scene csScene;
    /**
     * Layer that holds the particle system, or nothing when the background flag is off.
     */
    protected IEntity bgScene;
    /**
     * Layer that holds all text and sprites. Its y offset is the scroll position, and it is null
     * until onCreateScene runs.
     */
    protected IEntity mScene;
    private BitmapTextureAtlas mBitmapTextureAtlas;
    private ITextureRegion mBGTextureRegion;
    /**
     * Stays null if loading the asset throws; onKeyDown catches the failure that playing it would
     * then cause.
     */
    private Sound mMenuClickSound;
    /**
     * Copies of the stored flags, refreshed in onCreateScene and onResume.
     */
    private boolean prefSound;
    private boolean prefBackground;
    private boolean prefVibration;
    private AdView adView;

    private RectangleParticleEmitter particleEmitter;
    private SpriteParticleSystem particleSystem;
    private BitmapTextureAtlas mFontTexture;
    private StrokeFont mFont;
    /**
     * Turns raw scene touches into onScroll callbacks.
     */
    private SurfaceScrollDetector mScrollDetector;
    /**
     * Full content height in camera units. The scroll limit is maxY - CAMERA_HEIGHT.
     */
    private int maxY;
    /**
     * Image regions assigned in onCreateResources and placed in order down the page by
     * onCreateScene.
     */
    public static ITextureRegion mFaceTextureRegion1;
    public static ITextureRegion mFaceTextureRegion2;
    public static ITextureRegion mFaceTextureRegion3;
    public static ITextureRegion mFaceTextureRegion4;
    public static ITextureRegion mFaceTextureRegion5;
    public static ITextureRegion mFaceTextureRegion6;
    public static ITextureRegion mFaceTextureRegion7;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public EngineOptions onCreateEngineOptions() {
        //setup resolution according to render surface size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Reads the display's pixel size so the logical height can follow its aspect ratio.
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        wm.getDefaultDisplay().getRotation();
        int w = displaymetrics.widthPixels;
        int h = displaymetrics.heightPixels;
        // Keeps 720 units across and scales the height. On a 1080x1920 display this gives
        // 720*1920/1080 = 1280. Integer division truncates any remainder.
        CAMERA_HEIGHT = CAMERA_WIDTH * h / w;
        // Ratio of real pixels to camera units; 1920/1280 = 1.5 in the example above.
        rate = (float) h / CAMERA_HEIGHT;
        mCamera = new Camera(0.0f, 0.0f, CAMERA_WIDTH, CAMERA_HEIGHT);
        // This camera is 32 units wider than the view, so it also covers the emitter strip just
        // off the right edge and new particles are not expired at birth.
        bgCamera = new Camera(0.0f, 0.0f, CAMERA_WIDTH + 32, CAMERA_HEIGHT);
        // RatioResolutionPolicy keeps the computed aspect ratio, so the surface fills the display
        // without distortion.
        EngineOptions engineOptions= new EngineOptions(true,
                ScreenOrientation.PORTRAIT_FIXED,
                new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT),
                mCamera);
        // Sound must be enabled here, before onCreateResources builds the click sound.
        engineOptions.getAudioOptions().setNeedsSound(true);
        return engineOptions;
    }

    @Override
    public void onCreateResources() {
        // Separate atlas that the stroke font renders its glyphs into.
        this.mFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Bold white glyphs at size 32 with a 1-pixel black outline, so text stays readable over
        // any particle color.
        this.mFont = new StrokeFont(this.getFontManager(), this.mFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 32, true, Color.WHITE, 1, Color.BLACK);

        // One 1024x1024 atlas holds all seven images and the particle texture. The offsets below
        // place them in a grid of columns 290 apart and rows at 0, 220 and 440, so none may grow
        // past its cell without overlapping the next.
        this.mBitmapTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Asset paths below are resolved relative to this folder until it is changed.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

        mFaceTextureRegion1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "tut1.png", 0, 0);
        mFaceTextureRegion2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "tut2.png", 290, 0);
        mFaceTextureRegion3 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "tut3.png", 580, 0);
        mFaceTextureRegion4 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "tut4.png", 0, 200 + 20);
        mFaceTextureRegion5 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "tut5.png", 290, 200 + 20);
        mFaceTextureRegion6 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "tut6.png", 580, 200 + 20);
        mFaceTextureRegion7 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "tut7.png", 0, 400 + 40);
        // Small texture that each background particle draws.
        mBGTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "white_0_32.png", 290, 400 + 40);

        SoundFactory.setAssetBasePath("mfx/");
        // A failed sound load is only logged, and mMenuClickSound stays null.
        try {
            this.mMenuClickSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "menuclick.ogg");
        } catch (final IOException e) {
            Debug.e(e);
        }
        // Uploads happen only after every region is placed; regions added to an atlas after its
        // load would not reach the GPU with it.
        this.mBitmapTextureAtlas.load();
        this.mFontTexture.load();
        this.getFontManager().loadFont(mFont);
    }

    /**
     * Runs after onCreateResources, so the font, regions and sound are ready. It builds the scene
     * once; later flag changes are applied by onResume through reBuildBGScene.
     */
    @Override
    protected Scene onCreateScene() {
        // Every flag defaults to true when it has never been stored.
        SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Restore preferences
        prefSound = settings.getBoolean("sound", true);
        prefBackground = settings.getBoolean("background", true);
        prefVibration = settings.getBoolean("vibration", true);

        // Measures frame rate; nothing in this class reads it.
        this.mEngine.registerUpdateHandler(new FPSCounter());

        this.csScene = new Scene();
        // Both layers are plain entities. Attach order fixes draw order, so the background must
        // come first.
        for(int i = 0; i < LAYER_COUNT; i ++) {
            this.csScene.attachChild(new Entity());
        }

        bgScene = csScene.getChildByIndex(BG_SCENE);
        mScene = csScene.getChildByIndex(MAIN_SCENE);

        // The emitter is a 32-unit-wide strip centered at CAMERA_WIDTH + 16, so it spans from the
        // right edge of the view to 32 units past it and covers the full height.
        particleEmitter = new RectangleParticleEmitter(CAMERA_WIDTH + 16, CAMERA_HEIGHT / 2, 32, CAMERA_HEIGHT);
        // Spawns between 1 and 5 particles per second, with at most 40 alive at once.
        particleSystem = new SpriteParticleSystem(particleEmitter,
                1,
                5,
                40,
                mBGTextureRegion,
                this.getVertexBufferObjectManager());
        // Each particle moves left at 10 to 50 units per second with no vertical motion, so they
        // drift across the screen from the right.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>( -10, -50, 0, 0));
        particleSystem.addParticleInitializer(new ScaleParticleInitializer<Sprite>(0.2f, 1f));
        // Red, green and blue are each picked at random between 0 and 1, which gives the random
        // colors.
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f));
        // A particle is removed after 50 seconds, or earlier by the next modifier once it leaves
        // bgCamera's area.
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(50));
        particleSystem.addParticleModifier(new OffCameraExpireParticleModifier<Sprite>(bgCamera));
        this.csScene.setBackground(BG_COLOR);
        // Both layers always exist; only the particle system is left out when the flag is off.
        if(prefBackground) {
            bgScene.attachChild(particleSystem);
        }

        mScrollDetector = new SurfaceScrollDetector(this);

        // The y axis points up, so content starts 120 units below the top edge and cY moves down
        // as items are added. The horizontal position is CAMERA_WIDTH / 2, so each item is
        // centered.
        int cY = CAMERA_HEIGHT - 120;
        // Wraps by words at 20 units less than the screen width.
        TextOptions textOptions = new TextOptions(AutoWrap.WORDS, CAMERA_WIDTH - 20, HorizontalAlign.LEFT);
        String cTutorial = getString(R.string.tutorial_1_l1);
        // The first line of each step is always added. Its second and third lines are added only
        // when their string resource is non-empty, and each added line moves cY down 40 units.
        Text textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
        mScene.attachChild(textHelp);
        cY -= 40;
        cTutorial = getString(R.string.tutorial_1_l2);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        cTutorial = getString(R.string.tutorial_1_l3);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }

        cTutorial = getString(R.string.tutorial_2_l1);
        textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
        mScene.attachChild(textHelp);
        cY -= 40;
        cTutorial = getString(R.string.tutorial_2_l2);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        cTutorial = getString(R.string.tutorial_2_l3);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        // Each image is centered 110 units below the current line. cY then drops 240 units to
        // leave room for it before the next step's text.
        Sprite mSprite = new Sprite(CAMERA_WIDTH / 2, cY - 110, mFaceTextureRegion1, this.getVertexBufferObjectManager());
        mScene.attachChild(mSprite);
        cY -= 240;

        cTutorial = getString(R.string.tutorial_3_l1);
        textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
        mScene.attachChild(textHelp);
        cY -= 40;
        cTutorial = getString(R.string.tutorial_3_l2);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        cTutorial = getString(R.string.tutorial_3_l3);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        mSprite = new Sprite(CAMERA_WIDTH / 2, cY - 110, mFaceTextureRegion2, this.getVertexBufferObjectManager());
        mScene.attachChild(mSprite);
        cY -= 240;

        cTutorial = getString(R.string.tutorial_4_l1);
        textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
        mScene.attachChild(textHelp);
        cY -= 40;
        cTutorial = getString(R.string.tutorial_4_l2);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        cTutorial = getString(R.string.tutorial_4_l3);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        mSprite = new Sprite(CAMERA_WIDTH / 2, cY - 110, mFaceTextureRegion3, this.getVertexBufferObjectManager());
        mScene.attachChild(mSprite);
        // Two images in a row: the extra 20 units (260 instead of 240) separate the third image
        // from the fourth.
        cY -= 260;
        mSprite = new Sprite(CAMERA_WIDTH / 2, cY - 110, mFaceTextureRegion4, this.getVertexBufferObjectManager());
        mScene.attachChild(mSprite);
        cY -= 240;

        cTutorial = getString(R.string.tutorial_5_l1);
        textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
        mScene.attachChild(textHelp);
        cY -= 40;
        cTutorial = getString(R.string.tutorial_5_l2);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        cTutorial = getString(R.string.tutorial_5_l3);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }

        cTutorial = getString(R.string.tutorial_6_l1);
        textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
        mScene.attachChild(textHelp);
        cY -= 40;
        cTutorial = getString(R.string.tutorial_6_l2);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        cTutorial = getString(R.string.tutorial_6_l3);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        mSprite = new Sprite(CAMERA_WIDTH / 2, cY - 110, mFaceTextureRegion5, this.getVertexBufferObjectManager());
        mScene.attachChild(mSprite);
        cY -= 240;

        cTutorial = getString(R.string.tutorial_7_l1);
        textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
        mScene.attachChild(textHelp);
        cY -= 40;
        cTutorial = getString(R.string.tutorial_7_l2);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        cTutorial = getString(R.string.tutorial_7_l3);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        mSprite = new Sprite(CAMERA_WIDTH / 2, cY - 110, mFaceTextureRegion6, this.getVertexBufferObjectManager());
        mScene.attachChild(mSprite);
        cY -= 240;

        cTutorial = getString(R.string.tutorial_8_l1);
        textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
        mScene.attachChild(textHelp);
        cY -= 40;
        cTutorial = getString(R.string.tutorial_8_l2);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        cTutorial = getString(R.string.tutorial_8_l3);
        if(cTutorial.length() != 0) {
            textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
            mScene.attachChild(textHelp);
            cY -= 40;
        }
        mSprite = new Sprite(CAMERA_WIDTH / 2, cY - 110, mFaceTextureRegion7, this.getVertexBufferObjectManager());
        mScene.attachChild(mSprite);
        cY -= 240;

        // The last line shows the app's version name, or nothing after "v" when package lookup
        // fails.
        cTutorial = "Colored Seeds HD v" + getVersionName();
        textHelp = new Text(CAMERA_WIDTH / 2, cY, this.mFont, cTutorial, textOptions, this.getVertexBufferObjectManager());
        mScene.attachChild(textHelp);
        cY -= 40;
        // Since cY ends below the bottom edge, its magnitude is how far the content overruns the
        // view. Ending at cY = -2000 gives maxY = 1280 + 2000 = 3280, which lets mScene rise by
        // 2000 units.
        maxY = CAMERA_HEIGHT + Math.abs(cY);
        // Touches are only handled once the scene is fully built and maxY is known.
        this.csScene.setOnSceneTouchListener(this);
        return this.csScene;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Get preferences
        SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Restore preferences
        prefSound = settings.getBoolean("sound", true);
        // Flags may have changed on another screen while this one was paused.
        prefBackground = settings.getBoolean("background", true);
        prefVibration = settings.getBoolean("vibration", true);
        // On the first resume the scene does not exist yet, and onCreateScene applies the flags
        // itself.
        if(mScene == null)	return;
        reBuildBGScene();
    }

    protected void reBuildBGScene() {
        // Scene changes are queued onto the engine's update thread so they do not run while the
        // engine walks the scene graph.
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Clears the layer first, so the particle system is never attached twice when the
                // flag stays on.
                bgScene.detachChildren();
                System.gc();
                if(prefBackground) {
                    bgScene.attachChild(particleSystem);
                }
            }
        });
    }

    @Override
    protected void onSetContentView() {
        // Overrides the engine's default content view so the ad banner can sit on top of the game
        // surface.
        final FrameLayout frameLayout = new FrameLayout(this);
        final FrameLayout.LayoutParams frameLayoutLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        this.mRenderSurfaceView = new RenderSurfaceView(this);
        // The renderer is attached before the view is shown, so drawing is driven by mEngine.
        this.mRenderSurfaceView.setRenderer(mEngine, this);
        final FrameLayout.LayoutParams surfaceViewLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        surfaceViewLayoutParams.gravity = Gravity.CENTER;
        // The banner wraps its own size and is pinned to the top center, over the surface.
        FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        adView = new AdView(this, AdSize.BANNER, ADMOB_ID);
        adView.loadAd(new AdRequest());
        // FrameLayout stacks children in add order, so the surface added first lies under the
        // banner.
        frameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
        frameLayout.addView(adView, adViewLayoutParams);
        this.setContentView(frameLayout, frameLayoutLayoutParams);
        // Posts the visibility change to the UI thread so it runs after the layout is in place.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
        // Only key presses are handled. Key releases and other actions go to the default handling.
        if(pEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch(pKeyCode) {
                // Menu and Back behave alike: an optional 50 ms vibration, an optional click, then
                // the activity closes and the event counts as consumed.
                case KeyEvent.KEYCODE_MENU:
                    if(prefVibration)    ((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(50);
                    if(prefSound) {
                        try {
                            // Any exception from play(), or a sound that failed to load, is swallowed.
                            this.mMenuClickSound.play();
                        } catch (Exception e) { }
                    }
                    finish();
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    if(prefVibration)    ((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(50);
                    if(prefSound) {
                        try {
                            // Any exception from play() is swallowed, so a missing sound never
                            // blocks closing.
                            this.mMenuClickSound.play();
                        } catch (Exception e) { }
                    }
                    finish();
                    return true;
                default:
                    return super.onKeyDown(pKeyCode, pEvent);
            }
        }else{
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

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Every touch goes to the scroll detector and is reported as consumed. Nothing else on the
        // scene reacts to touches.
        this.mScrollDetector.onTouchEvent(pSceneTouchEvent);
        return true;
    }

    @Override
    public void onScrollStarted(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {

    }

    @Override
    public void onScroll(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        // Handles one movement step. The distance comes in display pixels and is divided by rate
        // to get camera units: with rate 1.5, a 30-pixel drag moves the content 20 units.
        final float sceneY = -pDistanceY;
        if(sceneY != 0) {
            mScene.setY(mScene.getY() - pDistanceY / rate);
            // Only the bound in the direction of travel is checked. Moving up is capped at maxY -
            // CAMERA_HEIGHT, which shows the last line. Moving down stops at 0, the starting
            // position.
            if(sceneY > 0) {
                if(mScene.getY() >= maxY - CAMERA_HEIGHT) {
                    mScene.setY(maxY - CAMERA_HEIGHT);
                }
            }else{
                if(mScene.getY() <= 0) {
                    mScene.setY(0);
                }
            }
        }
    }

    @Override
    public void onScrollFinished(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {

    }

    /**
     * Returns the installed package's version name, or the initial value when the lookup throws.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        return versionName;
    }
}
