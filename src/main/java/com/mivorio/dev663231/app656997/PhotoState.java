package com.mivorio.dev663231.app656997;

/**
 * The type of the photo viewers' photoState field, which nothing reads.
 */
public class PhotoState {
}
