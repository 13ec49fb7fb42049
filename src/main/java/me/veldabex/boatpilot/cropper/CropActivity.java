/*
 * Full-screen image cropper. The caller passes source and destination file paths as intent extras,
 * the user frames the image in a CropView, and tapping the crop button writes a JPEG to the
 * destination. Cropping runs on an IO thread through an RxJava Observable. On success the activity
 * returns RESULT_OK with the destination path, and onDestroy cancels any pending subscription.
 * start builds the intent from a Fragment or Activity caller.
 */
package me.veldabex.boatpilot.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lyft.android.scissors.BitmapLoader;
import com.lyft.android.scissors.CropView;

import java.io.File;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.helpers.rxjava.RxObserver;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CropActivity extends AppCompatActivity {

    /**
     * Extra keys are prefixed with the class name so they cannot clash with other extras.
     * DESTINATION_IMAGE is also the key of the result path.
     */
    public static final String SOURCE_IMAGE = CropActivity.class.getName() + ".SOURCE_IMAGE";
    public static final String DESTINATION_IMAGE = CropActivity.class.getName() + ".DESTINATION_IMAGE";

    CropView cropView;

    File sourceImage = null;
    File destinationImage = null;

    CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Decodes the whole file at full size on the calling thread. The cast relies on load being
     * given a File.
     */
    final BitmapLoader bitmapLoader = (file, imageView) -> imageView.setImageBitmap(BitmapFactory.decodeFile(((File) file).getAbsolutePath()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        cropView = (CropView) findViewById(R.id.crop_view);
        final Button bCrop = (Button) findViewById(R.id.bCrop);
        bCrop.setOnClickListener(this::cropClick);

        final Intent intent = getIntent();
        // A missing extra makes getStringExtra return null and new File(null) throw. The activity
        // then ends with RESULT_CANCELED before showing anything.
        try {
            sourceImage = new File(intent.getStringExtra(SOURCE_IMAGE));
            destinationImage = new File(intent.getStringExtra(DESTINATION_IMAGE));

            cropView.extensions()
                    .using(bitmapLoader)
                    .load(sourceImage);

        } catch (Exception e) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    final void cropClick(View view) {
        // crop().into returns a Future, and Observable.from waits on it when subscribed.
        // Subscribing on Schedulers.io keeps that wait off the main thread, while the result is
        // observed back on the main thread.
        Observable<Void> single = Observable
                .from(cropView.extensions()
                        .crop()
                        .quality(100)
                        .format(Bitmap.CompressFormat.JPEG)
                        .into(destinationImage));

        single = single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // Errors go to RxObserver.ignore and set no result, so the activity stays open.
        subscriptions.add(single.subscribe(result -> {
            Intent data = new Intent();
            data.putExtra(DESTINATION_IMAGE, destinationImage.getAbsolutePath());
            setResult(Activity.RESULT_OK, data);
            finish();
        }, RxObserver::ignore));
    }

    /**
     * The caller must be a Fragment or an Activity. Otherwise, or if either file is null, an
     * exception is thrown inside the try and dropped, so nothing starts.
     */
    public static final void start(final Object caller, int requestCode, final File sourceImage, final File destinationImage) {
        Context context = (caller instanceof Fragment) ? ((Fragment)caller).getContext() : null;
        // A class cannot be both a Fragment and an Activity, so this check only replaces the null
        // from the line above.
        context = (caller instanceof Activity) ? (Activity)caller : context;
        try {
            Intent intent = new Intent(context, CropActivity.class);
            intent.putExtra(SOURCE_IMAGE, sourceImage.getAbsolutePath());
            intent.putExtra(DESTINATION_IMAGE, destinationImage.getAbsolutePath());
            if (caller instanceof Fragment) {
                ((Fragment)caller).startActivityForResult(intent, requestCode);
            }
            if (caller instanceof Activity) {
                ((Activity)caller).startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
        }
    }
}
