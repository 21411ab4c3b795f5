/*
 * Callbacks for a click or a long click on a list cell, given by its position.
 */
package com.example.kj.fsimagerecover.my_interface;

public interface OnRecyclerViewListener {
    void onItemClick(int position);

    boolean onItemLongClick(int position);
}
