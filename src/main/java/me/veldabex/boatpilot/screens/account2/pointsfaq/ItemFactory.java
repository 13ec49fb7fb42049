/*
 * Turns FAQ entries into the flat row list the adapter shows: one header first, then one row per
 * entry in source order. Each entry row is marked expanded when its id is in the given set.
 * Example: three entries and one expanded id give four items, with the header at index 0.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.userdata.FaqEntry;

final class ItemFactory {
    private static final String HEADER_ID = "header_id";
    private final Context mContext;

    public ItemFactory(final Context context) {
        mContext = context;
    }

    public List<Item> createItems(final List<FaqEntry> faqEntries,
                                  final Set<String> expandedIds) {
        final List<Item> items = new ArrayList<>(faqEntries.size() + 1);      // one more than source elements for header
        items.add(createHeaderItem(mContext));
        for (final FaqEntry entry : faqEntries) {
            items.add(createFaqEntryItem(entry, expandedIds));
        }
        return items;
    }

    private static Item createFaqEntryItem(final FaqEntry entry,
                                           final Set<String> expandedIds) {
        final boolean isExpanded = expandedIds.contains(entry.getId());
        // The question becomes the row title and the answer its description, which is what the
        // entry holder's bind reads.
        return new FaqEntryItem(entry.getId(), entry.getQuestion(), entry.getAnswer(), isExpanded);
    }

    private static Item createHeaderItem(final Context context) {
        final String header = context.getString(R.string.points_faq_header);
        return new HeaderItem(HEADER_ID, header);
    }
}
