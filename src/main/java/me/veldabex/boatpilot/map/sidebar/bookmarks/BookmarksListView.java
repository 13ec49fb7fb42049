/*
 * Sidebar view that lists saved bookmarks and lets the user open them or swipe them away for
 * deletion. The injected DAOs, event bus and click effects come from BookmarksComponent during
 * construction. Loading runs off the main thread: maps and bookmarks are queried, each bookmark is
 * joined with its landmark and region map, and the finished list goes to the adapter on the main
 * thread. Attaching triggers a load and bus registration, while detaching cancels pending loads
 * and unregisters. A BookmarkCreatedEvent reloads the list at once, or the next time the view
 * becomes visible.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.util.ObjectsCompat;
import androidx.core.view.ViewCompat;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Bookmark;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.domain.events.BookmarkCreatedEvent;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.events.LandmarkSelectedEvent;

@SuppressWarnings("WeakerAccess")
public class BookmarksListView extends LinearLayout
        implements ContextualUndoAdapter.DeleteItemCallback {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Sentinel default for blockingFirst, which cannot take null; it is compared by identity and
     * never reaches the factory.
     */
    final MapEntity EMPTY_MAP = new MapEntity();
    private BookmarkItemFactory bookmarkItemFactory;
    private BookmarksAdapter adapter;
    private ListView listView;
    /**
     * Set when a creation event arrives while the view is hidden, and cleared by each load.
     */
    private boolean reloadPending;
    @Inject
    BookmarksDao bookmarksDao;
    @Inject
    LandmarkDao landmarkDao;
    @Inject
    Bus eventManager;
    @Inject
    Effects effect;

    public BookmarksListView(Context context) {
        super(context);
        initView(context);
    }

    public BookmarksListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookmarksListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this, so injection and adapter setup are done before the view is
     * attached or receives events.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.map_sidebar_favorites, this, true);

        DaggerBookmarksComponent.builder()
                .boatpilotComponent(Boatpilot.applicationComponent())
                .build()
                .inject(this);

        listView = findViewById(R.id.listView);

        adapter = new BookmarksAdapter();
        bookmarkItemFactory = new BookmarkItemFactory(context.getApplicationContext());
        // Wraps the adapter so that a swiped row shows the undo layout; this view's deleteItem is
        // the callback for the removal.
        ContextualUndoAdapter undoAdapter = new ContextualUndoAdapter(
                adapter,
                R.layout.undo_row,
                R.id.undo_row_undobutton,
                this);
        undoAdapter.setAbsListView(listView);
        listView.setAdapter(undoAdapter);
        setClickable(true);
        listView.setAdapter(undoAdapter);
        listView.addFooterView(new View(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                effect.onClick();
                BookmarksListView.this.onItemClick(view, position);
            }
        });
    }

    /**
     * The landmark is looked up by id on the calling thread; a bookmark whose landmark no longer
     * exists is highlighted but posts no selection event.
     */
    protected void onItemClick(View view, int position) {
        listView.setSelection(position);
        view.setSelected(true);
        BookmarkItem item = adapter.getItem(position);
        final Landmark marker = landmarkDao.queryForId(item.getLandmarkId());
        if (marker != null) {
            FBA.event("favorites", "action", "select");
            eventManager.post(new LandmarkSelectedEvent(marker));
        }
    }

    @Subscribe
    public void onUpdate(BookmarkCreatedEvent event) {
        // Hidden lists skip the reload; they refresh when shown again or on the next attach.
        if (getVisibility() == VISIBLE) {
            updateData();
        } else {
            reloadPending = true;
        }
    }

    /**
     * Only a change of this view's own visibility to VISIBLE triggers the pending reload; a
     * detached view loads in onAttachedToWindow instead.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE && reloadPending
                && ViewCompat.isAttachedToWindow(this)) {
            updateData();
        }
    }

    /**
     * The row leaves the adapter at once, while the database delete runs on the io scheduler with
     * its outcome delivered on the main thread.
     */
    @Override
    public void deleteItem(int position) {
        effect.onClick();
        BookmarkItem item = adapter.getItem(position);
        deleteBookmark(item.getBookmarkId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, err -> {
                });
        adapter.removeItem(position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events posted while the view was detached were never received, so this load brings in
        // any bookmarks created meanwhile.
        updateData();
        eventManager.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears pending loads so their results don't reach a detached view; clear, unlike
        // dispose, leaves the container usable for the next attach.
        disposables.clear();
        eventManager.unregister(this);
    }

    /**
     * Emits each bookmark from one queryForAll call, made on subscription rather than when this
     * method runs.
     */
    private Observable<Bookmark> bookmarks() {
        return Single.fromCallable(bookmarksDao::queryForAll)
                .flatMapObservable(Observable::fromIterable);
    }

    private Completable deleteBookmark(String id) {
        return Completable.fromAction(() -> bookmarksDao.deleteById(id));
    }

    private Single<List<MapEntity>> maps() {
        return Single.fromCallable(MapsRepository.getInstance()::getMaps);
    }

    /**
     * Fetches the map list once and reuses it for every bookmark; an empty bookmark table yields
     * an empty list.
     */
    private Single<List<BookmarkItem>> bookmarkItems() {
        return maps().flatMapObservable(maps ->
                bookmarks()
                        .map(bookmark -> buildBookmarkItem(bookmark, maps)))
                .toList();
    }

    /**
     * Each call starts a separate load; overlapping loads each call setData, so the last one to
     * finish decides the list.
     */
    private void updateData() {
        reloadPending = false;
        Disposable disposable = bookmarkItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setData, err -> {
                });
        disposables.add(disposable);
    }

    /**
     * Runs inside the load on the io scheduler, so the landmark query and blocking search for each
     * bookmark stay off the main thread. Takes the first map whose id equals the landmark's region
     * id; no landmark or no match gives a null map.
     */
    private BookmarkItem buildBookmarkItem(Bookmark bookmark, List<MapEntity> maps) {
        Landmark landmark = landmarkDao.queryForId(bookmark.getLandmarkId());
        MapEntity rootMap = null;
        if (landmark != null) {
            String regionId = landmark.getRegionId();
            MapEntity map = Observable.fromIterable(maps)
                    .filter(x -> ObjectsCompat.equals(regionId, x.id))
                    .blockingFirst(EMPTY_MAP);
            rootMap = (map == EMPTY_MAP) ? null : map;
        }
        return bookmarkItemFactory.create(bookmark, landmark, rootMap);
    }

}
