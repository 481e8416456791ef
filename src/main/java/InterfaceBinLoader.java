import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class InterfaceBinLoader {
   protected InterfaceScreen scene;
   protected int ownerId;
   protected int currentId;
   protected ItemList currentLayer;
   protected int targetId;
   protected int currentFrame;
   protected Presentable currentNode;
   protected int state;
   ListMenu currentGroup;

   private void init(InterfaceScreen screen, int ownerId, int targetId) {
      this.scene = screen;
      this.ownerId = ownerId;
      this.targetId = targetId;
      // -1 means no begin or layer record read yet. currentFrame -1 matches targetId -1 for
      // whole-scene loads.
      this.currentId = -1;
      this.currentFrame = -1;
   }

   private void clear() {
      this.scene = null;
      this.currentLayer = null;
      this.currentNode = null;
      this.currentGroup = null;
   }

   /**
    * Records are an int tag followed by a body, read until EOF or a tag of -1. Every reader
    * consumes its whole body even when nothing is applied, so the next readInt lands on a tag; a
    * reader that reads too few or too many values shifts every later record.
    */
   public final void load(DataInputStream stream, InterfaceScreen screen, int ownerId, int targetId) throws IOException {
      this.init(screen, ownerId, targetId);
      SceneUtil.skipUntil(stream, "AJInterfaceBin_v01");

      int kind;
      try {
         kind = stream.readInt();
      } catch (EOFException eof) {
         kind = -1;
      }

      while (kind != -1) {
         try {
            switch (kind) {
               case 0:
                  this.readBegin(stream);
                  break;
               case 1:
                  this.readLayer(stream);
                  break;
               case 2:
                  this.readTextItem(stream, this.isActive());
                  break;
               case 3:
                  this.readImageItem(stream, this.isActive());
                  break;
               case 4:
                  this.readLabelItem(stream, this.isActive());
                  break;
               case 5:
                  this.readTransform(stream, this.isActive());
                  break;
               case 6:
                  this.readSelect(stream, this.isActive());
                  break;
               case 7:
                  this.readCursorSet(stream, this.isActive());
                  break;
               case 8:
                  this.readDrawImage(stream, this.isActive());
                  break;
               case 9:
                  this.skipRecord(stream, this.isActive());
                  break;
               case 10:
                  this.readMarkerRecord(stream, this.isActive());
                  break;
               case 11:
                  this.readScriptCall(stream, this.isActive());
                  break;
               case 12:
                  this.readBoxItem(stream, this.isActive());
                  break;
               case 13:
                  this.readButtonItem(stream, this.isActive());
                  break;
               case 14:
                  this.readGridItem(stream, this.isActive());
                  break;
               case 15:
                  this.readGroupItem(stream, this.isActive());
                  break;
               case 16:
                  this.readSpriteRecord(stream, this.isActive());
                  break;
               case 17:
                  this.currentGroup = null;
                  break;
               case 22:
                  this.readShapeItem(stream, this.isActive());
                  break;
               case 23:
                  this.readNodeItem(stream, this.isActive());
                  break;
               case 25:
                  this.readAnimItem(stream, this.isActive());
                  break;
               case 26:
                  this.readCursorItem(stream, this.isActive());
                  break;
               default:
                  // Tags with no case go to readUnknown, which reads nothing here. An override
                  // must consume exactly the body of any tag it accepts, or the following record
                  // is misread. The boolean it returns is ignored by load.
                  this.readUnknown(stream, kind);
            }
         } catch (EOFException eof) {
         }

         try {
            kind = stream.readInt();
         } catch (EOFException eof) {
            kind = -1;
         }
      }

      // Drops object references so the loader holds no scene objects between loads. The int fields
      // keep their last values until the next init.
      this.clear();
   }

   protected boolean readUnknown(DataInputStream stream, int kind) throws IOException {
      return false;
   }

   protected final void readBegin(DataInputStream stream) throws IOException {
      this.currentId = stream.readInt();
      // Only a block for ownerId with targetId -1 resets the scene. It also makes the scene itself
      // the node for transform, select and draw records. Any other begin disables records until a
      // matching layer record.
      if (this.currentId == this.ownerId && this.targetId == -1) {
         this.scene.reset();
         this.currentNode = this.scene;
         this.state = 0;
         this.currentFrame = -1;
      } else {
         this.state = -1;
      }
   }

   protected final void readLayer(DataInputStream stream) throws IOException {
      this.currentFrame = stream.readInt();
      int total = stream.readInt();
      // Layer records in other owners' blocks still consume both ints but leave state untouched.
      // isActive is already false there.
      if (this.currentId == this.ownerId) {
         if (this.currentFrame == this.targetId) {
            // The new layer replaces scene.panel and becomes currentNode. Item readers add to
            // currentLayer, so while active they rely on a layer record having set it.
            this.currentLayer = new ItemList(this.scene, this.currentFrame);
            this.currentLayer.total = total;
            this.scene.panel = this.currentLayer;
            this.currentNode = this.currentLayer;
            this.state = 0;
         } else {
            this.state = -1;
         }
      }
   }

   /**
    * A record applies only inside the begin block for ownerId, at the frame equal to targetId, and
    * while state is not -1. Example: ownerId 3, targetId 2 applies records after "begin 3" and
    * "layer 2" only.
    */
   protected final boolean isActive() {
      return this.currentId != this.ownerId || this.currentFrame != this.targetId || this.state == -1 ? false : true;
   }

   /**
    * Quoted text loses its quotes, and "%12" becomes Localizer.get(12). Anything else is returned
    * unchanged. Non-numeric text after % throws NumberFormatException, which load does not catch.
    */
   protected final String resolveString(String text) {
      if (text.startsWith("\"") && text.endsWith("\"")) {
         return text.substring(1, text.length() - 1);
      } else if (text.startsWith("%")) {
         String digits = text.substring(1, text.length());
         int index = Integer.parseInt(digits);
         return Localizer.get(index);
      } else {
         return text;
      }
   }

   protected final void readTextItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawText = stream.readUTF();
      int extra = stream.readInt();
      FormattedText formatted = null;
      if (apply) {
         String text = this.resolveString(rawText);
         // The id is the layer's count before adding, so it equals the item's position in the
         // layer.
         formatted = new FormattedText(currentLayer.getCount(), currentLayer, x, y, text, extra);
         currentLayer.addItem(formatted);
      }

      this.readCommon(stream, formatted, apply);
   }

   protected final void readImageItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawName = stream.readUTF();
      int extra = stream.readInt();
      boolean hasRegion = stream.readBoolean();
      int rx = 0;
      int ry = 0;
      int rw = 0;
      int rh = 0;
      if (hasRegion) {
         rx = stream.readInt();
         ry = stream.readInt();
         rw = stream.readInt();
         rh = stream.readInt();
      }

      ImageSprite sprite = null;
      if (apply) {
         sprite = new ImageSprite(currentLayer.getCount(), currentLayer, x, y, (Image)ResourceCache.load(rawName), extra);
         if (hasRegion) {
            sprite.setRegion(rx, ry, rw, rh);
         }

         currentLayer.addItem(sprite);
      }

      this.readCommon(stream, sprite, apply);
   }

   protected final void readNodeItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawName = stream.readUTF();
      int extra = stream.readInt();
      boolean hasRegion = stream.readBoolean();
      int rx = 0;
      int ry = 0;
      int rw = 0;
      int rh = 0;
      if (hasRegion) {
         rx = stream.readInt();
         ry = stream.readInt();
         rw = stream.readInt();
         rh = stream.readInt();
      }

      FrameSprite frames = null;
      if (apply) {
         frames = new FrameSprite(currentLayer.getCount(), currentLayer, x, y, (Image)ResourceCache.load(rawName), extra);
         if (hasRegion) {
            frames.setRegion(rx, ry, rw, rh);
         }

         currentLayer.addItem(frames);
      }

      this.readCommon(stream, frames, apply);
   }

   protected final void readLabelItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawText = stream.readUTF();
      int extra = stream.readInt();
      String iconName = null;
      String selectedName = null;
      // Integer.MIN_VALUE marks "no state given", so the label keeps its default state.
      int state = Integer.MIN_VALUE;
      if (stream.readBoolean()) {
         iconName = stream.readUTF();
      }

      if (stream.readBoolean()) {
         selectedName = stream.readUTF();
      }

      if (stream.readBoolean()) {
         state = stream.readInt();
      }

      ImageLabel label = null;
      if (apply) {
         String text = this.resolveString(rawText);
         label = new ImageLabel(currentLayer.getCount(), currentLayer, x, y, text, extra);
         // The first optional name becomes the selected icon and the second the plain icon.
         if (iconName != null) {
            label.setSelectedIcon((Image)ResourceCache.load(iconName));
         }

         if (selectedName != null) {
            label.setIcon((Image)ResourceCache.load(selectedName));
         }

         if (state != Integer.MIN_VALUE) {
            label.state = state;
         }

         // While a group opened by tag 15 is current, labels and cycling texts go into it instead
         // of the layer, until tag 17 closes it. Their id is still taken from the layer count.
         if (this.currentGroup != null) {
            this.currentGroup.addItem(label);
         } else {
            currentLayer.addItem(label);
         }
      }

      this.readCommon(stream, label, apply);
   }

   protected final void readAnimItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawName = stream.readUTF();
      int extra = stream.readInt();
      int frameCount = stream.readInt();
      String iconName = null;
      String selectedName = null;
      if (stream.readBoolean()) {
         iconName = stream.readUTF();
      }

      if (stream.readBoolean()) {
         selectedName = stream.readUTF();
      }

      CyclingText cycling = null;
      if (apply) {
         // Drops the first character and parses the rest, so "%7" gives index 7. The prefix is not
         // checked.
         int index = Integer.parseInt(rawName.substring(1, rawName.length()));
         cycling = new CyclingText(currentLayer.getCount(), currentLayer, x, y, index, extra, frameCount);
         if (iconName != null) {
            cycling.setSelectedIcon((Image)ResourceCache.load(iconName));
         }

         if (selectedName != null) {
            cycling.setIcon((Image)ResourceCache.load(selectedName));
         }

         if (this.currentGroup != null) {
            this.currentGroup.addItem(cycling);
         } else {
            currentLayer.addItem(cycling);
         }
      }

      this.readCommon(stream, cycling, apply);
   }

   protected final void readTransform(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      int z = stream.readInt();
      if (apply) {
         this.currentNode.setLocation(x, y, z);
      }
   }

   protected final void readSelect(DataInputStream stream, boolean apply) throws IOException {
      int index = stream.readInt();
      if (apply) {
         this.currentNode.setLevel(index);
      }
   }

   protected final void readCursorSet(DataInputStream stream, boolean apply) throws IOException {
      int index = stream.readInt();
      if (apply) {
         ((ItemList)this.currentNode).marginX = index;
      }
   }

   protected final void readDrawImage(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawName = stream.readUTF();
      if (apply) {
         this.currentNode.drawImage((Image)ResourceCache.load(rawName), x, y);
      }
   }

   /**
    * Consumes three ints whatever apply is; nothing is built.
    */
   protected final void skipRecord(DataInputStream stream, boolean apply) throws IOException {
      stream.readInt();
      stream.readInt();

      for (int i = 0; i < 1; i++) {
         stream.readInt();
      }
   }

   protected final void readMarkerRecord(DataInputStream stream, boolean apply) throws IOException {
      int a = stream.readInt();
      int b = stream.readInt();
      int c = stream.readInt();
      int d = stream.readInt();
      int e = stream.readInt();
      if (apply) {
         // The fourth value is passed first.
         this.scene.setSoftKey(d, a, b, c, e);
      }
   }

   protected final void readScriptCall(DataInputStream stream, boolean apply) throws IOException {
      String rawText = stream.readUTF();
      int key = stream.readInt();
      int slot = stream.readInt();
      if (apply) {
         String text = this.resolveString(rawText);
         this.scene.setSoftKeyLabel(slot, text, key);
      }
   }

   protected final void readShapeItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawText = stream.readUTF();
      int extra = stream.readInt();
      int a = stream.readInt();
      int b = stream.readInt();
      int c = stream.readInt();
      MarqueeText marquee = null;
      if (apply) {
         String text = this.resolveString(rawText);
         marquee = new MarqueeText(currentLayer.getCount(), currentLayer, x, y, text, extra, a, b, c);
         currentLayer.addItem(marquee);
      }

      this.readCommon(stream, marquee, apply);
   }

   protected final void readBoxItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawText = stream.readUTF();
      int extra = stream.readInt();
      int a = stream.readInt();
      int b = stream.readInt();
      PagedText paged = null;
      if (apply) {
         String text = this.resolveString(rawText);
         paged = new PagedText(currentLayer.getCount(), currentLayer, x, y, text, extra, a, b);
         currentLayer.addItem(paged);
      }

      this.readCommon(stream, paged, apply);
   }

   protected final void readButtonItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      int w = stream.readInt();
      int h = stream.readInt();
      int extra = stream.readInt();
      int behaviorId = stream.readInt();
      String upName = null;
      String downName = null;
      if (stream.readBoolean()) {
         upName = stream.readUTF();
      }

      if (stream.readBoolean()) {
         downName = stream.readUTF();
      }

      TwinReelPanel panel = null;
      if (apply) {
         Behavior behavior = null;
         // -1 and Integer.MIN_VALUE both mean no behavior. Any other value indexes an item already
         // added to this layer, and that item must be a Behavior.
         if (behaviorId != -1 && behaviorId != Integer.MIN_VALUE) {
            behavior = (Behavior)currentLayer.getItem(behaviorId);
         }

         panel = new TwinReelPanel(currentLayer.getCount(), currentLayer, x, y, w, h, extra, behavior);
         currentLayer.addItem(panel);
         if (upName != null) {
            panel.setImages(true, (Image)ResourceCache.load(upName));
         }

         if (downName != null) {
            panel.setImages(false, (Image)ResourceCache.load(downName));
         }
      }

      this.readCommon(stream, panel, apply);
   }

   protected final void readGridItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      int w = stream.readInt();
      int h = stream.readInt();
      int extra = stream.readInt();
      ShapeItem shape = null;
      if (apply) {
         shape = new ShapeItem(currentLayer.getCount(), currentLayer, x, y, w, h, extra);
         currentLayer.addItem(shape);
      }

      this.readCommon(stream, shape, apply);
   }

   protected final void readCursorItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      // Field order here is x, y, extra, w, h, unlike the grid record's x, y, w, h, extra.
      int extra = stream.readInt();
      int w = stream.readInt();
      int h = stream.readInt();
      CursorItem cursor = null;
      if (apply) {
         cursor = new CursorItem(currentLayer.getCount(), currentLayer, x, y, w, h, extra);
         currentLayer.addItem(cursor);
      }

      this.readCommon(stream, cursor, apply);
   }

   protected final void readGroupItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      int w = stream.readInt();
      int h = stream.readInt();
      ListMenu list = null;
      if (apply) {
         list = new ListMenu(currentLayer.getCount(), currentLayer, x, y, w, h, true);
         // The group is added to the layer itself and then collects later label and cycling items.
         this.currentGroup = list;
         currentLayer.addItem(list);
      }

      this.readCommon(stream, list, apply);
   }

   protected final void readSpriteRecord(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawName = stream.readUTF();
      int extra = stream.readInt();
      int a = stream.readInt();
      int b = stream.readInt();
      ProgressBar bar = null;
      if (apply) {
         bar = new ProgressBar(currentLayer.getCount(), currentLayer, x, y, (Image)ResourceCache.load(rawName), extra, a, b);
         currentLayer.addItem(bar);
      }

      this.readCommon(stream, bar, apply);
   }

   /**
    * Trailing block shared by every item record: level (Integer.MIN_VALUE keeps the current
    * level), an optional location triple, one ignored int, an enabled flag and one extra int. node
    * is null when apply is false, so it is touched only under apply.
    */
   protected final void readCommon(DataInputStream stream, Presentable node, boolean apply) throws IOException {
      int flag = 0;
      int kind = stream.readInt();
      int rx = 0;
      int ry = 0;
      int rw = 0;
      if (stream.readBoolean()) {
         flag = 1;
         rx = stream.readInt();
         ry = stream.readInt();
         rw = stream.readInt();
      }

      stream.readInt();
      int enabled = stream.readInt();
      int extra = stream.readInt();
      if (apply) {
         if (kind != Integer.MIN_VALUE) {
            node.setLevel(kind);
         }

         if (flag != 0) {
            node.setLocation(rx, ry, rw);
         }

         node.setEnabled(enabled != 0);
         // extra becomes the text color for FormattedText and the wrap width for ImageLabel. Other
         // types ignore it.
         if (node instanceof FormattedText) {
            ((FormattedText)node).textColor = extra;
         } else if (node instanceof ImageLabel) {
            ((ImageLabel)node).wrapWidth = extra;
         }
      }
   }
}
