/*
 * Lets a view or other holder receive and return its presenter.
 */
package me.veldabex.boatpilot.core.mvp.presenter;

public interface PresenterHolder<T extends BasePresenter> {
    public void setPresenter(T presenter);
    public T getPresenter();
}
