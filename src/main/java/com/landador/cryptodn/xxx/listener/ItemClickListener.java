/*
 * Callback through which a list reports a click on the item at an index.
 */
package com.landador.cryptodn.xxx.listener;

public interface ItemClickListener {
    void onItemClick(int index);
}
