package com.lorvavik.downloadlib;

public final class R {

    private R() {
    }

}
