/*
 * Shows a landmark's photos as a horizontally scrolling strip and lets the user step through them
 * or open one full size. After the storage permission is granted, initLightbox clears the temp
 * directory and waits on two BehaviorSubjects, the strip's width and the guide view's height, each
 * filled once by a first-layout listener. When both exist, setupGallery creates one ImageInfo per
 * photo. Each ImageInfo reports back through loadedEvent. Once every image has loaded or failed,
 * checkAllLoaded hides the progress view and scrolls to the selected photo. Taps and flings on the
 * gesture layer then drive moveToImage and the full-size overlay.
 */
package me.veldabex.boatpilot.map.lightbox2;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.helpers.Decor;
import me.veldabex.boatpilot.di.BoatpilotComponent;

public class Lightbox2Activity extends AppCompatActivity {

    /**
     * Minimum horizontal fling speed, in pixels per second, that counts as a page turn.
     */
    public static final int MIN_VELOCITY = 300;

    @BindView(R.id.tvAlbumTitle) TextView tvAlbumTitle;
    @BindView(R.id.hssGallery) HorizontalScrollView hssGallery;
    @BindView(R.id.llGallery) LinearLayout llGallery;
    @BindView(R.id.vGuide) View vGuide;
    @BindView(R.id.flGestures) FrameLayout flGestures;
    @BindView(R.id.tvPhotoCount) TextView tvPhotoCount;
    @BindView(R.id.sdvImageView) SimpleDraweeView sdvImageView;
    @BindView(R.id.clProgress) ConstraintLayout clProgress;

    File tempDir;

    /**
     * Hold the latest measured size, so a subscriber made after layout, such as one made after the
     * permission prompt, still receives it.
     */
    BehaviorSubject<Integer> viewportW = BehaviorSubject.create();
    BehaviorSubject<Integer> imageH = BehaviorSubject.create();
    /**
     * imagesCount is the number of photos started, reset to the number that loaded once all have
     * settled; errorCount counts failures, which are removed from images; currentImage indexes
     * images.
     */
    int errorCount = 0;
    int imagesCount = 0;
    int currentImage = 0;
    ArrayList<ImageInfo> images = new ArrayList<>();

    private GestureDetectorCompat gestureDetectorCompat;

    //region LISTENERS

    private final ViewTreeObserver.OnGlobalLayoutListener guideGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removing itself first makes each subject emit only once, so combineLatest runs
            // setupGallery a single time.
            vGuide.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            imageH.onNext(vGuide.getHeight());
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener galleryGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            hssGallery.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            viewportW.onNext(hssGallery.getWidth());
        }
    };

    final ImageInfo.LoadedEvent loadedEvent = new ImageInfo.LoadedEvent() {
        @Override
        public void onImageLoaded() {
            Log.d("app", "loadedEvent.onImageLoaded()");
            checkAllLoaded();
        }

        @Override
        public void onImageLoadError(ImageInfo image) {
            Log.d("app", "loadedEvent.onImageLoadError()");
            // Keeps currentImage on the same photo after the list shifts; e.g. a selected index 3
            // becomes 2 when index 1 fails.
            int index = images.indexOf(image);
            if (index >= 0 && index < currentImage) {
                currentImage--;
            }
            images.remove(image);
            errorCount++;
            checkAllLoaded();
        }
    };

    View.OnTouchListener flGesturesTouchListener = (v, event) -> {
        // Returning true claims the touch stream, so the detector also gets the following move and
        // up events.
        gestureDetectorCompat.onTouchEvent(event);
        return true;
    };

    //endregion

    //region ACTIVITY LIFECYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before content is set, which setContentView below
            // does.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            // do nothing
        }
        Window window = getWindow();
        Decor.setTranslucentStatus(window, 0);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView().setBackground(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightbox2);
        ButterKnife.bind(this);

        hssGallery.getViewTreeObserver().addOnGlobalLayoutListener(galleryGlobalLayoutListener);
        vGuide.getViewTreeObserver().addOnGlobalLayoutListener(guideGlobalLayoutListener);

        sdvImageView.setOnClickListener(v -> Lightbox2Activity.this.closeImageView());
        flGestures.setOnTouchListener(flGesturesTouchListener);

        gestureDetectorCompat = new GestureDetectorCompat(Lightbox2Activity.this, gestureListener);

        // Without the permission, initLightbox waits for onRequestPermissionsResult; the layout
        // listeners above still fire, and the subjects keep their values until a subscriber
        // arrives.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_STORAGE_PERMISSION);
        } else {
            initLightbox();
        }
    }

    private static final int MY_STORAGE_PERMISSION = 1004;

    void initLightbox() {
        prepareTempDir();

        BehaviorSubject<Integer> _w = viewportW;
        BehaviorSubject<Integer> _h = imageH;
        // setupGallery runs once both sizes exist, with the gallery width as w and the guide
        // height as h.
        Observable.combineLatest(_w, _h, (w, h) -> setupGallery(w, h)).subscribe();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result, as from a cancelled prompt, grants nothing and leads to the dialog that
        // finishes the activity.
        List permissionsGranted = new ArrayList();
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted.add(permissions[i]);
                }
            }
        }

        if (requestCode == MY_STORAGE_PERMISSION) {
            if (permissionsGranted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                initLightbox();
            } else {
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setMessage(R.string.you_should_grant_storage)
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener((d) -> finish())
                        .show();
            }
        }
    }

    @Override
    @OnClick(R.id.bBack)
    public void onBackPressed() {
        // Also handles the on-screen back button; the overlay counts as open until its close
        // animation has hidden it.
        if (sdvImageView.getVisibility() == View.VISIBLE) {
            closeImageView();
        } else {
            finish();
        }
    }

    //endregion

    private void prepareTempDir() {
        tempDir = new File(getFilesDir(), "lightbox2");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Only files are deleted, clearing copies from an earlier session so names made from photo
        // ids never clash with stale ones.
        for(File f : tempDir.listFiles()) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    /**
     * Returns a dummy value because the combineLatest combiner may not return null; w and h become
     * each ImageInfo's container size.
     */
    private Object setupGallery(int w, int h) {
        Intent intent = getIntent();
        String landmarkId = intent.getStringExtra("landmark_id");
        String selectedPhotoId = intent.getStringExtra("selected_photo_id");
        List<Photo> photos = null;

        int margin = getResources().getDimensionPixelSize(R.dimen.gallery_side_margin);

        try {
            BoatpilotComponent component = Boatpilot.applicationComponent();
            Landmark landmark = component.landmarks().queryForId(landmarkId);
            if (landmark != null) {
                tvAlbumTitle.setText(landmark.getTitle());
            } else {
                tvAlbumTitle.setText("");
            }
            photos = component.photos().getPhotoForLandmark(landmarkId);
            // With no selected photo id, the first image stays selected.
            if (photos != null) {
                errorCount = 0;
                imagesCount = photos.size();
                for (int i = 0; i < imagesCount; i++) {
                    Photo photo = photos.get(i);

                    // If the id matches more than one photo, the last match wins.
                    if (photo.getId().equals(selectedPhotoId)) {
                        currentImage = i;
                    }

                    ImageInfo.Kind kind = ImageInfo.Kind.MIDDLE;
                    if (i == imagesCount - 1) {
                        kind = ImageInfo.Kind.LAST;
                    }
                    // Checked after LAST, so a single photo is FIRST and gets only the leading
                    // margin.
                    if (i == 0) {
                        kind = ImageInfo.Kind.FIRST;
                    }

                    // Loading starts inside the constructor; results arrive later on the main
                    // thread through loadedEvent.
                    ImageInfo image = new ImageInfo(tempDir, component.blobs(), llGallery, w, h, margin, kind, photo, loadedEvent);
                    images.add(image);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        updatePhotoCount();
        // With no photos no callback will ever come, so the check runs here and shows the
        // no-images dialog.
        if (photos == null || photos.isEmpty()) {
            checkAllLoaded();
        }
        return 0;
    }

    public void checkAllLoaded() {
        Log.d("app", "checkAllLoaded() imagesCount = " + imagesCount + ", errorCount = " + errorCount + ", images.size() = " + images.size());
        // Every started image is either still in images or counted in errorCount, so this passes
        // once all have been created; the loop then waits for any still pending. E.g. 5 photos
        // with 1 failed, 3 loaded and 1 pending: 5 <= 1 + 4 passes, but the pending one returns
        // early.
        if (imagesCount <= errorCount + images.size()) {
            for (int i = 0; i < images.size(); i++) {
                ImageInfo image = images.get(i);
                if (!image.isLoaded && !image.loadError) {
                    return;
                }
            }

            // From here on imagesCount means loaded images, so the counter and the fling bounds
            // skip failures.
            imagesCount = images.size();
            if (currentImage >= imagesCount) {
                currentImage = Math.max(0, imagesCount - 1);
            }
            updatePhotoCount();
            clProgress.setVisibility(View.GONE);
            // Posted so the scroll happens after the newly added views are laid out and have
            // positions.
            hssGallery.post(() -> moveToImage(currentImage));

            if (images.size() == 0) {
                new AlertDialog.Builder(Lightbox2Activity.this, R.style.AlertDialogTheme)
                        .setMessage(R.string.unable_to_load_at_least_one_image)
                        .setPositiveButton(R.string.ok, (d, w) -> d.cancel())
                        .setCancelable(true)
                        .setOnCancelListener((d) -> finish())
                        .show();
            }
        }
    }

    private void moveToImage(int n) {
        if (0 <= n && n < imagesCount) {
            try {
                ImageInfo i = images.get(n);
                // Scroll offset that puts the image centre in the middle of the viewport; e.g. a
                // centre at 1500 in a viewport 1080 wide scrolls to 960. An n out of range is
                // ignored.
                int centered = i.getCenterX() - viewportW.getValue() / 2;
                hssGallery.smoothScrollTo(centered, hssGallery.getScrollY());
                currentImage = n;
            } catch (Exception e) {
                // do nothing
            }
            updatePhotoCount();
        }
    }

    private int getImageNumTouched(int x) {
        try {
            int pos = -1;
            for (int i = 0; i < images.size(); i++) {
                ImageInfo image = images.get(i);
                int imagePos = (int)image.view.getX();
                // x is in content coordinates (scroll offset plus touch position); the strict
                // bounds make touches on margins or exact edges return -1.
                if (x > imagePos && imagePos + image.view.getWidth() > x) {
                    pos = i;
                    break;
                }
            }
            return pos;
        } catch (Exception e) {
            // do nothing
        }
        return -1;
    }

    private void updatePhotoCount() {
        // The position is shown 1-based.
        tvPhotoCount.setText(String.format("%d / %d", currentImage + 1, imagesCount));
    }

    private void openImageView() {
        // Starts transparent at 70% size and grows to full size over 300 ms.
        sdvImageView.setAlpha(0f);
        sdvImageView.setScaleX(0.7f);
        sdvImageView.setScaleY(0.7f);
        sdvImageView.setVisibility(View.VISIBLE);
        sdvImageView.setImageURI(Uri.parse("file:///" + images.get(currentImage).tempFile));
        sdvImageView.animate()
                .alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        sdvImageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void closeImageView() {
        sdvImageView.animate()
                .alpha(0f).scaleX(0.7f).scaleY(0.7f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hidden only after the fade, so onBackPressed keeps treating the overlay
                        // as open until then.
                        sdvImageView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void finish() {
        // Applies the lightbox exit animation on every close path, including the dialogs and
        // system back.
        super.finish();
        overridePendingTransition(R.anim.lightbox_enter, R.anim.lightbox_exit);
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int p = getImageNumTouched(hssGallery.getScrollX() + (int)e.getX());
            if (p > -1) {
                // Tapping the current image opens it full size; tapping another one scrolls to it.
                if (p == currentImage) {
                    openImageView();
                } else {
                    moveToImage(p);
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > MIN_VELOCITY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A leftward fling (negative velocity) advances. The index is clamped, so a
                    // fling past either end stays put; with no images the clamp gives -1, which
                    // moveToImage ignores.
                    int dir = velocityX < 0 ? 1 : -1;
                    moveToImage(Math.min(imagesCount - 1, Math.max(0, currentImage + dir)));
                }
            }
            return true;
        }
    };

    //region STATIC

    public static final void start(Activity activity, String landmarkId, String photoId) {
        // The extra names match those read in setupGallery; a null photoId leaves the first photo
        // selected.
        Intent intent = new Intent(activity, Lightbox2Activity.class);
        intent.putExtra("landmark_id", landmarkId);
        intent.putExtra("selected_photo_id", photoId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.lightbox_enter, R.anim.lightbox_exit);
    }

    //endregion
}
