package me.veldabex.boatpilot.core.helpers;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that uses an OnLinkClickedListener to override the default behavior of
 * following links.
 *
 * Useful when handling URLs that point to another part of the current application.
 */
public class InternalLinkMovementMethod extends LinkMovementMethod {

    /**
     * Must not be null, because a tap on a link calls it without a check.
     */
    private OnLinkClickedListener mOnLinkClickedListener;

    public InternalLinkMovementMethod(OnLinkClickedListener listener) {
        mOnLinkClickedListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        // Only the release of a touch is checked for links; other actions go straight to the
        // default handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Touch coordinates are moved from view space into layout space by removing padding
            // and adding scroll, before the layout is asked for the character offset.
            x     -= widget.getTotalPaddingLeft();
            y     -= widget.getTotalPaddingTop();

            x     += widget.getScrollX();
            y     += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line      = layout.getLineForVertical(y);
            int off       = layout.getOffsetForHorizontal(line, x);

            // When several links cover the offset, only the first one is offered to the listener.
            URLSpan link[] = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                String url = link[0].getURL();
                // If the listener does not consume the click, the default link handling opens the
                // URL.
                if (mOnLinkClickedListener.onLinkClicked(url))
                    return true;
                return super.onTouchEvent(widget, buffer, event);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }


    public interface OnLinkClickedListener {
        /**
         * Handles the clicking of a given url.
         *
         * @param url The url for the span that was clicked.
         * @return True if the event was consumed.
         */
        boolean onLinkClicked(String url);
    }
}
