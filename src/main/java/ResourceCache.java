/*
 * Loads named resources from the application jar and keeps them in one shared static table keyed
 * by name. On a miss, the file extension chooses the loader: models through the M3G Loader, images
 * through Image.createImage, and sounds as a new SoundPlayer. Loaded objects are stored unless
 * skipCache is set, and evict drops an entry so the next request loads it again.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;

public final class ResourceCache {

   private static final String[] extensions = new String[]{".m3g", ".png", ".mid"};
   protected static Hashtable cache = new Hashtable(30);
   private static ResourceCache loader = null;
   private static boolean busy = false;


   public static final Object load(String name) {
      return loadResource(name, false);
   }

   /**
    * Returns the position of the matching suffix in extensions, so "cards.png" gives 1, or -1 when
    * no suffix matches.
    */
   private static int findExtensionIndex(String name) {
      int index = 0;
      boolean found = false;

      do {
         if(name.endsWith(extensions[index])) {
            found = true;
         } else {
            ++index;
         }
      } while(!found && index < extensions.length);

      if(found) {
         return index;
      } else {
         return -1;
      }
   }

   public static final Object loadResource(String name, boolean skipCache) {
      if(name != null && name != "") {
         int kind = findExtensionIndex(name);
         Object resource;
         // A cached entry is returned even when skipCache is set; the flag only stops a freshly
         // loaded object from being stored.
         if((resource = ResourceCache.cache.get(name)) == null) {
            switch(kind) {
            case 0:
               resource = loadModel(name);
               break;
            case 1:
               resource = loadImage(name);
               break;
            case 2:
               resource = loadSound(name);
            }

            // An image that fails to load, or a name with no known extension, yields null and is
            // not stored, so a later call tries again.
            if(resource != null && !skipCache) {
               ResourceCache.cache.put(name, resource);
            }

            return resource;
         } else {
            return resource;
         }
      } else {
         return null;
      }
   }

   private static Image loadImage(String name) {
      Image image = null;

      try {
         image = Image.createImage("/" + name);
      } catch (IOException e) {}

      return image;
   }

   private static SoundPlayer loadSound(String name) {
      return new SoundPlayer(name, 1);
   }

   private static Object3D loadModel(String name) {
      return loadModelEntry(name, 0);
   }

   private static Object3D loadModelEntry(String name, int index) {
      String path = "/" + name;
      Object3D[] objects = null;

      try {
         objects = Loader.load(path);
      } catch (IOException e) {
         return null;
      }

      // Only the root object at index 0 of the loaded file is kept; an index outside the array
      // yields null.
      return index >= 0 && index < objects.length?objects[index]:null;
   }

   public static final void evict(String name) {
      cache.remove(name);
   }
}
