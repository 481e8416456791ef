/*
 * Builds an InterfaceScreen from a binary interface description. load calls SceneUtil.skipUntil
 * with a marker string, then reads int record kinds until the stream ends and passes each one to a
 * reader. Begin and layer records pick the screen and page that the following records belong to,
 * and isActive compares these with the requested screenId and pageId. Every reader consumes its
 * whole record whether or not it applies, so the stream stays aligned. Only active records build
 * items, which go into currentLayer or, for labels and cycle items, into the open ListMenu group.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class InterfaceBinLoader {
   /**
    * Target screen that receives reset, soft keys and the replacement panel. init sets it and
    * clear sets it to null after the record loop.
    */
   protected InterfaceScreen screen;
   /**
    * Screen number the caller asked for, compared with blockScreenId to decide whether records
    * apply.
    */
   protected int screenId;
   /**
    * Screen number from the latest begin record, or -1 until one is read.
    */
   protected int blockScreenId;
   /**
    * Layer built by the latest matching layer record. Every item reader adds to it and passes its
    * count as the new item's first constructor argument.
    */
   protected ItemList currentLayer;
   /**
    * Page the caller asked for. -1 selects the screen itself rather than one of its layers.
    */
   protected int pageId;
   /**
    * Page number from the latest layer record, or -1 after a matching whole-screen begin.
    */
   protected int blockPageId;
   /**
    * Node that font, colour, focus colour and background records apply to. It is the screen after
    * a whole-screen begin, or the latest matching layer.
    */
   protected Presentable currentNode;
   /**
    * 0 while records may apply and -1 after a begin or layer record for another page. isActive
    * treats -1 as off.
    */
   protected int state;
   /**
    * Open ListMenu. While it is non-null, label and cycle items go into it instead of the layer. A
    * group record sets it, and record 17 and clear reset it.
    */
   ListMenu currentGroup;

   /**
    * Runs at the start of each load so the block flags from a previous load do not carry over.
    */
   private void init(InterfaceScreen screen, int screenId, int pageId) {
      this.screen = screen;
      this.screenId = screenId;
      this.pageId = pageId;
      // -1 means no begin or layer record read yet. blockPageId -1 matches pageId -1 for
      // whole-screen loads.
      this.blockScreenId = -1;
      this.blockPageId = -1;
   }

   /**
    * Drops the references to the screen and the built objects. screenId, pageId and the block ids
    * stay until the next init overwrites them.
    */
   private void clear() {
      this.screen = null;
      this.currentLayer = null;
      this.currentNode = null;
      this.currentGroup = null;
   }

   /**
    * Reads records from stream into screen and keeps only those that belong to screenId and
    * pageId. Each record starts with an int kind.
    */
   public final void load(DataInputStream stream, InterfaceScreen screen, int screenId, int pageId) throws IOException {
      this.init(screen, screenId, pageId);
      SceneUtil.skipUntil(stream, "AJInterfaceBin_v01");

      int kind;
      try {
         kind = stream.readInt();
      } catch (EOFException eof) {
         kind = -1;
      }

      // A kind of -1 read from the stream also stops the loop, the same as the end of the stream.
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
                  // isActive is evaluated for each record, so the begin and layer records read so
                  // far decide whether this item is built or only read past.
                  this.readTextItem(stream, this.isActive());
                  break;
               case 3:
                  this.readImageItem(stream, this.isActive());
                  break;
               case 4:
                  this.readLabelItem(stream, this.isActive());
                  break;
               case 5:
                  this.readFont(stream, this.isActive());
                  break;
               case 6:
                  this.readColor(stream, this.isActive());
                  break;
               case 7:
                  this.readFocusColor(stream, this.isActive());
                  break;
               case 8:
                  this.readBackground(stream, this.isActive());
                  break;
               case 9:
                  this.skipRecord(stream, this.isActive());
                  break;
               case 10:
                  this.readSoftKey(stream, this.isActive());
                  break;
               case 11:
                  this.readSoftKeyLabel(stream, this.isActive());
                  break;
               case 12:
                  this.readPagedTextItem(stream, this.isActive());
                  break;
               case 13:
                  this.readReelPanelItem(stream, this.isActive());
                  break;
               case 14:
                  this.readShapeItem(stream, this.isActive());
                  break;
               case 15:
                  this.readGroupItem(stream, this.isActive());
                  break;
               case 16:
                  this.readProgressBarItem(stream, this.isActive());
                  break;
               // Record 17 has no payload and closes the open group whether or not records are
               // active.
               case 17:
                  this.currentGroup = null;
                  break;
               case 22:
                  this.readMarqueeItem(stream, this.isActive());
                  break;
               case 23:
                  this.readFrameSpriteItem(stream, this.isActive());
                  break;
               case 25:
                  this.readCycleItem(stream, this.isActive());
                  break;
               case 26:
                  this.readCursorItem(stream, this.isActive());
                  break;
               default:
                  // Kinds not listed here go to readUnknown, which subclasses may override to read
                  // their own records. The base version reads nothing from the stream.
                  this.readUnknown(stream, kind);
            }
         } catch (EOFException eof) {
         }

         // A record cut short by the end of the stream is abandoned. This readInt then also hits
         // the end, and the loop stops.
         try {
            kind = stream.readInt();
         } catch (EOFException eof) {
            kind = -1;
         }
      }

      // Reached after the last record, so the loader stops holding the screen and its items.
      this.clear();
   }

   /**
    * Hook for record kinds the switch does not handle. The base version returns without reading,
    * which leaves the stream at the start of that record's payload.
    */
   protected boolean readUnknown(DataInputStream stream, int kind) throws IOException {
      return false;
   }

   protected final void readBegin(DataInputStream stream) throws IOException {
      // Example: with screenId 3 and pageId -1, a begin for 3 resets the screen. A begin for 5
      // sets state to -1, and isActive then stays false because blockScreenId differs.
      this.blockScreenId = stream.readInt();
      // Only a block for screenId with pageId -1 resets the screen. It also makes the screen itself
      // the node for transform, select and draw records. Any other begin disables records until a
      // matching layer record.
      if (this.blockScreenId == this.screenId && this.pageId == -1) {
         this.screen.reset();
         this.currentNode = this.screen;
         this.state = 0;
         this.blockPageId = -1;
      } else {
         this.state = -1;
      }
   }

   /**
    * Only layer records inside a begin block for screenId change the state. In other blocks the
    * page id is still stored, but isActive is false anyway because blockScreenId differs.
    */
   protected final void readLayer(DataInputStream stream) throws IOException {
      this.blockPageId = stream.readInt();
      // defaultAction is read even for skipped pages so the stream stays aligned.
      int defaultAction = stream.readInt();
      if (this.blockScreenId == this.screenId) {
         if (this.blockPageId == this.pageId) {
            // The new layer replaces screen.panel and becomes currentNode. Item readers add to
            // currentLayer, so while active they rely on a layer record having set it.
            this.currentLayer = new ItemList(this.screen, this.blockPageId);
            this.currentLayer.action = defaultAction;
            this.screen.panel = this.currentLayer;
            this.currentNode = this.currentLayer;
            this.state = 0;
         } else {
            // A layer for another page of this screen turns records off until the next matching
            // layer or begin.
            this.state = -1;
         }
      }
   }

   /**
    * A record applies only inside the begin block for screenId, at the page equal to pageId, and
    * while state is not -1. Example: screenId 3, pageId 2 applies records after "begin 3" and
    * "layer 2" only.
    */
   protected final boolean isActive() {
      return this.blockScreenId != this.screenId || this.blockPageId != this.pageId || this.state == -1 ? false : true;
   }

   /**
    * Text wrapped in double quotes is returned without them. Text like %12 returns
    * Localizer.get(12). Anything else is returned unchanged. If the part after % is not a number,
    * Integer.parseInt throws NumberFormatException, and load does not catch it.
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

   /**
    * All fields are read before apply is checked, so an inactive record is consumed in full. The
    * item's id is the layer's count taken before the item is added.
    */
   protected final void readTextItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawText = stream.readUTF();
      int anchor = stream.readInt();
      FormattedText formatted = null;
      if (apply) {
         String text = this.resolveString(rawText);
         formatted = new FormattedText(currentLayer.getCount(), currentLayer, x, y, text, anchor);
         currentLayer.addItem(formatted);
      }

      this.readCommon(stream, formatted, apply);
   }

   /**
    * The four region ints are present only when the flag is true. Without them, setRegion is not
    * called.
    */
   protected final void readImageItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawName = stream.readUTF();
      int anchor = stream.readInt();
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
         sprite = new ImageSprite(currentLayer.getCount(), currentLayer, x, y, (Image)ResourceCache.load(rawName), anchor);
         if (hasRegion) {
            sprite.setRegion(rx, ry, rw, rh);
         }

         currentLayer.addItem(sprite);
      }

      this.readCommon(stream, sprite, apply);
   }

   /**
    * Same layout as the image record, but it builds a FrameSprite.
    */
   protected final void readFrameSpriteItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawName = stream.readUTF();
      int anchor = stream.readInt();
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
         frames = new FrameSprite(currentLayer.getCount(), currentLayer, x, y, (Image)ResourceCache.load(rawName), anchor);
         if (hasRegion) {
            frames.setRegion(rx, ry, rw, rh);
         }

         currentLayer.addItem(frames);
      }

      this.readCommon(stream, frames, apply);
   }

   /**
    * Three optional parts each follow a boolean flag: an image name, a second image name and a
    * state int.
    */
   protected final void readLabelItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawText = stream.readUTF();
      int anchor = stream.readInt();
      String iconName = null;
      String selectedName = null;
      // Integer.MIN_VALUE marks an absent state, so the label keeps the state its constructor gave
      // it. This local hides the state field.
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
         label = new ImageLabel(currentLayer.getCount(), currentLayer, x, y, text, anchor);
         if (iconName != null) {
            // The first optional image goes to setSelectedIcon and the second goes to setIcon, in
            // that order.
            label.setSelectedIcon((Image)ResourceCache.load(iconName));
         }

         if (selectedName != null) {
            label.setIcon((Image)ResourceCache.load(selectedName));
         }

         if (state != Integer.MIN_VALUE) {
            label.state = state;
         }

         // Inside an open group the label joins the ListMenu instead of the layer, but its id
         // still comes from the layer's count.
         if (this.currentGroup != null) {
            this.currentGroup.addItem(label);
         } else {
            currentLayer.addItem(label);
         }
      }

      this.readCommon(stream, label, apply);
   }

   /**
    * Like the label record, but with a count after the name and no state part.
    */
   protected final void readCycleItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawName = stream.readUTF();
      int count = stream.readInt();
      int anchor = stream.readInt();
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
         // The first character of the name is dropped and the rest is parsed as an integer. For
         // example, %40 gives 40. A non-numeric remainder throws NumberFormatException out of
         // load.
         int firstKey = Integer.parseInt(rawName.substring(1, rawName.length()));
         cycling = new CyclingText(currentLayer.getCount(), currentLayer, x, y, firstKey, count, anchor);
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

   /**
    * Applies to currentNode, which may be the screen or the current layer.
    */
   protected final void readFont(DataInputStream stream, boolean apply) throws IOException {
      int face = stream.readInt();
      int style = stream.readInt();
      int size = stream.readInt();
      if (apply) {
         this.currentNode.setFont(face, style, size);
      }
   }

   protected final void readColor(DataInputStream stream, boolean apply) throws IOException {
      int color = stream.readInt();
      if (apply) {
         this.currentNode.setColor(color);
      }
   }

   /**
    * The cast means this record is expected only where currentNode is an ItemList, as it is after
    * a matching layer record.
    */
   protected final void readFocusColor(DataInputStream stream, boolean apply) throws IOException {
      int color = stream.readInt();
      if (apply) {
         ((ItemList)this.currentNode).selectedColor = color;
      }
   }

   /**
    * The image is looked up by name through ResourceCache and placed at x, y on currentNode.
    */
   protected final void readBackground(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawName = stream.readUTF();
      if (apply) {
         this.currentNode.setBackground((Image)ResourceCache.load(rawName), x, y);
      }
   }

   /**
    * Reads and discards three ints. apply has no effect on this record.
    */
   protected final void skipRecord(DataInputStream stream, boolean apply) throws IOException {
      stream.readInt();
      stream.readInt();

      for (int i = 0; i < 1; i++) {
         stream.readInt();
      }
   }

   /**
    * Soft keys go to the screen itself, not to currentNode, so they apply under either a
    * whole-screen begin or a layer.
    */
   protected final void readSoftKey(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      int anchor = stream.readInt();
      int side = stream.readInt();
      int color = stream.readInt();
      if (apply) {
         this.screen.setSoftKey(side, x, y, anchor, color);
      }
   }

   /**
    * Sets the text and action for one side. The text is resolved only when the record applies.
    */
   protected final void readSoftKeyLabel(DataInputStream stream, boolean apply) throws IOException {
      String rawText = stream.readUTF();
      int action = stream.readInt();
      int side = stream.readInt();
      if (apply) {
         String text = this.resolveString(rawText);
         this.screen.setSoftKeyLabel(side, text, action);
      }
   }

   /**
    * Position, text and anchor, then a width, a line count and a clip height that are passed
    * unchanged to MarqueeText.
    */
   protected final void readMarqueeItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawText = stream.readUTF();
      int anchor = stream.readInt();
      int width = stream.readInt();
      int lines = stream.readInt();
      int clipHeight = stream.readInt();
      MarqueeText marquee = null;
      if (apply) {
         String text = this.resolveString(rawText);
         marquee = new MarqueeText(currentLayer.getCount(), currentLayer, x, y, text, anchor, width, lines, clipHeight);
         currentLayer.addItem(marquee);
      }

      this.readCommon(stream, marquee, apply);
   }

   /**
    * Like the marquee record but without the clip height. The wrap width and line count go to
    * PagedText.
    */
   protected final void readPagedTextItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawText = stream.readUTF();
      int anchor = stream.readInt();
      int wrapWidth = stream.readInt();
      int lines = stream.readInt();
      PagedText paged = null;
      if (apply) {
         String text = this.resolveString(rawText);
         paged = new PagedText(currentLayer.getCount(), currentLayer, x, y, text, anchor, wrapWidth, lines);
         currentLayer.addItem(paged);
      }

      this.readCommon(stream, paged, apply);
   }

   /**
    * The behavior id refers to an item already in currentLayer, fetched with getItem. Both -1 and
    * Integer.MIN_VALUE mean no behavior.
    */
   protected final void readReelPanelItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      int anchor = stream.readInt();
      int layout = stream.readInt();
      int step = stream.readInt();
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
         // Example: an id of 2 passes currentLayer.getItem(2), cast to Behavior, to the panel's
         // constructor.
         if (behaviorId != -1 && behaviorId != Integer.MIN_VALUE) {
            behavior = (Behavior)currentLayer.getItem(behaviorId);
         }

         panel = new TwinReelPanel(currentLayer.getCount(), currentLayer, x, y, anchor, layout, step, behavior);
         // The images are set after the panel joins the layer. true marks the first image and
         // false the second.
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

   /**
    * A shape record starts with the shape type, before the position.
    */
   protected final void readShapeItem(DataInputStream stream, boolean apply) throws IOException {
      int type = stream.readInt();
      int x = stream.readInt();
      int y = stream.readInt();
      int width = stream.readInt();
      int height = stream.readInt();
      ShapeItem shape = null;
      if (apply) {
         shape = new ShapeItem(currentLayer.getCount(), currentLayer, type, x, y, width, height);
         currentLayer.addItem(shape);
      }

      this.readCommon(stream, shape, apply);
   }

   /**
    * Builds a CursorItem whose constructor takes the anchor last, after width and height.
    */
   protected final void readCursorItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      // Field order here is x, y, anchor, width, height, unlike the shape record's type, x, y, width,
      // height.
      int anchor = stream.readInt();
      int width = stream.readInt();
      int height = stream.readInt();
      CursorItem cursor = null;
      if (apply) {
         cursor = new CursorItem(currentLayer.getCount(), currentLayer, x, y, width, height, anchor);
         currentLayer.addItem(cursor);
      }

      this.readCommon(stream, cursor, apply);
   }

   /**
    * An active group record adds the ListMenu to the layer and also makes it currentGroup, so
    * later label and cycle items go into it until record 17. An inactive group record leaves
    * currentGroup as it was.
    */
   protected final void readGroupItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      int w = stream.readInt();
      int h = stream.readInt();
      ListMenu list = null;
      if (apply) {
         list = new ListMenu(currentLayer.getCount(), currentLayer, x, y, w, h, true);
         this.currentGroup = list;
         currentLayer.addItem(list);
      }

      this.readCommon(stream, list, apply);
   }

   protected final void readProgressBarItem(DataInputStream stream, boolean apply) throws IOException {
      int x = stream.readInt();
      int y = stream.readInt();
      String rawName = stream.readUTF();
      int anchor = stream.readInt();
      int fullWidth = stream.readInt();
      int borderWidth = stream.readInt();
      ProgressBar bar = null;
      if (apply) {
         bar = new ProgressBar(currentLayer.getCount(), currentLayer, x, y, (Image)ResourceCache.load(rawName), anchor, fullWidth, borderWidth);
         currentLayer.addItem(bar);
      }

      this.readCommon(stream, bar, apply);
   }

   /**
    * Trailing block shared by every item record: colour (Integer.MIN_VALUE keeps the current
    * colour), an optional font triple, one ignored int, an enabled flag and the outline offset.
    * node is null when apply is false, so it is touched only under apply.
    */
   protected final void readCommon(DataInputStream stream, Presentable node, boolean apply) throws IOException {
      // Font presence is kept as an int flag. Face, style and size stay 0 when the font is absent
      // and are then not used.
      int hasFont = 0;
      int color = stream.readInt();
      int face = 0;
      int style = 0;
      int size = 0;
      if (stream.readBoolean()) {
         hasFont = 1;
         face = stream.readInt();
         style = stream.readInt();
         size = stream.readInt();
      }

      // The ignored int must still be read so the next record's kind is found at the right place.
      stream.readInt();
      int enabled = stream.readInt();
      int outlineOffset = stream.readInt();
      if (apply) {
         if (color != Integer.MIN_VALUE) {
            node.setColor(color);
         }

         if (hasFont != 0) {
            node.setFont(face, style, size);
         }

         // Any non-zero value enables the node. Zero disables it.
         node.setEnabled(enabled != 0);
         // FormattedText and ImageLabel take the outline offset. Other types ignore it.
         if (node instanceof FormattedText) {
            ((FormattedText)node).outlineOffset = outlineOffset;
         } else if (node instanceof ImageLabel) {
            ((ImageLabel)node).outlineOffset = outlineOffset;
         }
      }
   }
}
