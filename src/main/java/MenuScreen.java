/*
 * Shows the start menu: labels and targets come from "menu.al" through ConfigLoader, each replaced
 * by a built-in list when its read returns null. Items are drawn as a block centred vertically,
 * and the selected one gets the same gradient bar and slide animation as the browser list. choose
 * acts on the target: "%main" opens a BrowseScreen, "%exit" destroys the midlet, and other targets
 * go to ReaderCanvas.open with this menu and the label. An item labelled "%name" is shown as
 * Main.name.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import engine.text.CharDecoder;

public final class MenuScreen extends Canvas {

    private String[] items;
    private String[] targets;
    private int selected = 0;
    private long lastPointerTime;
    private int aoff;
    private int w, h;
    private int lineY;
    private int lh;
    private int slh;


    public MenuScreen() {
        setFullScreenMode(true);

        w = getWidth();
        h = getHeight();

        items = ConfigLoader.readXmlLabels("menu.al");
        if (items == null) {
            items = new String[]{"%name", "Помощь", "О нас", "Выход"};
        }
        targets = ConfigLoader.readXmlValues("menu.al");
        if (targets == null) {
            targets = new String[]{"%main", "/txt/help.txt", "/txt/about.txt", "%exit"};
        }

        lh = UiTheme.defaultFont.getHeight();
        // Total height of the item block, which is drawn from h / 2 - slh / 2; with h 220, four
        // items and lh 15, the block starts at y 80.
        slh = lh * items.length;

        aoff = 0;
    }

    public final void paint(Graphics g) {

        g.drawImage(Storage.logo, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);

        lineY = 0;
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (item.equals("%name")) {
                item = Main.name;
            }
            // The highlighted item is found by comparing the running y with selected * lh, before
            // aoff is applied.
            if (lineY == selected * lh) {
                lineY += aoff;
                drawSelection(g);
                g.setColor(UiTheme.darkShade);
                g.setFont(UiTheme.boldFont);
                g.drawString(item, w / 2, h / 2 - slh / 2 + lineY + 1, Graphics.TOP | Graphics.HCENTER);
                lineY -= aoff;
                lineY += lh;
            } else {
                g.setFont(UiTheme.defaultFont);
                g.setColor(UiTheme.darkColor);
                g.drawString(item, w / 2, h / 2 - slh / 2 + lineY, Graphics.TOP | Graphics.HCENTER);
                lineY += lh;
            }
        }


        // Each frame closes the application once Storage.launches has reached CharDecoder.limit.
        if (Storage.launches >= CharDecoder.limit) {
            Main.midlet.destroyApp(true);
        }

        UiTheme.drawStatusBar(g, Main.name, "Выбор", "Выход");

        // анимация
        if (aoff < 0) {
            aoff = Math.min(aoff + Math.max(lh / 5, 1), 0);
            repaint();
        }
        if (aoff > 0) {
            aoff = Math.max(aoff - Math.max(lh / 5, 1), 0);
            repaint();
        }

    }

    // highlight bar of the selected item: a vertical gradient between the two theme colours
    private void drawSelection(Graphics g) {
        int red1 = ImageUtil.channelOf(UiTheme.gradientTop, 'r');
        int red2 = ImageUtil.channelOf(UiTheme.gradientBottom, 'r');
        int green1 = ImageUtil.channelOf(UiTheme.gradientTop, 'g');
        int green2 = ImageUtil.channelOf(UiTheme.gradientBottom, 'g');
        int blue1 = ImageUtil.channelOf(UiTheme.gradientTop, 'b');
        int blue2 = ImageUtil.channelOf(UiTheme.gradientBottom, 'b');
        int textWidth = UiTheme.boldFont.stringWidth(items[selected].equals("%name") ? Main.name : items[selected]) + 1;
        int top = h / 2 - slh / 2 + lineY + 1;
        if (UiTheme.gradientTop == UiTheme.gradientBottom) {
            g.setColor(UiTheme.gradientTop);
            g.fillRect(0, top, w, lh);
        } else {
            for (int row = 0; row < lh; row++) {
                for (int len = textWidth; len < textWidth + lh / 2; len++) {
                    int red = red1 + (row - lh + 1) * (red2 - red1) / (lh - 1) + (red2 - red1);
                    int green = green1 + (row - lh + 1) * (green2 - green1) / (lh - 1) + (green2 - green1);
                    int blue = blue1 + (row - lh + 1) * (blue2 - blue1) / (lh - 1) + (blue2 - blue1);
                    int grey = (red + green + blue) / 3;
                    g.setColor(grey, grey, grey);
                    g.drawLine(0, top + row, w, top + row);
                    g.setColor(red, green, blue);
                    g.drawLine(w / 2 - len / 2 - row, top + row, w / 2 + len / 2 + row, top + row);
                }
            }
        }
    }

    public final void keyPressed(int key) {
        int action = getGameAction(key);

        if (action == Canvas.UP || action == Canvas.LEFT) {
            // Moving past either end wraps around to the other end of the list.
            selected--;
            if (selected < 0) {
                selected = items.length - 1;
            }
            aoff = lh;
        }
        if (action == Canvas.RIGHT || action == Canvas.DOWN) {
            selected++;
            if (selected > items.length - 1) {
                selected = 0;
            }
            aoff = -lh;
        }

        // The right soft key exits directly instead of going back.
        if (key == PlatformConfig.rightSoftKey) {
            Main.midlet.destroyApp(true);
        }

        if (key == PlatformConfig.leftSoftKey || action == Canvas.FIRE) {
            choose(selected);
        }

        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        int barHeight = UiTheme.getBarHeight();
        if (x < barHeight * 2 && y > h - barHeight) {
            choose(selected);
            return;
        } else if (x > w - barHeight * 2 && y > h - barHeight) {
            Main.midlet.destroyApp(true);
            return;
        } else {
            int oldItem = selected;
            // The tapped item is the offset from the block top divided by lh: with the block at 80
            // and lh 15, y 112 selects item 2; taps outside the block keep the current item.
            if (y - (h / 2 - slh / 2) > 0 && y - (h / 2 - slh / 2) < items.length * lh) {
                selected = (y - (h / 2 - slh / 2)) / lh;
            }


            // A second tap on the same item within 700 ms opens it.
            if ((System.currentTimeMillis() - lastPointerTime < 700) & oldItem == selected) {
                choose(selected);
            }
            lastPointerTime = System.currentTimeMillis();
        }


        repaint();
    }

    public final void keyRepeated(int i) {
        keyPressed(i);
    }

    /**
     * The target at the same index as the label decides the action.
     */
    private void choose(int pos) {
        if (targets[pos].equals("%main")) {
            Main.midlet.dsp.setCurrent(new BrowseScreen());
        } else if (targets[pos].equals("%exit")) {
            Main.midlet.destroyApp(true);
        } else {
            ReaderCanvas r = new ReaderCanvas();
            r.open(targets[pos], this, items[pos]);
        }
    }
}
