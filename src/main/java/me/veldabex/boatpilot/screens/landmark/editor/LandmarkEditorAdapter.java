/*
 * Renders the landmark editor as a list of typed rows and funnels each row's edits and clicks to
 * listeners set from outside. Each Item reports an ItemType whose int form becomes the
 * RecyclerView view type, so onCreateViewHolder and onBindViewHolder pick the holder class and the
 * cast for the same kind of row. Main-block and footer holders get private relays, and contact,
 * description and services holders get method references, instead of the external listeners. A
 * listener set or cleared later through a setter therefore applies to holders already created, and
 * a null listener drops the event. The DAOs, router and photo listener are passed into the photo
 * holder when it is built, so they need to be set before that row is first created.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.view.ViewGroup;

import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;
import me.veldabex.boatpilot.router.MainRouter;
import me.veldabex.boatpilot.widget.recyclerview.SimpleListAdapter;

final class LandmarkEditorAdapter extends SimpleListAdapter<Item, BaseViewHolder> {

    /**
     * External listeners, any of which may be null; every relay and private forwarding method
     * below checks for null before passing an event on.
     */
    private ServicesViewHolder.ServiceClickListener mServiceClickListener;
    private OnItemFieldChangedListener mOnItemFieldChangedListener;
    private MainBlockViewHolder.ChangesListener mMainBlockListener;
    private FooterViewHolder.ButtonClickListener mFooterButtonsClickListener;
    private InplaceGalleryViewHolder.PhotoChangedListener mPhotoChangedListener;
    /**
     * Handed to the photo row's holder at construction; setting them again afterwards does not
     * reach a holder that already exists.
     */
    private PhotoDao mPhotoDao;
    private PhotoBlobDao mPhotoBlobDao;
    private MainRouter mMainRouter;

    /**
     * Most recently created main-block holder, which the fragment reads to flag a title error; it
     * is set only in onCreateViewHolder and never cleared here.
     */
    private MainBlockViewHolder mLastMainBlockViewHolder;

    /**
     * Most recently created photo holder, used by refreshInplaceGallery; it stays null until a
     * photo row is first created.
     */
    private InplaceGalleryViewHolder inplaceGalleryViewHolder = null;

    public void setOnItemFieldChangedListener(OnItemFieldChangedListener listener) {
        mOnItemFieldChangedListener = listener;
    }

    public void setMainBlockListener(MainBlockViewHolder.ChangesListener listener) {
        mMainBlockListener = listener;
    }

    public void setServiceClickListener(ServicesViewHolder.ServiceClickListener listener) {
        mServiceClickListener = listener;
    }

    public void setFooterButtonsClickListener(FooterViewHolder.ButtonClickListener listener) {
        mFooterButtonsClickListener = listener;
    }

    public void setPhotoChangedListener(InplaceGalleryViewHolder.PhotoChangedListener listener) {
        mPhotoChangedListener = listener;
    }

    public void setPhotoDao(PhotoDao photoDao) {
        mPhotoDao = photoDao;
    }

    public void setPhotoBlobDao(PhotoBlobDao photoBlobDao) {
        mPhotoBlobDao = photoBlobDao;
    }

    public void setMainRouter(MainRouter mainRouter) {
        mMainRouter = mainRouter;
    }

    public MainBlockViewHolder getLastMainBlockViewHolder() {
        return mLastMainBlockViewHolder;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ItemType.fromInt reverses the toInt used in getItemViewType, so viewType maps back to
        // the row kind, and each case wires its holder to the matching relay.
        switch (ItemType.fromInt(viewType)) {
            case PHOTO: return inplaceGalleryViewHolder = new InplaceGalleryViewHolder(parent, mPhotoDao, mPhotoBlobDao, mMainRouter, mPhotoChangedListener);
            case HEADER: return new HeaderViewHolder(parent);
            case MAIN_BLOCK: return mLastMainBlockViewHolder = new MainBlockViewHolder(parent, mInternalMainBlockListener);
            case CONTACT: return new ContactViewHolder(parent, this::onItemFieldTextChanged);
            case SERVICES: return new ServicesViewHolder(parent, this::onServiceClick);
            case DESCRIPTION: return new DescriptionViewHolder(parent, this::onItemFieldTextChanged);
            case FOOTER: return new FooterViewHolder(parent, mInternalFooterButtonsClickListener);
        }
        // Reached only if an ItemType has no case above.
        throw new AssertionError();
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, Item item, int position) {
        // Casts by the item's own type, which matches the holder because getItemViewType gave
        // RecyclerView that same type when the holder was created.
        switch (item.getItemType()) {
            case PHOTO: ((InplaceGalleryViewHolder) holder).bind((InplaceGalleryItem) item); break;
            case HEADER: ((HeaderViewHolder) holder).bind((HeaderItem) item); break;
            case MAIN_BLOCK: ((MainBlockViewHolder) holder).bind((MainBlockItem) item); break;
            case CONTACT: ((ContactViewHolder) holder).bind((ContactItem) item); break;
            case SERVICES: ((ServicesViewHolder) holder).bind((ServicesItem) item); break;
            case DESCRIPTION: ((DescriptionViewHolder) holder).bind((DescriptionItem) item); break;
            case FOOTER: ((FooterViewHolder) holder).bind((FooterItem) item); break;
            default: throw new AssertionError();
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        // Lets each holder release its own state when RecyclerView reuses it for another row.
        holder.onRecycled();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType().toInt();
    }

    @Override
    protected boolean areItemsSame(Item oldItem, Item newItem) {
        // Two items count as the same row when their ids match, whatever their other contents.
        return oldItem.getId() == newItem.getId();
    }

    /**
     * Shared by contact and description holders; the item passed along tells the receiver which
     * field was edited.
     */
    private void onItemFieldTextChanged(Item item, String newText) {
        if (mOnItemFieldChangedListener != null) {
            mOnItemFieldChangedListener.onItemTextChanged(item, newText);
        }
    }

    private void onServiceClick(MarineServices services) {
        if (mServiceClickListener != null) {
            mServiceClickListener.onServiceClick(services);
        }
    }

    /**
     * Relay given to main-block holders; it reads mMainBlockListener on every event, so a later
     * setMainBlockListener call, including one with null, takes effect at once.
     */
    private final MainBlockViewHolder.ChangesListener mInternalMainBlockListener = new MainBlockViewHolder.ChangesListener() {
        @Override
        public void onTitleChanged(String title) {
            if (mMainBlockListener != null) {
                mMainBlockListener.onTitleChanged(title);
            }
        }

        @Override
        public void onCoordinatesLockButtonClick() {
            if (mMainBlockListener != null) {
                mMainBlockListener.onCoordinatesLockButtonClick();
            }
        }

        @Override
        public void onAcceptCoordinatesButtonClick() {
            if (mMainBlockListener != null) {
                mMainBlockListener.onAcceptCoordinatesButtonClick();
            }
        }

        @Override
        public void onCancelCoordinatesButtonClick() {
            if (mMainBlockListener != null) {
                mMainBlockListener.onCancelCoordinatesButtonClick();
            }
        }
    };

    /**
     * Relay given to footer holders; like the main-block relay, it looks up the current external
     * listener on each click.
     */
    private final FooterViewHolder.ButtonClickListener mInternalFooterButtonsClickListener = new FooterViewHolder.ButtonClickListener() {
        @Override
        public void onSaveClick() {
            if (mFooterButtonsClickListener != null) {
                mFooterButtonsClickListener.onSaveClick();
            }
        }

        @Override
        public void onCancelClick() {
            if (mFooterButtonsClickListener != null) {
                mFooterButtonsClickListener.onCancelClick();
            }
        }
    };

    /**
     * Asks the last created photo holder to reload its gallery; this does nothing before any photo
     * row exists.
     */
    public void refreshInplaceGallery() {
        if (inplaceGalleryViewHolder != null) {
            inplaceGalleryViewHolder.populateGallery(true);
        }
    }

}
