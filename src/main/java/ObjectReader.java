import java.io.DataInputStream;
import java.io.IOException;

public final class ObjectReader extends InterfaceBinLoader {

    /**
     * Tags 100 to 102 are handled here. Returning false lets the caller deal with any other tag.
     */
    protected final boolean readUnknown(DataInputStream dis, int tag) throws IOException {
	switch (tag) {
	case 100: readItem(dis, isActive()); return true;
	case 101: readSprite(dis, isActive()); return true;
	case 102: readLabel(dis, isActive()); return true;
	default: return false;
	}
    }

    /**
     * Every field is read even when spawn is false, so the stream stays aligned for the next
     * record.
     */
    private void readItem(DataInputStream dis, boolean spawn) throws IOException {
	int x = dis.readInt();
	int y = dis.readInt();
	String key = dis.readUTF();
	int alignment = dis.readInt();
	String text = null;
	WaveText item = null;
	// The gap is optional: a boolean flag comes first, then the int when the flag is true.
	// Integer.MIN_VALUE marks it absent.
	int gap = Integer.MIN_VALUE;
	if (dis.readBoolean())
	    gap = dis.readInt();
	if (spawn) {
	    text = resolveString(key);
	    item = new WaveText(currentLayer.getCount(), currentLayer, x, y, text, alignment);
	    if (gap != Integer.MIN_VALUE)
		item.state = gap;
	    // Inside an open group the item joins the group instead of the layer.
	    if (currentGroup != null) {
	        currentGroup.addItem(item);
	    } else {
		currentLayer.addItem(item);
	    }
	}
	// When not spawning, readCommon receives a null item.
	readCommon(dis, item, spawn);
    }

    protected final void readSprite(DataInputStream dis, boolean spawn) throws IOException {
	int x = dis.readInt();
	int y = dis.readInt();
	String key = dis.readUTF();
	int frame = dis.readInt();
	int width = dis.readInt();
	int height = dis.readInt();
	boolean wrap = dis.readBoolean();
	SpeechBubble item = null;
	if (spawn) {
	    String text = resolveString(key);
	    item = new SpeechBubble(currentLayer.getCount(), currentLayer, x, y, text, frame, width, height, wrap);
	    currentLayer.addItem(item);
	}
	readCommon(dis, item, spawn);
    }

    protected final void readLabel(DataInputStream dis, boolean spawn) throws IOException {
	int x = dis.readInt();
	int y = dis.readInt();
	String key = dis.readUTF();
	int alignment = dis.readInt();
	int parentAlignment = dis.readInt();
	int wrapWidth = dis.readInt();
	Tooltip item = null;
	if (spawn) {
	    String text = resolveString(key);
	    item = new Tooltip(currentLayer.getCount(), currentLayer,
			       x, y, text, alignment, parentAlignment, wrapWidth);
	    currentLayer.addItem(item);
	}
	readCommon(dis, item, spawn);
    }
}
