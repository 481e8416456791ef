/*
 * Shows two image labels one step apart, which turn arrow presses into listener moves and
 * dispatcher events. Layouts 0 and 2 put the second reel below the first, and layout 1 puts it to
 * the right; the second reel always shows a half-turn copy of the first reel's image. handleInput
 * reads up and down in layouts 0 and 2, and left and right in layouts 1 and 2. Each press moves
 * the listener, highlights the reel on the pressed side and reports an action code to the
 * dispatcher. update clears that highlight once enough time has passed since the last press.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TwinReelPanel extends Widget implements Valued {

   protected ImageLabel leftReel;
   protected ImageLabel rightReel;
   protected Behavior listener;
   protected int layout;
   protected int step;
   protected int elapsed;

   public TwinReelPanel(int itemId, ItemList list, int x, int y, int anchor, int layout, int step, Behavior listener) {
      super(itemId, list, x, y);
      this.layout = layout;
      this.step = step;
      this.listener = listener;
      this.leftReel = new ImageLabel(0, list, x, y, null, anchor);
      // For x 10, y 20 and step 16, layout 1 puts the second reel at (26, 20), while layouts 0 and
      // 2 put it at (10, 36).
      this.rightReel = new ImageLabel(0, list, x + (this.layout == 1?step:0), y + (this.layout != 0 && this.layout != 2?0:step), null, anchor);
      // The panel takes no focus; it reads the arrow keys on every update.
      this.focusable = false;
      this.updateLayout();
   }

   public final void setX(int x) {
      super.setX(x);
      this.leftReel.setX(x);
      this.rightReel.setX(x + (this.layout == 1?this.step:0));
      this.updateLayout();
   }

   public final void setY(int y) {
      super.setY(y);
      this.leftReel.setY(y);
      this.rightReel.setY(y + (this.layout != 0 && this.layout != 2?0:this.step));
      this.updateLayout();
   }

   public final void setImages(boolean selected, Image image) {
      Image source = image;
      // Horizontal layout turns the source a quarter turn; the second reel gets a half-turn copy.
      if(this.layout == 1) {
         Image rotated;
         Graphics rotatedGraphics;
         (rotatedGraphics = (rotated = Image.createImage(source.getHeight(), source.getWidth())).getGraphics()).drawRegion(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_ROT270, 0, 0, Graphics.TOP | Graphics.LEFT);
         source = rotated;
      }

      Image flipped;
      Graphics flippedGraphics;
      (flippedGraphics = (flipped = Image.createImage(source.getWidth(), source.getHeight())).getGraphics()).drawRegion(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_ROT180, 0, 0, Graphics.TOP | Graphics.LEFT);
      // Both reels are always set together, either in their selected slots or in their normal
      // ones.
      if(selected) {
         this.leftReel.setSelectedIcon(source);
         this.rightReel.setSelectedIcon(flipped);
      } else {
         this.leftReel.setIcon(source);
         this.rightReel.setIcon(flipped);
      }

      this.updateLayout();
   }

   /**
    * Action codes sent to the dispatcher are 0 for up, 1 for down, 2 for right and 3 for left.
    * Right returns early, so left is ignored while right is held. In layout 2 a vertical and a
    * horizontal press can both fire in one call.
    */
   public final void handleInput(KeyState keys) {
      if(this.layout == 0 || this.layout == 2) {
         if(keys.down) {
            this.playForward();
         } else if(keys.up) {
            this.playBackward();
         }
      }

      if(this.layout == 1 || this.layout == 2) {
         if(keys.right) {
            if(this.listener != null) {
               this.listener.moveRight();
            }

            this.elapsed = 0;
            this.rightReel.onSelect();
            this.leftReel.onDeselect();
            InterfaceScreen.getDispatcher().onItemActivated(this.parent.getScreenId(), this.parent.pageId, this.itemId, 2, this);
            return;
         }

         if(keys.left) {
            if(this.listener != null) {
               this.listener.moveLeft();
            }

            this.elapsed = 0;
            this.leftReel.onSelect();
            this.rightReel.onDeselect();
            InterfaceScreen.getDispatcher().onItemActivated(this.parent.getScreenId(), this.parent.pageId, this.itemId, 3, this);
         }
      }

   }

   protected final void playForward() {
      if(this.listener != null) {
         this.listener.moveDown();
      }

      this.elapsed = 0;
      this.rightReel.onSelect();
      this.leftReel.onDeselect();
      InterfaceScreen.getDispatcher().onItemActivated(this.parent.getScreenId(), this.parent.pageId, this.itemId, 1, this);
   }

   protected final void playBackward() {
      if(this.listener != null) {
         this.listener.moveUp();
      }

      this.elapsed = 0;
      this.leftReel.onSelect();
      this.rightReel.onDeselect();
      InterfaceScreen.getDispatcher().onItemActivated(this.parent.getScreenId(), this.parent.pageId, this.itemId, 0, this);
   }

   protected final void updateLayout() {
      this.computeOffsets();
   }

   public final int update(int delta) {
      int priority = Integer.MAX_VALUE;
      this.elapsed += delta;
      // Each press resets elapsed to 0. With a delta of 16 per update, the count reaches 208 on
      // the thirteenth update, and from then on both reels are deselected on every update and the
      // result is capped at 50.
      if(this.elapsed >= 200) {
         this.leftReel.onDeselect();
         this.rightReel.onDeselect();
         priority = 50;
      }

      int reelPriority;
      if((reelPriority = this.leftReel.update(delta)) < priority) {
         priority = reelPriority;
      }

      if((reelPriority = this.rightReel.update(delta)) < priority) {
         priority = reelPriority;
      }

      return priority;
   }

   public final void paint(Graphics g) {
      if(this.visible) {
         this.leftReel.paint(g);
         this.rightReel.paint(g);
      }
   }

   /**
    * The listener must also be a Widget, or this cast throws a ClassCastException.
    */
   public final void onSelect() {
      if(this.listener != null) {
         ((Widget)this.listener).onSelect();
      }

   }

   public final void onDeselect() {
      if(this.listener != null) {
         ((Widget)this.listener).onDeselect();
      }

   }

   /**
    * The panel reports no action flag, action -2, and an activate that always returns false.
    */
   public final int getActionFlag() {
      return 0;
   }

   public final int getAction() {
      return -2;
   }

   public final boolean activate() {
      return false;
   }
}
