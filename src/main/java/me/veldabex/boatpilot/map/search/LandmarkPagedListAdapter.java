/*
 * Shows paged landmarks as rows with a title, a type icon and a live distance in nautical miles
 * from a moving pointer. Each row holder keeps its own last pointer position. It starts from the
 * adapter's snapshot and is replaced by every value of the pointer stream the holder subscribes to
 * when created. Binding a row stores its landmark in the holder and recomputes the distance, and a
 * tap goes to the optional click listener.
 */
package me.veldabex.boatpilot.map.search;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;
import java.util.Objects;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

import org.oscim.core.GeoPoint;

public class LandmarkPagedListAdapter extends PagedListAdapter<Landmark, LandmarkPagedListAdapter.ViewHolder> {

    private final Observable<GeoPoint> pointerPosition;
    /**
     * Snapshot given to each new holder so it can show a distance before the stream emits.
     */
    private final GeoPoint lastPointerPosition;
    private final CompositeDisposable disposer;
    private OnItemClickListener mClickListener;

    public interface OnItemClickListener {
        void onLandmarkClick(Landmark item);
    }

    public LandmarkPagedListAdapter(OnItemClickListener listener, Observable<GeoPoint> pointerPosition, GeoPoint lastPointerPosition, CompositeDisposable disposer) {
        super(landmarkDiffCallback);
        this.mClickListener = listener;
        this.pointerPosition = pointerPosition;
        this.lastPointerPosition = lastPointerPosition;
        Log.d("app", "LandmarkPagedListAdapter(..., ..., " + lastPointerPosition + ", ...)");
        this.disposer = disposer;
    }

    @Override
    public LandmarkPagedListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.landmark_list_item, parent, false);
        // Each created holder adds one subscription to the caller's disposer, and that
        // subscription stays active until the disposer is cleared or disposed.
        return new LandmarkPagedListAdapter.ViewHolder(v, pointerPosition, lastPointerPosition, disposer);
    }

    @Override
    public void onBindViewHolder(LandmarkPagedListAdapter.ViewHolder holder, int position) {
        final Landmark l = getItem(position);
        Log.d("app", "L = " + l + ", lastPointerPosition = " + lastPointerPosition);
        holder.title.setText(l.getTitle());
        holder.imageView.setImageResource(LandmarkType.fromLandmark(l).getResource());
        // Stored before calculateDistance so the distance uses this row's landmark; later pointer
        // updates use it as well.
        holder.landmark = l;

        // The listener is set again on every bind, so the captured landmark is the one the row
        // shows.
        holder.itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onLandmarkClick(l);
            }
        });
        holder.calculateDistance();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView imageView;
        public TextView description;
        public TextView tvDistance;
        public Landmark landmark;
        private GeoPoint lastPointerPosition = null;

        public ViewHolder(View view, Observable<GeoPoint> pointerPosition, GeoPoint lastPointerPosition, CompositeDisposable disposer) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            imageView = (ImageView) view.findViewById(R.id.image);
            tvDistance = (TextView) view.findViewById(R.id.tvDistance);

            this.lastPointerPosition = lastPointerPosition;
            // No landmark is set yet at this point, so this call only clears the distance text.
            calculateDistance();

            try {
                // Each emitted position replaces the holder's own copy and redraws the distance
                // for the landmark the holder currently shows.
                disposer.add(
                        pointerPosition
                                .subscribe(p -> {
                                    this.lastPointerPosition = p;
                                    calculateDistance();
                                })
                );
            } catch (Exception e) {
            }
        }

        public void calculateDistance() {
            try {
                if (lastPointerPosition != null && landmark != null) {
                    double d = GeoUtils.distanceTo(landmark.getLocation(), lastPointerPosition);
                    double nm = GeoUtils.toNm(d);
                    // Converted to nautical miles and shown with one decimal in the default
                    // locale, so 2.46 nm reads "2.5 nm", or "2,5 nm" where a comma is the decimal
                    // mark.
                    tvDistance.setText(String.format(Locale.getDefault(), "%.1f nm", nm));
                } else {
                    tvDistance.setText("");
                }
            } catch (Exception e) {
                Log.d("app", "calculateDistance()", e);
            }
        }
    }

    private static final DiffUtil.ItemCallback<Landmark> landmarkDiffCallback
            = new DiffUtil.ItemCallback<Landmark>() {
        @Override
        public boolean areItemsTheSame(@NonNull Landmark oldItem, @NonNull Landmark newItem) {
            // Rows count as the same landmark when their ids match; Objects.equals also treats two
            // null ids as equal.
            return Objects.equals(newItem.getId(), oldItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Landmark oldItem, @NonNull Landmark newItem) {
            // Content changes are judged by Landmark.equals, so a row is rebound only when equals
            // reports a difference.
            return oldItem.equals(newItem);
        }
    };
}
