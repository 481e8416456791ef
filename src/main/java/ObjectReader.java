/*
 * Adds three custom tags to the binary interface loader: 100 for wave text, 101 for speech bubbles
 * and 102 for tooltips. Each reader consumes its fields in a fixed order whether or not it builds
 * an item, so the stream stays aligned. When spawning, it resolves the text key, creates the item
 * with an id equal to the current layer's item count, and adds it. readCommon then reads the
 * trailing shared fields.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ObjectReader extends InterfaceBinLoader {

    /**
     * Returns true only for these three tags.
     */
    protected final boolean readUnknown(DataInputStream dis, int tag) throws IOException {
	switch (tag) {
	case 100: readWaveItem(dis, isActive()); return true;
	case 101: readSpeechItem(dis, isActive()); return true;
	case 102: readTooltipItem(dis, isActive()); return true;
	default: return false;
	}
    }

    private void readWaveItem(DataInputStream dis, boolean spawn) throws IOException {
	int x = dis.readInt();
	int y = dis.readInt();
	String key = dis.readUTF();
	int alignment = dis.readInt();
	String text = null;
	WaveText item = null;
	// The action is optional: a boolean flag comes first, then the int when the flag is true.
	// Integer.MIN_VALUE marks it absent.
	int action = Integer.MIN_VALUE;
	if (dis.readBoolean())
	    action = dis.readInt();
	// The fields are read even when not spawning, which keeps the stream position correct for the
	// next record.
	if (spawn) {
	    text = resolveString(key);
	    // The id is the layer count before adding, so the third item in a layer gets id 2. This
	    // holds even when the item goes into the current group.
	    item = new WaveText(currentLayer.getCount(), currentLayer, x, y, text, alignment);
	    if (action != Integer.MIN_VALUE)
		item.state = action;
	    if (currentGroup != null) {
	        currentGroup.addItem(item);
	    } else {
		currentLayer.addItem(item);
	    }
	}
	// item is null when not spawning, and readCommon receives that null.
	readCommon(dis, item, spawn);
    }

    protected final void readSpeechItem(DataInputStream dis, boolean spawn) throws IOException {
	int x = dis.readInt();
	int y = dis.readInt();
	String key = dis.readUTF();
	int maxWidth = dis.readInt();
	int maxLines = dis.readInt();
	int alignment = dis.readInt();
	boolean withTail = dis.readBoolean();
	SpeechBubble item = null;
	if (spawn) {
	    String text = resolveString(key);
	    item = new SpeechBubble(currentLayer.getCount(), currentLayer, x, y, text, maxWidth, maxLines, alignment, withTail);
	    // Speech bubbles and tooltips always go to the layer, never to the current group.
	    currentLayer.addItem(item);
	}
	readCommon(dis, item, spawn);
    }

    protected final void readTooltipItem(DataInputStream dis, boolean spawn) throws IOException {
	int x = dis.readInt();
	int y = dis.readInt();
	String key = dis.readUTF();
	int alignment = dis.readInt();
	int fillColor = dis.readInt();
	int borderColor = dis.readInt();
	Tooltip item = null;
	if (spawn) {
	    String text = resolveString(key);
	    item = new Tooltip(currentLayer.getCount(), currentLayer,
			       x, y, text, alignment, fillColor, borderColor);
	    currentLayer.addItem(item);
	}
	readCommon(dis, item, spawn);
    }
}
