import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

/**
 * Screen backed by a 3D world; loads and renders an M3G scene.
 */
public abstract class WorldScreen extends Screen {

   /** Shared {@link Graphics3D} used by 3D screens. */
   protected static Graphics3D graphics3D = Graphics3D.getInstance();
   /** Loaded M3G world for this screen. */
   protected World world;

   public WorldScreen(int layer) {
      super(layer);
   }

   /** @return the world to show on this screen */
   protected abstract World loadWorld() throws IOException;

   /**
    * If loadWorld throws, world keeps its previous value, which is null after stop().
    */
   public void start(GameMIDlet midlet) {
      super.start(midlet);

      try {
         this.world = this.loadWorld();
      } catch (Exception e) {
         // loading failures are ignored
      }

   }

   public void dispose() {
      this.world = null;
   }

   public synchronized void paint(Graphics g) {
      graphics3D.bindTarget(g);
      graphics3D.setViewport(0, 0, 176, 208);

      // The target is released in finally so the shared graphics3D is not left bound when render
      // throws.
      try {
         graphics3D.render(this.world);
      } finally {
         graphics3D.releaseTarget();
      }

   }
}
