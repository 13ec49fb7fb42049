/*
 * Turns a user profile, transactions, prizes and FAQ entries into the list of display items for
 * the points screen. createListItems picks one of two orders. On wide screens, transactions and
 * the points-plus-FAQ section each become one block item that holds its own child items, followed
 * by a prize header and the prizes. On narrow screens, points, prizes and transactions follow each
 * other at top level as headers and rows. Every item gets a string id, either a fixed constant or
 * a type prefix plus the source entity's id, and text comes from the context's string resources.
 */
package me.veldabex.boatpilot.screens.account2.points;

import android.content.Context;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.TransactionStatus;
import me.veldabex.boatpilot.core.domain.entity.TransactionType;
import me.veldabex.boatpilot.screens.account2.points.entity.FaqButtonItem;
import me.veldabex.boatpilot.screens.account2.points.entity.FaqQuestionItem;
import me.veldabex.boatpilot.screens.account2.points.entity.HeaderItem;
import me.veldabex.boatpilot.screens.account2.points.entity.Item;
import me.veldabex.boatpilot.screens.account2.points.entity.PointsAndFaqItem;
import me.veldabex.boatpilot.screens.account2.points.entity.PrizeItem;
import me.veldabex.boatpilot.screens.account2.points.entity.TransactionItem;
import me.veldabex.boatpilot.screens.account2.points.entity.TransactionsBlockItem;
import me.veldabex.boatpilot.screens.account2.points.entity.UserPointsItem;
import me.veldabex.boatpilot.userdata.FaqEntry;
import me.veldabex.boatpilot.userdata.Prize;
import me.veldabex.boatpilot.userdata.Transaction;
import me.veldabex.boatpilot.userdata.UserProfile;

final class ItemFactory {

    /**
     * The prefixes keep ids of different item types apart, so a prize and a transaction with the
     * same source id still get distinct item ids.
     */
    private static final String TRANSACTION_ID_PREFIX = "t_";
    private static final String TRANSACTION_BLOCK_ID = "tb";
    private static final String PRIZE_ID_PREFIX = "p_";
    private static final String FAQ_QUESTION_ID_PREFIX = "q_";
    /**
     * Headers and other single items use fixed ids, the same in both layouts.
     */
    private static final String USER_POINTS_ID = "u";
    private static final String TRANSACTION_HEADER_ID = "th";
    private static final String PRIZE_HEADER_ID = "ph";
    private static final String FAQ_HEADER_ID = "qh";
    private static final String USER_POINTS_HEADER_ID = "uh";
    private static final String POINT_AND_FAQ_ID = "pf";
    private static final String FAQ_BUTTON_ID = "fb";

    /**
     * Two-digit day, month and year, then the time on a 24-hour clock.
     */
    private static final String TRANSACTION_DATE = "dd.MM.yy, HH:mm";
    /**
     * Only the first four transactions and the first three FAQ questions become items; prizes have
     * no cap.
     */
    private static final int MAX_TRANSACTIONS = 4;
    private static final int MAX_FAQ_QUESTIONS = 3;

    private final Context mContext;
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own formatter the first time it
     * calls get(); the pattern uses the default locale and time zone.
     */
    private ThreadLocal<DateFormat> mTransactionDateFormat =
            new ThreadLocal<DateFormat>() {

                @Override
                protected DateFormat initialValue() {
                    return new SimpleDateFormat(TRANSACTION_DATE);
                }
            };

    public ItemFactory(@NonNull Context context) {
        mContext = context;
    }

    /**
     * The profile and all three lists must be non-null; an empty list yields only its header.
     */
    @NonNull
    public List<Item> createListItems(boolean isWide, UserProfile userProfile,
                                      List<Transaction> transactions,
                                      List<Prize> prizes, List<FaqEntry> faqEntries) {
        List<Item> items = new ArrayList<>();

        // Wide order: transactions block, points-and-FAQ block, then a top-level prize header and
        // the prize rows.
        if (isWide) {
            addTransactionsBlockItem(transactions, items);
            addPointAndFaq(userProfile, faqEntries, items);
            items.add(createHeaderItem(PRIZE_HEADER_ID, R.string.points_prizes_block_header));
            addPrizeItems(prizes, items);
        } else {
            // Narrow order has no block items and no FAQ rows; points, prizes and transactions
            // each follow their own header.
            items.add(createHeaderItem(USER_POINTS_HEADER_ID, R.string.points_amount_block_header));
            addUserPoints(userProfile, items);
            items.add(createHeaderItem(PRIZE_HEADER_ID, R.string.points_prizes_block_header));
            addPrizeItems(prizes, items);
            items.add(createHeaderItem(TRANSACTION_HEADER_ID, R.string.points_transactions_block_header));
            addTransactionItems(transactions, MAX_TRANSACTIONS, items);
        }

        return items;
    }

    private void addTransactionsBlockItem(List<? extends Transaction> transactions,
                                          List<? super Item> items) {
        // The header and transaction rows become children of a single block item, so the outer
        // list gains exactly one entry.
        List<Item> blockItems = new ArrayList<>();

        blockItems.add(createHeaderItem(TRANSACTION_HEADER_ID, R.string.points_transactions_block_header));
        addTransactionItems(transactions, MAX_TRANSACTIONS, blockItems);

        items.add(createTransactionsBlockItem(blockItems));
    }

    private void addTransactionItems(@NonNull List<? extends Transaction> transactions,
                                     int limit,
                                     @NonNull List<? super Item> items) {
        int count = 0;

        for (Transaction transaction : transactions) {
            items.add(createTransactionItem(transaction));
            count++;

            // The limit is checked after each add. Six transactions with limit 4 give the first
            // four, and an empty list gives none. A limit of zero or less still yields one item
            // when the list is non-empty.
            if (count >= limit) {
                break;
            }
        }
    }

    private void addPrizeItems(@NonNull List<? extends Prize> prizes,
                               @NonNull List<? super Item> items) {
        for (Prize prize : prizes) {
            items.add(createPrizeItem(prize));
        }
    }

    private void addFaqQuestionItems(@NonNull List<? extends FaqEntry> faqEntries, int limit,
                                     @NonNull List<? super Item> items) {
        int count = 0;

        for (FaqEntry faqEntry : faqEntries) {
            items.add(createFaqQuestionItem(faqEntry));
            count++;

            // Same add-then-check cap as addTransactionItems.
            if (count >= limit) {
                break;
            }
        }
    }

    private void addUserPoints(@NonNull UserProfile userProfile, @NonNull List<? super Item> items) {
        items.add(createUserPointsItem(userProfile));
    }

    private void addPointAndFaq(@NonNull UserProfile userProfile,
                                @NonNull List<? extends FaqEntry> faqEntries,
                                @NonNull List<? super Item> items) {
        // Children of one block: points header, balance, FAQ header, up to three questions and the
        // FAQ button, which is added even when there are no questions.
        List<Item> blockItems = new ArrayList<>();

        blockItems.add(createHeaderItem(USER_POINTS_HEADER_ID, R.string.points_amount_block_header));
        addUserPoints(userProfile, blockItems);

        blockItems.add(createHeaderItem(FAQ_HEADER_ID, R.string.points_faq_header));
        addFaqQuestionItems(faqEntries, MAX_FAQ_QUESTIONS, blockItems);
        blockItems.add(createFaqButton());

        items.add(createPointsAndFaqItem(blockItems));
    }

    @NonNull
    private Item createTransactionItem(@NonNull Transaction transaction) {
        String itemId = TRANSACTION_ID_PREFIX + transaction.getId();
        TransactionType type = transaction.getType();
        TransactionStatus status = transaction.getStatus();
        int titleRes;
        // Zero means no status text. It stays zero when the status is none of the three handled
        // values, null included.
        int statusRes = 0;

        // Any type other than ACCRUAL, null included, is shown as a write-off.
        if (type == TransactionType.ACCRUAL) {
            titleRes = R.string.transaction_accrual_title;
            if (status == TransactionStatus.PENDING) {
                statusRes = R.string.transaction_status_on_check;
            } else if (status == TransactionStatus.DECLINED) {
                statusRes = R.string.transaction_status_rejected;
            } else if (status == TransactionStatus.CONFIRMED) {
                // A confirmed accrual reuses the generic ok string.
                statusRes = R.string.ok;
            }
        } else {
            titleRes = R.string.transaction_writeoff_title;
            if (status == TransactionStatus.PENDING) {
                statusRes = R.string.transaction_status_processed;
            } else if (status == TransactionStatus.DECLINED) {
                statusRes = R.string.transaction_status_rejected;
            } else if (status == TransactionStatus.CONFIRMED) {
                statusRes = R.string.transaction_status_shipped;
            }
        }

        // The amount fills the title string's format argument.
        String title = mContext.getString(titleRes, transaction.getAmount());
        String statusText = statusRes == 0 ? null : mContext.getString(statusRes);
        String description = transaction.getComment();
        Date createdAt = transaction.getCreatedAt();
        // A missing creation date leaves the date text null instead of being formatted.
        String date = createdAt == null ? null : mTransactionDateFormat.get().format(createdAt);

        return new TransactionItem(itemId, title, statusText, description,
                date, type, status);
    }

    @NonNull
    private Item createTransactionsBlockItem(@NonNull List<Item> blockItems) {
        return new TransactionsBlockItem(TRANSACTION_BLOCK_ID, blockItems);
    }

    @NonNull
    private Item createPrizeItem(@NonNull Prize prize) {
        String id = PRIZE_ID_PREFIX + prize.getId();
        // The raw prize id is kept alongside the prefixed item id, so a tap can look the prize up
        // again.
        String prizeId = prize.getId();
        String name = prize.getName();
        // The price fills the prize_price string's format argument.
        String price = mContext.getString(R.string.prize_price, prize.getPrice());

        return new PrizeItem(id, prizeId, name, price,
                prize.getDescription(), prize.getPhoto());
    }

    @NonNull
    private Item createFaqQuestionItem(@NonNull FaqEntry faqEntry) {
        // Both the prefixed item id and the raw question id are stored; the raw one is what a tap
        // passes on.
        return new FaqQuestionItem(FAQ_QUESTION_ID_PREFIX + faqEntry.getId(), faqEntry.getId(),
                faqEntry.getQuestion());
    }

    @NonNull
    private Item createUserPointsItem(@NonNull UserProfile userProfile) {
        // The balance fills the points_amount string's format argument.
        String amount = mContext.getString(R.string.points_amount, userProfile.getBalance());
        return new UserPointsItem(USER_POINTS_ID, amount);
    }

    @NonNull
    private Item createPointsAndFaqItem(List<Item> items) {
        return new PointsAndFaqItem(POINT_AND_FAQ_ID, items);
    }

    @NonNull
    private Item createHeaderItem(String id, int title) {
        return new HeaderItem(id, mContext.getString(title));
    }

    @NonNull
    private Item createFaqButton() {
        return new FaqButtonItem(FAQ_BUTTON_ID);
    }
}
