package com.naver.plug.cafe.util.mvp;

/**
 * The presenter side of a screen's view/presenter pair.
 */
public interface BasePresenter {
    /** Called by the view once its views exist; the presenter starts loading and showing. */
    void attach();
}
