/*
 * A FAQ_QUESTION list item holding a question id and a title with getters; equality compares the
 * Item id and type as well as both of these fields.
 */
package me.veldabex.boatpilot.screens.account2.points.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class FaqQuestionItem extends Item {
    private final String questionId;
    private final String title;

    public FaqQuestionItem(String id, String questionId, String title) {
        super(id, ItemType.FAQ_QUESTION);
        this.questionId = questionId;
        this.title = title;
    }
}
