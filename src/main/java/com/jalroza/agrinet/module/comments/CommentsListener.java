/*
 * Callbacks from rows: a header tap, and an edit/delete icon tap with position.
 */
package com.jalroza.agrinet.module.comments;

public interface CommentsListener {

    void onHeaderClicked();

    void onEditDelete(Comment comment, int pos);
}
