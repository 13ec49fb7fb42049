package me.veldabex.boatpilot.widget.rangeselector;

/**
 * Makes text above thumbs and calculates its max width.
 */
public interface ThumbTextMaker
{
    /**
     * Get text above thumb. Note that this method may return null.
     *
     * @param value thumb value
     * @return text, could be null
     */
    String getText(long value);

    /**
     * Max text width (in pixels) which may be used to provide margins for bar.
     *
     * @return width in pixels
     */
    float getTextMaxWidth();
}
