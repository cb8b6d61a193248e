import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws the canvases' text: style 1 is the large, bold font, style 2 the plain one. */
public final class TextRenderer {
    /**
     * Plain and small until setStyle; a style holds for every later drawText.
     */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    final void setStyle(int style) {
        if (style == 1) {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        } else {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
    }

    // colour 1 is most text, colour 2 the end-of-game texts
    final void drawText(Graphics graphics, String text, int x, int y, int anchor, int colour) {
        graphics.setFont(this.font);
        // Any colour other than 1 gets the yellow.
        graphics.setColor(colour == 1 ? 0xFFFFFF : 0xFFCC00);
        graphics.drawString(text, x, y, anchor);
    }
}
