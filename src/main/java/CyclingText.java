/*
 * Shows one of a run of localized strings and steps to the next one on each activation. The
 * constructor loads count consecutive Localizer keys starting at firstKey, drops any that return
 * null, and shows the first. activate and setIndex both redraw the text from index, and activate
 * wraps back to zero after the last loaded string.
 */
import java.util.Vector;

public final class CyclingText extends ImageLabel implements Valued {
    public int index;
    private int optionCount;
    private Vector options;

    public CyclingText(int itemId, ItemList owner, int x, int y, int firstKey, int count, int anchor) {
        super(itemId, owner, x, y, null, anchor);
        this.options = new Vector();
        this.optionCount = count;
        // At least one label must load here, because the first one is shown straight away.
        loadOptions(firstKey);
        this.index = 0;
        this.setText((String)options.elementAt(this.index));
    }

    /**
     * index must be below the number of loaded labels.
     */
    public final void setIndex(int index) {
        this.index = index;
        this.setText((String)options.elementAt(this.index));
    }

    /**
     * Loads cycling option labels from the localizer.
     */
    private void loadOptions(int firstKey) {
        for(int i = 0; i < this.optionCount; ++i) {
            String label = Localizer.get(firstKey + i);
            if (label != null) {
                options.addElement(label);
            }
        }

    }

    public final boolean activate() {
        ++index;
        // The wrap uses the loaded count, which is below optionCount when some keys were skipped.
        // For example, with three labels, index 2 steps to 3 and is reset to 0.
        if (index >= options.size()) {
            index = 0;
        }

        this.setText((String)options.elementAt(index));
        return super.activate();
    }
}
