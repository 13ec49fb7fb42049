/*
 * Popup view that inflates im_layout into itself and fills in a title, a text and an icon. show
 * fades the view in only when it is not already visible, sets the content, and posts a hide for
 * 9000 ms later on a Handler tied to the thread that built the view. hide fades out over 500 ms,
 * sets the view GONE and cancels pending hides.
 */
package me.veldabex.boatpilot.ad.radar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.veldabex.boatpilot.R;

import org.apache.commons.lang3.StringUtils;

public class ImView extends LinearLayout {
    private Handler handler = new Handler();
    private Runnable callback = new Runnable() {
        public void run() {
            hide();
        }
    };

    private TextView text;
    private TextView title;
    private ImageView image;

    public ImView(Context context) {
        super(context);
        initView();
    }

    public ImView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.im_layout, this);
        text = (TextView)findViewById(R.id.text);
        title = (TextView)findViewById(R.id.title);
        image = (ImageView)findViewById(R.id.icon);
    }

    public void show(String name, String description, int icon) {
        if (getVisibility() != View.VISIBLE) {
            AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
            animation1.setDuration(200);
            setAnimation(animation1);
            setVisibility(View.VISIBLE);
        }

        String txt = description;

        // A name containing one of these substrings replaces the description with fixed text; the
        // checks are independent, so when several match, the last one wins.
        if (name.contains("Teulada")) {
            txt = "Harbour North is 2 n/m from you. With code NORTH1 you get 5% discount for booking a berth now.";
        }

        if (name.contains("Cesari")) {
            txt = "Harbour East is 2 n/m from you. With code EAST1 you get 5% discount for booking a berth now.";
        }

        if (name.contains("Vrbooska")) {
            txt = "Harbour West is 2 n/m from you. With code WEST1 you get 5% discount for booking a berth now.";
        }

        // StringUtils.abbreviate keeps the text at 200 characters at most, and cut text ends in
        // "..." within that limit, so a 250-character description shows as 197 characters plus the
        // ellipsis.
        text.setText(StringUtils.abbreviate(txt, 200));
        title.setText(name);
        image.setImageResource(icon);
        handler.postDelayed(callback, 9000);
    }

    /**
     * Also run by the delayed callback; removing callbacks here means a manual hide leaves no
     * pending hide behind.
     */
    public void hide() {
        AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
        animation1.setDuration(500);
        setAnimation(animation1);
        setVisibility(View.GONE);
        handler.removeCallbacks(callback);
    }
}
