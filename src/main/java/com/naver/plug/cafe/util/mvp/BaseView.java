package com.naver.plug.cafe.util.mvp;

/**
 * The view side of a screen's view/presenter pair. The presenter hands itself over in its
 * constructor; the view casts it to the contract type T it knows.
 */
public interface BaseView<T> {
    /**
     * It takes Object, so each view casts the presenter to its contract type T itself.
     */
    void setPresenter(Object presenter);
}
