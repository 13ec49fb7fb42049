/*
 * Shows one landmark photo in a RecyclerView row. bind subscribes to the item's bitmap stream,
 * loads it on the io scheduler and applies the result on the main thread. One CompositeDisposable
 * holds at most one live subscription. It is cleared on each new bind and when the image view
 * leaves the window, so a late result from an earlier item never reaches a reused row. Taps on the
 * image go to the shared click listener, with this holder as the argument.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.helpers.rxjava.RxObserver;
import me.veldabex.boatpilot.widget.recyclerview.OnViewClickListener;

final class PhotoViewHolder extends RecyclerView.ViewHolder {

    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private final ImageView mImageView;

    PhotoViewHolder(@NonNull ViewGroup parent,
                    @NonNull OnViewClickListener onViewClickListener) {
        super(createView(parent));
        mImageView = itemView.findViewById(R.id.image);
        // Only detach matters here, since attaching again does not restart the load. A row that is
        // detached and reattached without a new bind keeps the bitmap it already showed and drops
        // any load still in flight.
        mImageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // clear keeps the container usable for later binds of this holder
                mDisposable.clear();
            }
        });
        mImageView.setOnClickListener(v -> onViewClickListener.onViewClick(this));
    }

    public void bind(PhotoItem item) {
        // Each bind drops the earlier subscription before adding its own, so only the current
        // item's load can update the view.
        mDisposable.clear();
        // Errors go to RxObserver::ignore and never touch the view, so a failed load leaves the
        // image view as it was before this bind.
        Disposable disposable = item.getBitmap()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photo -> {
                    // The check compares by reference, so only that exact sentinel instance hides
                    // the row. Any other bitmap is set and made visible, which also undoes a GONE
                    // left by the row's previous item.
                    if (photo != PhotoItem.NULL_BITMAP) {
                        mImageView.setImageBitmap(photo);
                        mImageView.setVisibility(View.VISIBLE);
                    } else {
                        mImageView.setVisibility(View.GONE);
                    }
                }, RxObserver::ignore);
        mDisposable.add(disposable);
    }

    private static View createView(@NonNull ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.layout_landmark_details_photo, parent, false);
    }
}
