package me.veldabex.boatpilot.widget.rangeselector;

/**
 * Will return no text (null) as a thumb text.
 */
final class DefaultThumbTextMaker implements ThumbTextMaker
{
    @Override
    public boolean equals(Object obj)
    {
        // Every instance is equal to every other, since none holds state.
        return obj instanceof DefaultThumbTextMaker;
    }

    @Override
    public String getText(long ignore)
    {
        return null;
    }

    @Override
    public float getTextMaxWidth()
    {
        // No text is produced, so it claims no width.
        return 0;
    }
}
