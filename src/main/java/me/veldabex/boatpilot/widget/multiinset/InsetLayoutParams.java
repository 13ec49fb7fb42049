package me.veldabex.boatpilot.widget.multiinset;

/**
 * Inset layout parameters.
 */
interface InsetLayoutParams
{
    /**
     * @return true if left inset is enabled
     */
    boolean isLeftInsetEnabled();

    /**
     * @return true if top inset is enabled
     */
    boolean isTopInsetEnabled();

    /**
     * @return true if right inset is enabled
     */
    boolean isRightInsetEnabled();

    /**
     * @return true if bottom inset is enabled
     */
    boolean isBottomInsetEnabled();

    /**
     * Set inset flags.
     *
     * @param leftEnabled   true if left inset should be enabled
     * @param topEnabled    true if top inset should be enabled
     * @param rightEnabled  true if right inset should be enabled
     * @param bottomEnabled true if bottom inset should be enabled
     */
    void setInsetsEnabled(boolean leftEnabled, boolean topEnabled, boolean rightEnabled, boolean bottomEnabled);
}
