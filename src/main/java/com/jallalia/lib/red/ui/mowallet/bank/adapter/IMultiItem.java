package com.jallalia.lib.red.ui.mowallet.bank.adapter;

/**
 * A row of the bank card list: its kind (0 a card, 1 the add row). Java, so that Kotlin reads it
 * both as itemType and getItemType().
 */
public interface IMultiItem {

    int getItemType();
}
