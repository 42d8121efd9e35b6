package com.fenretix.sdk.wepay.domain.bo;

/** Which page of a list is asked: the index from 1 and the page's size. */
public class PageRequestBO {
    private int pageIndex = 1;
    private final int limit = 10;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getLimit() {
        return limit;
    }

    public void increasePageIndex() {
        pageIndex++;
    }
}
