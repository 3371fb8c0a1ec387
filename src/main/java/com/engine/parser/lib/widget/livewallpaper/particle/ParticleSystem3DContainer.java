/*
 * Runs a pooled 3D particle effect for a live wallpaper: one Particle child holds a fixed number
 * of items, and each item is brought to life by attaching a freshly randomized
 * ParticleSystem3DAnimator. The type string picks a preset of spawn, size, speed, fade and color
 * parameters, and the public setters can override single values. On each frame, onDrawStart (or
 * startEmitter for the "emitter" type) first calls updateParticles, which moves finished items
 * into a shared dead list, and then calls addParticle, which reuses the oldest dead item. Callers
 * construct the container, apply any setters, then call initStyle and initTexture before frames
 * are drawn.
 */
package com.engine.parser.lib.widget.livewallpaper.particle;

import com.cmcm.gl.engine.c3dengine.particle.Particle;
import com.cmcm.gl.engine.c3dengine.particle.ParticleItem;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.vos.Color4;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;
import com.engine.parser.lib.widget.livewallpaper.LiveWallpaperConstants;

import java.util.ArrayList;

public class ParticleSystem3DContainer extends Object3dContainer {
    /**
     * Read once when the class loads, so the presets size and place particles by the screen size
     * at that moment, not by any later change.
     */
    private static int SCREEN_WIDTH = KSystemUtils.getScreenWidth();
    private static int SCREEN_HEIGHT = KSystemUtils.getScreenHeight();

    /**
     * Compared against fixed preset names in initByParticleType; a string matching no preset
     * leaves the constructor defaults and setter values untouched.
     */
    private String mParticleType;

    private int mMaxParticles;
    private int mGeneratorInterval;
    private float mGeneratorPercentagePerFrame;
    private int mParticleLifespan;
    private float mParticleLifeVariance;
    private float mParticleStartSpeedXMin;
    private float mParticleStartSpeedXMax;
    private float mParticleStartSpeedYMin;
    private float mParticleStartSpeedYMax;
    private float mParticleStartSpeedZMin;
    private float mParticleStartSpeedZMax;
    private int mParticleFadingInAnimationTime;
    private int mParticleFadingOutAnimationTime;
    private float mParticleWidth;
    private float mParticleHeight;
    private float mParticleStartSizeScale;
    private float mParticleStartSizeScaleVariance;
    private float mParticleEndSizeScale;
    private float mParticleEndSizeScaleVariance;
    private float mParticleGravityX;
    private float mParticleGravityY;
    private float mParticleGravityZ;
    private float mParticleStartRotationMin;
    private float mParticleStartRotationMax;
    private float mParticleFloatingSpeedX;
    private float mParticleFloatingSpeedXVariance;
    private float mParticleFloatingSpeedY;
    private float mParticleFloatingSpeedYVariance;
    private Color4 mParticleStartColor;
    private Color4 mParticleEndColor;
    private float mParticleWidthVariance;
    private float mParticleHeightVariance;
    private boolean mIsParticleSquareSize;
    private boolean mIsParticleCrossFlip;

    /**
     * Number of items that currently hold a live animator: addParticle adds one and
     * isParticleItemDead subtracts one when it kills an item, and onDrawStart spawns only while
     * this is below mMaxParticles.
     */
    private int mCurrentParticleCount;
    /**
     * Frame counter compared with mGeneratorInterval; onDrawStart and startEmitter both advance it
     * and reset it to zero when a spawn check runs.
     */
    private int mCurrentGeneratorInterval;
    private Particle mAllParticles;
    /**
     * Gates onDrawStart. initStyle sets it true, but the emitter preset runs afterwards and sets
     * it back to false, so an emitter draws nothing new unless startEmitter is called.
     */
    private boolean mIsStarted;

    private float mParticleStartPositionXMin;
    private float mParticleStartPositionXMax;

    private float mParticleStartPositionYMin;
    private float mParticleStartPositionYMax;

    private float mParticleStartPositionZMin;
    private float mParticleStartPositionZMax;
    private int mEmitterParticleCount;
    /**
     * Pool items free for reuse, in the order they were found dead; addParticle always takes index
     * 0, so the item that has been free longest is reused first.
     */
    private ArrayList<ParticleItem> mDeadParticleList;

    /**
     * Prepares the pool for drawing, so call it after the setters: it applies the preset for
     * mParticleType, creates the Particle child only if none exists, and sets every item's alpha
     * to 0 so unused items stay invisible until an animator takes them over.
     */
    public void initStyle() {
        mIsStarted = true;
        // the type preset may change the particle count; keep the configured one
        int tempMaxParticles = mMaxParticles;
        initByParticleType();
        // Example: with the default of 2, a "halo" type sets 12 in setAsHalo, but this line
        // restores 2, so the pool holds 2 items.
        mMaxParticles = tempMaxParticles;
        if (mAllParticles == null) {
            mAllParticles = new Particle(mMaxParticles);
            addChild(mAllParticles);
        }
        mAllParticles.useVBO(false);
        mCurrentGeneratorInterval = 0;
        for (int i = 0; i < mMaxParticles; i++) {
            mAllParticles.getItem(i).alpha(0);
        }
    }

    /**
     * Creates the pool if initStyle has not yet done so, then gives it the container's texture
     * only when the pool has none and the container has one, so a texture already set on the pool
     * is kept.
     */
    public void initTexture() {
        if (mAllParticles == null) {
            mAllParticles = new Particle(mMaxParticles);
            addChild(mAllParticles);
        }
        if (mAllParticles.texture() == null) {
            if (this.texture() != null) {
                mAllParticles.texture(this.texture());
            }
        }
    }

    /**
     * Every value set here is a default that initStyle may overwrite through a preset; both colors
     * start as white with alpha 0.
     */
    public ParticleSystem3DContainer(String ParticleType) {
        mParticleType = ParticleType;
        mMaxParticles = 2;
        mGeneratorInterval = 0;
        mGeneratorPercentagePerFrame = 1.0f;
        mParticleLifespan = 0;
        mParticleLifeVariance = 0.0f;
        mParticleStartSpeedXMin = 0.0f;
        mParticleStartSpeedXMax = 0.0f;
        mParticleStartSpeedYMin = 0.0f;
        mParticleStartSpeedYMax = 0.0f;
        mParticleStartSpeedZMin = 0.0f;
        mParticleStartSpeedZMax = 0.0f;
        mParticleFadingInAnimationTime = 0;
        mParticleFadingOutAnimationTime = 0;
        mParticleWidth = 0.0f;
        mParticleHeight = 0.0f;
        mParticleStartSizeScale = 1.0f;
        mParticleStartSizeScaleVariance = 0.0f;
        mParticleEndSizeScale = 1.0f;
        mParticleEndSizeScaleVariance = 0.0f;
        mParticleGravityX = 0.0f;
        mParticleGravityY = 0.0f;
        mParticleGravityZ = 0.0f;
        mParticleStartRotationMin = 0.0f;
        mParticleStartRotationMax = 0.0f;
        mParticleStartColor = new Color4(255, 255, 255, 0);
        mParticleEndColor = new Color4(255, 255, 255, 0);
        mParticleWidth = 40;
        mParticleWidthVariance = 0.0f;
        mParticleHeight = 40;
        mParticleHeightVariance = 0.0f;
        mIsParticleSquareSize = false;
        mIsParticleCrossFlip = false;
        mCurrentParticleCount = 0;
        mAllParticles = null;
        mParticleStartPositionXMin = 0;
        mParticleStartPositionXMax = 0;
        mParticleStartPositionYMin = 0;
        mParticleStartPositionYMax = 0;
        mParticleStartPositionZMin = 0;
        mParticleStartPositionZMax = 0;
        mEmitterParticleCount = 0;
        mDeadParticleList = new ArrayList<ParticleItem>();
    }

    /**
     * Preset methods change only the fields they name, so a value set through a setter survives
     * initStyle unless the matching preset overwrites it.
     */
    private void initByParticleType() {
        if (mParticleType.equals("halo")) {
            setAsHalo();
        } else if (mParticleType.equals("fadinglight_default")) {
            setAsLight();
        } else if (mParticleType.equals("fadinglight_white")) {
            setAsLightWhite();
        } else if (mParticleType.equals("fadinglight_blue")) {
            setAsLightBlue();
        } else if (mParticleType.equals("star")) {
            setAsHaloStar();
        } else if (mParticleType.equals("heart")) {
            setAsHeart();
        } else if (mParticleType.equals("dandelion")) {
            setAsDandelion();
        } else if (mParticleType.equals("emitter")) {
            setAsEmitter();
        }
    }

    /**
     * Replaces the start color with a new opaque white object instead of changing the alpha of the
     * existing one, so a start color passed in earlier is dropped.
     */
    private void setAsEmitter() {
        mGeneratorInterval = 0;
        mGeneratorPercentagePerFrame = 1.0f;
        mParticleStartColor = new Color4(255, 255, 255, 255);
        mParticleLifespan = 30;
        mEmitterParticleCount = 1;
        mIsStarted = false;
    }

    /**
     * Drives emitter-type systems by hand, one call per step. Unlike onDrawStart, it increments
     * before it compares and checks no live-count cap, so with an interval of 3, particles are
     * added on every third call, up to mEmitterParticleCount each time, limited only by how many
     * dead items are free.
     */
    public void startEmitter() {
        updateParticles();
        mCurrentGeneratorInterval++;
        if (mCurrentGeneratorInterval >= mGeneratorInterval) {
            for (int i = 0; i < mEmitterParticleCount; i++) {
                addParticle();
            }
            mCurrentGeneratorInterval = 0;
        }
    }

    /**
     * Spreads particles over the whole screen centered on the origin; for a 1080-pixel-wide screen
     * X spans -540 to 540 and the base width is 432, which the 0.5 variance then randomizes per
     * particle.
     */
    private void setAsHalo() {
        mMaxParticles = 12;
        mGeneratorPercentagePerFrame = 0.05f;
        // Changes the alpha of whatever Color4 objects the fields hold, so a color given through a
        // setter before initStyle has its alpha changed here too.
        mParticleStartColor.a = 0;
        mParticleEndColor.a = 0;

        mParticleLifespan = 180;
        mParticleLifeVariance = 0.3f;

        mParticleStartSpeedYMin = 0f;
        mParticleStartSpeedYMax = 1.5f;

        mParticleStartPositionXMin = -SCREEN_WIDTH / (float) 2;
        mParticleStartPositionXMax = SCREEN_WIDTH / (float) 2;
        mParticleStartPositionYMin = -SCREEN_HEIGHT / (float) 2;
        mParticleStartPositionYMax = SCREEN_HEIGHT / (float) 2;
        mParticleFadingInAnimationTime = 60;
        mParticleFadingOutAnimationTime = 60;
        mParticleFloatingSpeedX = 1;
        mParticleFloatingSpeedXVariance = 0.75f;
        mParticleWidth = (int) (SCREEN_WIDTH * 0.4f);
        mParticleHeight = mParticleWidth;
        mParticleWidthVariance = 0.5f;
        mParticleHeightVariance = 0.5f;
        mIsParticleSquareSize = true;
    }

    /**
     * Starts from the halo preset and then shrinks the particles and zeroes the drift and rising
     * speed; for a 1080-pixel-wide screen the base size becomes 64 after truncating 64.8.
     */
    private void setAsHaloStar() {
    	setAsHalo();
        mMaxParticles = 20;
        mParticleWidth = (int) (SCREEN_WIDTH * 0.06f);
        mParticleHeight = mParticleWidth;
        mParticleFloatingSpeedX = 0;
        mParticleFloatingSpeedXVariance = 0.0f;
        mParticleStartSpeedYMin = 0.0f;
        mParticleStartSpeedYMax = 0.0f;
    }

    private void setAsLightBlue() {
        setAsLight();
    }

    /**
     * Same full-screen light as setAsLight, but with one item and a 30-frame lifespan.
     */
    private void setAsLightWhite() {
        setAsLight();
        mMaxParticles = 1;
        mParticleLifespan = 30;
    }

    /**
     * Full-screen particles spawned on a 24-frame interval with 48-frame fades; with cross flip
     * on, odd-numbered items are turned 180 degrees in updateParticles so the two items show
     * opposite orientations.
     */
    private void setAsLight() {
        mMaxParticles = 2;
        mParticleWidth = SCREEN_WIDTH;
        mParticleHeight = SCREEN_HEIGHT;
        mParticleStartColor.a = 0;
        mParticleEndColor.a = 255;

        mGeneratorInterval = 24;
        mParticleLifespan = 156;
        mParticleFadingInAnimationTime = 48;
        mParticleFadingOutAnimationTime = 48;
        mIsParticleCrossFlip = true;
    }

    private void setAsHeart() {
        mMaxParticles = 15;
        mParticleStartRotationMin = -15.0f;
        mParticleStartRotationMax = 15.0f;
        mParticleStartColor.a = 0;
        mParticleEndColor.a = 255;

        mParticleLifespan = 240;
        mParticleLifeVariance = 0.3f;

        mParticleStartPositionXMin = -SCREEN_WIDTH / (float) 2;
        mParticleStartPositionXMax = SCREEN_WIDTH / (float) 2;
        mParticleStartPositionYMin = -SCREEN_HEIGHT / (float) 2;
        mParticleStartPositionYMax = SCREEN_HEIGHT / (float) 2;

        mParticleStartSpeedXMin = -2.0f;
        mParticleStartSpeedXMax = 2.0f;
        mParticleStartSpeedYMin = 1.0f;
        mParticleStartSpeedYMax = 4.0f;
        mParticleFadingInAnimationTime = 30;
        mParticleFadingOutAnimationTime = 30;
        mParticleWidth = (int) (SCREEN_WIDTH * 0.2f);
        mParticleHeight = mParticleWidth;
        mParticleWidthVariance = 0.75f;
        mParticleHeightVariance = 0.75f;
        mIsParticleSquareSize = true;
    }

    /**
     * Start X spans only the left half of the screen, from -SCREEN_WIDTH/2 to 0, and X speed is
     * always positive (1 to 4), so particles start on the left and move rightward.
     */
    private void setAsDandelion() {
        mMaxParticles = 30;
        mParticleStartRotationMin = -30f;
        mParticleStartRotationMax = 30f;
        mParticleStartColor.a = 0;
        mParticleEndColor.a = 255;
        mParticleLifespan = 180;
        mParticleLifeVariance = 0.3f;

        mParticleStartPositionXMin = -SCREEN_WIDTH / (float) 2;
        mParticleStartPositionXMax = 0;
        mParticleStartPositionYMin = -SCREEN_HEIGHT / (float) 2;
        mParticleStartPositionYMax = SCREEN_HEIGHT / (float) 2;

        mParticleStartSpeedXMin = 1.0f;
        mParticleStartSpeedXMax = 4.0f;
        mParticleStartSpeedYMin = -1.5f;
        mParticleStartSpeedYMax = 1.5f;

        mParticleFadingInAnimationTime = 30;
        mParticleFadingOutAnimationTime = 30;
        mParticleWidth = (int) (SCREEN_WIDTH * 0.15f);
        mParticleHeight = mParticleWidth;
        mParticleWidthVariance = 0.5f;
        mParticleHeightVariance = 0.5f;
        mIsParticleSquareSize = true;
    }

    /**
     * Per-frame spawn logic. The counter is compared before it is incremented, so with an interval
     * of 24 the first check happens on frame 25 and then once every 24 frames; with an interval of
     * 0 every frame is checked. A passing check spawns at most one particle, and only when the
     * random draw on mGeneratorPercentagePerFrame succeeds.
     */
    @Override
    public void onDrawStart() {
        super.onDrawStart();
        if (mIsStarted) {
            updateParticles();

            boolean willAddParticleItem = false;

            // The counter is reset even when the pool is full or the random draw fails, so a
            // missed chance waits a full interval before the next one.
            if (mCurrentGeneratorInterval >= mGeneratorInterval) {
                mCurrentGeneratorInterval = 0;
                if (mCurrentParticleCount < mMaxParticles) {
                    willAddParticleItem = LiveWallpaperConstants
                            .getRandomResultbyProbability(mGeneratorPercentagePerFrame);
                }
            }
            mCurrentGeneratorInterval++;

            if (willAddParticleItem)
                addParticle();
        }
    }

    /**
     * Checks only items that are not yet in the dead list, so each item is added to it at most
     * once until addParticle takes it back out. Items with no animator count as dead, which is how
     * a fresh pool becomes available for spawning.
     */
    private void updateParticles() {
        for (int i = 0; i < mMaxParticles; i++) {
            ParticleItem item = mAllParticles.getItem(i);
            if (!mDeadParticleList.contains(item)) {
                if (mIsParticleCrossFlip) {
                    // Reapplied on every pass to items not yet dead, so odd-indexed items stay
                    // turned 180 degrees while they are alive.
                    if (i % 2 == 1) {
                        item.setRotationZ(180);
                    }
                }
                boolean isItemDead = isParticleItemDead(item);
                if (isItemDead) {
                    mDeadParticleList.add(item);
                }
            }
        }
    }

    /**
     * Does nothing when no item is free, which is what limits startEmitter. The item gets a new
     * animator from getParticleAnimator before it is initialized and counted as live.
     */
    private void addParticle() {
        if (mDeadParticleList.size() != 0) {
            ParticleItem NewItem = mDeadParticleList.get(0);
            ParticleSystem3DAnimator animator = getParticleAnimator();
            NewItem.setAnimator(animator);
            animator.initParticleItem();
            mCurrentParticleCount++;
            // The item is removed from the dead list only after its animator is attached, so
            // updateParticles checks it on the next pass.
            mDeadParticleList.remove(0);
        }
    }

    /**
     * Three outcomes: no animator or an animator already marked dead means dead with no count
     * change; an animator ready to die is killed here and the live count drops by one; anything
     * else is alive. The decrement happens only in the middle case, so a particle's death is
     * counted once.
     */
    private boolean isParticleItemDead(ParticleItem item) {
        boolean isDead = false;
        ParticleSystem3DAnimator animator = ((ParticleSystem3DAnimator) item.getAnimator());
        if (animator == null || animator.ismIsParticleAlreadyDead()) {
            isDead = true;
        } else {
            if (animator.ismIsParticleReadytoDie()) {
                animator.killParticleItem();
                mCurrentParticleCount--;
                isDead = true;
            }
        }
        return isDead;
    }

    /**
     * Builds the randomized settings for one new particle. Width, lifespan and scales come from a
     * base value and a variance, while speeds, start position and rotation come from min/max
     * ranges. In square mode the height reuses the drawn width, so both sides match exactly.
     */
    private ParticleSystem3DAnimator getParticleAnimator() {
        int ItemWidth = (int) LiveWallpaperConstants.getValuesByBasicvalueAndVariance(
                mParticleWidth, mParticleWidthVariance);

        int ItemHeight;
        if (mIsParticleSquareSize) {
            ItemHeight = ItemWidth;
        } else {
            ItemHeight = (int) LiveWallpaperConstants.getValuesByBasicvalueAndVariance(
                    mParticleHeight, mParticleHeightVariance);
        }

        ParticleSystem3DAnimator ParticleAnimator = new ParticleSystem3DAnimator();
        ParticleAnimator.setLifeTime((int) LiveWallpaperConstants
                .getValuesByBasicvalueAndVariance(mParticleLifespan, mParticleLifeVariance));
        // Every animator receives the same Color4 objects held in these fields, not a per-particle
        // copy made here.
        ParticleAnimator.setStartColor(mParticleStartColor);
        ParticleAnimator.setEndColor(mParticleEndColor);
        ParticleAnimator.setStartScale(LiveWallpaperConstants
                .getValuesByBasicvalueAndVariance(mParticleStartSizeScale,
                        mParticleStartSizeScaleVariance));
        ParticleAnimator
                .setEndScale(LiveWallpaperConstants.getValuesByBasicvalueAndVariance(
                        mParticleEndSizeScale, mParticleEndSizeScaleVariance));

        ParticleAnimator.setStartSpeedX(LiveWallpaperConstants.getValuesFromGivenRange(
                mParticleStartSpeedXMin, mParticleStartSpeedXMax));
        ParticleAnimator.setStartSpeedY(LiveWallpaperConstants.getValuesFromGivenRange(
                mParticleStartSpeedYMin, mParticleStartSpeedYMax));
        ParticleAnimator.setStartSpeedZ(LiveWallpaperConstants.getValuesFromGivenRange(
                mParticleStartSpeedZMin, mParticleStartSpeedZMax));

        ParticleAnimator.setFadingInAnimationTime(mParticleFadingInAnimationTime);
        ParticleAnimator.setFadingOutAnimationTime(mParticleFadingOutAnimationTime);
        ParticleAnimator.setStartPosX(LiveWallpaperConstants.getValuesFromGivenRange(
                mParticleStartPositionXMin, mParticleStartPositionXMax));
        ParticleAnimator.setStartPosY(LiveWallpaperConstants.getValuesFromGivenRange(
                mParticleStartPositionYMin, mParticleStartPositionYMax));
        ParticleAnimator.setStartPosZ(LiveWallpaperConstants.getValuesFromGivenRange(
                mParticleStartPositionZMin, mParticleStartPositionZMax));
        ParticleAnimator.setStartRotation(LiveWallpaperConstants.getValuesFromGivenRange(
                mParticleStartRotationMin, mParticleStartRotationMax));
        ParticleAnimator.setItemWidth(ItemWidth);
        ParticleAnimator.setItemHeight(ItemHeight);
        ParticleAnimator.setFloatingSpeedX(mParticleFloatingSpeedX);
        ParticleAnimator.setFloatingSpeedXVariance(mParticleFloatingSpeedXVariance);
        ParticleAnimator.setGravityX(mParticleGravityX);
        ParticleAnimator.setGravityY(mParticleGravityY);
        ParticleAnimator.setGravityZ(mParticleGravityZ);

        return ParticleAnimator;
    }

    /**
     * Needs the pool to exist; it walks items 0 to mMaxParticles-1 and unpauses only those that
     * have an animator.
     */
    public void onResume() {
        for (int i = 0; i < mMaxParticles; i++) {
            ParticleItem item = mAllParticles.getItem(i);
            if (item.getAnimator() != null) {
                ((ParticleSystem3DAnimator) item.getAnimator()).setIsPaused(false);
            }
        }
    }

    /**
     * The counterpart of onResume: it pauses the animators of items that have one and leaves the
     * dead list and live count unchanged.
     */
    public void onPause() {
        for (int i = 0; i < mMaxParticles; i++) {
            ParticleItem item = mAllParticles.getItem(i);
            if (item.getAnimator() != null) {
                ((ParticleSystem3DAnimator) item.getAnimator()).setIsPaused(true);
            }
        }
    }

    /**
     * Detaches the pool from the container but keeps the reference in mAllParticles.
     */
    public void onDestroy() {
        this.removeChild(mAllParticles);
    }

    public void setParticleEndColor(Color4 ParticleEndColor) {
        mParticleEndColor = ParticleEndColor;
    }

    /**
     * Drops the whole pool, since its size is fixed when it is created, and clears the dead list
     * and live count, which referred to the old items. If initStyle has already run, the pool is
     * rebuilt at the new size right away; otherwise the next initStyle or initTexture builds it.
     */
    public void setMaxParticles(int maxParticles) {
        this.mMaxParticles = maxParticles;
        if (mAllParticles != null) {
            this.removeChild(mAllParticles);
            mAllParticles = null;
            mDeadParticleList.clear();
            mCurrentParticleCount = 0;
        }
        if (mIsStarted) {
            initStyle();
        }
    }

    public void setGeneratorInterval(int generatorInterval) {
        this.mGeneratorInterval = generatorInterval;
    }

    public void setGeneratorPercentagePerFrame(float generatorPercentagePerFrame) {
        this.mGeneratorPercentagePerFrame = generatorPercentagePerFrame;
    }

    public void setParticleLifespan(int particleLifespan) {
        this.mParticleLifespan = particleLifespan;
    }

    public void setParticleLifeVariance(float particleLifeVariance) {
        this.mParticleLifeVariance = particleLifeVariance;
    }

    public void setParticleStartPositionXMin(float particleStartPositionXMin) {
        this.mParticleStartPositionXMin = particleStartPositionXMin;
    }

    public void setParticleStartPositionXMax(float particleStartPositionXMax) {
        this.mParticleStartPositionXMax = particleStartPositionXMax;
    }

    public void setParticleStartPositionYMin(float particleStartPositionYMin) {
        this.mParticleStartPositionYMin = particleStartPositionYMin;
    }

    public void setParticleStartPositionYMax(float particleStartPositionYMax) {
        this.mParticleStartPositionYMax = particleStartPositionYMax;
    }

    public void setParticleStartSpeedXMin(float particleStartSpeedXMin) {
        this.mParticleStartSpeedXMin = particleStartSpeedXMin;
    }

    public void setParticleStartSpeedXMax(float particleStartSpeedXMax) {
        this.mParticleStartSpeedXMax = particleStartSpeedXMax;
    }

    public void setParticleStartSpeedYMin(float particleStartSpeedYMin) {
        this.mParticleStartSpeedYMin = particleStartSpeedYMin;
    }

    public void setParticleStartSpeedYMax(float particleStartSpeedYMax) {
        this.mParticleStartSpeedYMax = particleStartSpeedYMax;
    }

    public void setParticleStartRotationMin(float particleStartRotationMin) {
        this.mParticleStartRotationMin = particleStartRotationMin;
    }

    public void setParticleStartRotationMax(float particleStartRotationMax) {
        this.mParticleStartRotationMax = particleStartRotationMax;
    }

    public void setParticleFadingInAnimationTime(int particleFadingInAnimationTime) {
        this.mParticleFadingInAnimationTime = particleFadingInAnimationTime;
    }

    public void setParticleFadingOutAnimationTime(int particleFadingOutAnimationTime) {
        this.mParticleFadingOutAnimationTime = particleFadingOutAnimationTime;
    }

    public void setParticleWidth(float particleWidth) {
        this.mParticleWidth = particleWidth;
    }

    public void setParticleWidthVariance(float particleWidthVariance) {
        this.mParticleWidthVariance = particleWidthVariance;
    }

    public void setParticleHeight(float particleHeight) {
        this.mParticleHeight = particleHeight;
    }

    public void setParticleHeightVariance(float particleHeightVariance) {
        this.mParticleHeightVariance = particleHeightVariance;
    }

    public void setIsParticleSquareSize(boolean isParticleSquareSize) {
        this.mIsParticleSquareSize = isParticleSquareSize;
    }

    public void setIsParticleCrossFlip(boolean isParticleCrossFlip) {
        this.mIsParticleCrossFlip = isParticleCrossFlip;
    }

    public void setParticleStartSizeScale(float particleStartSizeScale) {
        this.mParticleStartSizeScale = particleStartSizeScale;
    }

    public void setParticleStartSizeScaleVariance(float particleStartSizeScaleVariance) {
        this.mParticleStartSizeScaleVariance = particleStartSizeScaleVariance;
    }

    public void setParticleEndSizeScale(float particleEndSizeScale) {
        this.mParticleEndSizeScale = particleEndSizeScale;
    }

    public void setParticleEndSizeScaleVariance(float particleEndSizeScaleVariance) {
        this.mParticleEndSizeScaleVariance = particleEndSizeScaleVariance;
    }

    public void setParticleGravityX(float particleGravityX) {
        this.mParticleGravityX = particleGravityX;
    }

    public void setParticleGravityY(float particleGravityY) {
        this.mParticleGravityY = particleGravityY;
    }

    public void setParticleGravityZ(float particleGravityZ) {
        this.mParticleGravityZ = particleGravityZ;
    }

    public void setParticleFloatingSpeedX(float particleFloatingSpeedX) {
        this.mParticleFloatingSpeedX = particleFloatingSpeedX;
    }

    public void setParticleFloatingSpeedXVariance(float particleFloatingSpeedXVariance) {
        this.mParticleFloatingSpeedXVariance = particleFloatingSpeedXVariance;
    }

    public void setParticleFloatingSpeedY(float particleFloatingSpeedY) {
        this.mParticleFloatingSpeedY = particleFloatingSpeedY;
    }

    public void setParticleFloatingSpeedYVariance(float particleFloatingSpeedYVariance) {
        this.mParticleFloatingSpeedYVariance = particleFloatingSpeedYVariance;
    }

    public void setParticleStartColor(Color4 ParticleStartColor) {
        mParticleStartColor = ParticleStartColor;
    }

    /**
     * Takes effect only on the next initStyle, which is when the matching preset is applied.
     */
    public void setParticleType(String particleType) {
        this.mParticleType = particleType;
    }

    public void setParticleStartPositionZMin(float particleStartPositionZMin) {
        this.mParticleStartPositionZMin = particleStartPositionZMin;
    }

    public void setParticleStartPositionZMax(float particleStartPositionZMax) {
        this.mParticleStartPositionZMax = particleStartPositionZMax;
    }

    public void setParticleStartSpeedZMin(float particleStartSpeedZMin) {
        this.mParticleStartSpeedZMin = particleStartSpeedZMin;
    }

    public void setParticleStartSpeedZMax(float particleStartSpeedZMax) {
        this.mParticleStartSpeedZMax = particleStartSpeedZMax;
    }

    /**
     * Number of particles each startEmitter trigger tries to add; the emitter preset sets it to 1.
     */
    public void setEmitterParticleCount(int particleCount) {
        this.mEmitterParticleCount = particleCount;
    }

}
