/*
 * Draws paged text inside a rounded box with an optional tail. At first it shows at most
 * shownLines lines and a "more" label. Activating it once switches to the remaining lines. While
 * lines are still hidden it sets DeathScene.inputEnabled to false; activate sets it back and
 * reports the activation to the dispatcher.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble extends PagedText implements Valued {
   private Image tailImage;
   /**
    * Label drawn after the last visible line while more lines are waiting.
    */
   private String moreText = Localizer.get(160);
   /**
    * Pixel width of a space plus the label, the gap between the end of the line and the label.
    */
   private int moreOffset;
   /**
    * Line count of the first page, taken once from visibleLines in the constructor.
    */
   private int shownLines;
   /**
    * 0 shows the first page, 1 shows the lines after it.
    */
   private int mode;
   private boolean withTail;

   public SpeechBubble(int itemId, ItemList items, int posX, int posY, String content, int maxWidth, int maxLines, int anchor, boolean withTail) {
      super(itemId, items, posX, posY, content, maxWidth, maxLines, anchor);
      this.tailImage = (Image) ResourceCache.load("speech.png");
      this.withTail = withTail;
      this.mode = 0;
      this.shownLines = this.visibleLines;
      this.focusable = true;
      this.moreOffset = this.font.stringWidth(" " + this.moreText);
      Screen.getCurrent().reset();
   }

   // While more text is waiting, the death scene must not react to keys.
   private void lockInputIfPaged() {
      if (this.shownLines < this.lineCount) {
         DeathScene.inputEnabled = false;
      }
   }

   public final void paint(Graphics graphics) {
      if (!this.visible) {
         return;
      }

      int lines;
      if (this.mode == 0) {
         lines = Math.min(this.shownLines, this.lineCount);
      } else {
         this.scrollOffset = this.shownLines;
         lines = this.lineCount - this.scrollOffset;
      }

      // The tail is drawn only when the box holds at most five lines.
      boolean showTail = this.withTail && lines <= 5;
      int boxHeight = this.font.getHeight() * lines;
      int offset = 0;
      // The box is centered on x and reaches one pixel above and below the text.
      int boxWidth = this.maxWidth + 6;
      graphics.setColor(16777215);
      graphics.fillRoundRect(this.x - boxWidth / 2, this.y - 1, boxWidth, boxHeight + 2, 14, 14);
      if (showTail) {
         graphics.drawImage(this.tailImage, this.x + boxWidth / 4, this.y + boxHeight, Graphics.HCENTER | Graphics.TOP);
      }

      super.paint(graphics);
      if (this.mode == 0 && this.shownLines < this.lineCount) {
         // Uses the line that super.paint drew last and places the label right of that line's
         // centered text.
         int start = this.lineStarts[this.lastDrawn];
         int end = this.lineEnds[this.lastDrawn];
         int lineWidth = this.font.charsWidth(this.text.toCharArray(), start, end - start);
         int lineHeight = this.font.getHeight();
         graphics.drawString(this.moreText, this.x + lineWidth / 2 + this.moreOffset, this.y + lineHeight * this.lastDrawn, this.alignment);
      }
   }

   public final int getActionFlag() {
      return 0;
   }

   public final int getAction() {
      return Integer.MIN_VALUE;
   }

   /**
    * Arrow keys do nothing; the bubble moves on only through activate.
    */
   public final void moveDown() {
   }

   public final void moveUp() {
   }

   /**
    * Works only on the first page with lines still hidden, and returns the dispatcher's result. A
    * second call finds mode 1 and returns false.
    */
   public final boolean activate() {
      if (this.mode == 0 && this.shownLines < this.lineCount) {
         this.mode = 1;
         this.visibleLines = this.lineCount - this.shownLines;
         DeathScene.inputEnabled = true;
         return InterfaceScreen.getDispatcher().onItemActivated(this.parent.getScreenId(), this.parent.pageId, this.itemId, -1, this);
      } else {
         return false;
      }
   }

   public final void setText(String content) {
      // A new text starts on its first page, of shownLines lines.
      this.mode = 0;
      this.visibleLines = this.shownLines;
      super.setText(content);
      // Clears the input flag only when the new text has more lines than the first page; it never
      // sets the flag back, which only activate does.
      this.lockInputIfPaged();
   }
}
