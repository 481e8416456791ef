import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;

/**
 * Base for in-game screens. timer, payout, keys, ackKeys and menuOpen are static, so every
 * screen shares them and each new screen resets timer and menuOpen.
 */
abstract class InGameHud {
   protected Casino casino;
   protected int stake;
   protected static int timer;
   private static final int TEXT_Y = 3 + Settings.textOffset;
   public static boolean menuOpen = false;
   protected Image hudImage;
   private int hudHeight = 0;
   protected static int payout = 0;
   protected int phase;
   protected static KeyState keys = new KeyState();
   protected static KeyState ackKeys = new InputAck();

   public InGameHud(Casino casino) {
      this.casino = casino;
      // Starting at 20000 means tickTimer() does not count until the timer is set below that.
      timer = 20000;
      menuOpen = false;
      this.hudImage = (Image) ResourceCache.loadResource("interface_in_game11.png", false);
      this.hudHeight = this.hudImage.getHeight();
   }

   public abstract void onMenuOpened();

   public abstract void onMenuClosed();

   // Stretches the chip stack in height according to how many base bets lie above the minimum bet.
   protected final void scaleStack(Group group, int amount) {
      if (amount > 0) {
         // Integer division: an amount at or below the bet gives zero steps and scale 1. Steps 0
         // to 19 add 1.0, 0.95, down to 0.05, and later steps add 0.05 each. For example, 3 steps
         // give 2.85 and a z scale of 1.855. baseBet must not be zero.
         int steps = (amount - PlayerState.bet) / PlayerState.baseBet;
         float growth = 0.0F;

         for (int n = 0; n < steps; ++n) {
            if (n > 19) {
               growth += 0.05F;
            } else {
               growth += 1.0F - n * 0.05F;
            }
         }

         group.setScale(1.0F, 1.0F, 1.0F + 0.3F * growth);
      }

      // A zero or negative amount only hides the group and keeps its last scale.
      group.setRenderingEnable(amount > 0);
   }

   protected int tickTimer(int delta, int time) {
      if (timer < 20000) {
         timer += delta;
      }

      return 80;
   }

   abstract void paint(Graphics graphics);

   final void paintHud(Graphics graphics, int value) {
      graphics.drawImage(this.hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      if (PlayerState.level > 0) {
         graphics.drawImage(PlayerState.levelImage, 172, 4 + this.hudHeight, Graphics.TOP | Graphics.RIGHT);
      }

      graphics.setFont(Settings.titleFont);
      graphics.setColor(16777056);
      graphics.drawString(Integer.toString(PlayerState.coins), 92, TEXT_Y, Graphics.TOP | Graphics.RIGHT);
      graphics.drawString(Integer.toString(value), 165, TEXT_Y, Graphics.TOP | Graphics.RIGHT);
   }

   // Covers the whole screen with a translucent dark overlay, one strip at a time.
   final void dimScreen(Graphics graphics) {
      // One strip buffer is built once and drawn down the screen. The true flag makes drawImage
      // honour each pixel's alpha.
      int[] pixels = new int[176 * Settings.stripHeight];

      for (int n = 0; n < 176 * Settings.stripHeight; ++n) {
         pixels[n] = -1895825408;
      }

      Image strip = Image.createRGBImage(pixels, 176, Settings.stripHeight, true);

      for (int top = 0; top < 208; top += Settings.stripHeight) {
         graphics.drawImage(strip, 0, top, Graphics.TOP | Graphics.LEFT);
      }

   }

   void handleInput(KeyState keyState) {
      if (keyState.softRight || keyState.isHeld(10)) {
         this.casino.openInGameMenu();
         menuOpen = true;
         // The press that opened the menu must not reach the menu too.
         keyState.reset();
      }

   }

   protected void release() {
      this.hudImage = null;
      this.casino = null;
      System.gc();
   }

   public static final void playSound(SoundPlayer sound) {
      Casino.playClip(sound);
   }
}
