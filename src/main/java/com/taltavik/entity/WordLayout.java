package com.taltavik.entity;

public class WordLayout {
  public int offsetX;
  public int offsetY;
  public String text;

  /**
   *  breaks up the text into lines and computes the horizontal and vertical offset of each line
   *
   * @param text the text to be split into lines
   * @param aFont the font used to wrap and measure the text
   * @param width of the area for text display, also the wrapping width
   * @param height of the area for text display
   * @param horizontalAlign 0 right-aligned, 1 centered, 2 left-aligned
   * @param verticalAlign 3 top, 4 centered, 5 bottom
   * @param lineSpacing the spacing between text lines in pixels
   * @param scale scale applied to the font measurements
   * @return the laid out lines
   */
    public static WordLayout[] layoutWords(String text, BitmapFont aFont, int width, int height, int horizontalAlign, int verticalAlign, int lineSpacing, float scale) {
        String[] lines = BitmapFont.wrap(text, width, aFont, ' ', scale);
        WordLayout[] words = new WordLayout[lines.length];

        for (int i = 0; i < lines.length; i++) {
            words[i] = new WordLayout();
            words[i].text = lines[i];

            // Offsets are relative to the block centre, and an unknown alignment leaves 0. For
            // width 200, a measure of 50 and scale 2: right-aligned gives 100 - 100 = 0, centred
            // gives -50, left-aligned gives -100.
            switch (horizontalAlign) {
                case 0: // right-aligned
                    words[i].offsetX = (width / 2) - (int) (aFont.measure(words[i].text) * scale);
                    break;
                case 1: // horizontally centered
                    words[i].offsetX = (int) (-aFont.measure(words[i].text) / 2 * scale);
                    break;
                case 2: // left-aligned
                    words[i].offsetX = -width / 2;
                    break;
            }
            
            // Line height is truncated before spacing is added, so 21 * 0.5 counts as 10. For 3
            // lines with a step of 24, centred offsets are -36, -12, 12, and bottom offsets with
            // height 0 are -72, -48, -24.
            switch(verticalAlign) {
                case 3: // vertically positioned top
                    words[i].offsetY = -height / 2 + (((int)(aFont.getLineHeight()*scale)) + lineSpacing) * i;
                    break;
                case 4: // vertically positioned centered
                    words[i].offsetY = -lines.length * ((int)(aFont.getLineHeight()*scale) + lineSpacing)/2 + (((int)(aFont.getLineHeight()*scale)) + lineSpacing) * i;
                    break;
                case 5: // vertically positioned bottom
                    words[i].offsetY = height / 2 - (lines.length - i) * ((int)(aFont.getLineHeight()*scale) + lineSpacing);
                    break;
            }
        }

        return words;
    }
}
