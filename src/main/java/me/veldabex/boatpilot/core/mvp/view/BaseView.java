package me.veldabex.boatpilot.core.mvp.view;

import me.veldabex.boatpilot.core.mvp.presenter.BasePresenter;
import me.veldabex.boatpilot.core.mvp.presenter.PresenterHolder;

/**
 * Contract for MVP view
 */
public interface BaseView<T extends BasePresenter> extends PresenterHolder<T> {
}
