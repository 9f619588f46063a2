package com.lorvavik.phone.commons.utils;

public abstract class NClick<T> {
    private final long[] clickCount;
    private final long interval;

    public NClick(int n, long interval) {
        clickCount = new long[n];
        this.interval = interval;
    }

    public NClick(int n) {
        clickCount = new long[n];
        interval = 300;
    }

    public NClick() {
        clickCount = new long[2];
        interval = 300;
    }

    public final void nClick(T... t) {
        // 记录最近 n 次点击时间，首末两次间隔小于 interval 即视为连击
        System.arraycopy(clickCount, 1, clickCount, 0, clickCount.length - 1);
        clickCount[clickCount.length - 1] = System.currentTimeMillis();
        if (clickCount[clickCount.length - 1] - clickCount[0] < interval) {
            for (int i = 0; i < clickCount.length; i++) {
                clickCount[i] = 0;
            }
            toDo(t);
        } else {
            noToDo();
        }
    }

    protected abstract void toDo(T... t);

    public void noToDo() {
    }
}
