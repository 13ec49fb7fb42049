/*
 * Draws a red line string and a bold red "1234" label, using a renderer that rebuilds both buckets
 * from scratch on every update. The text bucket is chained in front of the line bucket, so setting
 * it as the bucket list renders both. The map position is copied from the viewport before the
 * matrix is set and the buckets are compiled.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers;

import org.oscim.backend.canvas.Color;
import org.oscim.backend.canvas.Paint;
import org.oscim.core.GeometryBuffer;
import org.oscim.core.MapPosition;
import org.oscim.layers.Layer;
import org.oscim.map.Map;
import org.oscim.renderer.BucketRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.bucket.LineBucket;
import org.oscim.renderer.bucket.TextBucket;
import org.oscim.renderer.bucket.TextItem;
import org.oscim.theme.styles.LineStyle;
import org.oscim.theme.styles.TextStyle;

public class SimpleCrolssLayer extends Layer {
    public SimpleCrolssLayer(Map map) {
        super(map);
        mRenderer = new CrossRenderer();
    }

    private class CrossRenderer extends BucketRenderer {
        private TextStyle textStyle = TextStyle.builder()
                .fontSize(36)
                .fontStyle(Paint.FontStyle.BOLD)
                .color(Color.RED)
                .build();

        private LineBucket mLineBucket;
        private GeometryBuffer mLines;
        private TextBucket mTextBucket;
        private MapPosition prev;
        private StringBuilder mStringBuffer;

        CrossRenderer() {}

        @Override
        public void update(GLViewport v) {
            mLines = new GeometryBuffer(4, 2);

            mLines.startLine();
            mLines.addPoint(0, 0);
            // The four points form one connected line string: the origin, then 2048,2048, then
            // across the viewport width at y 0.
            mLines.addPoint(2048, 2048);
            mLines.addPoint(-v.getWidth(), 0);
            mLines.addPoint(v.getWidth(), 0);

            mLineBucket = new LineBucket(0);
            mLineBucket.line = new LineStyle(Color.RED, 2, Paint.Cap.SQUARE);
            mLineBucket.addLine(mLines);

            mTextBucket = new TextBucket();
            mTextBucket.next = mLineBucket;

            buckets.set(mTextBucket);

            mTextBucket.clear();
            TextItem info = new TextItem();
            info.set(0, 0, "1234", textStyle);

            info.x = info.width / 2;
            mTextBucket.addText(info);
            mMapPosition.copy(v.pos);
            setMatrix(v, false);

            buckets.prepare();
            // Marking the renderer not ready forces compile to run on every update.
            setReady(false);
            if (!isReady())
                compile();
        }

    }
}
