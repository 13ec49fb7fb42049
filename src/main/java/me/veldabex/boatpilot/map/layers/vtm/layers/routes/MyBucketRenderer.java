/*
 * Renders a fixed test scene: on each update it rebuilds two white, black-outlined text labels and
 * one short grey line, chains them into one bucket list, and compiles that list for drawing.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.routes;

import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Color;
import org.oscim.backend.canvas.Paint;
import org.oscim.renderer.BucketRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.bucket.LineBucket;
import org.oscim.renderer.bucket.TextBucket;
import org.oscim.renderer.bucket.TextItem;
import org.oscim.theme.styles.LineStyle;
import org.oscim.theme.styles.TextStyle;

public class MyBucketRenderer extends BucketRenderer {
    
    @Override
    public void update(final GLViewport v) {
        // Marks the renderer not ready while its buckets are rebuilt.
        setReady(false);
        
        // Screen density factor, so font size, outline and line width scale with the display.
        final float dpi = CanvasAdapter.getScale();
        
        TextBucket tb = new TextBucket();
        TextItem t = new TextItem();
        t.set(0, 0,
            "testAll",
            TextStyle.builder()
                .fontSize(18 * dpi)
                .color(Color.WHITE)
                .strokeWidth(2 * dpi)
                .strokeColor(Color.BLACK)
                .build());
        tb.addText(t);
        
        TextBucket tb2 = new TextBucket();
        TextItem t2 = new TextItem();
        // Second label at the same x as the first, 20 units lower.
        t2.set(0, 20,
            "test2",
            TextStyle.builder()
                .fontSize(18 * dpi)
                .color(Color.WHITE)
                .strokeWidth(2 * dpi)
                .strokeColor(Color.BLACK)
                .build());
        tb2.addText(t2);
        
        // Buckets form a linked list through next, so passing only the head tb to buckets.set
        // below renders all three.
        tb.next = tb2;
        
        // The constructor argument is the bucket level.
        LineBucket lb = new LineBucket(3);
        lb.line = new LineStyle(Color.GRAY, 1.2f * dpi, Paint.Cap.BUTT);
        // The count is of coordinate values, so these 4 floats give one open segment from (0,0) to
        // (5,5).
        lb.addLine(new float[] {0, 0, 5, 5}, 4, false);
        
        tb2.next = lb;
        
        /*Set to buckets*/
        buckets.set(tb);
        
        /* Prepare 'BucketRenderer' to use chosen bucket item.
         * And call compile.
         * Required to render new items.
         */
        
        buckets.prepare();
        // After prepare, compile uploads the bucket list so the new items are drawn.
        compile();
    }
}
