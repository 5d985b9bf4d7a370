package com.apptimize;

interface ValueSource2<E> {
    E get();
}
