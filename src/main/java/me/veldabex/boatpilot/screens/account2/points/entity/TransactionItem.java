/*
 * A TRANSACTION list item that keeps prepared display strings (title, status text, description,
 * date) next to the raw TransactionType and TransactionStatus, so code reading the item can branch
 * on the enums without parsing statusText. Lombok supplies a getter for each field and equality
 * over all of them plus the Item id and type, so two items with the same id but a changed status
 * are not equal.
 */
package me.veldabex.boatpilot.screens.account2.points.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import me.veldabex.boatpilot.core.domain.entity.TransactionStatus;
import me.veldabex.boatpilot.core.domain.entity.TransactionType;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class TransactionItem extends Item {
    private final String title;
    private final String statusText;
    private final String description;
    private final String date;
    private final TransactionType transactionType;
    private final TransactionStatus status;

    public TransactionItem(String id, String title, String statusText, String description, String date,
                           TransactionType transactionType, TransactionStatus status) {
        super(id, ItemType.TRANSACTION);
        this.title = title;
        this.statusText = statusText;
        this.description = description;
        this.date = date;
        this.transactionType = transactionType;
        this.status = status;
    }
}
