/*
 * Builds a caption line by line from the launching intent's extras, shows it under the screenshot,
 * and shares both the screenshot as a PNG and the caption through an IntentShare chooser. Any
 * extra that is missing is skipped, so the caption holds only the lines actually present. An
 * intent without extras is treated as an empty Bundle, so every lookup simply misses.
 */
package me.veldabex.boatpilot.screens.share;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import fr.tvbarthel.intentshare.IntentShare;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;

/**
 * Shows a screenshot handed over as "screenshot_uri" with a caption made of the other extras
 * (title, position, track times and figures) and shares both.
 */
public class ShareScreenActivity extends AppCompatActivity {

    /**
     * These are read in this order after the title and the position, and each string that is
     * present becomes one caption line.
     */
    private static final String[] TEXT_EXTRAS = {"start_time", "end_time", "start_pos", "end_pos", "speed", "length"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_screen);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Uri screenshot = Uri.parse(extras.getString("screenshot_uri", ""));

        List<String> lines = new ArrayList<>();
        // alt_title takes precedence, and title is used only when alt_title is absent or null.
        String title = extras.getString("alt_title", extras.getString("title"));
        if (title != null) lines.add(title);
        // The position is added only when both lat and lon are present, and it is formatted by
        // CoordsFormatter.asDegrees.
        if (extras.containsKey("lat") && extras.containsKey("lon"))
            lines.add(CoordsFormatter.asDegrees(extras.getDouble("lat"), extras.getDouble("lon")));
        for (String key : TEXT_EXTRAS)
            if (extras.getString(key) != null) lines.add(extras.getString(key));
        // With alt_title "Trip" and speed "12 kn" and nothing else, the caption is "Trip" and "12
        // kn" on two lines.
        String text = TextUtils.join("\n", lines);

        ((ImageView) findViewById(R.id.ivScreenshot)).setImageURI(screenshot);
        ((TextView) findViewById(R.id.tvShareText)).setText(text);
        // Shares the same text and screenshot uri that are shown on screen, both fixed when
        // onCreate ran.
        findViewById(R.id.btnShare).setOnClickListener(v -> IntentShare.with(this)
                .chooserTitle(getString(R.string.share_screen_chooser))
                .file("image/png", screenshot)
                .text(text)
                .deliver());
    }
}
