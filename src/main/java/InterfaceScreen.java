/*
 * Base screen that builds its pages from one shared binary interface resource, paints them and
 * turns key input into page changes. initialize must run first: it stores the static dispatcher,
 * creates the parser, and opens and marks the stream that every screen rewinds and re-reads. The
 * constructor parses the root description (page -1) and then opens the initial page through
 * openPage, which asks the dispatcher to map the request and replaces the panel. Each update reads
 * currentInput, then moves focus or activates an item. It sends action codes through
 * processAction, where the dispatcher's answer opens another page, returns to defaultState or
 * stops the midlet.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InterfaceScreen extends Screen implements Presentable {
    protected static EventDispatcher dispatcher;
    protected static InterfaceBinLoader parser;
    protected static DataInputStream interfaceStream;
    protected Image background;
    protected int bgX;
    protected int bgY;
    protected boolean needsRedraw;
    public int screenId;
    protected ItemList overlay;
    public ItemList panel;
    public int currentPageId;
    protected int focusedIndex;
    public boolean visible;
    public Font font;
    public int color;
    protected int defaultState;
    protected Label leftSoftKey;
    protected Label rightSoftKey;
    public int pendingAction;
    /**
     * Focus movement in update depends on the mode. MODE_NORMAL moves on either axis, MODE_FOCUS
     * moves only on up and down, and any other mode, such as MODE_ALT, moves only on left and
     * right.
     */
    protected int MODE_NORMAL = 0;
    protected int MODE_FOCUS = 1;
    protected int MODE_ALT = 2;
    protected int mode;

    public InterfaceScreen(int layer, int screenId, int initialPage) {
        super(layer);
        this.visible = true;
        // Integer.MIN_VALUE is the marker for no action throughout: in pendingAction, in a soft
        // key's state, in panel.action and in the page returned by mapPage.
        this.pendingAction = Integer.MIN_VALUE;
        this.screenId = screenId;
        // The root description is parsed before the first page is opened.
        loadRoot();
        openPage(initialPage);
        this.mode = this.MODE_NORMAL;
    }

    public final Label getSoftKey(int side) {
        // Only -1 selects the left key; -2, as passed by openPage, and any other value select the
        // right key.
        return (side == -1) ? leftSoftKey : rightSoftKey;
    }

    public final void reset() {
        // Soft keys, visibility, mode and pendingAction are not touched here.
        background = null;
        needsRedraw = true;
        overlay = null;
        panel = null;
        font = Font.getDefaultFont();
        color = 0;
        focusedIndex = -1;
        currentPageId = -1;
        defaultState = 0;
    }

    public final void setEnabled(boolean enabled) {
        visible = enabled;
    }

    public final void markDirty() {
        needsRedraw = true;
    }

    public final void setFont(int face, int style, int size) {
        font = Font.getFont(face, style, size);
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setBackground(Image image, int destX, int destY) {
        // The image is compared by reference, so a repaint is requested only when the image object
        // or its position changes.
        if (background != image || bgX != destX || bgY != destY) {
            bgX = destX;
            bgY = destY;
            background = image;
            markDirty();
        }

    }

    /**
     * Creates a softkey label at position.  If the given softKey value is
     * not MIN_VALUE, the softkey label will be set to a specific value.
     */
    public final void setSoftKey(int side, int x, int y, int alignment, int color) {
        // The placeholder text "softkey" stays until setSoftKeyLabel replaces it.
        Label label = new Label(this, x, y, "softkey", alignment);
        // Passing MIN_VALUE keeps the label's default colour.
        if (color != Integer.MIN_VALUE) {
            label.setColor(color);
        }

        if (side == -1) {
            leftSoftKey = label;
        } else {
            rightSoftKey = label;
        }

    }

    /**
     * Modifies a softkey based on the label text and action.
     */
    public final void setSoftKeyLabel(int side, String text, int action) {
        Label label = (side == -1) ? leftSoftKey : rightSoftKey;
        if (label != null) {
            // The label's state field holds the action. In update, a left key whose state is
            // MIN_VALUE activates the focused item instead, while a right key with MIN_VALUE does
            // nothing. A side whose label was never created is ignored.
            label.setItemId(side);
            label.setText(text);
            label.state = action;
        }
    }

    /**
     * Reads the given page from the interface resource into this screen.
     */
    protected final void loadPanel(int pageId) {
        // Any exception while opening or parsing is swallowed, so the frame timer below is still
        // reset.
        try {
            // Each parse starts at the beginning of the resource. The stream is created on first
            // use, rewound to the mark set in initialize when marks are supported, and otherwise
            // closed and reopened.
            if (interfaceStream == null) {
                interfaceStream = new DataInputStream(InterfaceScreen.class
                        .getResourceAsStream("/casino.176x204.interface"));
            } else if (interfaceStream.markSupported()) {
                interfaceStream.reset();
            } else {
                interfaceStream.close();
                interfaceStream = new DataInputStream(InterfaceScreen.class
                        .getResourceAsStream("/casino.176x204.interface"));
            }
            // openPage uses panel straight after this call, so this load is what supplies the new
            // panel.
            parser.load(interfaceStream, this, screenId, pageId);
        } catch(Exception e) {
        }

        if (midlet != null) {
            midlet.resetFrameTimer();
        }

    }

    protected final void loadRoot() {
        loadPanel(-1);
    }

    /**
     * Hands the current page to the dispatcher, clears both softkeys and,
     * if the dispatcher maps the request to a page, loads it as the new current page.
     */
    protected final void openPage(int pageId) {
        // onPageClosing runs and both soft keys are cleared before mapPage is asked. A request
        // mapped to MIN_VALUE therefore keeps the old page, but with blank soft keys that have no
        // action.
        dispatcher.onPageClosing(screenId, currentPageId, panel);
        setSoftKeyLabel(-1, "", Integer.MIN_VALUE);
        setSoftKeyLabel(-2, "", Integer.MIN_VALUE);
        int newPageId;
        if ((newPageId = dispatcher.mapPage(screenId, pageId)) != Integer.MIN_VALUE) {
            // The old panel's items are cleared only once the new page has been confirmed.
            if (panel != null) {
                panel.clearItems();
                panel = null;
            }

            loadPanel(newPageId);
            currentPageId = newPageId;
            // focusedIndex is whatever select(0) returns. A value of -1 means nothing is focused,
            // and activateFocused then skips the item step.
            focusedIndex = panel.select(0);
            dispatcher.onPageOpened(screenId, currentPageId, panel);
        }
    }

    public synchronized void paint(Graphics g) {
        if (!visible) return;

        // The background is drawn only on the first frame after markDirty or a changed
        // setBackground. The overlay, panel and soft keys are drawn on top in every visible frame.
        if (needsRedraw) {
            if (background != null) {
                g.drawImage(background, bgX, bgY, Graphics.TOP | Graphics.LEFT);
            }

            needsRedraw = false;
        }

        if (overlay != null) {
            overlay.paintItems(g);
        }

        if (panel != null) {
            panel.paintItems(g);
        }

        if (leftSoftKey != null) {
            leftSoftKey.paint(g);
        }

        if (rightSoftKey != null) {
            rightSoftKey.paint(g);
        }
    }

    public int update(int delta) {
        // Only one input branch runs per frame, checked in the order left soft key, right soft
        // key, fire, forward, back. A left soft key without an action behaves like fire.
        if (currentInput.softLeft && leftSoftKey != null) {
            int action;
            if ((action = leftSoftKey.state) != Integer.MIN_VALUE) {
                processAction(action);
            } else {
                activateFocused();
            }
        } else if (currentInput.softRight && rightSoftKey != null) {
            int action;
            if ((action = rightSoftKey.state) != Integer.MIN_VALUE) {
                processAction(action);
            }
        } else if (currentInput.fire) {
            activateFocused();
        } else if (mode == this.MODE_NORMAL ? currentInput.isDownOrRight() : (mode == this.MODE_FOCUS ? currentInput.down : currentInput.right)) {
            focusedIndex = panel.selectNext();
        } else if (mode == this.MODE_NORMAL ? currentInput.isUpOrLeft() : (mode == this.MODE_FOCUS ? currentInput.up : currentInput.left)) {
            focusedIndex = panel.selectPrevious();
        }

        // A queued pendingAction runs once, after the input handling, and is then cleared.
        if (pendingAction != Integer.MIN_VALUE) {
            processAction(pendingAction);
            pendingAction = Integer.MIN_VALUE;
        }

        if (overlay != null) {
            overlay.update(delta, currentInput);
        }

        if (panel != null) {
            panel.update(delta, currentInput);
        }

        if (leftSoftKey != null) {
            leftSoftKey.update(delta);
        }

        if (rightSoftKey != null) {
            rightSoftKey.update(delta);
        }

        return 50;
    }

    /**
     * Activates the focused item; if it supplies no action of its own,
     * the panel's action is run instead.
     */
    protected final void activateFocused() {
        boolean handled = false;
        boolean consumed = false;
        if (focusedIndex != -1) {
            Valued item = (Valued)panel.getItem(focusedIndex);
            // activate runs before getActionFlag and getAction are read. When getActionFlag is 1,
            // the item's action runs and the panel's action is skipped.
            consumed = item.activate();
            if (item.getActionFlag() == 1) {
                processAction(item.getAction());
                handled = true;
            }
        }

        if (!handled) {
            // action is read before panel.activate runs, so the action taken is the one held
            // beforehand. The panel is not activated if the item already consumed the activation.
            int focusAction = panel.action;
            if (!consumed) {
                panel.activate();
            }

            if (focusAction != Integer.MIN_VALUE) {
                processAction(focusAction);
            }
        }

    }

    public final void processAction(int action) {
        int result = 0;
        // The screen id sent to mapAction comes from the panel's owner, while the page id is this
        // screen's currentPageId.
        InterfaceScreen screen = panel.owner;
        // A result of -1 stops the midlet and -3 reopens defaultState. Any other result is treated
        // as a page id, which openPage still drops if mapPage returns MIN_VALUE for it.
        if ((result = InterfaceScreen.getDispatcher().mapAction(screen.screenId, currentPageId, action, panel)) == -1) {
            midlet.requestStop();
        } else if (result == -3) {
            openPage(defaultState);
        } else {
            openPage(result);
        }

    }

    /**
     * Drops this screen's background, items and soft keys; the static stream, parser and
     * dispatcher remain for other screens.
     */
    public void dispose() {
        background = null;
        if (overlay != null) {
            overlay.clearItems();
            overlay = null;
        }

        if (panel != null) {
            panel.clearItems();
            panel = null;
        }

        font = null;
        if (leftSoftKey != null) {
            leftSoftKey.detach();
            leftSoftKey = null;
        }

        if (rightSoftKey != null) {
            rightSoftKey.detach();
            rightSoftKey = null;
        }

    }

    public static final void initialize(EventDispatcher dispatcher) {
        InterfaceScreen.dispatcher = dispatcher;
        interfaceStream = new DataInputStream(InterfaceScreen.class.getResourceAsStream("/casino.176x204.interface"));
        // The mark is set before any read and with the largest limit, so loadPanel can reset to
        // the start after reading any amount of the resource.
        interfaceStream.mark(Integer.MAX_VALUE);
        parser = new ObjectReader();
    }

    public static final EventDispatcher getDispatcher() {
        return dispatcher;
    }
}
