/*
 * Shows one map region in the maps list and turns taps on that row into download actions. bind
 * stores the MapItem and sets up the row from its map's status: the first-letter badge, title,
 * description text and colour, and which of the function, icon, progress and start/pause/unzip
 * views are visible. A tap reads the stored item's status and calls the MapItemActionCallback with
 * the map id to start a download, pause it or centre on the map. rebindFromEntity writes a new
 * MapEntity into the stored MapItem itself and redraws the row through bind.
 */
package me.veldabex.boatpilot.map.sidebar.maps.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Locale;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.UnitConvertor;
import me.veldabex.boatpilot.map.sidebar.maps.MapItem;
import me.veldabex.boatpilot.map.sidebar.maps.MapItemActionCallback;

public class MapItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.rlFirstLetter) RelativeLayout rlFirstLetter;
    @BindView(R.id.tvFirstLetter)
    TextView tvFirstLetter;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvDescription)
    TextView tvDescription;
    @BindView(R.id.clFunction) ConstraintLayout clFunction;
    @BindView(R.id.rlIcons) RelativeLayout rlIcons;
    @BindView(R.id.ivDownload) ImageView ivDownload;

    @BindView(R.id.rlDownloadProgress) RelativeLayout rlDownloadProgress;
    @BindView(R.id.pbDownloadProgress) ProgressBar pbDownloadProgress;
    @BindView(R.id.ivPause) ImageView ivPause;
    @BindView(R.id.ivStart) ImageView ivStart;
    @BindView(R.id.ivUnzip) ImageView ivUnzip;
    @BindView(R.id.tvInfo) TextView tvInfo;

    /**
     * Set by bind and read by taps and rebindFromEntity; it is null until the first bind, and taps
     * are ignored until then.
     */
    private MapItem itemBinded;

    /**
     * May be null, in which case taps do nothing.
     */
    MapItemActionCallback mapItemActionCallback = null;

    /**
     * Resolved once in the constructor. colorError is used only for DOWNLOAD_ERROR; every other
     * status sets colorNormal, so a recycled row loses the red.
     */
    private final int colorNormal;
    private final int colorError;

    public MapItemViewHolder(View view, MapItemActionCallback mapItemActionCallback) {
        super(view);
        this.mapItemActionCallback = mapItemActionCallback;
        ButterKnife.bind(this, view);

        // The whole row is the click target; the listener is set once here and reads whatever item
        // is bound at tap time.
        view.setOnClickListener(v -> itemClick());

        colorNormal = view.getContext().getResources().getColor(R.color.white);
        colorError = view.getContext().getResources().getColor(R.color.red);
    }

    private void itemClick(){
        if(mapItemActionCallback != null && itemBinded != null){
            // Error, ready, scheduled and paused maps call onStartDownload, a running download is
            // paused, and a downloaded map is centred on; any status not listed here does nothing.
            switch (itemBinded.getMap().status){
                case DOWNLOAD_ERROR:
                case READY:
                case SCHEDULED:
                case PAUSE:
                    mapItemActionCallback.onStartDownload(itemBinded.getMap().id);
                    break;
                case DOWNLOADING:
                    mapItemActionCallback.onPauseDownload(itemBinded.getMap().id);
                    break;
                case DOWNLOADED:
                    mapItemActionCallback.onMoveToCenter(itemBinded.getMap().id);
                    break;
            }
        }
    }

    /**
     * Call this only after bind, because it writes the entity into the item stored by that call;
     * the item's map is replaced and the whole row is redrawn.
     */
    public void rebindFromEntity(MapEntity entity){
        itemBinded.setMap(entity);
        bind(itemBinded);
    }

    public void bind(MapItem itemBinded) {
        this.itemBinded = itemBinded;

        // The letter badge shows for every status except DOWNLOADED.
        this.rlFirstLetter.setVisibility(visibleIf(itemBinded.getMap().status != MapEntity.Status.DOWNLOADED));

        // Starts empty so a recycled row clears its old letter when showFirstLetter is off or the
        // name is null or empty; a name of "Norway" gives "N".
        String firstLetter = "";
        if(itemBinded.isShowFirstLetter() && itemBinded.getMap().name != null && itemBinded.getMap().name.length() > 0){
            firstLetter += itemBinded.getMap().name.charAt(0);
        }
        tvFirstLetter.setText(firstLetter);
        tvTitle.setText(itemBinded.getMap().name);

        // Cases that show clFunction set rlIcons, ivDownload and rlDownloadProgress themselves,
        // while cases that hide clFunction leave those views untouched.
        switch (itemBinded.getMap().status){
            case READY:
                tvDescription.setTextColor(colorNormal);
                tvDescription.setText(itemBinded.getMap().description);

                this.clFunction.setVisibility(visibleIf(true));
                this.rlIcons.setVisibility(visibleIf(true));
                this.ivDownload.setVisibility(visibleIf(true));

                rlDownloadProgress.setVisibility(visibleIf(false));

                this.tvInfo.setVisibility(visibleIf(true));
                // Before any download starts, the info text shows the map's total size.
                this.tvInfo.setText(UnitConvertor.readableFileSize(itemBinded.getMap().size));
                break;
            case DOWNLOADED:
                tvDescription.setTextColor(colorNormal);
                tvDescription.setText(itemBinded.getMap().description);

                this.clFunction.setVisibility(visibleIf(false));
                break;
            case DOWNLOADING: {
                tvDescription.setTextColor(colorNormal);
                // The description shows the current speed with a per-second suffix, and the
                // percentage goes to tvInfo below.
                tvDescription.setText("Downloading, " + UnitConvertor.readableFileSize(itemBinded.getMap().downloadSpeed)+"/s");

                this.clFunction.setVisibility(visibleIf(true));
                this.rlIcons.setVisibility(visibleIf(true));

                this.ivDownload.setVisibility(visibleIf(false));

                rlDownloadProgress.setVisibility(visibleIf(true));
                // Percent of the file received, cut to an int: 30 of 120 size units gives 30 * 100
                // / 120 = 25, shown on the bar and as "25%" in tvInfo.
                int progress = (int)(itemBinded.getMap().downloadedSize * 100 / itemBinded.getMap().size);
                pbDownloadProgress.setProgress(progress);

                ivStart.setVisibility(visibleIf(false));
                ivPause.setVisibility(visibleIf(true));
                ivUnzip.setVisibility(visibleIf(false));

                tvInfo.setText(progress + "%");
            }
                break;
            case PAUSE:{
                // Same percentage as in DOWNLOADING, but here it goes into the description while
                // tvInfo shows the paused label.
                int progress = (int)(itemBinded.getMap().downloadedSize * 100 / itemBinded.getMap().size);

                tvDescription.setTextColor(colorNormal);
                tvDescription.setText("Downloaded, "+progress+"%");

                this.clFunction.setVisibility(visibleIf(true));
                this.rlIcons.setVisibility(visibleIf(true));

                this.ivDownload.setVisibility(visibleIf(false));

                rlDownloadProgress.setVisibility(visibleIf(true));
                pbDownloadProgress.setProgress(progress);

                // Only the start icon is shown, matching the tap action, which calls
                // onStartDownload for this status.
                ivStart.setVisibility(visibleIf(true));
                ivPause.setVisibility(visibleIf(false));
                ivUnzip.setVisibility(visibleIf(false));

                tvInfo.setText(R.string.paused);
            }
                break;
            case UNZIP:
                tvDescription.setTextColor(colorNormal);
                tvDescription.setText(R.string.unzipping);

                this.clFunction.setVisibility(visibleIf(true));
                this.rlIcons.setVisibility(visibleIf(true));

                // ivDownload and rlDownloadProgress are set here, so they do not keep whatever an
                // earlier status left.
                this.ivDownload.setVisibility(visibleIf(false));
                rlDownloadProgress.setVisibility(visibleIf(true));
                ivStart.setVisibility(visibleIf(false));
                ivPause.setVisibility(visibleIf(false));
                ivUnzip.setVisibility(visibleIf(true));

                // while unzipping, downloadedSize holds the unzip percentage
                pbDownloadProgress.setProgress((int)itemBinded.getMap().downloadedSize);
                // Unlike the download statuses, no division by size happens here, so a value of 40
                // fills the bar to 40 and prints as "40%".
                tvInfo.setText(itemBinded.getMap().downloadedSize + "%");
                break;
            case SCHEDULED:{
                // Any part already received stays on the bar, tvInfo shows the scheduled label,
                // and the description keeps the map's own text.
                int downloadedProgress = (int)(itemBinded.getMap().downloadedSize * 100 / itemBinded.getMap().size);

                tvDescription.setTextColor(colorNormal);
                tvDescription.setText(itemBinded.getMap().description);

                this.clFunction.setVisibility(visibleIf(true));
                this.rlIcons.setVisibility(visibleIf(true));

                this.ivDownload.setVisibility(visibleIf(false));

                rlDownloadProgress.setVisibility(visibleIf(true));
                pbDownloadProgress.setProgress(downloadedProgress);

                ivStart.setVisibility(visibleIf(true));
                ivPause.setVisibility(visibleIf(false));
                ivUnzip.setVisibility(visibleIf(false));

                tvInfo.setText(R.string.scheduled);
            }
                break;
            case DELETE:
                tvDescription.setTextColor(colorNormal);
                tvDescription.setText(R.string.deleting_map);
                this.clFunction.setVisibility(visibleIf(false));
                break;
            case NOT_READY: {
                // A new formatter is made on each bind. The English locale fixes the month
                // abbreviation, and the text joins the not-ready label and the date with one
                // space.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                String releaseDate = String.format("%s %s",  itemView.getContext().getString(R.string.region_is_not_ready), sdf.format(itemBinded.getMap().releaseDate));
                tvDescription.setText(releaseDate);
                tvDescription.setTextColor(colorNormal);
                this.clFunction.setVisibility(visibleIf(false));
            }
                break;
            case DOWNLOAD_ERROR:
                // The only case that uses the error colour. Otherwise the row looks like READY,
                // with the download icon and total size, and a tap calls onStartDownload again.
                tvDescription.setTextColor(colorError);
                tvDescription.setText(R.string.region_download_error);

                this.clFunction.setVisibility(visibleIf(true));
                this.rlIcons.setVisibility(visibleIf(true));
                this.ivDownload.setVisibility(visibleIf(true));

                rlDownloadProgress.setVisibility(visibleIf(false));
                this.tvInfo.setVisibility(visibleIf(true));
                this.tvInfo.setText(UnitConvertor.readableFileSize(itemBinded.getMap().size));
                break;
        }
    }

    /**
     * Hidden views get GONE rather than INVISIBLE, so they take no room in the row's layout.
     */
    private int visibleIf(boolean visible){
        return visible?View.VISIBLE:View.GONE;
    }
}
