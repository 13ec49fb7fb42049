/*
 * Caches the track records of one timestamp window read from the database. When the window moves
 * and overlaps the old one, only the newly covered parts are loaded and the parts left behind are
 * dropped; a disjoint window is reloaded whole. Items are re-sorted by timestamp after any load
 * adds to an existing window, and addToMap turns them into TrackLocationItems keyed by record id.
 * A window of 0 to 0 means nothing is loaded.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

import lombok.ToString;

import me.veldabex.boatpilot.core.domain.TracksDbHelperCln;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;

@ToString
class TrackRecordsRange {

    private final TracksDbHelperCln dbHelper;

    private long curBegin;
    private long curEnd;
    private ArrayList<TrackRecordEntity> items;

    public TrackRecordsRange() {
        this.dbHelper = TracksDbHelperCln.getInstance();
        this.curBegin = 0;
        this.curEnd = 0;
        this.items = new ArrayList<>();
    }

    /**
     * Bounds are inclusive; with no window loaded nothing is in range.
     */
    public final boolean inRange(long ts) {
        return curBegin != 0 || curEnd != 0 ? ts >= curBegin && ts <= curEnd : false;
    }

    public int itemsCount() {
        return items.size();
    }

    public void update(long begin, long end) {
        // First call: load the whole window.
        if (curBegin == 0 && curEnd == 0) {
            addRange(begin, end);
        } else if (curBegin != begin || curEnd != end) {
            // True when the two windows overlap.
            boolean ranges = (begin >= curBegin && begin <= curEnd) ||
                    (curBegin >= begin && curBegin <= curEnd) ||
                    (end >= curBegin && end <= curEnd) ||
                    (curEnd >= begin && curEnd <= end);
            if (ranges) {
                boolean needSort = false;
                // E.g. old 100..200, new 150..300: records 100..150 are removed and 200..300 are
                // loaded.
                if (begin < curBegin) {
                    needSort = addRange(begin, curBegin);
                } else if (curBegin < begin) {
                    removeRange(curBegin, begin);
                }
                if (end > curEnd) {
                    // The call comes before || needSort, so the load runs even when a sort is
                    // already needed.
                    needSort = addRange(curEnd, end) || needSort;
                } else if (curEnd > end) {
                    removeRange(end, curEnd);
                }
                // Loaded records are appended at the end, so the list is sorted again only if
                // something was added.
                if (needSort) {
                    Collections.sort(items, (p1, p2) -> Long.compare(p1.ts, p2.ts));
                }
            } else {
                items.clear();
                addRange(begin, end);
            }
        }
        // Stored in every case, including a first call and an unchanged window.
        this.curBegin = begin;
        this.curEnd = end;
    }

    public void addToMap(SortedMap<Long, TrackLocationItem> map) {
        for (TrackRecordEntity tr : items) {
            TrackLocationItem item;
            if (tr.type == TrackRecordEntity.Type.LOCATION) {
                item = new TrackLocationItem(tr.ts, tr.getLocation());
            } else {
                item = new TrackLocationItem(tr.ts, null);
            }
            // Keyed by record id, so a record already in the map replaces the earlier entry.
            map.put(tr.id, item);
        }
    }


    /**
     * Returns true only if records were added; any exception is caught and counts as nothing
     * loaded.
     */
    private boolean addRange(long begin, long end) {
        try {
            List<TrackRecordEntity> list = dbHelper.getTrackList(begin, end);
            if (!list.isEmpty()) {
                items.addAll(list);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Bounds are inclusive; returns whether at least one item was removed.
     */
    private boolean removeRange(long begin, long end) {
        int size = items.size();
        Iterator<TrackRecordEntity> i = items.iterator();
        while (i.hasNext()) {
            TrackRecordEntity u = i.next();
            if (u.ts >= begin && u.ts <= end) {
                i.remove();
            }
        }
        return size != items.size();
    }

}
