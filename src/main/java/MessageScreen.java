import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Screen {

   private Casino game;
   private String centerText = null;
   private String footerText = null;


   public MessageScreen(int layer, Casino game) {
      super(layer);
      this.game = game;
      if(this.footerText == null) {
         this.footerText = Localizer.get(39);
      }

      if(this.centerText == null) {
         this.centerText = Localizer.get(40);
      }

   }

   public final int update(int delta) {
      super.update(delta);
      int wait = Integer.MAX_VALUE;
      // A fired focus restarts the screen. A wait of 0 asks for another tick at once; otherwise no
      // timed wakeup.
      if(this.currentInput != null && this.currentInput.fire) {
         this.game.updateObjects();
         // Clears the fire that resumed, so the resumed screens do not read it too.
         this.currentInput.reset();
         this.onSuspend();
         this.paintEnabled = false;
         this.updateEnabled = false;
         wait = 0;
      }

      return wait;
   }

   public final synchronized void paint(Graphics g) {
      g.setColor(0);
      // Drawn for a fixed 176 by 208 screen. The centre text sits at its midpoint, and the footer
      // hugs the bottom edge.
      g.fillRect(0, 0, 176, 208);
      g.setFont(Settings.bodyFont);
      g.setColor(13696001);
      g.drawString(this.footerText, 7, 208, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString(this.centerText, 88, 104, Graphics.HCENTER | Graphics.TOP);
   }

   public final void detach() {
      this.game = null;
   }
}
