package com.ixlelio.gntutils.adapter;

/**
 * The divider of GNTSimpleDividerItemDecoration as a wide gap between timeline cards.
 */
public class GNTSimpleDividerItemDecorationLarge extends GNTSimpleDividerItemDecoration {

    public GNTSimpleDividerItemDecorationLarge() {
        super(8f);
    }
}
