/*
 * Draws a sequence of 3D camera stages from world into one or two cached tiles, and paint shows a
 * 176-pixel window that slides across them while headsWorld is rendered into two small viewports
 * on top. setStage reads a stage node's user values, scales them and creates the tile images, so
 * it must run before renderFrames, renderScene or renderEndFrame, which draw into those images.
 * update runs a phase machine (0 start pause, 1 scroll, 2 end pause, then the next stage or a
 * closing shot), and the play and show methods instead set phases 3 to 6 for fixed shots. paint
 * reads the phase, scrollOffset and the draw positions that setStage and update leave behind.
 * Every render goes through the shared WorldScreen.graphics3D, bound and released around each
 * pass.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * Panning 3D scene rendered into cached frames, with two animated heads drawn over it in their own viewports.
 */
final class HeadsScene {

   /**
    * Ids of the animation controllers that loadModels looks up in headsWorld, in the same order as
    * animControllers.
    */
   public static final int[] animationIds = {937085624, 65618189, 1025380612, 655689015};
   /**
    * Each blink method gives full weight to one controller and zero to the rest; 800 ms later
    * update moves that weight from controller 0 to 1, or from 2 to 3.
    */
   private AnimationController[] animControllers = new AnimationController[4];


   /**
    * Indexed by stageIndex. update walks entries 0 to 4 in order, and entries 5 to 8 are reached
    * only through the pan methods. Entries 6 and 7 hold the same id, so those two pan the
    * same stage and differ only in their closing shot.
    */
   public static final int[] stageIds = {678430130, 691505385, 86042748, 210150943, 567397190, 802538325, 24990192, 24990192, 752557941};

   /**
    * Indexed by the stage argument of playRouletteShot, parallel to cameraStageIds.
    */
   public static final float[] rouletteFovs = {28.43632F, 32.144714F, 48.222305F};
   /**
    * Indexed by the stage argument of playBlackjackShot, parallel to sceneIds.
    */
   public static final float[] blackjackFovs = {41.25F, 33.9084F, 50.44F};
   public static final int[] pokerStageId = {99118003};
   public static final int[] sceneIds = {955019363, 571899573, 442775232};
   public static final int[] slotsStageId = {76210997};
   public static final int[] cameraStageIds = {853759130, 516176385, 666318805};
   /**
    * Indexed by playHeadStage's argument; setStage gives only entry 3 an eye group, and entry 2's
    * overlay node is hidden by the constructor and shown only for renders without alpha support.
    */
   public static final int[] headStageIds = {108949754, 187243937, 668598379, 701337136};

   /**
    * After stage 4 update calls reset, which sets it back to 0, and leaving any pan stage 5 to 8
    * also sets it to 0.
    */
   int stageIndex;
   World world;
   /**
    * Rendered after world by renderFrames when not null; no other render pass here uses it.
    */
   public World overlayWorld;
   World headsWorld;
   /**
    * Camera in headsWorld for the cap viewport; rightCamera serves the pea viewport and is
    * renderToImage's default.
    */
   Camera leftCamera;
   Camera rightCamera;
   /**
    * Width of the visible window in pixels, equal to the width of frames[0].
    */
   int panelWidth;
   /**
    * Added to the cap and pea draw x and to each tile's destination x; the constructor sets it to
    * 0.
    */
   int scrollBase;
   int panelHeight;
   /**
    * Height of the black band paint fills above the scene, 208 minus renderHeight, so the scene
    * ends at y 208.
    */
   int panelOffsetY;
   /**
    * Stage render size after scaling the stage's XRender and YRender values; any width beyond
    * panelWidth becomes tile 1.
    */
   int renderWidth;
   int renderHeight;
   int capWidth;
   int capHeight;
   int peaWidth;
   int peaHeight;
   int capX;
   int capY;
   int peaX;
   int peaY;
   int capStartX;
   int peaStartX;
   int capDrawX;
   int capDrawY;
   int peaDrawX;
   int peaDrawY;
   /**
    * Pixels scrolled past startPos; paint shows render columns startPos + scrollOffset up to that
    * plus panelWidth.
    */
   int scrollOffset;
   /**
    * Scaled and clamped by setStage to 0..renderWidth - panelWidth so the window starts inside the
    * render.
    */
   int startPos;
   /**
    * startPause, endPause and duration are milliseconds, the stage's values multiplied by 1000.
    */
   int startPause;
   int endPause;
   int speed;
   int duration;
   /**
    * Pixels per millisecond during phase 1; a scaled speed of 100 over a duration of 5000 ms gives
    * 0.02, so scrollOffset is 50 after 2500 ms.
    */
   float scrollSpeed;
   /**
    * Milliseconds spent in the current phase 0 to 2; setStage and each phase change reset it to 0.
    */
   int stageTimer;
   /**
    * Phases 3, 4, 5 and 6 are set by the shot methods and have no case in update, so they stay
    * until another call changes them; paint draws frames[0] as one image for 3 to 5 and the
    * scrolling tiles for 0 to 2 and 6.
    */
   public int phase;
   /**
    * hasCap and hasPea record whether the stage defines that viewport with a positive scaled
    * width; showCap and showPea whether it currently overlaps the window and is painted.
    */
   boolean hasCap;
   boolean hasPea;
   boolean showCap;
   boolean showPea;
   /**
    * Entry 0 stays 176; setStage sets entry 1 to renderWidth - 176, the columns that do not fit in
    * frames[0].
    */
   private int[] tileWidths;
   /**
    * frames[0] is a 176x208 image created once and also used as a scratch render target; frames[1]
    * holds tile 1 and is replaced only when a stage needs a wider one.
    */
   Image[] frames;
   /**
    * Two node ids per level inside the eye group: level n uses entries 2(n-1) and 2(n-1)+1, so
    * PlayerState.level must be 1 to 4 when headStageIds[3] is set.
    */
   private static final int[] eyeIds = {208430453, 337359138, 589757298, 718686015, 237063439, 547199862, 589757298, 718686015};
   private Group eyeGroup;
   /**
    * Milliseconds of eye animation, capped at 16666 by update, after which the eye group is no
    * longer animated.
    */
   private int eyeTimer;
   private Camera eyeCamera;
   /**
    * Makes the next phase 4 paint switch world to eyeCamera once; setStage sets it for
    * headStageIds[3].
    */
   private boolean firstFrame;
   private Node blinkNode;
   private Node pullNode;
   /**
    * Time fed to blinkNode while the stage has a cap; the blink methods and setStage reset it, and
    * loadModels starts it at 800.
    */
   private int headTimer;
   /**
    * Set by the blink methods; update clears them once headTimer passes 800 and moves the
    * controller weights on.
    */
   private boolean blinkRightPending;
   private boolean blinkLeftPending;
   /**
    * False when the stage has neither viewport, so update skips the head animations.
    */
   private boolean animating;
   private Group faceGroupA;
   private Group faceGroupB;
   private Group altGroupA;
   private Group altGroupB;

   /**
    * The four groups looked up below must exist in world, since setGroupVisibility calls a method
    * on each one.
    */
   public HeadsScene(World world, Casino casino) {
      this.panelWidth = 176;
      this.scrollBase = 0;
      this.tileWidths = new int[]{176, 176};
      this.frames = null;
      this.eyeGroup = null;
      this.eyeTimer = 0;
      this.eyeCamera = null;
      this.firstFrame = true;
      this.overlayWorld = null;
      this.world = world;
      this.phase = 0;
      this.faceGroupA = (Group)this.world.find(663898727);
      this.faceGroupB = (Group)this.world.find(652629027);
      this.altGroupA = (Group)this.world.find(300187458);
      this.altGroupB = (Group)this.world.find(503740456);

      // Drops the background image so the background only clears to its colour; setStage turns
      // colour clearing on.
      this.world.getBackground().setImage(null);
      this.setGroupVisibility(false);
      this.loadModels();
      // Both overlay nodes start hidden and are shown only for single renders without alpha
      // support.
      this.setStageOverlayVisible(stageIds[4], false);
      this.setStageOverlayVisible(headStageIds[2], false);
      this.stageIndex = 0;
      // setStage creates the frame images, so it has to run before renderFrames.
      this.setStage(stageIds[this.stageIndex]);
      this.renderFrames();
   }

   /**
    * Shows either the two face groups or the two alternate groups, never both pairs at once.
    */
   public final void setGroupVisibility(boolean showAlt) {
      this.faceGroupA.setRenderingEnable(!showAlt);
      this.faceGroupB.setRenderingEnable(!showAlt);
      this.altGroupA.setRenderingEnable(showAlt);
      this.altGroupB.setRenderingEnable(showAlt);
   }

   public final boolean renderToImage(Image image, int width, int height) {
      return this.renderToImage(image, width, height, this.rightCamera);
   }

   /**
    * Poses headsWorld at time 0, renders it with colour clearing into the top-left of frames[0],
    * then copies width x height pixels into image; that area of the cached frames[0] is
    * overwritten. Returns false when image or headsWorld is null or any step throws, including
    * when frames does not exist yet.
    */
   public final boolean renderToImage(Image image, int width, int height, Camera camera) {
      if (this.headsWorld != null) {
         this.headsWorld.animate(0);
      }
      if (image == null) {
         return false;
      } else if (this.headsWorld == null) {
         return false;
      } else {
         this.headsWorld.setActiveCamera(camera);
         this.headsWorld.getBackground().setColorClearEnable(true);

         try {
            WorldScreen.graphics3D.bindTarget(this.frames[0].getGraphics());
            WorldScreen.graphics3D.setViewport(0, 0, width, height);
            WorldScreen.graphics3D.render(this.headsWorld);
            WorldScreen.graphics3D.releaseTarget();
            // Clearing is turned off again so the paint passes draw the heads over the scene
            // instead of clearing it.
            this.headsWorld.getBackground().setColorClearEnable(false);
            image.getGraphics().drawRegion(this.frames[0], 0, 0, width, height, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }

   /**
    * Gives controller 0 full weight and restarts headTimer; update hands over to controller 1
    * after 800 ms, but only while the stage has a cap.
    */
   public final void startBlinkLeft() {
      this.headTimer = 0;
      this.animControllers[0].setWeight(1.0F);
      this.animControllers[1].setWeight(0.0F);
      this.animControllers[2].setWeight(0.0F);
      this.animControllers[3].setWeight(0.0F);
      // Poses blinkNode at time 0 at once rather than waiting for the next update.
      this.blinkNode.animate(0);
      this.blinkLeftPending = true;
   }

   /**
    * Same as startBlinkLeft with controller 2, which update hands over to controller 3.
    */
   public final void startBlinkRight() {
      this.headTimer = 0;
      this.animControllers[0].setWeight(0.0F);
      this.animControllers[1].setWeight(0.0F);
      this.animControllers[2].setWeight(1.0F);
      this.animControllers[3].setWeight(0.0F);
      this.blinkNode.animate(0);
      this.blinkRightPending = true;
   }

   /**
    * Renders the poker stage once into frames[0]; since this stage has no eye group, phase 4 then
    * paints frames[0] alone.
    */
   public final void playPokerShot() {
      this.setStage(pokerStageId[0]);
      // The second value is the render aspect minus Settings.scrollRatio.
      this.applyCamera(52.8237F, (float)this.renderWidth / this.renderHeight - Settings.scrollRatio);
      this.renderScene();
      this.phase = 4;
   }

   public final void playSlotsShot() {
      this.setStage(slotsStageId[0]);
      this.applyCamera(38.7791F, (float)this.renderWidth / this.renderHeight - Settings.scrollRatio);
      // The back node is hidden only for this render and shown again so later renders of world
      // include it.
      this.setBackNodeVisible(false);
      this.renderScene();
      this.setBackNodeVisible(true);
      this.phase = 4;
   }

   /**
    * stage indexes sceneIds and blackjackFovs (0 to 2); stage 0 ends in phase 5 with the heads
    * drawn over the frame, the others in phase 4.
    */
   public final void playBlackjackShot(int stage) {
      this.setStage(sceneIds[stage]);
      this.applyCamera(blackjackFovs[stage], (float)this.renderWidth / this.renderHeight);
      this.setFrontNodeVisible(false);
      this.renderScene();
      this.setFrontNodeVisible(true);
      if (stage > 0) {
         this.phase = 4;
      } else {
         this.phase = 5;
      }

   }

   /**
    * shift moves the camera's parent along x only for this render and is undone afterwards, so
    * repeated calls do not accumulate; zero or negative shift is ignored.
    */
   public final void playRouletteShot(int stage, float shift) {
      this.setStage(cameraStageIds[stage]);
      this.setSideNodeVisible(false);
      if (shift > 0.0F) {
         this.world.getActiveCamera().getParent().translate(shift, 0.0F, 0.0F);
      }

      this.applyCamera(rouletteFovs[stage], (float)this.renderWidth / this.renderHeight);
      // Stage 0 renders both tiles and uses phase 6, which paint draws like a pan at the scroll
      // set through setScroll; the other stages render one frame for phase 4.
      if (stage == 0) {
         this.renderFrames();
         this.phase = 6;
      } else {
         this.renderScene();
         this.phase = 4;
      }

      if (shift > 0.0F) {
         this.world.getActiveCamera().getParent().translate(-shift, 0.0F, 0.0F);
      }

      this.setSideNodeVisible(true);
   }

   /**
    * stage indexes headStageIds (0 to 3); only stage 1 uses the narrower field of view.
    */
   public final void playHeadStage(int stage) {
      this.setStage(headStageIds[stage]);
      if (stage == 1) {
         this.applyCamera(48.9947F, (float)this.renderWidth / this.renderHeight);
      } else {
         this.applyCamera(52.8237F, (float)this.renderWidth / this.renderHeight);
      }

      // Stage 2 is darkened either by drawShadow after rendering or, without alpha support, by its
      // overlay node shown for this render only.
      if (stage == 2) {
         if (Casino.alphaSupported) {
            this.renderScene();
            this.drawShadow();
         } else {
            this.setStageOverlayVisible(headStageIds[2], true);
            this.renderScene();
            this.setStageOverlayVisible(headStageIds[2], false);
         }
      } else {
         this.renderScene();
      }

      // Stages 0 and 1 end in phase 5 with the heads overlaid; stages 2 and 3 in phase 4, where
      // stage 3 also renders its eye group on each paint.
      if (stage > 1) {
         this.phase = 4;
      } else {
         this.phase = 5;
      }

   }

   /**
    * The end frame shows the rightmost panel width of the stage (see renderEndFrame).
    */
   public final void showEndFrame() {
      // setStage sets tileWidths[1], which renderEndFrame uses as its shift; phase 3 then paints
      // frames[0] alone.
      this.setStage(stageIds[4]);
      this.renderEndFrame();
      this.phase = 3;
   }

   /**
    * Nodes are found through SceneUtil.findNode and controllers through World.find; a missing
    * controller fails at setWeight below.
    */
   protected final void loadModels() {
      this.headsWorld = (World)ResourceCache.loadResource("both_heads.m3g", true);
      this.headsWorld.getBackground().setImage(null);
      this.headsWorld.getBackground().setColorClearEnable(false);
      this.leftCamera = (Camera)SceneUtil.findNode(this.headsWorld, 653251478);
      this.rightCamera = (Camera)SceneUtil.findNode(this.headsWorld, 124296655);
      this.blinkNode = SceneUtil.findNode(this.headsWorld, 296699498);
      this.pullNode = SceneUtil.findNode(this.headsWorld, 481118338);
      this.animControllers[0] = (AnimationController)this.headsWorld.find(animationIds[0]);
      this.animControllers[1] = (AnimationController)this.headsWorld.find(animationIds[1]);
      this.animControllers[2] = (AnimationController)this.headsWorld.find(animationIds[2]);
      this.animControllers[3] = (AnimationController)this.headsWorld.find(animationIds[3]);
      this.animControllers[0].setWeight(0.0F);
      this.animControllers[1].setWeight(0.0F);
      this.animControllers[2].setWeight(0.0F);
      // Controller 3 starts at full weight, the same state a finished right blink leaves.
      this.animControllers[3].setWeight(1.0F);
      // headTimer starts at 800 with no blink pending.
      this.headTimer = 800;
      this.blinkLeftPending = false;
      this.blinkRightPending = false;
   }

   /**
    * Does nothing when world is null or the id is not found, leaving every field from the previous
    * stage in place.
    */
   protected final void setStage(int stageId) {
      if (this.world != null) {
         Node stage;
         if ((stage = SceneUtil.findNode(this.world, stageId)) != null) {
            Node child;
            // The stage group holds its camera as child 0, or else as child 1.
            if ((child = ((Group)stage).getChild(0)) instanceof Camera) {
               this.world.setActiveCamera((Camera)child);
            } else {
               this.world.setActiveCamera((Camera)((Group)stage).getChild(1));
            }

            // Stage values are scaled by fixed factors and truncated; an XRender of 400, for
            // example, gives a renderWidth of 293 and a tileWidths[1] of 117.
            this.renderWidth = (int)(SceneUtil.getUserInt(stage, "XRender") * 0.73333335F);
            this.renderHeight = (int)(SceneUtil.getUserInt(stage, "YRender") * 0.6956522F);
            this.panelHeight = this.renderHeight;
            this.panelOffsetY = 208 - this.renderHeight;
            this.tileWidths[1] = this.renderWidth - 176;
            this.startPos = (int)(SceneUtil.getUserInt(stage, "Start_Pos") * 0.73333335F);
            this.startPause = SceneUtil.getUserInt(stage, "Start_Pause") * 1000;
            this.endPause = SceneUtil.getUserInt(stage, "End_Pause") * 1000;
            this.speed = (int)(SceneUtil.getUserInt(stage, "Speed") * 0.73333335F);
            this.duration = SceneUtil.getUserInt(stage, "Time") * 1000;
            this.world.getBackground().setColorClearEnable(true);
            this.eyeGroup = null;
            this.eyeTimer = 0;
            int levelIndex;
            // Only headStageIds[3] gets an eye group; for every other stage eyeGroup stays null,
            // so phase 4 paints frames[0] alone.
            if (stageId == headStageIds[3]) {
               levelIndex = PlayerState.level - 1;
               this.eyeCamera = (Camera)((Group)this.world.find(718813173)).getChild(0);
               Node[] nodes = new Node[8];
               this.eyeGroup = (Group)this.world.find(853071717);
               this.eyeGroup.setRenderingEnable(true);
               int index = eyeIds.length;

               // hide every pair, then show only the pair for the current level
               while(--index >= 0) {
                  nodes[index] = (Node)this.eyeGroup.find(eyeIds[index]);
                  nodes[index].setRenderingEnable(false);
               }

               // Level 3, for example, gives levelIndex 2 and shows nodes 4 and 5.
               nodes[levelIndex << 1].setRenderingEnable(true);
               nodes[(levelIndex << 1) + 1].setRenderingEnable(true);
               this.firstFrame = true;
            }

            this.scrollOffset = 0;
            // Negative pauses are treated as no pause.
            if (this.startPause < 0) {
               this.startPause = 0;
            }

            if (this.endPause < 0) {
               this.endPause = 0;
            }

            // With a renderWidth of 293 the start is limited to 0..117, so a scaled Start_Pos of
            // 146 becomes 117.
            if (this.startPos < 0) {
               this.startPos = 0;
            } else if (this.startPos > this.renderWidth - this.panelWidth) {
               this.startPos = this.renderWidth - this.panelWidth;
            }

            this.scrollSpeed = (float)this.speed / this.duration;
            this.capWidth = (int)(SceneUtil.getUserInt(stage, "XsizeCap") * 0.73333335F);
            this.capHeight = (int)(SceneUtil.getUserInt(stage, "YsizeCap") * 0.6956522F);
            this.capX = (int)(SceneUtil.getUserInt(stage, "XposCap") * 0.73333335F);
            this.capY = (int)(SceneUtil.getUserInt(stage, "YposCap") * 0.6956522F);
            if (this.capWidth > 0) {
               // XposCap is the viewport centre in render pixels; subtracting half the width and
               // startPos gives screen x, so capX 100, capWidth 40 and startPos 50 give 30, and
               // capStartX keeps that unscrolled origin for update.
               this.capDrawX = this.capStartX = this.capX - (int)(this.capWidth * 0.5F) + this.scrollBase - this.startPos;
               this.capDrawY = this.capY - (int)(this.capHeight * 0.5F) + this.panelOffsetY;
               this.hasCap = true;
               // Visible when any part lies within 0..panelWidth, touching edges included.
               if (this.capDrawX <= this.panelWidth && this.capDrawX + this.capWidth >= 0) {
                  this.showCap = true;
               } else {
                  this.showCap = false;
               }
            } else {
               this.hasCap = false;
               this.showCap = false;
            }

            this.peaWidth = (int)(SceneUtil.getUserInt(stage, "XsizePea") * 0.73333335F);
            this.peaHeight = (int)(SceneUtil.getUserInt(stage, "YsizePea") * 0.6956522F);
            this.peaX = (int)(SceneUtil.getUserInt(stage, "XposPea") * 0.73333335F);
            this.peaY = (int)(SceneUtil.getUserInt(stage, "YposPea") * 0.6956522F);
            if (this.peaWidth > 0) {
               this.peaDrawX = this.peaStartX = this.peaX - (int)(this.peaWidth * 0.5F) + this.scrollBase - this.startPos;
               this.peaDrawY = this.peaY - (int)(this.peaHeight * 0.5F) + this.panelOffsetY;
               this.hasPea = true;
               if (this.peaDrawX <= this.panelWidth && this.peaDrawX + this.peaWidth >= 0) {
                  this.showPea = true;
               } else {
                  this.showPea = false;
               }

               // The pea viewport of cameraStageIds[0] is moved 6 pixels right; copying the result
               // to peaStartX keeps the shift while scrolling.
               if (stageId == cameraStageIds[0]) {
                  this.peaDrawX += 6;
                  this.peaStartX = this.peaDrawX;
               }
            } else {
               this.hasPea = false;
               this.showPea = false;
            }

            // Timers restart so phase 0 of the new stage counts its start pause from zero.
            this.headTimer = 0;
            this.stageTimer = 0;
            if (!this.hasCap && !this.hasPea) {
               this.animating = false;
            } else {
               this.animating = true;
            }

            // Garbage is collected before each image allocation to free space for it.
            System.gc();
            if (this.frames == null) {
               this.frames = new Image[2];
            }

            // frames[0] is always 176x208, whatever the stage size.
            if (this.frames[0] == null) {
               System.gc();
               this.frames[0] = Image.createImage(176, 208);
            }

            // frames[1] is created when absent or narrower than this stage's second tile.
            if (this.tileWidths[1] > 0 && (this.frames[1] == null || this.frames[1].getWidth() < this.tileWidths[1])) {
               System.gc();
               // The new image is exactly tileWidths[1] wide and 208 high.
               this.frames[1] = Image.createImage(this.renderWidth - 176, 208);
            }

         }
      }
   }

   /**
    * The first pass uses frames[0] as scratch for tile 1, so it must come before the pass that
    * fills frames[0] with tile 0.
    */
   public final void renderFrames() {
      if (this.world != null) {
         this.world.setRenderingEnable(true);

         // render the part right of the first tile, then copy it into the second tile
         Graphics graphics;
         (graphics = this.frames[0].getGraphics()).translate(-this.tileWidths[0], 0);
         WorldScreen.graphics3D.bindTarget(graphics);
         WorldScreen.graphics3D.setViewport(0, 0, this.renderWidth, this.renderHeight);
         WorldScreen.graphics3D.render(this.world);
         if (this.overlayWorld != null) {
            WorldScreen.graphics3D.render(this.overlayWorld);
         }

         WorldScreen.graphics3D.releaseTarget();
         this.frames[1].getGraphics().drawRegion(this.frames[0], 0, 0, this.tileWidths[1], this.renderHeight, 0, 0, 0, 0);

         // A single pass for tile 0 with no shift leaves render columns 0..175 in frames[0].
         for(int tile = 0; tile < 1; ++tile) {
            Graphics tileGraphics;
            (tileGraphics = this.frames[tile].getGraphics()).translate(-(this.tileWidths[0] * tile), 0);
            WorldScreen.graphics3D.bindTarget(tileGraphics);
            WorldScreen.graphics3D.setViewport(0, 0, this.renderWidth, this.renderHeight);
            WorldScreen.graphics3D.render(this.world);
            if (this.overlayWorld != null) {
               WorldScreen.graphics3D.render(this.overlayWorld);
            }

            WorldScreen.graphics3D.releaseTarget();
         }

         System.gc();
         // Rendering of world is enabled only for the passes above.
         this.world.setRenderingEnable(false);
      }
   }

   /**
    * Returns null past the end of frames; a negative index throws.
    */
   public final Image getFrame(int index) {
      return index >= this.frames.length ? null : this.frames[index];
   }

   /**
    * Moves only the pea viewport with the scroll; capDrawX and showCap keep their previous values.
    */
   public final void setScroll(int scroll) {
      this.scrollOffset = scroll;
      if (this.hasPea) {
         this.peaDrawX = this.peaStartX - this.scrollOffset;
         // Outside the window, showPea is cleared and the method returns.
         if (this.peaDrawX > this.panelWidth || this.peaDrawX + this.peaWidth < 0) {
            this.showPea = false;
            return;
         }

         this.showPea = true;
      }

   }

   /**
    * delta advances the timers and worldTime, the screen's running clock, drives pullNode. Returns
    * the eye group's animate result, which is the validity interval in ms, or 0.
    */
   public final int update(int delta, int worldTime) {
      // Phases 3 to 6 have no case here, so no stage timer runs for them.
      switch(this.phase) {
      case 0:
         // The timer grows only while the limit has not been passed, so each phase change comes
         // one update after the limit is exceeded.
         if (this.stageTimer > this.startPause) {
            this.stageTimer = 0;
            ++this.phase;
         } else {
            this.stageTimer += delta;
         }
         break;
      case 1:
         if (this.stageTimer > this.duration) {
            this.stageTimer = 0;
            ++this.phase;
         } else {
            // The offset follows elapsed time rather than summed steps; since stageTimer here is
            // at most duration, it never goes past speed.
            this.scrollOffset = (int)(this.scrollSpeed * this.stageTimer);
            if (this.hasCap) {
               this.capDrawX = this.capStartX - this.scrollOffset;
               if (this.capDrawX <= this.panelWidth && this.capDrawX + this.capWidth >= 0) {
                  this.showCap = true;
               } else {
                  this.showCap = false;
               }
            }

            if (this.hasPea) {
               this.peaDrawX = this.peaStartX - this.scrollOffset;
               if (this.peaDrawX <= this.panelWidth && this.peaDrawX + this.peaWidth >= 0) {
                  this.showPea = true;
               } else {
                  this.showPea = false;
               }
            }

            this.stageTimer += delta;
         }
         break;
      case 2:
         if (this.stageTimer > this.endPause) {
            // Stages 0 to 3 move straight to the next stage and re-render its tiles.
            if (this.stageIndex < 4) {
               ++this.stageIndex;
               this.phase = 0;
               this.setStage(stageIds[this.stageIndex]);
               this.renderFrames();
            } else {
               // Each pan stage 5 to 8 ends in its game's closing shot and sets stageIndex back to
               // 0.
               switch(this.stageIndex) {
               case 5:
                  this.stageIndex = 0;
                  this.playBlackjackShot(0);
                  break;
               case 6:
                  this.stageIndex = 0;
                  this.playPokerShot();
                  break;
               case 7:
                  this.stageIndex = 0;
                  this.playSlotsShot();
                  break;
               case 8:
                  this.stageIndex = 0;
                  this.playRouletteShot(0, 0.0F);
                  break;
               // Stage 4 and any other index go to reset, which shows head stage 0.
               default:
                  this.reset();
               }

               System.gc();
            }
         } else {
            this.stageTimer += delta;
         }
      }

      int result = 0;
      if (this.animating) {
         // pullNode follows the caller's clock, while blinkNode follows headTimer, which the blink
         // methods restart.
         if (this.hasPea) {
            this.pullNode.animate(worldTime);
         }

         if (this.hasCap) {
            this.blinkNode.animate(this.headTimer);
            this.headTimer += delta;
            // After 800 ms the pending blink hands its weight on, from controller 0 to 1 or from 2
            // to 3, and headTimer restarts so blinkNode plays from 0 under the new weights.
            if (this.blinkLeftPending && this.headTimer > 800) {
               this.blinkLeftPending = false;
               this.headTimer = 0;
               this.animControllers[0].setWeight(0.0F);
               this.animControllers[1].setWeight(1.0F);
            } else if (this.blinkRightPending && this.headTimer > 800) {
               this.blinkRightPending = false;
               this.headTimer = 0;
               this.animControllers[2].setWeight(0.0F);
               this.animControllers[3].setWeight(1.0F);
            }
         }
      }

      if (this.eyeGroup != null) {
         this.eyeTimer += delta;
         // Past 16666 ms the timer is pinned there and animate is no longer called, so the eyes
         // hold their last pose and 0 is returned; for example 16600 plus a delta of 100 stops it.
         if (this.eyeTimer > 16666) {
            this.eyeTimer = 16666;
         } else {
            result = this.eyeGroup.animate(this.eyeTimer);
         }
      }

      return result;
   }

   /**
    * Returns to the first stage index and shows head stage 0, which sets phase 5.
    */
   public final void reset() {
      this.stageIndex = 0;
      this.playHeadStage(0);
   }

   public final synchronized void paint(Graphics graphics) {
      graphics.setColor(0);
      // The band above the scene is filled black before any phase draws.
      graphics.fillRect(0, 0, 176, this.panelOffsetY);
      switch(this.phase) {
      case 3:
         this.drawFrame(graphics, this.panelOffsetY);
         return;
      case 4:
         this.drawFrame(graphics, this.panelOffsetY);
         WorldScreen.graphics3D.bindTarget(graphics);

         try {
            if (this.eyeGroup != null) {
               if (this.firstFrame) {
                  this.firstFrame = false;
                  this.world.setRenderingEnable(true);
                  // Done once per eye stage: world keeps eyeCamera as its active camera
                  // afterwards, and clearing is off so the eye render overlays the frame drawn
                  // just above.
                  this.world.setActiveCamera(this.eyeCamera);
                  this.applyCamera(93.56087F, 0.84615386F);
                  this.world.getBackground().setColorClearEnable(false);
               }

               // The viewport covers the scene area below the black band.
               WorldScreen.graphics3D.setViewport(0, this.panelOffsetY, this.renderWidth, this.renderHeight);
               WorldScreen.graphics3D.render(this.world);
            }
         } finally {
            WorldScreen.graphics3D.releaseTarget();
         }

         return;
      case 5:
         this.drawFrame(graphics, this.panelOffsetY);
         WorldScreen.graphics3D.bindTarget(graphics);

         try {
            if (this.showCap) {
               this.headsWorld.setActiveCamera(this.leftCamera);
               WorldScreen.graphics3D.setViewport(this.capDrawX, this.capDrawY, this.capWidth, this.capHeight);
               WorldScreen.graphics3D.render(this.headsWorld);
            }

            if (this.showPea) {
               this.headsWorld.setActiveCamera(this.rightCamera);
               WorldScreen.graphics3D.setViewport(this.peaDrawX, this.peaDrawY, this.peaWidth, this.peaHeight);
               WorldScreen.graphics3D.render(this.headsWorld);
            }

            // Returning inside try still runs finally, so the target is released.
            return;
         } finally {
            WorldScreen.graphics3D.releaseTarget();
         }
      default:
         for(int tileIdx = 0; tileIdx < 2; ++tileIdx) {
            if (this.isTileVisible(tileIdx)) {
               int srcX;
               int regionW;
               int dstX;
               // A tile starting inside the window puts its left part at the right end of the
               // panel; otherwise the window starts inside the tile and its right part goes to x
               // 0. With tiles of 176 and 117 and a window start of 100, tile 0 copies 76 columns
               // from 100 to x 0, tile 1 copies 100 columns from 0 to x 76.
               if (tileIdx * this.tileWidths[0] > this.startPos + this.scrollOffset) {
                  srcX = 0;
                  regionW = this.startPos + this.scrollOffset + this.panelWidth - tileIdx * this.tileWidths[0];
                  dstX = this.panelWidth - regionW;
               } else {
                  srcX = this.startPos + this.scrollOffset - this.tileWidths[0] * tileIdx;
                  regionW = this.tileWidths[tileIdx] - srcX;
                  dstX = 0;
               }

               graphics.drawRegion(this.frames[tileIdx], srcX, 0, regionW, this.renderHeight, 0, dstX + this.scrollBase, this.panelOffsetY, 0);
            }
         }

         // The heads are drawn after the tiles, at the screen positions update recomputes each
         // tick.
         WorldScreen.graphics3D.bindTarget(graphics);

         try {
            if (this.showCap) {
               this.headsWorld.setActiveCamera(this.leftCamera);
               WorldScreen.graphics3D.setViewport(this.capDrawX, this.capDrawY, this.capWidth, this.capHeight);
               WorldScreen.graphics3D.render(this.headsWorld);
            }

            if (this.showPea) {
               this.headsWorld.setActiveCamera(this.rightCamera);
               WorldScreen.graphics3D.setViewport(this.peaDrawX, this.peaDrawY, this.peaWidth, this.peaHeight);
               WorldScreen.graphics3D.render(this.headsWorld);
            }
         } finally {
            WorldScreen.graphics3D.releaseTarget();
         }
      }

   }

   protected final void drawFrame(Graphics graphics, int y) {
      // frames[0] is drawn from its top at y, so its first renderHeight rows fill the scene area.
      graphics.drawImage(this.frames[0], 0, y, Graphics.LEFT | Graphics.TOP);
   }

   /**
    * Renders the scene shifted left by tileWidths[1] so that frames[0] holds its rightmost 176
    * columns, for example columns 124..299 at a renderWidth of 300.
    */
   public final void renderEndFrame() {
      Graphics graphics = this.frames[0].getGraphics();
      this.world.setRenderingEnable(true);
      // Without alpha support the stage's overlay node is shown for this render instead of
      // drawShadow.
      if (!Casino.alphaSupported) {
         this.setStageOverlayVisible(stageIds[4], true);
      }

      graphics.translate(-this.tileWidths[1], 0);
      WorldScreen.graphics3D.bindTarget(graphics);
      WorldScreen.graphics3D.setViewport(0, 0, this.renderWidth, this.renderHeight);
      WorldScreen.graphics3D.render(this.world);
      WorldScreen.graphics3D.releaseTarget();
      this.world.setRenderingEnable(false);
      // Undoes the shift on this Graphics object after the render.
      graphics.translate(this.tileWidths[1], 0);
      if (Casino.alphaSupported) {
         this.drawShadow();
      } else {
         this.setStageOverlayVisible(stageIds[4], false);
      }
   }

   // covers the first frame with translucent black, one line at a time
   private void drawShadow() {
      Graphics graphics = this.frames[0].getGraphics();
      // One row of panelWidth identical pixels, turned once into an alpha-processed image and
      // drawn on each of the top panelHeight rows.
      int[] pixels = new int[this.panelWidth];

      int i;
      for(i = 0; i < this.panelWidth; ++i) {
         pixels[i] = -1895825408;
      }

      Image line = Image.createRGBImage(pixels, this.panelWidth, 1, true);

      for(i = 0; i < this.panelHeight; ++i) {
         graphics.drawImage(line, 0, i, Graphics.TOP | Graphics.LEFT);
      }

   }

   public final void renderScene() {
      // Renders the whole stage from x 0; frames[0] keeps only its first 176 columns.
      Graphics graphics = this.frames[0].getGraphics();
      this.world.setRenderingEnable(true);
      WorldScreen.graphics3D.bindTarget(graphics);
      WorldScreen.graphics3D.setViewport(0, 0, this.renderWidth, this.renderHeight);
      WorldScreen.graphics3D.render(this.world);
      WorldScreen.graphics3D.releaseTarget();
      this.world.setRenderingEnable(false);
   }

   private boolean isTileVisible(int index) {
      // True when the tile overlaps the window from startPos + scrollOffset to that plus
      // panelWidth, touching edges included.
      return index * this.tileWidths[0] <= this.startPos + this.scrollOffset + this.panelWidth && index * this.tileWidths[0] + this.tileWidths[index] >= this.startPos + this.scrollOffset;
   }

   /**
    * Each pan jumps to a stage index from 5 to 8, restarts at phase 0, renders the tiles and plays
    * the sting; when update finishes the pan it shows that game's closing shot.
    */
   public final void panToSlots() {
      this.stageIndex = 7;
      this.phase = 0;
      this.setStage(stageIds[7]);
      this.renderFrames();
      Casino.stingMusic.play();
   }

   /**
    * Same as panToSlots with stage index 6.
    */
   public final void panToPoker() {
      this.stageIndex = 6;
      this.phase = 0;
      this.setStage(stageIds[6]);
      this.renderFrames();
      Casino.stingMusic.play();
   }

   /**
    * Same as panToSlots with stage index 8.
    */
   public final void panToRoulette() {
      this.stageIndex = 8;
      this.phase = 0;
      this.setStage(stageIds[8]);
      this.renderFrames();
      Casino.stingMusic.play();
   }

   /**
    * Same as panToSlots with stage index 5.
    */
   public final void panToBlackjack() {
      this.stageIndex = 5;
      this.phase = 0;
      this.setStage(stageIds[5]);
      this.renderFrames();
      Casino.stingMusic.play();
   }

   /**
    * A value of -1 leaves that camera setting unchanged; both settings go to world's active
    * camera, so this must follow setStage.
    */
   private void applyCamera(float fov, float aspect) {
      if (fov != -1.0F) {
         SceneUtil.setFieldOfView(this.world.getActiveCamera(), fov);
      }

      if (aspect != -1.0F) {
         SceneUtil.setAspectRatio(this.world.getActiveCamera(), aspect);
      }

   }

   private void setBackNodeVisible(boolean visible) {
      SceneUtil.findNode(this.world, 449377964).setRenderingEnable(visible);
   }

   private void setFrontNodeVisible(boolean visible) {
      SceneUtil.findNode(this.world, 891905203).setRenderingEnable(visible);
   }

   private void setSideNodeVisible(boolean visible) {
      SceneUtil.findNode(this.world, 762555165).setRenderingEnable(visible);
   }

   public final void setStageOverlayVisible(int stageId, boolean visible) {
      // Finds the overlay node inside the given stage node rather than anywhere in world.
      SceneUtil.findNode(SceneUtil.findNode(this.world, stageId), 117964749).setRenderingEnable(visible);
   }

   /**
    * Only drops references; afterwards setStage and renderFrames see a null world and do nothing.
    */
   public final void release() {
      this.headsWorld = null;
      this.world = null;
      this.overlayWorld = null;
   }
}
