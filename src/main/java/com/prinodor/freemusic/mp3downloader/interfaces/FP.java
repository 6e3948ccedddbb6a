/*
 * Defines callback types with no return value, for zero or two typed arguments.
 */
package com.prinodor.freemusic.mp3downloader.interfaces;

/**
 * Small functional types for callbacks: views, adapters and ads pass lambdas of these.
 */
public interface FP {

    interface IAction {
        void invoke();
    }

    interface IAction2<A, B> {
        void invoke(A a, B b);
    }
}
